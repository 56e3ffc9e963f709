/*
 * Lists input suggestions as text rows, showing rows that match the current selectedValue in the
 * accent color and all others in gray. setSelectedValue only stores the value, so visible rows
 * take their new color when they are next bound.
 */
package app.ui.select;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;

import app.base.BaseListAdapter;

/**
 * 输入选择适配器
 */
public final class InputSelectAdapter extends BaseListAdapter<String> {
    @Nullable
    public String selectedValue;

    public InputSelectAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createInputHolder(parent, viewType);
    }

    @NonNull
    public InputItemHolder createInputHolder(@NonNull ViewGroup parent, int viewType) {
        return new InputItemHolder();
    }

    public void setSelectedValue(@Nullable String selected) {
        selectedValue = selected;
    }

    /**
     * 输入选择列表项持有者
     */
    public final class InputItemHolder extends BaseHolder {
        public final AppCompatTextView inputView;
        public InputItemHolder() {
            super(R.layout.item_select_input);
            inputView = findViewById(R.id.item_input_view);
        }

        @Override
        public void bind(int position) {
            final String item = getItem(position);
            inputView.setText(StringUtils.defaultDashIfEmpty(item));
            // When there is no selection (null or empty, as StringUtils.isEmpty decides), every
            // row is gray and containsSafe is never called.
            if (!StringUtils.isEmpty(selectedValue)) {
                // Whether a row is selected is decided by StringUtils.containsSafe(selectedValue,
                // item), not by plain equality, so keep this argument order when changing the
                // test.
                boolean selected = StringUtils.containsSafe(selectedValue, item);
                // Both branches end by setting a color, which is needed because a recycled row
                // would otherwise keep the color of the row it showed before.
                inputView.setTextColor(selected ? ResourceUtils.getColor(R.color.common_accent_color) : ResourceUtils.getColor(R.color.wf_gray_color));
            } else {
                inputView.setTextColor(ResourceUtils.getColor(R.color.wf_gray_color));
            }
        }
    }
}
