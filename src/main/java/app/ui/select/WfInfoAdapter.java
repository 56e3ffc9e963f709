/*
 * Shows waste records as rows with a code, category code, category name, source and a character
 * line. The first four fields fall back through StringUtils.defaultDashIfEmpty. The character line
 * is produced by WfDataHelper.translateWasteWords from the getWfDangerous value and is set as
 * returned. onCreateViewHolder ignores viewType, so every row uses the item_select_wf_info layout.
 */
package app.ui.select;

import app.wf.WfDataHelper;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.StringUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.model.wf.WFInfoBean;

import app.base.BaseListAdapter;

/**
 * 废弃物代码/废弃物信息适配器
 */
public final class WfInfoAdapter extends BaseListAdapter<WFInfoBean> {
    public WfInfoAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createWfHolder(parent, viewType);
    }

    @NonNull
    public WfInfoHolder createWfHolder(@NonNull ViewGroup parent, int viewType) {
        return new WfInfoHolder();
    }

    /**
     * 废弃物信息持有者
     */
    public final class WfInfoHolder extends BaseHolder {
        public final AppCompatTextView codeView;
        public final AppCompatTextView categoryCodeView;
        public final AppCompatTextView categoryNameView;
        public final AppCompatTextView sourceView;
        public final AppCompatTextView characterView;

        public WfInfoHolder() {
            super(R.layout.item_select_wf_info);
            codeView = findViewById(R.id.item_wf_code);
            categoryCodeView = findViewById(R.id.item_wf_category_code);
            categoryNameView = findViewById(R.id.item_wf_category_name);
            sourceView = findViewById(R.id.item_wf_source);
            characterView = findViewById(R.id.item_wf_character);
        }

        @Override
        public void bind(int position) {
            final WFInfoBean item = getItem(position);
            // For a null item nothing is bound, so a recycled row keeps the texts of the record it
            // showed before.
            if (item != null) {
                codeView.setText(StringUtils.defaultDashIfEmpty(item.getWfCode()));
                categoryCodeView.setText(StringUtils.defaultDashIfEmpty(item.getWfClassID()));
                categoryNameView.setText(StringUtils.defaultDashIfEmpty(item.getWfClassName()));
                sourceView.setText(StringUtils.defaultDashIfEmpty(item.getWfSource()));
                // This result does not pass through defaultDashIfEmpty, so an empty translation
                // leaves the cell blank instead of showing the fallback the other fields get.
                String wfCharacter = WfDataHelper.translateWasteWords(item.getWfDangerous());
                characterView.setText(wfCharacter);
            }
        }
    }
}
