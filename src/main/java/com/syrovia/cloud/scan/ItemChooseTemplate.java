/*
 * Builds one list row for a label template: a checkbox, a preview of the label and its name. The
 * row keeps its own checked flag, so the state survives view recycling. initView reuses the
 * ViewHolder stored in a recycled view's tag and reapplies the flag. It then wires the checkbox to
 * update the flag and notify the listener. After first layout, the preview's height is set to
 * match the label's aspect ratio. The label file is loaded from the scan manager's base path
 * joined with the label's file name.
 */
package com.syrovia.cloud.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import app.cache.GlobalManagerCache;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.MenuItem2;

import res.R;

public class ItemChooseTemplate extends MenuItem2 {
    private Context mContext;
    public class ViewHolder {
        LabelView labelView;
        CheckBox checkTemplate;
        IOSTextView labelName;
    }
    private LabelsManager.LabelInfo mLabelInfo;
    /**
     * The checked state lives on the item, not on the view, so a recycled row shows this item's
     * own state when initView reapplies it.
     */
    private boolean isChecked;
    private ItemChooseTemplate.onItemClickListener onItemClickListener;
    private final LayoutInflater layoutInflater;
    public interface onItemClickListener {
        void onCheckChangedListener(boolean isChecked);
    }

    public ItemChooseTemplate(Context context, LabelsManager.LabelInfo labelInfo, ItemChooseTemplate.onItemClickListener listener) {
        // Rows built without an explicit state start checked.
        this(context, labelInfo, true, listener);
    }

    public ItemChooseTemplate(Context context, LabelsManager.LabelInfo labelInfo, boolean isChecked, ItemChooseTemplate.onItemClickListener listener) {
        super(null, null);
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        mLabelInfo = labelInfo;
        this.isChecked = isChecked;
        onItemClickListener = listener;
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view already carries its holder in the tag, so the child lookups are skipped.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            View v = layoutInflater.inflate(R.layout.listitem_choose_template, parent, false);
            viewHolder.checkTemplate = v.findViewById(R.id.checkTemplate);
            viewHolder.labelView = v.findViewById(R.id.labelView);
            viewHolder.labelName = v.findViewById(R.id.labelName);
            view = v;
            view.setTag(viewHolder);
        }
        // When there is no label info, the view is returned without rebinding, still showing
        // whatever it last held.
        if (mLabelInfo != null) {
            viewHolder.checkTemplate.setChecked(isChecked);
            viewHolder.checkTemplate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the checkbox after the click has toggled it. This path also runs when
                    // the dialog's row tap calls performClick.
                    isChecked = viewHolder.checkTemplate.isChecked();
                    onItemClickListener.onCheckChangedListener(isChecked);
                }
            });

            // The preview's width is known only after layout, so the height is computed in a
            // listener that removes itself after running once. For example, a measured width of
            // 600 with a label 50 wide and 30 high gives a height of 600*30/50 = 360.
            viewHolder.labelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewHolder.labelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = viewHolder.labelView.getMeasuredWidth();
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) viewHolder.labelView.getLayoutParams();
                    rl.height = (int) (width * mLabelInfo.labelHeight / mLabelInfo.labelWidth);
                    rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    viewHolder.labelView.setLayoutParams(rl);
                }
            });
            viewHolder.labelView.setGlobalManager(GlobalManagerCache.instance);

            // ensureTrailingSeparator makes sure a separator sits between the base path and the
            // file name.
            viewHolder.labelView.loadLabelFile(FileUtils.ensureTrailingSeparator(ScanManger.sScanManger.mBasePath) + mLabelInfo.fileName);
            viewHolder.labelName.setText(mLabelInfo.labelName);

        }
        return view;
    }
}
