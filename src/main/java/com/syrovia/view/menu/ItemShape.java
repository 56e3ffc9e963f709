package com.syrovia.view.menu;

/**
 * 文件：ItemShape.java
 * 描述：描述表项的样式
 */
public enum ItemShape {
    /**
     * 长方形样式
     */
    Rectangle,
    /**
     * 圆角长方形样式
     */
    RoundedRectangle,
    /**
     * 定制样式
     */
    Customize,
}
