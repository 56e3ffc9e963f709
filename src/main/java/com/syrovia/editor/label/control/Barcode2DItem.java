/*
 * Lays out and draws a two-dimensional barcode (QR Code, PDF417 or Data Matrix) whose content is
 * the control's display text. Property changes go through clearPendingChange, which clears the
 * bitmap cache via markInternalState, encodes the text with encodeCode and resizes the control to
 * match the encoded matrix. drawContent then takes a color-keyed bitmap from getCachedBitmap, or
 * builds a one-off bitmap with output colors. It scales the bitmap so modules snap to whole pixels
 * where it can, aligns it inside the box and draws it. The factory entry lets the XML layer create
 * instances for the tag string it declares.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.barcode.writer.BarcodeData;
import barcode.DataMatrixBarcodeWriter;
import app.barcode.writer.EncodeResult;
import app.barcode.writer.Pdf417BarcodeWriter;
import app.barcode.writer.QrCodeBarcodeWriter;
import app.editor.ElementRegistry;
import app.editor.Property;
import app.editor.XmlDocuments;
import resources.R;
import app.editor2.LabelViewSettings;

public class Barcode2DItem extends DataTextControl {
    /**
     * Resource text that getDefaultText returns when the content is empty, so it becomes the
     * encoded text; null when the resource lookup supplies none.
     */
    public static final String emptyHint = ResourceValues.getStringOr(R.string.DzLabelEditor_empty_qrcode_hint, null);

    /**
     * Pixels per barcode module used when sizing the control in clearPendingChange; 1 unless the
     * resource supplies another value.
     */
    public static final int minBarDots = ResourceValues.getIntOr(R.string.DzLabelEditor_min_bar_dots, 1);
    public static final Property widthProperty = new Property(Barcode2DItem.class, LabelControl.WIDTH_PROPERTY, 10.0);
    public static final Property heightProperty = new Property(Barcode2DItem.class, LabelControl.HEIGHT_PROPERTY, 10.0);
    public static final Property horizontalAlign = new Property(Barcode2DItem.class, LabelControl.HOR_ALIGN_PROPERTY, HorAlign.Center);
    public static final Property verticalAlign = new Property(Barcode2DItem.class, LabelControl.VER_ALIGN_PROPERTY, VerAlign.Center);

    /**
     * The value is passed as the QR MARGIN hint in encodeCode; the other code types ignore it.
     */
    public enum ZoneSize implements EnumUtils.ValueEnum {
        None(0), Zone2(2), Zone4(4);

        final int mValue;

        ZoneSize(int value) {
            mValue = value;
        }

        @Override
        public int value() {
            return mValue;
        }
    }

    /**
     * Wraps the ZXing QR error-correction levels; only the QR branch of encodeCode reads it.
     */
    public enum EccLevel {
        Low(ErrorCorrectionLevel.L), Middle(ErrorCorrectionLevel.M), Quality(ErrorCorrectionLevel.Q), High(ErrorCorrectionLevel.H);
        final ErrorCorrectionLevel mLevel;

        EccLevel(ErrorCorrectionLevel level) {
            mLevel = level;
        }

        public ErrorCorrectionLevel level() {
            return mLevel;
        }
    }

    public enum CodeType implements EnumUtils.ValueEnum {
        QRCode(0), PDF417(1), DataMatrix(2);

        final int mValue;

        CodeType(int value) {
            mValue = value;
        }

        @Override
        public int value() {
            return mValue;
        }
    }

    /**
     * Mapped in encodeCode to a Data Matrix SymbolShapeHint; None forces no particular shape.
     */
    public enum DmCodeShape implements EnumUtils.ValueEnum {
        None(0), Square(1), Rectangle(2);

        final int mValue;

        DmCodeShape(int value) {
            mValue = value;
        }

        @Override
        public int value() {
            return mValue;
        }
    }

    /**
     * Defaults are zone None, ECC Low, type QRCode and shape None, with 1 for encoding and
     * version.
     */
    public static final Property zoneSizeProperty = new Property(Barcode2DItem.class, "zoneSize", ZoneSize.values(), ZoneSize.None, 4098);
    public static final Property eccLevelProperty = new Property(Barcode2DItem.class, "eccLevel", EccLevel.values(), EccLevel.Low, 4098);
    public static final Property codeEncodingProperty = new Property(Barcode2DItem.class, "codeEncoding", 1, 4098);
    public static final Property codeVersionProperty = new Property(Barcode2DItem.class, "codeVersion", 1, 4098);
    public static final Property codeTypeProperty = new Property(Barcode2DItem.class, "type", CodeType.values(), CodeType.QRCode, 4130);
    public static final Property dmCodeShapeProperty = new Property(Barcode2DItem.class, "dmCodeShape", DmCodeShape.values(), DmCodeShape.None, 4098);

    public Barcode2DItem(LabelViewSettings settings) {
        super(settings);
    }

    public int getCodeEncoding() {
        return getIntOf(codeEncodingProperty);
    }

    public CodeType getCodeType() {
        return getEnumValueOf(CodeType.values(), codeTypeProperty);
    }

    public int getCodeVersion() {
        return getIntOf(codeVersionProperty);
    }

    public DmCodeShape getDmCodeShape() {
        return getEnumValueOf(DmCodeShape.values(), dmCodeShapeProperty);
    }

    public EccLevel getEccLevel() {
        return getEnumValueOf(EccLevel.values(), eccLevelProperty);
    }

    public ZoneSize getZoneSize() {
        return getEnumValueOf(ZoneSize.values(), zoneSizeProperty);
    }

    public boolean setCodeEncoding(int value) {
        return setIntValueOf(codeEncodingProperty, value);
    }

    public boolean setCodeType(int value) {
        return setPropertyValue(codeTypeProperty, value);
    }

    public boolean setCodeVersion(int value) {
        return setIntValueOf(codeVersionProperty, value);
    }

    public boolean setDmCodeShape(int value) {
        return setPropertyValue(dmCodeShapeProperty, value);
    }

    public boolean setEccLevel(EccLevel value) {
        return setPropertyValue(eccLevelProperty, value);
    }

    public boolean setZoneSize(ZoneSize value) {
        return setPropertyValue(zoneSizeProperty, value);
    }

    /**
     * Runs the base handling, then for every property except the two excluded below drops cached
     * bitmaps and re-encodes, so the control's size tracks the code matrix.
     */
    @Override
    public void clearPendingChange(Property p) {
        super.clearPendingChange(p);

        // Changes to these two properties leave the cache and the size untouched.
        if (p == XOR_Y_PROPERTY || p == DRAW_COLOR_PROPERTY)
            return;

        // Must run before encoding so the stale bitmaps for all colors are dropped.
        markInternalState();

        // 按码图数据设置控件大小；无法生成码图数据时，暂时将大小设置为0。
        EncodeResult code = encodeCode();
        // Size is matrix cells times minBarDots, converted to millimetres; a 25×25 matrix with
        // minBarDots 1 becomes pixelsToMm(25) on each side.
        if (code != null && code.matrix != null) {
            setRotatedSize(getHistory().pixelsToMm(code.width * minBarDots), getHistory().pixelsToMm(code.height * minBarDots));
        } else {
            setRotatedSize(0, 0);
        }
    }

    /**
     * createBitmap uses element 0 as the bitmap background, and getCachedBitmap keys anti-color
     * bitmaps on it.
     */
    @Override
    public int[] getBorderColors(boolean last) {
        // 输出时背景为纯色：反色模式下为黑色，否则为白色。
        if (last) {
            if (isAntiColor())
                return new int[]{0xff000000};
            return new int[]{0xffffffff};

        }
        // 非反色模式下背景透明。
        if (!isAntiColor())
            return new int[]{0x00000000};

        // Only reached in anti-color mode with last false, so the base class colors become the
        // background.
        return super.getBorderColors(false);
    }

    /**
     * Each eccLevel or zoneSize entry in skipList resets that property to its default (Low or
     * None); other entries and a null list change nothing.
     */
    @Override
    public void onPropertiesLoaded(List<Property> skipList) {
        if (skipList == null)
            return;

        // 根据当前收到的属性集刷新码图属性。
        for (Property p : skipList) {
            if (p == eccLevelProperty)
                setEccLevel(EccLevel.Low); // eccLevel
            else if (p == zoneSizeProperty)
                setZoneSize(ZoneSize.None);     // zoneSize
        }
    }

    /**
     * Reports both alignment properties as not set whatever their values and leaves all other
     * properties to the base class.
     */
    @Override
    public boolean isSet(Property p) {
        if (p == horizontalAlign || p == verticalAlign)
            return false;
        return super.isSet(p);
    }

    @Override
    public ElementRegistry.CreatorEntry getConverter() {
        return factory;
    }

    /**
     * Without a movement lock the default side scales with the page: wide labels take 40% of the
     * height, tall ones 40% of the width, others 30% of the shorter side. Example: a 50×30 mm wide
     * page gives 12 mm, and a locked control stays at 10 mm.
     */
    @Override
    public double getDefaultWidth() {
        double mmWidth = 10;
        if (!isMovementLocked()) {
            LabelPage page = (LabelPage) getLabelFile().getRoot();
            if (page.isWideLabel()) {
                mmWidth = page.getHeight() * 0.4;
            } else if (page.isTallLabel()) {
                mmWidth = page.getWidth() * 0.4;
            } else {
                mmWidth = Math.min(page.getWidth(), page.getHeight()) * 0.3;
            }
        }
        return mmWidth;
    }

    @Override
    public double getDefaultHeight() {
        // Equal to the default width, so a new code starts square.
        return getDefaultWidth();
    }

    /**
     * In anti-color mode the non-final fill is the history's defaultIndex; otherwise the base
     * colors apply.
     */
    @Override
    public int[] getFillColors(boolean last) {
        if (!last && isAntiColor())
            return new int[]{getHistory().defaultIndex};
        return super.getFillColors(last);
    }

    @Override
    public String getDisplayText() {
        String s = super.getDisplayText();
        // Empty text from an Excel source that still needs a refresh is returned as is, without
        // the placeholder.
        if (TextUtils.isEmpty(s) && needsRefresh()) {
            if (getContentType() == ContentType.Excel)
                return s;
        }
        // Other empty text becomes emptyHint. Text whose trimmed form passes StringUtils.hasHost
        // comes back trimmed, and any other text keeps its whitespace.
        return TextUtils.isEmpty(s) ? getDefaultText() : StringUtils.hasHost(s.trim()) ? s.trim() : s;
    }

    @Override
    public String getDefaultText() {
        return emptyHint;
    }

    /**
     * Sets the pending marker to INTERNAL_PROPERTY and empties the bitmap cache, so the next
     * getCachedBitmap call re-encodes for each color key.
     */
    @Override
    public void markInternalState() {
        pendingProperty = INTERNAL_PROPERTY;

        // The cache does not exist until getCachedBitmap first runs.
        if (bitmapCache == null)
            return;

        // 清除所有颜色对应的缓存绘制数据。
        bitmapCache.clear();
    }

    /**
     * Builds the hints for the selected code type and encodes the display text with the matching
     * writer, passing 0 for both requested dimensions. Returns null for empty text. Every call
     * re-encodes; only the bitmaps are cached.
     */
    public EncodeResult encodeCode() {
        if (StringUtils.isEmpty(getDisplayText()))
            return null;

        HashMap<String, Object> hints = new HashMap<String, Object>();
        CodeType codeType = getCodeType();
        if (codeType == CodeType.QRCode) {
            // QR takes its error-correction level and quiet-zone width (0, 2 or 4) from the
            // control's properties.
            hints.put("ERROR_CORRECTION", getEccLevel().level());
            hints.put("MARGIN", getZoneSize().value());
            QrCodeBarcodeWriter writer = new QrCodeBarcodeWriter(null, hints);
            return writer.encode(getDisplayText(), 0, 0);
        } else if (codeType == CodeType.PDF417) {
            // PDF417 uses fixed settings: no margin, error-correction level 2, and ZXing
            // Dimensions bounds of 2 to 30 columns and 2 to 30 rows.
            hints.put("PDF417_MARGIN", 0);
            hints.put("PDF417_ERROR_CORRECTION", 2);
            hints.put("PDF417_DIMENSIONS", new Dimensions(2, 30, 2, 30));
            Pdf417BarcodeWriter writer = new Pdf417BarcodeWriter(hints);
            return writer.encode(getDisplayText(), 0, 0);
        } else if (codeType == CodeType.DataMatrix) {
            // Data Matrix maps the shape property to a ZXing shape hint; None and any other value
            // fall through to FORCE_NONE.
            switch (getDmCodeShape()) {
                case Square:
                    hints.put("DATA_MATRIX_SHAPE", SymbolShapeHint.FORCE_SQUARE);
                    break;

                case Rectangle:
                    hints.put("DATA_MATRIX_SHAPE", SymbolShapeHint.FORCE_RECTANGLE);
                    break;

                default:
                    hints.put("DATA_MATRIX_SHAPE", SymbolShapeHint.FORCE_NONE);
                    break;
            }
            DataMatrixBarcodeWriter writer = new DataMatrixBarcodeWriter(null, hints);
            return writer.encode(getDisplayText(), 0, 0);
        }
        // Reached only when getCodeType matches none of the three branches.
        return null;
    }

    /**
     * Turns an encoded matrix into a bitmap using element 0 of the fill and border color arrays
     * for the given anti flag; returns null when nothing was encoded.
     */
    public Bitmap createBitmap(EncodeResult encodResult, boolean anti) {
        if (encodResult == null || encodResult.matrix == null)
            return null;

        getHistory();
        // With anti true the background is opaque black or white from getBorderColors, which is
        // what drawContent uses for print and share.
        int fillColor = getFillColors(anti)[0];
        int backColor = getBorderColors(anti)[0];

        return BarcodeData.toBitmap(encodResult.matrix, fillColor, backColor);
    }

    /**
     * Bitmaps keyed by the color that tells them apart, created lazily and emptied by
     * markInternalState.
     */
    public Map<String, Bitmap> bitmapCache;

    /**
     * Returns the on-screen bitmap (anti false) for the current colors and encodes and stores it
     * on a miss. A failed encode stores nothing, so the next call tries again.
     */
    public Bitmap getCachedBitmap() {
        if (bitmapCache == null)
            bitmapCache = new HashMap<String, Bitmap>();

        // In anti-color mode the key is the background color with suffix _B, otherwise the fill
        // color with _F, so a color change creates a new entry instead of reusing one drawn in the
        // old color.
        String key = isAntiColor() ? (IntValue.toHexInt(getBorderColors(false)[0]) + "_B") : (IntValue.toHexInt(getFillColors(false)[0]) + "_F");
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            bitmap = createBitmap(encodeCode(), false);
            if (bitmap != null)
                bitmapCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Applies pending changes first so that size and cache are current, then draws the bitmap
     * scaled and aligned within the scaled box.
     */
    @Override
    public void drawContent(LabelControl.DrawContext ctxInfo) {
        applyPendingChange();

        Bitmap bitmap = getCachedBitmap();
        // Print and share output always get a freshly built bitmap with opaque output colors,
        // bypassing the cache.
        boolean toAnti = ctxInfo.drawMode == DrawMode.Print || ctxInfo.drawMode == DrawMode.Share;
        if (bitmap == null || toAnti) {
            bitmap = createBitmap(encodeCode(), toAnti);
        }

        if (bitmap != null) {
            int scaledWidth = 0, scaledHeight = 0;
            // QR fits a square to the shorter box side; the other types fit the box while keeping
            // the bitmap's aspect ratio.
            switch (getCodeType()) {
                case QRCode:
                    scaledWidth = scaledHeight = (int) (Math.min(ctxInfo.scaledWidth, ctxInfo.scaledHeight) + 0.0001);
                    float scale = (float) scaledWidth / bitmap.getWidth();
                    // From 1× up to 2.5× the side snaps to a whole multiple of the bitmap width so modules
                    // stay uniform. Example: a 25 px bitmap in a 60 px box gives scale 2.4, so the
                    // side is 50.
                    if (scale >= 1f && scale < 2.5f) {
                        scaledWidth = scaledHeight = bitmap.getWidth() * (int) (scale + 0.0001);
                    }
                    break;

                default:
                    float scale2;
                    int srcWidth;
                    // When the box is relatively wider than the bitmap, height limits the fit;
                    // otherwise width does. Example: a 40×20 bitmap in a 100×40 box fits to 80×40,
                    // and scale 40/20 = 2.0 snaps to factor 2, still 80×40.
                    if (ctxInfo.scaledWidth / ctxInfo.scaledHeight > (float) bitmap.getWidth() / bitmap.getHeight()) {
                        scaledHeight = (int) (ctxInfo.scaledHeight + 0.0001);
                        scaledWidth = bitmap.getWidth() * scaledHeight / bitmap.getHeight();
                        scale2 = scaledHeight;
                        srcWidth = bitmap.getHeight();
                    } else {
                        scaledWidth = (int) (ctxInfo.scaledWidth + 0.0001);
                        scaledHeight = bitmap.getHeight() * scaledWidth / bitmap.getWidth();
                        scale2 = scaledWidth;
                        srcWidth = bitmap.getWidth();
                    }
                    scale = scale2 / srcWidth;
                    // Same snapping as for QR: between 1× and 2.5× both sides become whole
                    // multiples of the bitmap size, and otherwise the fitted size is kept.
                    if (scale >= 1f && scale < 2.5f) {
                        int factor = (int) (scale + 0.0001);
                        scaledWidth = bitmap.getWidth() * factor;
                        scaledHeight = bitmap.getHeight() * factor;
                    }
                    break;
            }
            int l = 0, t = 0;
            // Alignment places the drawn rectangle inside the box, and the default centres it.
            // Example: a 50 px side in a 60 px box starts at 5.
            switch (getHorAlign()) {
                case Left:
                    l = 0;
                    break;

                case Right:
                    l = (int) (ctxInfo.scaledWidth - scaledWidth);
                    break;

                default:
                    l = (int) ((ctxInfo.scaledWidth - scaledWidth) / 2.0f);
                    break;
            }
            switch (getVerAlign()) {
                case Top:
                    t = 0;
                    break;

                case Bottom:
                    t = (int) (ctxInfo.scaledHeight - scaledHeight);
                    break;

                default:
                    t = (int) ((ctxInfo.scaledHeight - scaledHeight) / 2.0f);
                    break;
            }
            // The whole source bitmap is stretched into the destination rectangle.
            ctxInfo.canvas.drawBitmap(bitmap, null, new Rect(l, t, l + scaledWidth, t + scaledHeight), ctxInfo.paint);
        }
        // Frees a one-off bitmap built for this draw but keeps the cached one, which later draws
        // reuse.
        if (bitmap != null && bitmap != getCachedBitmap())
            bitmap.recycle();
    }

    /**
     * Registers the class with the XML element registry; getValue builds a control from the
     * settings object the parser passes in.
     */
    static public final ElementRegistry.CreatorEntry factory = new ElementRegistry.CreatorEntry(Barcode2DItem.class, new XmlDocuments.XmlTagged() {
        @Override
        public String getTagName() {
            return "Qrcode;Barcode2D";
        }

        @Override
        public Object getValue(XmlDocuments.XmlFormat c) {
            return new Barcode2DItem((LabelViewSettings) c);
        }
    });
}
