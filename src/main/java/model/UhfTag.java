/*
 * Makes one tag reading Parcelable: writeToParcel writes userData, epcData and strength, and the
 * Parcel constructor reads them back in the same order.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One UHF tag as the readers report it: two data strings and the signal strength in percent.
 */
public class UhfTag implements Parcelable {
    public String userData;
    public String epcData;
    public int strength;

    public UhfTag(String userData, String epcData, int strength) {
        this.userData = userData;
        this.epcData = epcData;
        this.strength = strength;
    }

    protected UhfTag(Parcel in) {
        // Reads in exactly the order writeToParcel writes; changing one order without the other
        // mixes up the values.
        userData = in.readString();
        epcData = in.readString();
        strength = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userData);
        dest.writeString(epcData);
        dest.writeInt(strength);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild single tags and tag arrays from a
     * Parcel.
     */
    public static final Creator<UhfTag> CREATOR = new Creator<UhfTag>() {
        @Override
        public UhfTag createFromParcel(Parcel in) {
            return new UhfTag(in);
        }

        @Override
        public UhfTag[] newArray(int size) {
            return new UhfTag[size];
        }
    };
}
