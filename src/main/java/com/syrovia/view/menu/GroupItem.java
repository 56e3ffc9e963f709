/*
 * Gives grouped menu rows their background. getView lets the superclass build or reuse the row
 * view, then applyShape picks the colors and builds a StateListDrawable whose corners depend on
 * groupFirst and groupLast, which MenuBuilder sets before the adapter shows the row.
 * RoundedRectangle rows also get a horizontal inset added to the layout's own padding.
 */
package com.syrovia.view.menu;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.R;
import com.syrovia.view.ResourceUtils;

/**
 * 文件：GroupItem.java
 * 描述：分组表项的基类。表项按样式（itemMode）和在分组中的位置（首项、末项）绘制背景：
 * Rectangle 通栏，RoundedRectangle 左右缩进且分组首尾为圆角，Customize 或未设置样式时保留布局自己的背景。
 */
public abstract class GroupItem extends MenuItem2 {
    /**
     * 是否为所在分组的第一项、最后一项（MenuBuilder 构建时设置；单独使用时两者都为 true）
     */
    public boolean groupFirst = true;
    public boolean groupLast = true;

    public GroupItem(Object beginIcon, Object itemName) {
        super(beginIcon, itemName);
    }

    public GroupItem(Object beginIcon, Object itemName, Object itemTag) {
        super(beginIcon, itemName, itemTag);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            applyShape(view);
        }
        return view;
    }

    /**
     * 按样式设置表项的背景。布局自带的左右内边距在第一次套用时记在视图上，复用的视图不会重复叠加缩进。
     */
    public void applyShape(View view) {
        if (itemMode == null || itemMode == ItemShape.Customize) {
            return;
        }
        // The tag holds the left and right padding from before any inset. Without it, a recycled
        // RoundedRectangle view would gain another inset on each bind, and a view reused for a
        // Rectangle row could not return to its base padding.
        int[] padding = (int[]) view.getTag(R.id.dzview_setTagKey_groupPadding);
        if (padding == null) {
            padding = new int[]{view.getPaddingLeft(), view.getPaddingRight()};
            view.setTag(R.id.dzview_setTagKey_groupPadding, padding);
        }
        // A rootBackgroundColor of 0 counts as unset and falls back to the resource color.
        int normalColor = rootBackgroundColor != 0 ? rootBackgroundColor : ResourceUtils.getColor(R.color.iOS_listItemBackground);
        int pressedColor = ResourceUtils.getColor(R.color.iOS_listItemPressed);
        if (itemMode == ItemShape.RoundedRectangle) {
            int inset = (int) ResourceUtils.getDimension(R.dimen.view_horizontal_padding4);
            float radius = ResourceUtils.getDimension(R.dimen.iOS_group_corner_radius);
            int paddingTop = view.getPaddingTop();
            int paddingBottom = view.getPaddingBottom();
            // The InsetDrawable narrows the painted card by inset on both sides, and the padding
            // grows by the same inset so the content stays inside the card. For example, base
            // padding 16 and inset 12 give 28 on each side.
            view.setBackground(createBackground(normalColor, pressedColor, radius, inset));
            view.setPadding(padding[0] + inset, paddingTop, padding[1] + inset, paddingBottom);
        } else {
            view.setBackground(createBackground(normalColor, pressedColor, 0, 0));
            view.setPadding(padding[0], view.getPaddingTop(), padding[1], view.getPaddingBottom());
        }
    }

    public Drawable createBackground(int normalColor, int pressedColor, float radius, int inset) {
        StateListDrawable states = new StateListDrawable();
        // The pressed state goes first because StateListDrawable takes the first matching state
        // set. The empty set matches every state and serves as the default.
        states.addState(new int[]{android.R.attr.state_pressed}, createShape(pressedColor, radius, inset));
        states.addState(new int[0], createShape(normalColor, radius, inset));
        return states;
    }

    public Drawable createShape(int color, float radius, int inset) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        float top = groupFirst ? radius : 0;
        float bottom = groupLast ? radius : 0;
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left. Only the
        // group's first row rounds its top and only its last row its bottom; a one-row group
        // rounds both.
        shape.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        return inset == 0 ? shape : new InsetDrawable(shape, inset, 0, inset, 0);
    }
}
