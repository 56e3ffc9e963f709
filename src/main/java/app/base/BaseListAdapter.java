/*
 * List adapter that keeps a mutable list of items and changes it through helpers. Each helper
 * sends the matching fine-grained parent notification, and the item count always equals the list
 * size. The list may be null until first set; the add and set helpers create an empty one when
 * needed. It also holds caller state: a has-more flag, a column count and a free tag.
 */
package app.base;

import android.content.Context;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.RecyclerListeners;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 基于 {@link RecyclerListeners} 封装的列表适配器
 */
public abstract class BaseListAdapter<T> extends RecyclerListeners<RecyclerListeners<?>.ViewHolder> {
    /** 是否还有更多 */
    public boolean hasMore;
    /** 临时存放数据 */
    public Object tag;
    /**
     * setItems stores the caller's list itself, not a copy, so the adapter and the caller share
     * it. The add, remove and clear helpers need a list that supports those operations.
     */
    public List<T> items;
    /**
     * Defaults to 1; setColumnCount accepts 0 or more.
     */
    public int columnCount = 1; // 网格列数

    public BaseListAdapter(@NonNull Context context) {
        super(context);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * 设置列数
     *
     * @param columnCount      列数
     */
    public void setColumnCount(@IntRange(from = 0) int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setTag(@NonNull Object tag) {
        this.tag = tag;
    }

    @Nullable
    public Object getTag() {
        return tag;
    }

    public void setItems(@Nullable List<T> data) {
        items = data;
        notifyDataSetChanged();
    }

    public void setData(@Nullable List<T> data) {
        setItems(data);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void addItems(List<T> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        // When the current list is null or empty, the new list replaces it and the adapter then
        // uses the caller's list. Otherwise the items are appended with a range notice; 5 items
        // plus 3 new gives size 8 and notifies 3 inserted from position 5.
        if (items == null || items.size() == 0) {
            setItems(data);
        }else {
            items.addAll(data);
            // 父类刷新方法
            notifyItemRangeInserted(items.size() - data.size(), data.size());
        }
    }

    /**
     * 在集合指定位置添加一个数据
     */
    public void addItemAt(@IntRange(from = 0) int position, @NonNull T data) {
        if (items == null) items = new ArrayList<>();
        // A position at or past the end appends the item, and the notified position is set to the
        // real index. With size 4 and position 10, the item lands at 4 and position 4 is notified.
        if (position < items.size()) {
            items.add(position, data);
        } else {
            items.add(data);
            position = items.size() - 1;
        }
        // 使用最精细的刷新方式，刷新效果 = 有动画
        notifyItemInserted(position);
    }

    /**
     * 在集合尾部添加一个数据
     */
    public void appendItem(@NonNull T data) {
        if (items == null) items = new ArrayList<>();
        addItemAt(items.size(), data);
    }

    /**
     * 删除集合中指定位置的数据
     */
    public void removeItemAt(@IntRange(from = 0) int position) {
        // Positions at or past the end are ignored silently.
        if (items != null && position < items.size()) {
            items.remove(position);
            // 使用最精细的刷新方式，刷新效果 = 有动画
            notifyItemRemoved(position);
        }
    }

    public void removeAt(@IntRange(from = 0) int position) {
        removeItemAt(position);
    }

    /**
     * 删除集合中的某条数据
     */
    public void removeItem(@NonNull T item) {
        if (items == null) return;
        // indexOf matches with equals, so only the first equal item is removed.
        int position = items.indexOf(item);
        if (position != -1) {
            removeItemAt(position);
        }
    }

    /**
     * 修改集合中指定位置的数据
     */
    public void setItemAt(@IntRange(from = 0) int position, @NonNull T data) {
        if (items == null) items = new ArrayList<>();
        // There is no bounds check, so a position at or past the end throws. That includes the
        // empty list created just above.
        items.set(position, data);
        // 使用精细的刷新方式，刷新效果 = 无动画
        notifyItemChanged(position);
    }

    /**
     * 清空所有条目
     */
    public void clearItems() {
        if (items == null || items.size() == 0) {
            return;
        }
        items.clear();
        // 使用粗暴的刷新方式，刷新效果 = 无动画
        notifyDataSetChanged();
    }

    /**
     * 是否已经包含指定索引的条目
     */
    public boolean containsPosition(@IntRange(from = 0) int position) {
        // getItem returns null out of range, which makes this false. In range it is true for any
        // non-null item.
        return containsItem(getItem(position));
    }

    /**
     * 是否已经包含指定数据的条目
     */
    public boolean containsItem(T item) {
        return items != null && item != null && items.contains(item);
    }

    /**
     * 获取数据条数
     */
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Nullable
    public List<T> getItems() {
        return items;
    }

    /**
     * {@link RecyclerListeners.ViewHolder}
     */
    public final class ItemViewHolder extends RecyclerListeners<RecyclerListeners<?>.ViewHolder>.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public ItemViewHolder(@LayoutRes int id) {
            super(id);
        }

        @Override
        public void bind(int position) {

        }
    }

    public T getItem(@IntRange(from = 0) int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }
}
