package scanner;

import android.graphics.Bitmap;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * The scan result under the name the label-scan screens use: ScanData.ScanResult made from a code
 * the scan kit read.
 */
public final class Scanner {
    private Scanner() {
    }

    public static class ScanResult extends ScanData.ScanResult {
        public ScanResult(HmsScan scan, Bitmap bitmap) {
            super(scan.getOriginalValue(), bitmap);
        }
    }
}
