/*
 * Shows a list of strings as text rows on top of BaseListAdapter, reusing row views through a
 * LabelViewHolder tag. Taps are reported through an optional ItemClickListener, which receives the
 * row's displayed text rather than its position. setItems replaces the list and then notifies the
 * registered observers.
 */
package app.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.R;
import com.syrovia.common.ArrayUtil;

import java.util.List;

public class StringListAdapter extends BaseListAdapter {
	public List<String> items;
	public LayoutInflater inflater;

	public StringListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ArrayUtil.size(items);
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LabelViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new LabelViewHolder();
			convertView = inflater.inflate(R.layout.stream_layout, parent, false);
			viewHolder.label = convertView.findViewById(R.id.text);
			convertView.setTag(R.id.DzCommon_setTagKey_content, viewHolder);
		} else {
			viewHolder = (LabelViewHolder) convertView.getTag(R.id.DzCommon_setTagKey_content);
		}

		viewHolder.label.setText(items.get(position));
		// A new listener is attached on every bind and reads itemClickListener at click time. A
		// listener set after the rows are drawn therefore still gets taps, and while it is null
		// taps do nothing.
		viewHolder.label.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(viewHolder.label.getText().toString());
			}
		});
		return convertView;
	}

	public class LabelViewHolder {
		public TextView label;
	}

	/**
	 * Stores the caller's list itself, so later edits to that list are not announced until
	 * notifyDataSetChanged is called again.
	 */
	public void setItems(List<String> items) {
		this.items = items;
		// Observers are notified of an empty or null list too, so a cleared list shows no rows.
		notifyDataSetChanged();
	}

	public ItemClickListener itemClickListener;

	public void setItemClickListener(ItemClickListener itemClickListener) {
		// Assigns only when a different listener is given; passing null removes the current one.
		if (this.itemClickListener != itemClickListener) {
			this.itemClickListener = itemClickListener;
		}
	}

	public interface ItemClickListener {
		void onItemClick(String str);
	}
}
