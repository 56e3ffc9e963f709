/*
 * Mutable holder for a title, a subtitle and two int ids, iconResId and bgColorResId, each set and
 * read through a plain setter and getter with no checks, so unset strings read as null and unset
 * ids as 0.
 */
package com.syrovia.xuanma.http.model.base;

public class HomeMenuBean {

    private String title;
    private String subTitle;
    private int iconResId;
    private int bgColorResId;

    public int getBgColorResId() {
        return bgColorResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setBgColorResId(int bgColorResId) {
        this.bgColorResId = bgColorResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
