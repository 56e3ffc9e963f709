package com.syrovia.view.menu;

/**
 * 可选中的菜单项
 */
public abstract class CheckableItem extends MenuItem2 {
    /**
     * 保存记录情况
     */
    public boolean checked;

    /**
     * @param beginIcon Begin Icon, can be Drawable resource or Drawable object
     * @param itemName  Item Name, resource Id or String
     */
    public CheckableItem(Object beginIcon, Object itemName) {
        // Arguments go straight to MenuItem2; ContentItem passes its item tag in the icon
        // position.
        super(beginIcon, itemName);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the current checked state of the item.
     *
     * @return Whether the item is checked
     */
    public boolean isChecked() {
        return false;
    }

    /**
     * Query whether the item is clickable or not.
     *
     * @return clickable
     */
    @Override
    public boolean isClickable() {
        // Not clickable, so MenuItem2.getView never installs this item as the row's click
        // listener.
        return false;
    }
}
