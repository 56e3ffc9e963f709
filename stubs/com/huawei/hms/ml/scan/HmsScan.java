// Stand-in for the Huawei scan kit's HmsScan (com.huawei.hms.ml.scan, not served by any registry): one
// code read from a picture by the zxing-based stand-in, with its text, where it lies in the picture,
// and the picture the callers attach.
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class HmsScan {
    public Bitmap originalBitmap;
    private final String originalValue;
    private final Rect borderRect;

    public HmsScan(String originalValue, Rect borderRect) {
        this.originalValue = originalValue;
        this.borderRect = borderRect;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    /**
     * The smallest rectangle around the points zxing found, in picture pixels.
     */
    public Rect getBorderRect() {
        return borderRect;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }
}
