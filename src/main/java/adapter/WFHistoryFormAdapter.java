/*
 * Shows each locally kept waste-label form as one row: onCreateViewHolder makes a FormHolder that
 * inflates item_wf_history_form and looks up its four text views once, and bind fills them from
 * the item at the given position. Every field passes through StringUtils.defaultDashIfEmpty, and
 * the two dates go into the item_wf_collect_date and item_wf_create_time string templates.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrovia.common.StringUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;

import app.base.BaseListAdapter;

/**
 * The locally kept waste-label forms: name and code, organization, collection date and when the
 * form was made, with print and delete buttons (item_wf_print, item_wf_delete).
 */
public final class WFHistoryFormAdapter extends BaseListAdapter<WFFormInfoBean> {
    public WFHistoryFormAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FormHolder();
    }

    public final class FormHolder extends BaseHolder {
        public final TextView nameView;
        public final TextView organizationView;
        public final TextView dateView;
        public final TextView createTimeView;

        public FormHolder() {
            super(R.layout.item_wf_history_form);
            nameView = findViewById(R.id.item_wf_name);
            organizationView = findViewById(R.id.item_wf_organization);
            dateView = findViewById(R.id.item_wf_date);
            createTimeView = findViewById(R.id.item_wf_create_time);
        }

        @Override
        public void bind(int position) {
            // A null item returns before any setText, so the row's views keep whatever text they
            // already held.
            WFFormInfoBean item = getItem(position);
            if (item == null) {
                return;
            }
            // Name and code share one view, joined by two spaces; each is defaulted on its own, so
            // an empty code does not hide the name.
            nameView.setText(String.format("%s  %s", StringUtils.defaultDashIfEmpty(item.getWfName()), StringUtils.defaultDashIfEmpty(item.getWfCode())));
            organizationView.setText(StringUtils.defaultDashIfEmpty(item.getOrganizationName()));
            dateView.setText(getContext().getString(R.string.item_wf_collect_date, StringUtils.defaultDashIfEmpty(item.getWfCollectDate())));
            createTimeView.setText(getContext().getString(R.string.item_wf_create_time, StringUtils.defaultDashIfEmpty(item.getCreateTime())));
        }
    }
}
