/*
 * Feeds MenuItem2 rows to a ListView, and each row builds its own view. addItems skips nulls and
 * gives each item class not yet seen the next type number; getItemViewType looks up a row's class
 * in viewTypes, and getView hands the recycled view straight to the item.
 */
package com.syrovia.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件：MenuAdapter.java
 * 描述：显示 MenuItem2 表项的适配器。每个表项类是一种视图类型，所以复用给表项的视图总是同一个类的表项创建的
 * （有的表项把自己的 ViewHolder 存在视图的 tag 里）。类型编号只增不减；内容换成含新类的表项后，
 * 由 DzListView.refreshData 按 getViewTypeCount 重置列表的回收站。
 */
public class MenuAdapter extends BaseAdapter {
    public final List<MenuItem2> items = new ArrayList<MenuItem2>();
    public final Map<Class<?>, Integer> viewTypes = new HashMap<Class<?>, Integer>();

    public MenuAdapter() {
    }

    public MenuAdapter(Iterable<? extends MenuItem2> items) {
        addItems(items);
    }

    public List<MenuItem2> getItems() {
        return items;
    }

    public void setItems(Iterable<? extends MenuItem2> items) {
        this.items.clear();
        addItems(items);
        // Unlike copyFrom, setItems notifies the list itself.
        notifyDataSetChanged();
    }

    public void setMenu(MenuBuilder builder) {
        setItems(builder.getItems());
    }

    /**
     * 换成另一个适配器的表项；调用者随后刷新列表（DzListView.refreshData）
     */
    public void copyFrom(MenuAdapter adapter) {
        this.items.clear();
        addItems(adapter.items);
    }

    public void addItems(Iterable<? extends MenuItem2> items) {
        if (items == null) {
            return;
        }
        for (MenuItem2 item : items) {
            if (item == null) {
                continue;
            }
            this.items.add(item);
            if (!viewTypes.containsKey(item.getClass())) {
                // The number is the map size before insertion, so types run 0, 1, 2 in first-seen
                // order. For example, InfoItem, HeaderItem, InfoItem give the types 0, 1, 0.
                viewTypes.put(item.getClass(), viewTypes.size());
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // An empty adapter still reports one type, because ListView rejects a view type count
        // below 1.
        return Math.max(1, viewTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(items.get(position).getClass());
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, so every item's own isEnabled
        // decides whether it can be clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(position, convertView, parent);
    }
}
