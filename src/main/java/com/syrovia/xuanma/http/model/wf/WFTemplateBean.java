/*
 * Carries template settings through an Android Parcel: two ID strings, three default template ID
 * strings and an int count. writeToParcel writes the six values in declaration order, and the
 * Parcel constructor, called by CREATOR, reads them back in that same order. The only constructor
 * takes a Parcel, so an instance cannot be created with new without one; the setters then adjust
 * it.
 */
package com.syrovia.xuanma.http.model.wf;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("SpellCheckingInspection")
public class WFTemplateBean implements Parcelable {
    private String templateFactoryID; //	设备商ID
    private String templateDefUserID; //	单位ID
    private String defaultTemplateID100; // 默认100*100
    private String defaultTemplateID150; // 默认150*100
    private String defaultTemplateID200; // 默认200*100
    /**
     * An int, so it cannot be null; it is the last value written and the last one read.
     */
    private int freeSZSBMCount; // 赠送使用次数

    /**
     * Reads five strings and then one int, matching writeToParcel; reading the int at any other
     * position would misplace it and the strings around it.
     */
    public WFTemplateBean(Parcel in) {
        this.templateFactoryID = in.readString();
        this.templateDefUserID = in.readString();
        this.defaultTemplateID100 = in.readString();
        this.defaultTemplateID150 = in.readString();
        this.defaultTemplateID200 = in.readString();
        this.freeSZSBMCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDefaultTemplateID100() {
        return defaultTemplateID100;
    }

    public String getDefaultTemplateID150() {
        return defaultTemplateID150;
    }

    public String getDefaultTemplateID200() {
        return defaultTemplateID200;
    }

    public int getFreeSZSBMCount() {
        return freeSZSBMCount;
    }

    public String getTemplateDefUserID() {
        return templateDefUserID;
    }

    public String getTemplateFactoryID() {
        return templateFactoryID;
    }

    public void setDefaultTemplateID100(String defaultTemplateID100) {
        this.defaultTemplateID100 = defaultTemplateID100;
    }

    public void setDefaultTemplateID150(String defaultTemplateID150) {
        this.defaultTemplateID150 = defaultTemplateID150;
    }

    public void setDefaultTemplateID200(String defaultTemplateID200) {
        this.defaultTemplateID200 = defaultTemplateID200;
    }

    public void setFreeSZSBMCount(int freeSZSBMCount) {
        this.freeSZSBMCount = freeSZSBMCount;
    }

    public void setTemplateDefUserID(String templateDefUserID) {
        this.templateDefUserID = templateDefUserID;
    }

    public void setTemplateFactoryID(String templateFactoryID) {
        this.templateFactoryID = templateFactoryID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.templateFactoryID);
        dest.writeString(this.templateDefUserID);
        dest.writeString(this.defaultTemplateID100);
        dest.writeString(this.defaultTemplateID150);
        dest.writeString(this.defaultTemplateID200);
        dest.writeInt(this.freeSZSBMCount);
    }

    /**
     * The platform locates this field by the name CREATOR, so it must remain public, static and
     * final.
     */
    public static final Parcelable.Creator<WFTemplateBean> CREATOR = new Parcelable.Creator<WFTemplateBean>() {

        @Override
        public WFTemplateBean createFromParcel(Parcel source) {
            return new WFTemplateBean(source);
        }

        @Override
        public WFTemplateBean[] newArray(int size) {
            // Allocates an empty typed array for the platform to fill.
            return new WFTemplateBean[size];
        }
    };
}
