/*
 * Shows a modal, non-cancelable dialog that lists label templates as checkbox rows and reports the
 * user's choice through a callback. The constructor and every show() call set the selection to a
 * copy of all given labels. Each row's checkbox callback then adds its label to that copy or
 * removes it. Cancel dismisses the dialog and calls onCancel. Download dismisses it and passes the
 * selection to onDownload, but only when something is selected. dismiss() may be called before
 * show(), because it checks for a null dialog.
 */
package com.syrovia.cloud.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.ArrayUtil;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.MenuItem2;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class DzChooseTemplateUtil {
    private Activity mActivity;
    private List<LabelsManager.LabelInfo> labelInfoList;
    private OnClickListener mOnClickListener;
    private AlertDialog mAlertDialog;
    /**
     * Labels currently checked, handed to onDownload. It is a separate list, so unchecking a row
     * never alters the caller's labelInfoList.
     */
    private List<LabelsManager.LabelInfo> checkedLabelInfoList;

    public DzChooseTemplateUtil(Activity mActivity, List<LabelsManager.LabelInfo> labelInfoList, OnClickListener mOnClickListener) {
        this.mActivity = mActivity;
        this.labelInfoList = labelInfoList;
        this.mOnClickListener = mOnClickListener;
        // Starts with every label selected, matching the rows, which default to checked. When
        // ArrayUtil reports the input empty, the selection starts as an empty list instead.
        checkedLabelInfoList = ArrayUtil.isEmpty(labelInfoList) ? new ArrayList<>() : new ArrayList<>(labelInfoList);
    }

    public interface OnClickListener {
        void onCancel();

        void onDownload(List<LabelsManager.LabelInfo> labelInfoList);
    }

    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    public void show() {
        // A new dialog is built on each call, and the selection is reset, so showing again starts
        // with all labels checked.
        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        checkedLabelInfoList = ArrayUtil.isEmpty(labelInfoList) ? new ArrayList<>() : new ArrayList<>(labelInfoList);
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_choose_template);
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_choose_template);

            // 获取窗口的属性
            WindowManager.LayoutParams attributes = window.getAttributes();

            Display display = mActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // Sizes the dialog relative to the display. For example, a 1080x1920 display gives a
            // 918x1728 dialog (1080*0.85 and 1920*0.9, truncated to int).
            attributes.width = (int) (width * 0.85);
            attributes.height = (int) (height * 0.9);
            window.setAttributes(attributes);
            window.setGravity(Gravity.CENTER);

            DzListView templateList = window.findViewById(R.id.templateList);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvDownload = window.findViewById(R.id.tv_download);

            MenuAdapter adapter = new MenuAdapter();
            ArrayList<MenuItem2> itemList = new ArrayList<>();
            if (!ArrayUtil.isEmpty(labelInfoList)) {
                for (LabelsManager.LabelInfo labelInfo : labelInfoList) {
                    // Rows use the constructor that defaults to checked, which keeps them in step
                    // with the full initial selection. The contains checks keep the selection free
                    // of duplicates and skip removing labels that are already absent.
                    itemList.add(new ItemChooseTemplate(mActivity, labelInfo, new ItemChooseTemplate.onItemClickListener() {
                        @Override
                        public void onCheckChangedListener(boolean isChecked) {
                            if (isChecked) {
                                if (!ArrayUtil.contains(checkedLabelInfoList, labelInfo)) {
                                    checkedLabelInfoList.add(labelInfo);
                                }
                            } else {
                                if (ArrayUtil.contains(checkedLabelInfoList, labelInfo)) {
                                    checkedLabelInfoList.remove(labelInfo);
                                }
                            }
                        }
                    }) {
                        @Override
                        public void onClick(View v) {
                            // A row tap clicks the checkbox, so its click listener updates both
                            // the row's stored flag and the selection.
                            CheckBox checkTemplate = v.findViewById(R.id.checkTemplate);
                            // If the row has no checkbox, tapping the row does nothing.
                            if (checkTemplate != null) {
                                checkTemplate.performClick();
                            }
                        }
                    });
                }
            }
            adapter.setItems(itemList);
            templateList.setAdapter(adapter);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                    // onCancel is called even if the dialog was already gone.
                    mOnClickListener.onCancel();
                }
            });

            tvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing selected, Download does nothing and the dialog stays open. The
                    // callback receives the live selection field itself.
                    if (!ArrayUtil.isEmpty(checkedLabelInfoList)) {
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        mOnClickListener.onDownload(checkedLabelInfoList);
                    }
                }
            });
        }
    }
}
