/*
 * Binds a list of ButtonItem descriptions to grid cells, where each cell is an inflated grid_item
 * layout holding an ImageTextButton. getView reuses recycled cells through a ButtonViewHolder
 * stored as a view tag, shrinks the cell height on low-density screens, and then copies every
 * ButtonItem property onto the button and its layout. The list is held by reference, so the next
 * getCount or getView call sees any edits the caller makes to it.
 */
package app.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.syrovia.view.ImageTextButton;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.R;

import java.util.List;

public class ButtonGridAdapter extends BaseAdapter {
	public Context context;
	public List<ButtonItem> buttons;

	public ButtonGridAdapter(Context context, List<ButtonItem> appItems) {
		this.context = context;
		this.buttons = appItems;
	}

	@Override
	public ButtonItem getItem(int position) {
		return buttons.get(position);
	}

	@Override
	public int getCount() {
		return buttons.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id stays attached to an item only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ButtonViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
			viewHolder = new ButtonViewHolder();
			viewHolder.itemLayout = convertView.findViewById(R.id.itemLayout);
			viewHolder.itemButton = convertView.findViewById(R.id.item_button);
			// The holder is stored under a fixed tag key, so a recycled convertView yields it
			// again without repeating the findViewById lookups.
			convertView.setTag(R.id.DzCommon_setTagKey_content, viewHolder);
		} else {
			viewHolder = (ButtonViewHolder) convertView.getTag(R.id.DzCommon_setTagKey_content);
		}

		// Below density 2 (for example 1.0 or 1.5) the cell height is forced to the dp_76
		// dimension. At density 2 or above the layout's own height is kept.
		if (parent.getContext().getResources().getDisplayMetrics().density < 2) {
			ViewGroup.LayoutParams layoutParams = viewHolder.itemLayout.getLayoutParams();
			layoutParams.height = (int) ResourceUtils.getDimension(R.dimen.dp_76);
			viewHolder.itemLayout.setLayoutParams(layoutParams);
		}

		ButtonItem buttonItem = getItem(i);
		// The listener goes on the whole cell layout, not on the button, so a tap anywhere in the
		// cell fires it. A null listener leaves a recycled cell without the previous row's
		// listener.
		viewHolder.itemLayout.setOnClickListener(buttonItem.getClickListener());
		viewHolder.itemButton.setImgResource(buttonItem.getImgResource());
		viewHolder.itemButton.setImgTintColor(buttonItem.getImgTintColor());
		viewHolder.itemButton.setImagePadding(buttonItem.getImagePadding());
		viewHolder.itemButton.setImageForeground(buttonItem.getImageForeground());
		viewHolder.itemButton.setImageBackground(buttonItem.getImageBackground());
		viewHolder.itemButton.setText(buttonItem.getText());
		viewHolder.itemButton.setTextColor(buttonItem.getTextColor());

		return convertView;
	}

	public class ButtonViewHolder {
		public LinearLayout itemLayout;
		public ImageTextButton itemButton;
	}
}
