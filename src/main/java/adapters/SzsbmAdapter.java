/*
 * Shows an organization's SZSBM codes one per row: onCreateViewHolder makes an SzsbmHolder that
 * inflates item_szsbm and finds its three text views once, and bind fills them from the item at
 * the given position.
 */
package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrovia.common.StringUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.model.szsb.SZSBMBean;

import app.base.BaseListAdapter;

/**
 * An organization's SZSBM codes: the code, when it was last changed, how often it was printed and
 * scanned, with QR, edit and delete buttons (item_szsbm_qrcode, item_szsbm_edit,
 * item_szsbm_delete).
 */
public final class SzsbmAdapter extends BaseListAdapter<SZSBMBean> {
    public SzsbmAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SzsbmHolder();
    }

    public final class SzsbmHolder extends BaseHolder {
        public final TextView codeView;
        public final TextView updateTimeView;
        public final TextView countView;

        public SzsbmHolder() {
            super(R.layout.item_szsbm);
            codeView = findViewById(R.id.item_szsbm_code);
            updateTimeView = findViewById(R.id.item_szsbm_update_time);
            countView = findViewById(R.id.item_szsbm_count);
        }

        @Override
        public void bind(int position) {
            // A null item returns before any setText, so the row keeps any text from an earlier
            // bind.
            SZSBMBean item = getItem(position);
            if (item == null) {
                return;
            }
            codeView.setText(StringUtils.defaultDashIfEmpty(item.getSZSBM()));
            updateTimeView.setText(StringUtils.defaultDashIfEmpty(item.getUpdateTime()));
            // Print and scan counts go straight into the item_szsbm_count template, print count
            // first, without the defaultDashIfEmpty step used for the text fields.
            countView.setText(getContext().getString(R.string.item_szsbm_count, item.getPrintCount(), item.getScanCount()));
        }
    }
}
