package com.syrovia.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loading, saving, scaling and rotating bitmaps, and the grey levels the printer and the editor
 * threshold on.
 */
public class BitmapUtils {
    public static final AppLogger LOG = AppLogger.get("DzBitmap");

    /** A quarter turn, clockwise; value() is the angle in degrees. */
    public enum Orientation {
        Normal(0),
        Right90(90),
        Rotate180(180),
        Left90(270);

        private final int degrees;

        Orientation(int degrees) {
            this.degrees = degrees;
        }

        public int value() {
            return degrees;
        }

        /** Any angle, negative ones too, rounded to the nearest quarter turn. */
        public static Orientation valueOf(int angle) {
            int quarter = Math.round((((angle % 360) + 360) % 360) / 90.0f) % 4;
            return values()[quarter];
        }
    }

    public static Bitmap loadBitmap(String path) {
        if (!FileUtils.isExistingFilePath(path)) return null;
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Throwable e) {
            LOG.errorFormat("", "DzBitmap.load(%s) failed for %s", path, e.toString());
            return null;
        }
    }

    public static Bitmap loadBitmap(int resId) {
        android.app.Application app = BaseApplication.resolveApplication();
        if (app == null || resId == 0) return null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), resId);
            return bitmap != null ? bitmap : drawableToBitmap(app.getResources().getDrawable(resId, null));
        } catch (Throwable e) {
            return null;
        }
    }

    public static Bitmap loadFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Throwable e) {
            LOG.errorFormat("", "DzBitmap.loadFromUrl(%s) failed for %s", url, e.toString());
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Saves as JPEG when the path ends in .jpg or .jpeg (before any "_dtmp"), else as PNG. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || StringUtils.isEmpty(path)) return false;
        String name = StringUtils.removeSuffixIgnoreCase(path, "_dtmp").toLowerCase();
        boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, jpeg ? 90 : 100, out);
        } catch (Throwable e) {
            LOG.errorFormat("", "DzBitmap.save(%s) failed for %s", path, e.toString());
            return false;
        }
    }

    /** Re-encodes as JPEG, lowering the quality until the data fits maxBytes (or quality 10). */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxBytes) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return result != null ? result : bitmap;
    }

    /** JPEG data of the bitmap as Base64 without line breaks. */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    /** The same bitmap when it already has that size. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        if (bitmap == null || width <= 0 || height <= 0) return bitmap;
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /** Draws the bitmap scaled into a new bitmap of the given config. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config) {
        if (bitmap == null || width <= 0 || height <= 0) return bitmap;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        matrix.setScale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Turns the bitmap clockwise by degrees; 0 gives the same bitmap. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Turns the bitmap by the orientation and draws it into a bitmap of the given config. */
    public static Bitmap transform(Bitmap bitmap, Orientation orientation, Bitmap.Config config) {
        if (bitmap == null) return null;
        Bitmap rotated = rotate(bitmap, orientation == null ? 0 : orientation.value());
        if (rotated.getConfig() == config) return rotated;
        return rotated.copy(config, false);
    }

    /** Luma of an RGB colour, 0 (black) to 255 (white). */
    public static int grayLevel(int red, int green, int blue) {
        return (red * 299 + green * 587 + blue * 114) / 1000;
    }

    /** Grey level of a pixel laid over white, so a transparent pixel is white. */
    public static int toGray(int pixel) {
        int alpha = Color.alpha(pixel);
        int gray = grayLevel(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
        return 255 - alpha * (255 - gray) / 255;
    }

    /** Brightness of a colour; above 128 is a light colour. */
    public static int getColorLevel(int color) {
        return grayLevel(Color.red(color), Color.green(color), Color.blue(color));
    }
}
