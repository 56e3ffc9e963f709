/*
 * Draws a label image element: the content names an image file, or a data column for Excel
 * content. The source bitmap comes from a temp file beside the label, from a per-data-source image
 * folder, or from a data-column value. It is then converted by color mode (unchanged, grayscale,
 * black-and-white threshold, or error-diffusion halftone) and drawn either stretched to the bounds
 * or aspect-fitted with alignment. Screen bitmaps are cached in bitmapCache by color mode and fill
 * color. clearPendingChange recycles and drops that cache for every property except
 * XOR_Y_PROPERTY, DRAW_COLOR_PROPERTY and J0. Printing builds a fresh bitmap that skips the
 * fill-color recoloring.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syrovia.common.BitmapUtils;
import com.syrovia.common.DirectoryUtil;
import com.syrovia.common.FileUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.NumberUtils2;
import com.syrovia.common.StringUtils;
import com.syrovia.data.ChecksumUtil;

import app.editor.ElementRegistry;
import app.editor.Property;
import app.editor.XmlDocuments;
import app.editor2.AppDirs;
import app.editor2.LabelViewSettings;
import app.excel.LabelDataSource;
import app.res.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class ImageControl extends DataTextControl {

    /**
     * applyColorMode maps Gray256, BlackWhite and HalfTone to their converters; Original falls to
     * the default branch and leaves the bitmap unchanged.
     */
    public static enum ColorMode {
        /** 原图 */
        Original,
        /** 灰度 */
        Gray256,
        /** 黑白 */
        BlackWhite,
        /** 半色调 */
        HalfTone,
    }

    public ImageControl(LabelViewSettings parent) {
        super(parent);
    }

    @Override
    public String getDefaultText() {
        // A null default means a newly created image element starts with no content.
        return null;
    }

    @Override
    public void onPropertiesLoaded(List<Property> properties) {
        if (properties == null) return;

        for (Property prop : properties) {
            // Whenever K0 is among the loaded properties, tile is reset to false, whatever value
            // was loaded for it.
            if (prop == K0) {
                setTile(false);
            }
        }
    }

    @Override
    public void markInternalState() {
        // Cached bitmaps are recycled before the map is dropped, so they must not be drawn
        // afterwards; the next getProcessedBitmap call builds a new map and reprocesses the
        // source.
        pendingProperty = INTERNAL_PROPERTY;
        if (bitmapCache != null) {
            for (Map.Entry<String, Bitmap> e : bitmapCache.entrySet()) {
                Bitmap b = e.getValue();
                if (b != null) {
                    b.recycle();
                }
            }
            bitmapCache = null;
        }
    }

    @Override
    public void clearPendingChange(Property prop) {
        super.clearPendingChange(prop);

        // These three properties leave the cache intact; J0 needs no flush because the color mode
        // is part of the cache key, so a new mode just selects or builds another entry.
        if (prop == XOR_Y_PROPERTY || prop == DRAW_COLOR_PROPERTY || prop == J0) return;
        markInternalState();
    }

    @Override
    public void writeProperty(XmlSerializer serializer, Property prop, String label) throws IOException {
        if (prop == I0) {
            String value = getDisplayText();
            // The history flag chooses between embedding the image as a data URL and writing its
            // path.
            boolean isBase64 = getHistory().flag;
            if (isBase64) {
                // The file read is the label text plus the value; the extension comes from the
                // value with any "_dtmp" suffix removed, so "logo.png_dtmp" is treated as
                // "logo.png".
                String text = LabelControl.encodeDataUrl(
                        getLabelFile().getLabelText() + value,
                        FileUtils.extractExtension(StringUtils.removeSuffixIgnoreCase(value, "_dtmp"), false, false)
                );
                XmlDocuments.writeTextElement(serializer, prop.name, text, label);
            } else {
                String text = StringUtils.removeSuffixIgnoreCase(value, "_dtmp");
                XmlDocuments.writeTextElement(serializer, prop.name, text, label);
            }
        } else {
            super.writeProperty(serializer, prop, label);
        }
    }

    @Override
    public double getDefaultWidth() {
        // A movement-locked element keeps the fixed fallback size of 10.
        double result = 10;
        if (!isMovementLocked()) {
            LabelPage label = (LabelPage) getLabelFile().getRoot();

            // Wide labels use 40% of the height and tall labels 40% of getWidth2; others use 30%
            // of the shorter side, e.g. a 50 by 40 label gives min(50, 40) * 0.3 = 12.
            if (label.isWideLabel()) {
                result = label.getHeight() * 0.4;
            } else if (label.isTallLabel()) {
                result = label.getWidth2() * 0.4;
            } else {
                result = Math.min(label.getWidth2(), label.getHeight()) * 0.3;
            }
        }

        return result;
    }

    @Override
    public double getDefaultHeight() {
        // Default size is square, matching the default width.
        return getDefaultWidth();
    }

    @Override
    public void drawContent(DrawContext ctx) {
        // Pending property changes are applied first so the cache key and conversion use current
        // values.
        applyPendingChange();
        Bitmap bmp = getProcessedBitmap();
        if (ctx.drawMode == DrawMode.Print) {
            // Print output is rebuilt on every draw and is never cached; with isPrint true the
            // black pixels are not replaced by the fill color.
            bmp = createProcessedBitmap(ImageControl.this, getColorMode(), true);
        }
        // Excel content whose bitmap is not available yet and still needs a refresh draws nothing,
        // instead of the placeholder.
        if (bmp == null && needsRefresh() && getContentType() == ContentType.Excel) {
            return;
        }
        // On screen a missing image shows a placeholder and resets the color mode to Original; in
        // print nothing is drawn.
        if (bmp == null && ctx.drawMode != DrawMode.Print) {
            trySetColorMode(ImageControl.ColorMode.Original);
            bmp = BitmapUtils.loadBitmap(R.drawable.label_null_image);
        }
        if (bmp == null) return;
        // Tiling passes a null source rect, so the whole bitmap is stretched to the full scaled
        // bounds and the aspect ratio is ignored.
        if (isTile()) {
            Rect src = null;
            RectF dst = new RectF(0, 0, ctx.scaledWidth, ctx.scaledHeight);
            ctx.canvas.drawBitmap(bmp, src, dst, ctx.paint);
        } else {
            int sleft = 0;
            int stop = 0;
            int h = bmp.getHeight();
            int w = bmp.getWidth();
            float bw = ctx.scaledWidth;
            float bh = ctx.scaledHeight;
            Rect src = null;
            Rect dst = null;

            // Cross-multiplying compares bw/bh with w/h without division. Example: a 200x100
            // bitmap in a 100x100 box gives 100*100 < 100*200, so it fits the width: h =
            // 100*100/200 = 50, w = 100, and centered stop = (100-50)/2 = 25.
            if (bw * h < bh * w) {
                h = (int) (h * bw / w);
                w = (int) bw;
                switch (getVerAlign()) {
                    case Top:
                        stop = 0;
                        break;
                    case Bottom:
                        stop = (int) (ctx.scaledHeight - h);
                        break;
                    default:
                        stop = (int) ((ctx.scaledHeight - h) / 2);
                        break;
                }
            } else {
                // The image is relatively taller, so it fits the height. Example: a 100x200 bitmap
                // in a 100x100 box gives w = 100*100/200 = 50 and h = 100, and centered sleft =
                // 25.
                w = (int) (w * bh / h);
                h = (int) bh;
                switch (getHorAlign()) {
                    case Left:
                        sleft = 0;
                        break;
                    case Right:
                        sleft = (int) (ctx.scaledWidth - w);
                        break;
                    default:
                        sleft = (int) ((ctx.scaledWidth - w) / 2);
                        break;
                }
            }
            dst = new Rect(sleft, stop, sleft + w, stop + h);
            ctx.canvas.drawBitmap(bmp, src, dst, ctx.paint);
        }
    }

    @Override
    public boolean isSet(Property property) {
        // G0, H0 and contentIdProperty always report as not set, regardless of their values; every
        // other property defers to the superclass.
        if (property == G0 || property == H0 || property == DataTextControl.contentIdProperty) return false;
        return super.isSet(property);
    }

    /**
     * Default black/white threshold used by L0; gray levels above it become white.
     */
    public static final int C0 = 128;

    @Override
    public String getContent() {
        return (String) getValueOf(I0);
    }

    public int getThreshold() {
        return getIntOf(L0);
    }

    @Override
    public boolean setContent(String value) {
        // Content is stored without the "_dtmp" suffix; loadSourceBitmap appends it again when
        // building the file path.
        value = StringUtils.removeSuffixIgnoreCase(value, "_dtmp");
        return setPropertyValue(I0, value);
    }

    public boolean trySetColorMode(ColorMode value) {
        return setPropertyValue(J0, value);
    }

    public boolean setTile(boolean value) {
        return setBooleanOf(K0, value);
    }

    public boolean isTile() {
        return validateOf(K0);
    }

    public boolean trySetThreshold(int value) {
        return setIntValueOf(L0, value);
    }

    @Override
    public boolean applyIfPending() {
        // The non-short-circuit |= makes applyPendingChange run even when the image property
        // already reported a change.
        boolean changed = updateImageProperty(I0);

        changed |= applyPendingChange();
        return changed;
    }

    public ColorMode getColorMode() {
        // getEnumValueOf resolves J0 against the ColorMode constants.
        return getEnumValueOf(ColorMode.values(), J0);
    }

    @Override
    public ElementRegistry.CreatorEntry getConverter() {
        return M0;
    }

    @Override
    public void collectTexts(Map<String, String> texts) {
        Object value = getValueOf(I0);
        if (value instanceof String) {
            String text = (String) value;
            if (!TextUtils.isEmpty(text)) {
                // Keys are the upper-cased content, so two contents that differ only in case
                // collapse into one entry; null, non-string and empty contents are skipped.
                texts.put(StringUtils.toUpperOrEmpty(text), text);
            }
        }
    }

    public Bitmap loadExcelImage() {
        Bitmap bmp = null;
        // Only Excel content reads images from the data column; every other content type returns
        // null.
        if (!(getContentType() == ContentType.Excel)) {
            return null;
        }
        try {
            String fieldName = getDataColumnName();
            String displayName = getLabelFile().resolveReferences(fieldName);
            // A String value is loaded as a bitmap path, and a Bitmap or Drawable value is copied
            // into an immutable ARGB_8888 bitmap; any other type yields null. Any exception is
            // printed and swallowed, returning whatever bmp holds.
            Object value = getLabelFile().getVariableObject(getDataColumn(), displayName);
            if (value instanceof String) {
                bmp = BitmapUtils.loadBitmap((String) value);
            } else if (value instanceof Bitmap) {
                bmp = ((Bitmap) value).copy(Bitmap.Config.ARGB_8888, false);
            } else if (value instanceof Drawable) {
                bmp = BitmapUtils.drawableToBitmap((Drawable) value);
                if (bmp != null) {
                    bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return bmp;
    }

    public Bitmap loadSourceBitmap() {
        String fileName = null;
        // With a data source and Excel content the file sits in a per-source folder, e.g. a source
        // named "items.xlsx" gives dataDir + "items.images" + separator + display text.
        if (getLabelFile().hasSource(true) && getContentType() == ContentType.Excel) {
            LabelDataSource dataSource = getLabelFile().getRenderer();
            // Without a renderer there is no folder to resolve, so nothing is loaded.
            if (dataSource == null) return null;

            String tempDir = AppDirs.dataDir + FileUtils.getFileNameWithoutExtension(dataSource.name) + ".images";
            tempDir = DirectoryUtil.ensureTrailingSeparator(tempDir);
            fileName = tempDir + getDisplayText();
        } else {
            // Excel content without a data source reads the image straight from the column value.
            if (getContentType() == ContentType.Excel) {
                return loadExcelImage();
            }

            // The suffix is stripped and re-appended so the path ends in exactly one "_dtmp",
            // whether the content is "a.png" or "a.png_dtmp".
            fileName = StringUtils.removeSuffixIgnoreCase(getLabelFile().getLabelText() + getContent(), "_dtmp") + "_dtmp";
        }

        // A missing file yields null, which makes drawContent show the placeholder on screen.
        if (FileUtils.isExistingFilePath(fileName)) {
            return BitmapUtils.loadBitmap(fileName);
        } else {
            return null;
        }
    }

    public Bitmap getProcessedBitmap() {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, Bitmap>();
        }

        // The key is the color mode name, an underscore, and the first fill color in
        // IntValue.toHexInt form, so each mode and color combination keeps its own bitmap.
        int[] arr = getFillColors(false);
        // 缓存键：颜色模式 + 填充颜色
        StringBuilder sb = new StringBuilder();
        sb.append(getColorMode().toString());
        sb.append('_');
        sb.append(IntValue.toHexInt(arr[0]));
        String key = sb.toString();

        // A null result is stored but reads back as null, so a failed load is retried on the next
        // call.
        Bitmap bmp = bitmapCache.get(key);
        if (bmp == null) {
            bmp = createProcessedBitmap(this, getColorMode(), false);
            bitmapCache.put(key, bmp);
        }
        return bmp;
    }

    public Bitmap createProcessedBitmap(ImageControl ic, ColorMode colorMode, boolean isPrint) {
        if (colorMode == null) {
            // A null mode falls back to D0, the halftone default.
            colorMode = D0;
        }
        // The source is scaled to the element's scaled size, truncated to int, and thresholded
        // with the element's own threshold.
        Bitmap bmp = applyColorMode(loadSourceBitmap(), colorMode, (int) ic.getScaledWidth(), (int) ic.getScaledHeight(),
                ic.getThreshold(), isPrint);
        // Print returns the converted bitmap without recoloring.
        if (isPrint) {
            return bmp;
        }

        switch (colorMode) {
            case HalfTone:
            case BlackWhite:
                // For BlackWhite and HalfTone, every pixel with nonzero alpha and pure black RGB
                // becomes the first fill color, alpha included; white and fully transparent pixels
                // are untouched.
                int[] arr = getFillColors(false);
                if (bmp == null) {
                    return null;
                }

                // 将黑色像素替换为填充颜色
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                int[] pix = new int[w * h];
                bmp.getPixels(pix, 0, w, 0, 0, w, h);
                for (int i = 0; i < pix.length; i++) {
                    int p = pix[i];
                    int alpha = Color.alpha(p);
                    if (alpha != 0) {
                        int r = Color.red(p);
                        int g = Color.green(p);
                        int b = Color.blue(p);
                        if (r == 0 && g == 0 && b == 0) {
                            pix[i] = arr[0];
                        }
                    }
                }
                return Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
            default:
                return bmp;
        }
    }

    public static Bitmap applyColorMode(Bitmap bmp, ColorMode pixelMode, int width, int height, int threshold, boolean isPrint) {
        // A null source stays null, and a null mode returns the source unchanged.
        if (bmp == null) return null;
        if (pixelMode == null) return bmp;

        switch (pixelMode) {
            case Gray256:
                bmp = toGray256(bmp, width, height);
                break;
            case BlackWhite:
                bmp = toBlackWhite(bmp, width, height, threshold);
                break;
            case HalfTone:
                bmp = toHalfTone(bmp, width, height, threshold);
                break;
            default:
                break;
        }

        return bmp;
    }

    /** 黑白模式 */
    public static Bitmap toBlackWhite(Bitmap bmp, int newW, int newH, int threshold) {
        // Gray level above threshold gives white, otherwise black, keeping each pixel's alpha;
        // with threshold 128 a level of 129 becomes 255 and 128 becomes 0. Threshold 0 makes every
        // pixel transparent white, and a negative threshold leaves the scaled pixels as they are.
        final int f255 = 255;
        final int f0 = 0;

        // A negative target width or height skips scaling and converts the bitmap at its own size.
        if (newW >= 0 && newH >= 0) {
            bmp = BitmapUtils.scaleBitmap(bmp, newW, newH, true);
        }
        if (bmp == null) {
            return null;
        }

        try {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int length = w * h;
            int[] pix = new int[length];
            bmp.getPixels(pix, 0, w, 0, 0, w, h);

            for (int i = length - 1; i >= 0; i--) {
                int p = pix[i];
                int r = Color.red(p);
                int g = Color.green(p);
                int b = Color.blue(p);
                // Despite its name, alpha holds the gray level from BitmapUtils.grayLevel, not the
                // pixel's alpha.
                int alpha = BitmapUtils.grayLevel(r, g, b);
                if (threshold > 0) {
                    int color = alpha > threshold ? f255 : f0;
                    pix[i] = Color.argb(Color.alpha(pix[i]), color, color, color);
                } else if (threshold == 0) {
                    pix[i] = Color.argb(f0, f255, f255, f255);
                }
            }

            return Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /** 灰度模式 */
    public static Bitmap toGray256(Bitmap bmp, int newW, int newH) {
        // Each pixel becomes its gray level in all three channels with its original alpha kept;
        // any exception is printed and yields null.
        if (newW >= 0 && newH >= 0) {
            bmp = BitmapUtils.scaleBitmap(bmp, newW, newH, true);
        }
        if (bmp == null) return null;

        try {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int length = w * h;

            int[] pix = new int[length];
            bmp.getPixels(pix, 0, w, 0, 0, w, h);
            for (int i = length - 1; i >= 0; i--) {
                int p = pix[i];
                int r = Color.red(p);
                int g = Color.green(p);
                int b = Color.blue(p);
                int alpha = BitmapUtils.grayLevel(r, g, b);
                pix[i] = Color.argb(Color.alpha(pix[i]), alpha, alpha, alpha);
            }

            return Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /** 半色调模式 */
    public static Bitmap toHalfTone(Bitmap bmp, int newW, int newH, int threshold) {
        // A first pass turns pixels gray, or, with threshold at or below 0, fully transparent
        // white, which then stays white. A second pass walks rows top to bottom and left to right,
        // quantizing each pixel to 0 or 255 and spreading the error to later neighbors. The
        // weights 5 and 3 go to the same row, 2, 4, 5, 4 and 2 to the next row, and 2, 3 and 2 to
        // the row after, all out of 32.
        final int f255 = 255;
        final int f0 = 0;

        if (newW >= 0 && newH >= 0) {
            bmp = BitmapUtils.scaleBitmap(bmp, newW, newH, true);
        }
        if (bmp == null) {
            return null;
        }

        try {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int length = w * h;
            int[] pix = new int[length];
            bmp.getPixels(pix, 0, w, 0, 0, w, h);

            for (int i = length - 1; i >= 0; i--) {
                if (threshold > 0) {
                    int alpha = BitmapUtils.grayLevel(Color.red(pix[i]), Color.green(pix[i]), Color.blue(pix[i]));
                    pix[i] = Color.argb(Color.alpha(pix[i]), alpha, alpha, alpha);
                } else {
                    pix[i] = Color.argb(0, 255, 255, 255);
                }
            }

            int y1 = 0;
            int x1 = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    y1 = y * w;
                    x1 = x;
                    // The level is read after earlier pixels have already pushed their error into
                    // it, which is what produces the dither pattern.
                    float level = BitmapUtils.grayLevel(Color.red(pix[y1 + x1]), Color.green(pix[y1 + x1]), Color.blue(pix[y1 + x1]));
                    int nc = f255;
                    // With a positive threshold, levels below it become black; with threshold 0
                    // only a level of exactly 0 does.
                    if (0f == level && threshold == 0) {
                        nc = f0;
                    } else if (level < threshold) {
                        nc = f0;
                    }
                    // 将量化误差扩散到相邻像素
                    double quantError = (level - nc) * NumberUtils2.ONE_OVER_255;
                    // The column guards keep same-row neighbors inside the row; without x < w - 1
                    // the index y1 + x + 1 would wrap to the start of the next row.
                    if (x < w - 1) {
                        int index = y1 + (x1 + 1);
                        adjustBrightness(pix, index, quantError * 5 / 32);
                    }
                    if (x < w - 2) {
                        int index = y1 + (x1 + 2);
                        adjustBrightness(pix, index, quantError * 3 / 32);
                    }
                    if (x >= 2 && y < h - 1) {
                        // Lower-row indices come from ChecksumUtil.mix with the row offset, the
                        // width and the column, and the guards keep that column and row inside the
                        // bitmap.
                        int index = ChecksumUtil.mix(y, 1, w, x1 - 2);
                        adjustBrightness(pix, index, quantError * 2 / 32);
                    }
                    if (x >= 1 && y < h - 1) {
                        int index = ChecksumUtil.mix(y, 1, w, x1 - 1);
                        adjustBrightness(pix, index, quantError * 4 / 32);
                    }
                    if (y < h - 1) {
                        int index = ChecksumUtil.mix(y, 1, w, x1);
                        adjustBrightness(pix, index, quantError * 5 / 32);
                    }
                    if (x < w - 1 && y < h - 1) {
                        int index = ChecksumUtil.mix(y, 1, w, x + 1);
                        adjustBrightness(pix, index, quantError * 4 / 32);
                    }

                    if (x < w - 2 && y < h - 1) {
                        int index = ChecksumUtil.mix(y, 1, w, x + 2);
                        adjustBrightness(pix, index, quantError * 2 / 32);
                    }

                    if (x >= 1 && y < h - 2) {
                        int index = ChecksumUtil.mix(y, 2, w, x - 1);
                        adjustBrightness(pix, index, quantError * 2 / 32);
                    }

                    if (y < h - 2) {
                        int index = ChecksumUtil.mix(y, 2, w, x);
                        adjustBrightness(pix, index, quantError * 3 / 32);
                    }

                    if (x < w - 1 && y < h - 2) {
                        int index = ChecksumUtil.mix(y, 2, w, x + 1);
                        adjustBrightness(pix, index, quantError * 2 / 32);
                    }

                    // The quantized value is written only after its error has been distributed,
                    // and the pixel keeps its alpha.
                    pix[y1 + x1] = Color.argb(Color.alpha(pix[y1 + x1]), nc, nc, nc);
                }
            }
            return Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Only the red channel is read, which relies on the pixels already being gray. The scaled
     * delta is added, the result is clamped to 0..255 and written to all three channels with the
     * alpha kept: red 200 with 0.2 gives 251, and with 0.3 it gives 276, clamped to 255. It
     * returns false only for a null array or an index past the end.
     */
    public static boolean adjustBrightness(int[] pix, int index, double brightnessPercent) {
        if (pix == null || pix.length <= index)
            return false;
        int newBright = Math.max(Math.min(Color.red(pix[index]) + (int) (255 * brightnessPercent), 255), 0);
        pix[index] = Color.argb(
                Color.alpha(pix[index]),
                newBright, newBright, newBright
        );
        return true;
    }

    /**
     * Null until the first getProcessedBitmap call, and reset to null by markInternalState after
     * recycling its bitmaps.
     */
    public Map<String, Bitmap> bitmapCache;

    /**
     * Default color mode, used both as J0's default and as the fallback for a null mode.
     */
    public static final ColorMode D0 = ColorMode.HalfTone;
    public static final Property E0 = new Property(ImageControl.class, WIDTH_PROPERTY, 10d);
    public static final Property F0 = new Property(ImageControl.class, HEIGHT_PROPERTY, 10d);
    public static final Property G0 = new Property(ImageControl.class, HOR_ALIGN_PROPERTY, HorAlign.Center);
    public static final Property H0 = new Property(ImageControl.class, VER_ALIGN_PROPERTY, VerAlign.Center);
    /**
     * Content holds the image path or column text and has no default value.
     */
    public static final Property I0 = new Property(ImageControl.class, "content", (Object) null, 4098);
    public static final Property J0 = new Property(ImageControl.class, "colorMode", ColorMode.values(), D0, 4130);
    public static final Property K0 = new Property(ImageControl.class, "tile;imageTile", false, 4098);
    /**
     * Threshold property, defaulting to C0.
     */
    public static final Property L0 = new Property(ImageControl.class, "threshold", C0, 4098);

    /**
     * Registers the creator for the "Image;Photo" tag; each call builds a new ImageControl with
     * the format cast to LabelViewSettings as its parent.
     */
    public static final ElementRegistry.CreatorEntry M0 = new ElementRegistry.CreatorEntry(ImageControl.class, new XmlDocuments.XmlTagged() {
        @Override
        public Object getValue(XmlDocuments.XmlFormat format) {
            return new ImageControl((LabelViewSettings) format);
        }

        @Override
        public String getTagName() {
            return "Image;Photo";
        }
    });
}
