/*
 * Defines the contract for a grid-style recycler list: subclasses give the item count, the columns
 * per row and the span of each item, and they create and bind item ViewHolders.
 */
package app.panel;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SimpleRecyclerAdapter {
	/**
	 * 获取列表项的个数
	 */
	public abstract int getItemCount();

	/**
	 * 获取列表项占用的列数
	 */
	public int getSpanSize(int position, int spanCount) {
		// Returns a span of 0 unless a subclass overrides it.
		return 0;
	}

	/**
	 * 获取每一行的列数
	 */
	public abstract int getSpanCount();

	/**
	 * 创建新的列表项视图
	 */
	public abstract RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType);

	/**
	 * 数据绑定到列表项视图
	 */
	public abstract void onBindItem(RecyclerView.ViewHolder itemHolder, int position, int itemType);

}
