/*
 * Turns grouped builder calls into the flat item list a MenuAdapter shows. lastGroupItem links
 * consecutive plain rows of one group: each new GroupItem clears groupLast on the previous one and
 * groupFirst on itself, and a StyledDividerItem goes between them. Static items, non-group rows,
 * Customize rows and every begin or end call reset it, so the next row opens a new run.
 */
package com.syrovia.view.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件：MenuBuilder.java
 * 描述：按分组构建菜单表项。
 * <ul>
 * <li>beginGroup/endGroup 在分组前后加入不显示文字的 HeaderItem/FooterItem（名称为 EMPTY_NAME，只留分割线）；</li>
 * <li>beginSection/endSection 是前面留一段间距（MarginItem）的分组；</li>
 * <li>同一分组中相邻的 GroupItem 之间加入 StyledDividerItem，并记下各表项在分组中的首末位置；</li>
 * <li>表项的样式取 addItem 给的样式，否则取构建器的样式；Customize 的表项自己绘制，不加分割线。</li>
 * </ul>
 */
public class MenuBuilder {
    /**
     * 表项名称为此对象时，HeaderItem、HinterItem、FooterItem 不显示文字，也不留上下内边距
     */
    public static final Object EMPTY_NAME = new Object() {
        @Override
        public String toString() {
            return "";
        }
    };

    public final ItemShape shape;
    public final List<MenuItem2> items = new ArrayList<MenuItem2>();
    /**
     * 当前分组中最后加入的表项，分组开始或结束时清空
     */
    public GroupItem lastGroupItem;

    public MenuBuilder() {
        this(ItemShape.Rectangle);
    }

    public MenuBuilder(ItemShape shape) {
        // A null shape falls back to Rectangle, so shape is never null.
        this.shape = shape != null ? shape : ItemShape.Rectangle;
    }

    /**
     * 计算让 index 处的表项带着它上方的标题（HeaderItem、HinterItem、MarginItem）一起显示时，列表应滚动到的位置
     */
    public static int getSelectionPosition(List<MenuItem2> items, int index) {
        int pos = index;
        // Walks back over any run of headers, hints and margins directly above index. For example,
        // Margin, Header, Info with index 2 gives 0. The upper bound keeps get(pos - 1) inside the
        // list; an index past the size comes back unchanged.
        while (pos > 0 && pos <= items.size()) {
            MenuItem2 previous = items.get(pos - 1);
            if (!(previous instanceof HeaderItem || previous instanceof HinterItem || previous instanceof MarginItem)) {
                break;
            }
            pos--;
        }
        return pos;
    }

    public MenuBuilder beginGroup() {
        lastGroupItem = null;
        items.add(new HeaderItem(shape, EMPTY_NAME, shape == ItemShape.Rectangle));
        return this;
    }

    public MenuBuilder endGroup() {
        lastGroupItem = null;
        items.add(new FooterItem(shape, EMPTY_NAME, shape == ItemShape.Rectangle));
        return this;
    }

    public MenuBuilder beginSection() {
        // No spacer is added for the first section or after an existing MarginItem, so margins
        // never stack.
        if (!items.isEmpty() && !(items.get(items.size() - 1) instanceof MarginItem)) {
            items.add(new MarginItem());
        }
        return beginGroup();
    }

    public MenuBuilder endSection() {
        return endGroup();
    }

    public MenuBuilder add(MenuItem2 item) {
        return addItem(item);
    }

    public MenuBuilder addItem(MenuItem2 item) {
        return addItem(item, null);
    }

    /**
     * @param itemShape 表项的样式，null 时使用构建器的样式（CustomMenuItem 保留自己的 Customize）
     */
    public MenuBuilder addItem(MenuItem2 item, ItemShape itemShape) {
        if (item == null) {
            return this;
        }
        if (item instanceof StaticItem) {
            // 静态表项（标题、分割线、间距）自己决定样式，也把前后的表项分成两组
            lastGroupItem = null;
            items.add(item);
            return this;
        }
        if (itemShape != null) {
            // An explicit shape overrides even a CustomMenuItem's Customize. With no shape given,
            // an item's own mode wins over the builder's.
            item.setItemMode(itemShape);
        } else if (item.getItemMode() == null) {
            item.setItemMode(shape);
        }
        // Customize rows and non-group items end the run rather than join it, so no divider is
        // placed next to them.
        if (item instanceof GroupItem && item.getItemMode() != ItemShape.Customize) {
            GroupItem groupItem = (GroupItem) item;
            if (lastGroupItem != null) {
                lastGroupItem.groupLast = false;
                groupItem.groupFirst = false;
                // The divider goes in before the new item, between the two rows, and takes the new
                // item's mode.
                items.add(new StyledDividerItem(item.getItemMode()));
            }
            lastGroupItem = groupItem;
        } else {
            lastGroupItem = null;
        }
        items.add(item);
        return this;
    }

    /**
     * 构建器的表项列表（可修改，构建出的适配器使用它的副本）
     */
    public List<MenuItem2> getItems() {
        return items;
    }

    public MenuAdapter build() {
        // Each call gives a new adapter over the current items; two builds share the same item
        // objects.
        return new MenuAdapter(items);
    }

    public MenuAdapter createAdapter() {
        return build();
    }
}
