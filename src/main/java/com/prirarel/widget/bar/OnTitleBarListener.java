package com.prirarel.widget.bar;

/**
 * Told which part of a TitleBar was tapped: the left (navigation/menu) view, the title, or the
 * right (action) view. Each method does nothing unless overridden.
 */
public interface OnTitleBarListener {

    default void onLeftClick(TitleBar titleBar) {
    }

    default void onTitleClick(TitleBar titleBar) {
    }

    default void onRightClick(TitleBar titleBar) {
    }
}
