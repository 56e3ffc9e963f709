/*
 * Wraps arbitrary content as checkable menu rows and builds grouped adapters from lists of items.
 * asItemWithTag turns views, view factories, item providers, other items or plain objects into
 * MenuItem2 instances. buildGroup feeds those items to a MenuBuilder and splits groups at
 * EMPTY_ITEM. Each ContentItem renders inside a reusable checkable layout whose inner LinearLayout
 * holds the content at index 0, and subclasses supply that content through initContentView.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrovia.view.R;
import com.syrovia.view.DzCheckableLayout;

/**
 * 内容类型的菜单项
 */
public abstract class ContentItem extends CheckableItem {

    /**
     * Shared separator marker that is never clickable or enabled; buildGroup and asItemWithTag
     * compare it by identity.
     */
    public static final NameValueItem EMPTY_ITEM = new NameValueItem(null) {

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    };

    public static MenuAdapter createGroup(Iterable<MenuItem2> items) {
        return buildGroup(items, true, true);
    }

    /**
     * Returns null for a null list. If any item is a StaticItem, the list goes to MenuAdapter
     * unchanged, with no group markers. Otherwise EMPTY_ITEM closes the current group and opens a
     * new one; for example, [a, EMPTY_ITEM, b] with both flags true gives begin, a, end, begin, b,
     * end.
     */
    public static MenuAdapter buildGroup(Iterable<MenuItem2> items, boolean addGroupStart, boolean addGroupEnd) {
        if (items == null)
            return null;
        // 如果包含了静态项，直接使用items
        for (MenuItem2 item : items) {
            if (item instanceof StaticItem)
                return new MenuAdapter(items);
        }
        MenuBuilder builder = new MenuBuilder();
        if (addGroupStart) builder.beginGroup();
        for (MenuItem2 item : items) {
            if (item == EMPTY_ITEM) {
                builder.endGroup();
                builder.beginGroup();
            } else {
                builder.addItem(item);
            }
        }
        if (addGroupEnd) builder.endGroup();
        return builder.build();
    }

    public static MenuItem2 asItem(Object o) {
        return asItemWithTag(null, o);
    }

    /**
     * The order of checks matters. EMPTY_ITEM is matched by identity first. Static and checkable
     * items, which include every ContentItem, are returned as they are, so they are never wrapped
     * twice. Any other object becomes a text item built from its toString, and null gives an empty
     * string.
     */
    public static MenuItem2 asItemWithTag(Object itemTag, Object o) {
        if (o == EMPTY_ITEM) {
            return EMPTY_ITEM;
        } else if (o instanceof StaticItem || o instanceof CheckableItem) {
            return (MenuItem2) o;
        } else if (o instanceof MenuItem2) {
            return new ContentItem.WrappedItem(itemTag, (MenuItem2) o);
        } else if (o instanceof android.view.View) {
            return new ViewItem(itemTag, (View) o);
        } else if (o instanceof MenuItem2.ViewFactory) {
            return new ContentItem.FactoryItem((MenuItem2.ViewFactory) o);
        } else if (o instanceof MenuItem2.ItemProvider) {
            return new ContentItem.WrappedItem(itemTag, ((MenuItem2.ItemProvider) o).getItem());
        } else {
            return new CheckableTextItem(itemTag, o != null ? o.toString() : "");
        }
    }

    public ContentItem(Object itemTag) {
        super(itemTag, null);
    }

    public ContentItem(Object itemTag, Object itemName) {
        super(itemTag, itemName);
    }

    @Override
    public View initView(View convertView, ViewGroup parent) {
        View view;

        ViewGroup cv;
        View child;

        // A reused DzCheckableLayout keeps its previous content at index 0 of its inner
        // LinearLayout, and that view is offered to initContentView for reuse.
        if (convertView instanceof DzCheckableLayout) {
            view = convertView;
            cv = (LinearLayout) ((DzCheckableLayout) view).getChildAt(0);
            child = cv.getChildCount() >= 1 ? cv.getChildAt(0) : null;
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.layout_checkable_item, null);
            cv = (LinearLayout) ((DzCheckableLayout) view).getChildAt(0);
            child = null;
        }

        View nChild = this.initContentView(child, cv);

        // The content is swapped only when the view changed; a null result removes the old content
        // and adds nothing.
        if (child != nChild) {
            if (child != null) {
                cv.removeViewAt(0);
            }

            if (nChild != null) {
                cv.addView(nChild, 0);
            }
        }

        return view;
    }

    public abstract View initContentView(View convertView, ViewGroup parent);

    public static class WrappedItem extends ContentItem {
        public WrappedItem(Object itemTag, MenuItem2 item) {
            super(itemTag, item);
        }

        public WrappedItem(MenuItem2 item) {
            super(null, item);
        }

        @Override
        public View initContentView(View convertView, ViewGroup parent) {
            MenuItem2 item = (MenuItem2) itemName;

            return item.initView(convertView, parent);
        }
    }

    public static class ViewItem extends ContentItem {
        public ViewItem(Object itemTag, View view) {
            super(itemTag, view);
        }

        public ViewItem(View view) {
            super(null, view);
        }

        @Override
        public View initContentView(View convertView, ViewGroup parent) {
            // Returns the same view on every bind, so on reuse it equals the current child and is
            // not swapped.
            return (View) itemName;
        }
    }

    public static class FactoryItem extends ContentItem {
        public FactoryItem(Object itemTag, ViewFactory item) {
            super(itemTag, item);
        }

        public FactoryItem(MenuItem2.ViewFactory item) {
            super(null, item);
        }

        @Override
        public View initContentView(View convertView, ViewGroup parent) {
            MenuItem2.ViewFactory factory = (MenuItem2.ViewFactory) itemName;

            return factory.createView(parent);
        }
    }
}
