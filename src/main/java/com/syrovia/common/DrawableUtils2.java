package com.syrovia.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/** Set-bit counts, and a drawable as PNG data. */
public class DrawableUtils2 {

    public static int bitCount(byte value) {
        return Integer.bitCount(value & 0xFF);
    }

    public static int countBits(int value) {
        return Integer.bitCount(value);
    }

    /** The drawable drawn at its own size, as PNG bytes; null for no drawable. */
    public static byte[] toPngBytes(Drawable drawable) {
        Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
