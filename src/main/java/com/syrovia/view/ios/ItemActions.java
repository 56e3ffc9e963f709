/*
 * Declares the kinds of action a menu item can report, and the callback that receives the view,
 * shape index, id and action.
 */
package com.syrovia.view.ios;

import android.view.View;

/**
 * 菜单项操作的类型与监听接口
 */
public interface ItemActions {

    enum ActionType {
        UIClick, // 点击
        UINext,
        UIPrev,
        UIHome,
        UIEnd,
        UIOther, // 其他
    }

    interface ActionListener {
        void onAction(View view, int shapeIndex, int id, ActionType action);
    }
}
