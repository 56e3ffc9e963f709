/*
 * Shows string values as check boxes in a four-column grid and ticks those found in the
 * selectedValues list passed at construction. That list is kept by reference, so changes the
 * caller makes to it show only when a row is next bound. setItemsEnabled likewise only sets a flag
 * that bind reads, so rows already on screen keep their enabled state until they are rebound.
 */
package app.ui.select;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.xuanma.R;

import java.util.List;

import app.base.BaseListAdapter;

/**
 * 多选列表适配器
 */
public final class CheckboxListAdapter extends BaseListAdapter<String> {
	public final List<String> selectedValues;
	public boolean enabled = true;

	public CheckboxListAdapter(Context context, List<String> values) {
		super(context);
		selectedValues = values;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	@NonNull
	@Override
	public RecyclerView.LayoutManager createLayoutManager(Context context) {
		return new GridLayoutManager(context, 4);
	}

	@NonNull
	public CheckItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
		return new CheckItemHolder();
	}

	public void setItemsEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 多选的列表项持有者
	 */
	public final class CheckItemHolder extends BaseHolder {
		public final AppCompatCheckBox checkBox;

		public CheckItemHolder() {
			super(R.layout.item_check_box);
			checkBox = findViewById(R.id.item_check_box);
		}

		@Override
		public void bind(int position) {
			String value = getItem(position);
			checkBox.setText(value);
			// contains compares with equals, so a box is ticked only on an exact string match. If
			// the same value appears twice in the items, both boxes show as ticked.
			checkBox.setChecked(selectedValues.contains(value));
			checkBox.setEnabled(enabled);
		}
	}
}
