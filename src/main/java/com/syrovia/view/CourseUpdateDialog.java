/*
 * Shows a non-cancelable AlertDialog listing update notes. Each CourseItem pairs a CourseItemType,
 * turned into a localized label by getTypeName, with description lines that CourseItemAdapter
 * joins into one bulleted text block. show() passes the fields set by the three-argument
 * constructor to showDialog. showDialog sizes the window from the display and wires the confirm
 * button to dismiss the dialog and then notify OnConfirmListener. dismissDialog acts only after
 * showDialog has created the dialog.
 */
package com.syrovia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.common.ArrayUtil;

import java.util.List;

/*
 * 升级内容提示弹框
 */
public class CourseUpdateDialog {

    /**
     * 提示内容item类型
     */
    public enum CourseItemType {
        /**
         * Each constant maps to a string in getTypeName; a constant added without a matching case
         * gets an empty label.
         */
        DzUpdateCourseItemTypeNew,
        DzUpdateCourseItemTypeModify,
        DzUpdateCourseItemTypeRemove,
        DzUpdateCourseItemTypeOptimize,
        DzUpdateCourseItemTypeFixBug,
        DzUpdateCourseItemTypeOther
    }

    /**
     * 提示内容item
     */
    public static class CourseItem {
        // 类型
        public CourseItemType type;
        // 说明
        public List<String> descriptions;

        /**
         * Leaves type and descriptions null; getView dereferences descriptions, so both must be
         * set before the item is displayed.
         */
        public CourseItem() {
        }

        public CourseItem(CourseItemType type, List<String> descriptions) {
            this.type = type;
            this.descriptions = descriptions;
        }

        public CourseItemType getType() {
            return type;
        }

        public List<String> getDescriptions() {
            return descriptions;
        }

        public void setType(CourseItemType type) {
            this.type = type;
        }

        public void setDescriptions(List<String> descriptions) {
            this.descriptions = descriptions;
        }
    }

    /**
     * 点击确认按钮后回调
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    public Activity activity;
    public List<CourseItem> items;
    public AlertDialog dialog;
    public OnConfirmListener callback;

    /**
     * Leaves every field null, so show() only works after activity, items and callback have been
     * assigned; showDialog can be called with arguments instead.
     */
    public CourseUpdateDialog(){

    }

    public CourseUpdateDialog(Activity activity, List<CourseItem> items, OnConfirmListener callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
    }

    public void show(){
        this.showDialog(activity, items, callback);
    }

    public void showDialog(Activity activity, List<CourseItem> items, final OnConfirmListener callback) {
        // Replaces the dialog field on each call; a dialog already showing is not dismissed here.
        dialog = new AlertDialog.Builder(activity).create();
        // The back key cannot close the dialog, so the confirm button is the only way out.
        dialog.setCancelable(false);
        // Shown before the window content is replaced, because AlertDialog installs its own
        // content when first shown and would otherwise overwrite the custom layout.
        dialog.show();

        final Window window = dialog.getWindow();

        if (window != null) {
            window.setContentView(R.layout.layout_dialog_course);
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_course);
            WindowManager.LayoutParams params = window.getAttributes();
            // set width and height relative to the screen size
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // E.g. a 1080x1920 display gives a 918x1152 window (85% of the width, 60% of the
            // height), truncated to int.
            params.width = (int) (width * 0.85);
            params.height = (int) (height * 0.6);
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
            ListView courseItems = (ListView) window.findViewById(R.id.courseItemList);
            TextView tvConfirm = (TextView) window.findViewById(R.id.tv_confirm);

            // When ArrayUtil.isEmpty reports no items, the list gets no adapter and stays blank.
            if (!ArrayUtil.isEmpty(items)) {
                courseItems.setAdapter(new CourseItemAdapter(activity, items));
            }

            if (tvConfirm != null) {
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the callback runs, so the callback sees
                        // it already closed.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
            }
        }
    }

    public void dismissDialog(){
        // Guards against calls made before showDialog has ever run.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public final String getTypeName(CourseItemType type){
        // Stays empty if no case matches; a null type throws NullPointerException at the switch.
        String result = "";
        switch (type){
            case DzUpdateCourseItemTypeNew:
                result = ResourceUtils.getString(R.string.DzCommon_new);
                break;
            case DzUpdateCourseItemTypeModify:
                result = ResourceUtils.getString(R.string.DzCommon_modify);
                break;
            case DzUpdateCourseItemTypeRemove:
                result = ResourceUtils.getString(R.string.DzCommon_delete);
                break;
            case DzUpdateCourseItemTypeOptimize:
                result = ResourceUtils.getString(R.string.DzCommon_optimization);
                break;
            case DzUpdateCourseItemTypeFixBug:
                result = ResourceUtils.getString(R.string.DzCommon_fix);
                break;
            case DzUpdateCourseItemTypeOther:
                result = ResourceUtils.getString(R.string.DzCommon_other);
                break;
        }
        return result;
    }

    /**
     * An inner, non-static class so getView can call the enclosing getTypeName.
     */
    public class CourseItemAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<CourseItem> items;

        public CourseItemAdapter(Context context, List<CourseItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This fresh holder is used only for newly inflated rows; recycled rows replace it
            // with the holder stored in the tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                // Inflated without a parent, so the inflater does not apply the layout_ attributes
                // on the item's root.
                convertView = inflater.inflate(R.layout.list_item_course, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both fields are cleared first because recycled rows keep their old text and
            // valueView is built by appending.
            holder.titleView.setText("");
            holder.valueView.setText("");
            final CourseItem item = items.get(position);
            holder.titleView.setText(getTypeName(item.type));

            List<String> descriptions = item.descriptions;

            // E.g. descriptions ["A", "B"] produce "•A", a newline, then "•B", with no trailing
            // newline after the last entry.
            for (int index = 0; index < descriptions.size(); index++) {
                String desc = descriptions.get(index);
                holder.valueView.append("\u2022");
                holder.valueView.append(desc);

                if (index != descriptions.size()-1) {
                    holder.valueView.append("\n");
                }
            }

            return convertView;
        }

        /**
         * Caches the two TextViews in the row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView titleView;
            public TextView valueView;
        }
    }


}
