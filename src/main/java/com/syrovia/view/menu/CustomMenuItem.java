/*
 * Base for rows whose subclass draws the whole row; the constructor fixes itemMode at Customize.
 */
package com.syrovia.view.menu;

/**
 * 文件：CustomMenuItem.java
 * 描述：定制样式的表项：整行由子类自己的布局绘制，不套用分组的背景和分割线（ItemShape.Customize）
 */
public abstract class CustomMenuItem extends MenuItem2 {
    public CustomMenuItem(Object beginIcon, Object itemName) {
        super(beginIcon, itemName);
        this.itemMode = ItemShape.Customize;
    }
}
