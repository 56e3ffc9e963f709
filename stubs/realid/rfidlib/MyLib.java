// Stand-in for the UHF RFID module library realid.rfidlib.MyLib (not served by any registry), written
// from the project's callers. This device has no such module: it does not power on, reads no tags and
// reports empty values.
package realid.rfidlib;

import android.content.Context;

public class MyLib {
    public MyLib(Context context) {
    }

    public boolean powerOn() {
        return false;
    }

    public boolean changeConfig(boolean enable) {
        return false;
    }

    public boolean ifJ06() {
        return false;
    }

    public String getDeviceInfo() {
        return "";
    }

    public String hardwareVerGet() {
        return "";
    }

    public boolean powerSet(int power) {
        return false;
    }

    public boolean frequencyModeSet(int mode) {
        return false;
    }

    public boolean readTagModeSet(int mode, boolean enable) {
        return false;
    }

    public boolean startInventoryTag() {
        return false;
    }

    public boolean stopInventory() {
        return false;
    }

    /**
     * The next tag read during inventory; none is ever read, so null.
     */
    public String[] readTagFromBuffer() {
        return null;
    }

    /**
     * The data of one memory bank of the tag with the given TID; no tag answers, so null.
     */
    public String readTag(String accessPassword, int filterBank, int filterOffset, int filterLength, String filterData, int bank, int offset, int length) {
        return null;
    }
}
