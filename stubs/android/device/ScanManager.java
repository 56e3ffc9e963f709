// Stand-in for the Urovo PDA barcode scanner service android.device.ScanManager (not served by any
// registry), written from the project's callers. This device has no such scanner: openScanner throws,
// as the real one does on a device without it, and the rest do nothing.
package android.device;

public class ScanManager {
    public boolean openScanner() {
        throw new RuntimeException("no Urovo barcode scanner on this device");
    }

    public boolean closeScanner() {
        return false;
    }

    public String[] getParameterString(int[] ids) {
        return new String[ids.length];
    }

    public int[] getParameterInts(int[] ids) {
        return new int[ids.length];
    }

    public int setParameterInts(int[] ids, int[] values) {
        return -1;
    }

    public boolean switchOutputMode(int mode) {
        return false;
    }

    public boolean startDecode() {
        return false;
    }

    public boolean stopDecode() {
        return false;
    }
}
