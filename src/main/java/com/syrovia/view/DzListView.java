/*
 * Keeps a ListView's scroll spot and rebuilds its rows after data changes, and lets it show every
 * row when it sits inside another scrolling container. Each time scrolling stops, the scroll
 * listener stores the first visible position and its pixel offset in savedPosition and
 * savedOffset. refreshData notifies the adapter, drops the on-screen children and clears the
 * recycler through clearRecycler, then on SDK S and above scrolls back to the stored spot.
 * onAttachedToWindow resets scrollContainerState so that the next onMeasure walks the parent chain
 * again and decides whether to measure at full content height.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.syrovia.common.AppLogger;
import com.syrovia.common.ClassUtils;

import java.lang.reflect.Method;

public class DzListView extends ListView {
    public static final AppLogger logger = AppLogger.get("DzListView");
    /**
     * Adapter position of the first visible row, taken at the last idle scroll state; refreshData
     * scrolls back to it.
     */
    public int savedPosition;
    /**
     * Distance from the top padding to the top of the first child, negative when that row is
     * partly scrolled off; for example a child top of 10 with padding top 30 gives -20.
     */
    public int savedOffset;
    /**
     * 0 means the parent chain has not been checked yet, 1 means an ancestor is a ScrollView or
     * AbsListView, and 2 means it was checked and none was found.
     */
    public int scrollContainerState;

    public DzListView(Context context) {
        this(context, null);
    }

    public DzListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        savedPosition = 0;
        savedOffset = 0;
        scrollContainerState = 0;
        // Set in the constructor, so a later setOnScrollListener call by a caller replaces this
        // listener and the position is no longer saved.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    try {
                        // 保存索引与偏移
                        savedPosition = view.getFirstVisiblePosition();
                        // With no children getChildAt(0) is null; the exception is swallowed after
                        // savedPosition was already updated, so savedOffset keeps its old value.
                        View v1 = view.getChildAt(0);
                        savedOffset = v1.getTop() - view.getPaddingTop();
                    } catch (Exception ex) {
                        // NOP
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // NOP
            }
        });
    }

    /**
     * Strips the HeaderViewListAdapter that ListView puts around the adapter when headers or
     * footers are present. Returns null for a null list or a list with no adapter.
     */
    public static ListAdapter unwrapAdapter(ListView listView) {
        if (listView == null) {
            return null;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * 清除ListView中RecycleBin缓存的视图，并按Adapter的视图类型数量重新设置，防止Adapter的类型变化后刷新数据时显示错乱。
     *
     * @return 清除成功返回true
     */
    public boolean clearRecycler() {
        // Reads the private recycler field by reflection; false when it cannot be read.
        Object recycler = ClassUtils.getObjectField(this, "mRecycler");
        if (recycler == null) {
            return false;
        }
        // 使用反射调用RecycleBin的clear()方法
        try {
            Method m = ClassUtils.findMethod(recycler.getClass(), "clear");
            ClassUtils.invokeMethod(m, recycler);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }

        ListAdapter adapter = unwrapAdapter(this);
        if (adapter instanceof BaseAdapter) {
            // 使用反射调用RecycleBin的setViewTypeCount(int)方法，防止Adapter的类型变化时出现问题
            try {
                // Passes the adapter's current number of view types to the recycler so that its
                // scrap storage matches the new types.
                int typeCount = ((BaseAdapter) adapter).getViewTypeCount();
                Method m = ClassUtils.findMethod(recycler.getClass(), "setViewTypeCount", int.class);
                ClassUtils.invokeMethod(m, recycler, typeCount);
            } catch (Throwable ex) {
                ex.printStackTrace();
                return false;
            }
        }
        // Also reached for adapters that are not BaseAdapter, where only clear() was run.
        return true;
    }

    /**
     * 获取被选中的项对应的数据项
     *
     * @return 被选中的项对应的数据项
     */
    public Object getCheckedItem() {
        int pos = getCheckedItemPosition();
        if (pos < 0) {
            return null;
        }
        // getAdapter() returns the header wrapper when one exists, so pos counts header rows the
        // same way getCheckedItemPosition does.
        return getAdapter().getItem(pos);
    }

    /**
     * 刷新列表数据
     */
    @SuppressLint("ObsoleteSdkInt")
    @SuppressWarnings("deprecation")
    public void refreshData() {
        ListAdapter adapter = unwrapAdapter(this);
        if (adapter == null) {
            return;
        }

        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }

        // 设置Adapter前，移除并回收所有可见视图，防止显示出错
        removeAllViewsInLayout();

        // 清除回收的视图，防止显示出错
        if (!clearRecycler()) {
            // 清除失败，重新设置Adapter
            setAdapter(adapter);
        }

        // The saved spot is restored only on SDK S and above; on earlier releases the list keeps
        // whatever position the new layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 恢复之前的列表项目与位置
            setSelectionFromTop(savedPosition, savedOffset);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Resetting here means a list re-attached under a different parent is checked again on its
        // next measure.
        scrollContainerState = 0;
        super.onAttachedToWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scrollContainerState == 0) {
            // Stays 2 (not nested) unless the loop below finds a scrolling ancestor, so the walk
            // runs once per attach.
            scrollContainerState = 2;
            // 修复列表视图在ScrollView中显示不完整的问题
            try {
                ViewParent viewParent = getParent();
                while (viewParent != null) {
                    if (viewParent instanceof ScrollView || viewParent instanceof AbsListView) {
                        scrollContainerState = 1;
                        break;
                    }
                    viewParent = viewParent.getParent();
                }
            } catch (Throwable ex) {
                // NOP;
            }
        }

        if (scrollContainerState == 1) {
            // A very large AT_MOST height lets ListView measure every row instead of a single one.
            // The shift by 2 keeps the size within the 30 bits MeasureSpec leaves below its two
            // mode bits.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
