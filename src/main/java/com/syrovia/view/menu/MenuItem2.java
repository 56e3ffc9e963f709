package com.syrovia.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.syrovia.view.R;
import com.syrovia.view.StateListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for wrapped Items for MenuAdapter
 */
public abstract class MenuItem2 implements View.OnClickListener {
    /**
     * 等待刷新视图的菜单项
     */
    protected static final HashMap<MenuItem2, Boolean> sNeedRefreshViews = new HashMap<MenuItem2, Boolean>();
    /**
     * Begin Icon, can be Drawable resource or Drawable object
     */
    public final Object beginIcon;// Can be Drawable resource id, or DrawableObject
    /**
     * Item Name, resource Id or String
     */
    public final Object itemName;// Can be String resource id, or String object
    public int itemType = 0;
    /**
     * the Tag to associate with this item
     */
    protected Object itemTag;// Any Object
    /**
     * current view which the MenuItem2 attached.
     */
    protected View mView;
    /**
     * 内容的布局参数
     */
    protected ViewGroup.LayoutParams viewContentLayoutParams = null;
    protected ItemShape itemMode;
    protected int rootBackgroundColor;// 根节点的背景色
    /**
     * 处理进度监听器
     */
    protected StateListener opeProgressListener;

    /**
     * @param beginIcon Begin Icon, can be Drawable resource or Drawable object
     * @param itemName  Item Name, resource Id or String
     */
    public MenuItem2(Object beginIcon, Object itemName) {
        this.mView = null;
        this.beginIcon = beginIcon;
        this.itemName = itemName;
        this.itemTag = null;
    }

    /**
     * @param beginIcon Begin Icon, can be Drawable resource or Drawable object
     * @param itemName  Item Name, resource Id or String
     * @param itemTag   the Tag to associate with this item
     */
    public MenuItem2(Object beginIcon, Object itemName, Object itemTag) {
        this.mView = null;
        this.beginIcon = beginIcon;
        this.itemName = itemName;
        this.itemTag = itemTag;
    }

    /**
     * @param view
     * @return the MenuItem2 bind to the View
     */
    public static MenuItem2 getData(View view) {
        // getView stores the item under this key. The key must only ever hold a MenuItem2, or this
        // cast throws.
        return view != null ? (MenuItem2) view.getTag(R.id.dzview_setTagKey_itemBase) : null;
    }

    /**
     * Null while detached, because mView is only set between attach and detach.
     */
    public View getChild(int resId) {
        View view = getView();
        return view == null ? null : view.findViewById(resId);
    }

    public ItemShape getItemMode() {
        return itemMode;
    }

    public void setItemMode(ItemShape node) {
        if (itemMode != node) {
            itemMode = node;
        }
    }

    public int getLayoutId() {
        return -1;
    }

    public ViewGroup.LayoutParams getViewContentLayoutParams() {
        return viewContentLayoutParams;
    }

    public void setViewContentLayoutParams(ViewGroup.LayoutParams viewContentLayoutParams) {
        this.viewContentLayoutParams = viewContentLayoutParams;
    }

    public int getRootBackgroundColor() {
        return rootBackgroundColor;
    }

    public void setRootBackgroundColor(int rootBackgroundColor) {
        if (this.rootBackgroundColor != rootBackgroundColor) {
            this.rootBackgroundColor = rootBackgroundColor;
        }
    }

    /**
     * Returns the shown name of the item.<br />
     * The shown name does not need to be a String object.
     *
     * @return Shown name object
     */
    public Object getShownName() {
        return itemName;
    }

    /**
     * Returns the tag associated with this item.
     *
     * @return the tag associated with this item.
     */
    public Object getTag() {
        return itemTag;
    }

    /**
     * Set the tag associated with this item.
     *
     * @param tag the tag value
     */
    public boolean setTag(Object tag) {
        // Reference comparison: a distinct but equal tag still counts as a change and fires
        // onTagChanged.
        if (itemTag == tag) {
            return false;
        }

        Object oTag = itemTag;
        itemTag = tag;

        // Called after the field is updated, so getTag() inside the hook returns the new tag.
        onTagChanged(oTag, tag);

        return true;
    }

    public void onTagChanged(Object oldTag, Object newTag) {

    }

    /**
     * Returns this item's view.<br />
     * Actually it returns the view which the MenuItem2 attached, may be wrong when multiple view item.
     *
     * @return this item's view
     */
    public View getView() {
        return mView;
    }

    public void onAttachedToWindow(View view) {
        mView = view;
    }

    public void onDetachedFromWindow(View view) {
        mView = null;
    }

    /**
     * Refresh the item view.
     */
    public boolean refreshView() {
        // When no view is attached, nothing is queued and false is returned.
        View v = getView();
        if (v == null) {
            return false;
        }

        synchronized (sNeedRefreshViews) {
            // Batching: only the call that finds the set empty posts a runnable. Later calls join
            // the set until it runs, so each queued item is rebound once per pass.
            if (sNeedRefreshViews.isEmpty()) {
                sNeedRefreshViews.put(this, Boolean.TRUE);

                // Posted on the first caller's view, so the pass runs on that view's UI thread
                // about 1 ms later.
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<MenuItem2> items;

                        synchronized (sNeedRefreshViews) {
                            // Snapshot and clear under the lock, then rebind outside it. An item
                            // that calls refreshView while rebinding starts a new pass instead of
                            // changing the set being iterated.
                            items = new ArrayList<MenuItem2>(sNeedRefreshViews.keySet());
                            sNeedRefreshViews.clear();
                        }

                        for (MenuItem2 item : items) {
                            // Uses each item's current view. Items detached in the meantime have
                            // null and are skipped.
                            item.refreshView(item.getView());
                        }
                    }
                }, 1);
            } else {
                sNeedRefreshViews.put(this, Boolean.TRUE);
            }
        }

        return true;
    }

    /**
     * Query whether the item is clickable or not.
     *
     * @return clickable
     */
    public boolean isClickable() {
        return true;
    }

    /**
     * Query whether the item is enabled or not
     *
     * @return enabled
     */
    public boolean isEnabled() {
        return true;
    }

    public boolean refreshView(View view) {
        if (view == null) {
            return false;
        }

        ViewParent parent = view.getParent();
        // initView needs a ViewGroup parent, so a view outside a hierarchy is not refreshed.
        if (!(parent instanceof ViewGroup)) {
            return false;
        }

        // The view is rebound in place; a different returned view is not swapped into the parent,
        // only checked for null.
        View nView = initView(view, (ViewGroup) parent);
        if (nView == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the view corresponding to this item.<br />
     * This method should not be called to obtain this item's view, use getView() instead.
     *
     * @param convertView The old view to overwrite
     * @param parent      The parent view group
     * @return Returns the mapping view. Returns null if error.
     */
    public abstract View initView(View convertView, ViewGroup parent);

    /**
     * 复用的时候会调用
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This local mView shadows the field.
        View mView = initView(convertView, parent);

        if (mView == null) {
            // ERROR
            return null;
        }

        // Only freshly created views get the listener; a recycled view already has one. It reads
        // the item from the tag, so it follows whichever item is bound now.
        if (mView != convertView) {
            mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Object obj = v.getTag(R.id.dzview_setTagKey_itemBase);
                    if (obj instanceof MenuItem2) {
                        ((MenuItem2) obj).onDetachedFromWindow(v);
                    }
                }

                @Override
                public void onViewAttachedToWindow(View v) {
                    Object obj = v.getTag(R.id.dzview_setTagKey_itemBase);
                    if (obj instanceof MenuItem2) {
                        ((MenuItem2) obj).onAttachedToWindow(v);
                    }
                }
            });
        }

        MenuItem2 oldData = getData(mView);

        // A new or recycled view already in a window will not get another attach callback, so
        // detach and attach are called here by hand.
        if (this != oldData) {// view变化, 先调用detachView, attachView
            // A non-null window token means the view is currently attached.
            boolean successInflater = mView.getWindowToken() != null;

            if (oldData != null && successInflater) {
                oldData.onDetachedFromWindow(mView);
            }

            // The tag is set before onAttachedToWindow, so lookups by tag already return this
            // item.
            mView.setTag(R.id.dzview_setTagKey_itemBase, this);

            if (successInflater) {
                this.onAttachedToWindow(mView);
            }
        }

        if (this.isClickable()) {
            mView.setOnClickListener(this);
        }
        return mView;
    }

    public View getViewAndAdd(ViewGroup parent) {
        View view = getView(parent);
        if (view != null) {
            parent.addView(view);
        }
        return view;
    }

    public View getView(ViewGroup parent) {
        // Always builds a fresh view: null convertView, position 0.
        return parent == null ? null : getView(0, null, parent);
    }

    public void setOpeProgressListener(StateListener stateListener) {
        opeProgressListener = stateListener;
    }

    /**
     * This interface should be implemented by the Item implementing the ItemProvider.
     */
    public interface ItemProvider {
        /**
         * This method will be called to get an MenuItem2 instead of the ItemProvider.
         *
         * @return the Item to use
         */
        MenuItem2 getItem();
    }

    /**
     * This interface should be implemented by the Item implementing the ViewFactory.<br />
     * The ViewFactory creates the View occupied by this item.
     */
    public interface ViewFactory {
        /**
         * This method will be called to create the View of the Item.
         *
         * @param parent The parent ViewGroup, which attaches this view or not
         */
        View createView(ViewGroup parent);
    }

    @Override
    public void onClick(View v) {
        // Clicks on inner views are forwarded to the AbsListView as an item click on this row. A
        // click on the row view itself is not forwarded.
        if (v != mView && mView != null && mView.getParent() instanceof AbsListView) {
            AbsListView absView = (AbsListView) mView.getParent();
            int pos = absView.getPositionForView(mView);
            absView.performItemClick(v, pos, absView.getItemIdAtPosition(pos));
        }
    }
}
