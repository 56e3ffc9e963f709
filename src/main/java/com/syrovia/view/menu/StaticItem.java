/*
 * Base for rows that only display: its subclasses report themselves as neither clickable nor
 * enabled unless they override these again.
 */
package com.syrovia.view.menu;

/**
 * 文件：StaticItem.java
 * 描述：静态表项的基类
 */
public abstract class StaticItem extends GroupItem {
    public StaticItem(Object tag, Object name) {
        super(tag, name);
    }

    public StaticItem(Object tag, Object name, Object extra) {
        super(tag, name, extra);
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
