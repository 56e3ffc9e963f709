package scanner;

import android.graphics.Bitmap;

/**
 * What a scan screen hands back through DzActivity.notifyOk.
 */
public final class ScanData {
    private ScanData() {
    }

    /**
     * The text of the code read, and the picture it was read from (null for a camera frame or a
     * code typed in by hand).
     */
    public static class ScanResult {
        public final String text;
        public final Bitmap bitmap;

        public ScanResult(String text, Bitmap bitmap) {
            this.text = text;
            this.bitmap = bitmap;
        }
    }
}
