/*
 * Binds HomeMenuBean entries to menu cells built from item_home_menu, each showing a title and an
 * icon. onCreateViewHolder delegates to createMenuHolder, which ignores parent and viewType, so
 * every row uses the same layout. bind reads the bean at the given position and copies its title
 * and icon resource id into the views.
 */
package app.ui.select;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.model.base.HomeMenuBean;

import app.base.BaseListAdapter;

/**
 * 首页功能列表适配器
 */
public final class HomeMenuAdapter extends BaseListAdapter<HomeMenuBean> {
	public HomeMenuAdapter(Context context) {
		super(context);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return createMenuHolder(parent, viewType);
	}

	@NonNull
	public MenuItemHolder createMenuHolder(@NonNull ViewGroup parent, int viewType) {
		return new MenuItemHolder();
	}

	/**
	 * 功能列表项持有者
	 */
	public final class MenuItemHolder extends BaseHolder {
		public AppCompatTextView titleView;
		public AppCompatImageView iconView;

		public MenuItemHolder() {
			super(R.layout.item_home_menu);
			titleView = findViewById(R.id.item_home_menu_title);
			iconView = findViewById(R.id.item_home_menu_icon);
		}

		@Override
		public void bind(int position) {
			final HomeMenuBean item = getItem(position);
			titleView.setText(item.getTitle());
			// The bean supplies a resource id, not a Drawable, so the image is resolved from the
			// app's resources each time a row binds.
			iconView.setImageResource(item.getIconResId());
		}
	}
}
