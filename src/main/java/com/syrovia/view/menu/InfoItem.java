/*
 * A name/value row whose trailing arrow shows only when accessory is true; setValueText returns
 * the item for chaining.
 */
package com.syrovia.view.menu;

import android.view.View;

/**
 * 文件：InfoItem.java
 * 描述：信息表项：名称和值，accessory 为 true 时显示行尾的箭头
 */
public class InfoItem extends NameValueItem {
    public InfoItem(Object icon, Object title, Object desc, boolean accessory) {
        super(icon, title, desc, accessory ? View.VISIBLE : View.GONE);
    }

    public InfoItem setValueText(String text) {
        setValue(text);
        return this;
    }
}
