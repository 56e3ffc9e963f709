/*
 * Image helpers for Android: downloading a drawable from a URL, tinting drawables, and turning
 * bitmaps into one-bit-per-pixel monochrome data. The monochrome converters reduce each ARGB pixel
 * to a gray level with toGrayRgb and set a bit wherever isDarkRgb finds that gray at or below the
 * shared static threshold, so changing threshold changes every later conversion.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

    public static final int DEFAULT_THRESHOLD = 192;
    /**
     * Mutable and global: any caller can change it, and isDarkRgb reads it on each call. A gray of
     * exactly this value still counts as dark.
     */
    public static int threshold = DEFAULT_THRESHOLD;

    /**
     * Returns null on a malformed URL or any I/O failure, after printing the stack trace;
     * otherwise returns whatever Drawable.createFromStream decodes from the response body.
     */
    public static Drawable fetchDrawable(String url) {
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.setConnectTimeout(6000); //设置超时间为6秒
            conn.setDoInput(true);  //设置输入流
            conn.setUseCaches(false); //设置不使用缓存
            conn.connect();
            InputStream is = conn.getInputStream(); //返回输入流
            Drawable d = Drawable.createFromStream(is, null);
            is.close();
            return d;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isDarkColor(int color) {
        return isDarkRgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    public static boolean isDarkRgb(int r, int g, int b) {
        return toGrayRgb(r, g, b) <= threshold;
    }

    public static Drawable getTintedDrawable(Context context, int res, int tintRes) {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, res).mutate();
        drawable.setTintList(context.getColorStateList(tintRes));
        return drawable;
    }

    public static Drawable tint(Drawable drawable, int tintColor) {
        drawable.mutate();
        drawable.setTint(tintColor);
        return drawable;
    }

    public static Drawable tintList(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
        return drawable;
    }

    public static byte[] toMonoBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int total = width * height;
        int[] pixels = new int[total];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Bits run on across rows with no padding: width 10 and height 2 give 20 pixels in 3
        // bytes, and pixel 9 (row 0, last column) lands in byte 1 as 0x40.
        byte[] data = new byte[(total + 7) / 8];
        for (int i = 0; i < total; i++) {
            if (isDarkColor(pixels[i])) {
                // Most significant bit first: pixel i sets bit 7 - i % 8 of byte i / 8.
                data[i / 8] |= 0x80 >>> (i % 8);
            }
        }
        return data;
    }

    public static int toGray(int color) {
        return toGrayRgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int toGrayRgb(int r, int g, int b) {
        // The three weights add up to 0x10000, so shifting right by 16 gives a weighted average of
        // the channels in 0..255; white gives 255 and is not dark, black gives 0 and is.
        return (((r * 0x4CCD) + (g * 0x970A) + (b * 0x1C29)) >> 16) & 0xFF;
    }

    public static List<byte[]> toMonoRows(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int offset = 0;
        // Unlike toMonoBytes, each row is padded to whole bytes: width 10 gives 2 bytes per row,
        // with the last 6 bits of each row left clear.
        int xSize = (width + 7) / 8;
        List<byte[]> bytesList = new ArrayList<>();
        for (int y = 0; y < height; ++y) {
            byte[] bytes = new byte[xSize];
            for (int x = 0; x < width; ++x, ++offset) {
                if (isDarkColor(pixels[offset])) {
                    bytes[x / 8] |= 0x80 >>> (x % 8);
                }
            }
            bytesList.add(bytes);
        }
        return bytesList;
    }

    public Drawable toDrawable(Bitmap bmp) {
        return new BitmapDrawable(bmp);
    }
}
