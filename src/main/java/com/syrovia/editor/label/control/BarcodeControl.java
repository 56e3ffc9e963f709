/*
 * Draws a label element that shows a one-dimensional barcode built from its display text, with
 * optional human-readable digits. encodeBarcode turns the text into a bar matrix and stores the
 * request in lastEncoded, which getEncodedText later reads, so encoding must come before the text
 * is drawn. The flags property packs the display mode into its low two bits and a start/stop-hide
 * bit at 0x04. Bitmaps are cached per screen fill colour; markInternalState recycles them.
 * clearPendingChange re-encodes and resizes the element in millimetres, and drawContent scales the
 * bars and lays out text, including EAN/UPC guard-bar digits.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.barcode.writer.BarcodeData;
import app.barcode.writer.EncodeResult;
import app.barcode.writer.OneDimWriter;
import app.editor.ElementRegistry;
import app.editor.Property;
import app.editor.XmlDocuments;
import app.editor2.LabelViewSettings;
import app.label.FontSizes;
import app.label.FontUtils;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.syrovia.zxing.BarcodeFormat;
import versioning.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeControl extends TextControl {

    /**
     * Each constant pairs a stored int and display name with a writer format. AUTO shares CODE_128
     * with CODE128, and getBarcodeType maps AUTO back to CODE128.
     */
    public enum BarcodeType implements EnumUtils.ValueEnum {
        UPCA(20, "UPC-A", BarcodeFormat.UPC_A),
        UPCE(21, "UPC-E", BarcodeFormat.UPC_E),
        EAN13(22, "EAN-13", BarcodeFormat.EAN_13),
        EAN8(23, "EAN-8", BarcodeFormat.EAN_8),
        CODE39(24, "CODE-39", BarcodeFormat.CODE_39),
        ITF25(25, "ITF-25", BarcodeFormat.ITF),
        CODABAR(26, "CODABAR", BarcodeFormat.CODABAR),
        CODE93(27, "CODE-93", BarcodeFormat.CODE_93),
        CODE128(28, "CODE-128", BarcodeFormat.CODE_128),
        ISBN(29, "ISBN", BarcodeFormat.ISBN),
        ECODE39(30, "ECODE-39", BarcodeFormat.ECODE_39),
        ITF14(31, "ITF-14", BarcodeFormat.ITF_14),
        ChinaPost(32, "CHINA POST", BarcodeFormat.CHINA_POST),
        Matrix25(33, "MATRIX-25", BarcodeFormat.MATRIX_25),
        Industrial25(34, "INDUSTRIAL-25", BarcodeFormat.INDUSTRIAL_25),
        AUTO(60, "AUTO", BarcodeFormat.CODE_128);

        final int mValue;
        final String mDesc;
        final BarcodeFormat mFormat;

        BarcodeType(int value, String desc, BarcodeFormat format) {
            mValue = value;
            mDesc = desc;
            mFormat = format;
        }

        /**
         * Returns the first constant whose format matches, so CODE_128 gives CODE128 rather than
         * AUTO because CODE128 is declared earlier. A null or unlisted format gives null.
         */
        static public BarcodeType valueOf(BarcodeFormat format) {
            if (format != null) {
                for (BarcodeType t : values()) {
                    if (t.mFormat == format)
                        return t;
                }
            }
            return null;
        }

        @Override
        public int value() {
            return mValue;
        }

        @Override
        public String toString() {
            return mDesc;
        }
    }

    static final public String TYPE_NAME = "条形码";
    /**
     * Display modes occupy the low two bits of the flags value, values 0 to 3, read by
     * getDisplayMode.
     */
    static final public int MODE_HIDDEN = 0;
    static final public int MODE_BARS_ONLY = 1;
    static final public int MODE_TEXT_BELOW = 2;
    static final public int MODE_TEXT_ABOVE = 3;
    /**
     * Sits outside the 0x03 mode mask, so setDisplayMode keeps it and setStartStopShown leaves the
     * mode bits alone.
     */
    static final public int FLAG_HIDE_START_STOP = 0x04;
    static final public int DEFAULT_DISPLAY_MODE = 1;
    static final public int DEFAULT_FLAGS = DEFAULT_DISPLAY_MODE;
    /**
     * Evaluates to 1 & ~1, which is 0.
     */
    static final public int NO_FLAGS = DEFAULT_FLAGS & (~DEFAULT_DISPLAY_MODE);
    /**
     * Falls back to null when the resource is absent, so getDefaultText can then return null for
     * types without sample digits.
     */
    static final public String EMPTY_HINT = ResourceValues.getStringOr(R.string.DzLabelEditor_empty_barcode_hint, null);
    // 保护引导符宽度
    static final public int GUARD_BARS_WIDTH = 7;
    // 每个条码模块的最小点数
    static final public int MIN_BAR_DOTS = ResourceValues.getIntOr(R.string.DzLabelEditor_min_bar_dots, 1);
    // 支持的最小条码高度
    static final public float MIN_LINE_WIDTH = 1f;

    /**
     * Each property below overrides an inherited key, or declares a new one, for this class with
     * barcode-specific defaults.
     */
    static final public Property HEIGHT_PROPERTY2 = new Property(BarcodeControl.class, WIDTH_PROPERTY, 30d);
    static final public Property LINE_WIDTH_PROPERTY = new Property(BarcodeControl.class, HEIGHT_PROPERTY, 10d);
    static final public Property TYPE_PROPERTY = new Property(BarcodeControl.class, FONT_NAME, TYPE_NAME);
    static final public Property FONT_SIZE_PROPERTY = new Property(BarcodeControl.class, FONT_HEIGHT, FontSizes.toMillimetres(6.5));
    static final public Property ALIGNMENT_PROPERTY = new Property(BarcodeControl.class, HOR_ALIGN_PROPERTY, HorAlign.Center);
    static final public Property TEXT_ALIGNMENT_PROPERTY = new Property(BarcodeControl.class, "textAlignment", HorAlign.values(), HorAlign.Center, 4098);
    static final public Property BARCODE_TYPE_PROPERTY = new Property(BarcodeControl.class, "type;barcodeType", BarcodeType.values(), BarcodeType.CODE128, 4130);
    /**
     * Default value 2 decodes to MODE_TEXT_BELOW with the 0x04 bit clear, so start/stop characters
     * are shown.
     */
    static final public Property FLAGS_PROPERTY = new Property(BarcodeControl.class, "flags;barcodeFlags", 2, 4130);

    public BarcodeControl(LabelViewSettings container) {
        super(container);
    }

    /**
     * 按填充颜色缓存的完整条码位图
     */
    public Map<String, Bitmap> printBitmapCache;

    /**
     * 按填充颜色缓存的保护符条码位图
     */
    public Map<String, Bitmap> barsBitmapCache;

    /**
     * 最后一次编码使用的参数
     */
    public BarcodeData.EncodeRequest lastEncoded;

    /**
     * Besides marking the internal property pending, this recycles every cached bitmap and drops
     * both maps, so the next getPrintBitmap or getBarcodeBitmap call re-encodes. A caller still
     * holding a bitmap from either cache must not draw it after this runs.
     */
    @Override
    public void markInternalState() {
        pendingProperty = INTERNAL_PROPERTY;

        // 释放缓存的条码位图
        if (printBitmapCache != null) {
            for (Map.Entry<String, Bitmap> i : printBitmapCache.entrySet()) {
                Bitmap b = i.getValue();
                if (b != null) {
                    b.recycle();
                }
            }
            printBitmapCache = null;
        }
        if (barsBitmapCache != null) {
            for (Map.Entry<String, Bitmap> i : barsBitmapCache.entrySet()) {
                Bitmap b = i.getValue();
                if (b != null) {
                    b.recycle();
                }
            }
            barsBitmapCache = null;
        }
    }

    /**
     * Empty display text clears lastEncoded, so getEncodedText then yields "". When the writer
     * returns null, a request holding the raw text is still recorded, so getEncodedText shows that
     * text although no matrix exists.
     */
    public EncodeResult encodeBarcode() {
        String text = getDisplayText();
        if (StringUtils.isEmpty(text)) {
            lastEncoded = null;
            return null;
        } else {
            BarcodeFormat fm = getBarcodeType().mFormat;
            if (fm == null) {
                fm = BarcodeFormat.CODE_128;
            }
            EncodeResult er = new OneDimWriter(fm, null).encode(text, 0, 0);
            if (er == null) {
                lastEncoded = new BarcodeData.EncodeRequest(null, text, false, false, true);
            } else {
                lastEncoded = er.request;
            }
            return er;
        }
    }

    @Override
    public ElementRegistry.CreatorEntry getConverter() {
        return FACTORY_INFO;
    }

    @Override
    public String getDefaultFontName() {
        return TYPE_NAME;
    }

    /**
     * AUTO and an unset or unknown value both map to CODE128, so the switches elsewhere in this
     * class never see AUTO.
     */
    public BarcodeType getBarcodeType() {
        BarcodeType t = getEnumValueOf(BarcodeType.values(), BARCODE_TYPE_PROPERTY);
        return t == null || t == BarcodeType.AUTO ? BarcodeType.CODE128 : t;
    }

    /**
     * A format with no matching constant falls back to CODE128 instead of failing.
     */
    public boolean setBarcodeFormat(BarcodeFormat format) {
        BarcodeType t = BarcodeType.valueOf(format);
        if (t == null) {
            return setBarcodeType(BarcodeType.CODE128);
        } else {
            return setBarcodeType(t);
        }
    }

    public boolean setBarcodeType(BarcodeType type) {
        return setPropertyValue(BARCODE_TYPE_PROPERTY, type);
    }

    public int getFlags() {
        return getIntOf(FLAGS_PROPERTY);
    }

    public boolean setFlagValue(int value) {
        return setIntValueOf(FLAGS_PROPERTY, value);
    }

    /**
     * Masks the low two bits: flags 6 (0b110) gives mode 2, text below, with start/stop hidden.
     */
    public int getDisplayMode() {
        return getFlags() & 0x03;
    }

    public boolean setDisplayMode(int value) {
        // Clears the two mode bits and ORs in value unchanged, so value must stay within 0 to 3 or
        // it will set other flag bits.
        return setFlagValue((getFlags() & ~0x03) | value);
    }

    public boolean isStartStopShown() {
        return (getFlags() & FLAG_HIDE_START_STOP) == 0;
    }

    /**
     * Example: flags 2 with value false becomes 2 | 4 = 6; value true on 6 returns 2.
     */
    public boolean setStartStopShown(boolean value) {
        int i = getFlags();
        if (value) {
            i &= ~FLAG_HIDE_START_STOP;
        } else {
            i |= FLAG_HIDE_START_STOP;
        }
        return setFlagValue(i);
    }

    public HorAlign getTextAlignment() {
        return getEnumValueOf(HorAlign.values(), TEXT_ALIGNMENT_PROPERTY);
    }

    public boolean setTextAlignment(HorAlign alignment) {
        return setPropertyValue(TEXT_ALIGNMENT_PROPERTY, alignment);
    }

    /**
     * 显示用的条码文字，按类型处理起止符
     */
    public String getEncodedText() {
        // Depends on lastEncoded from a prior encodeBarcode call. CODE-39 text gains surrounding
        // asterisks when start/stop is shown. CODABAR text loses its first and last characters
        // when start/stop is hidden, so "A123B" becomes "123"; shorter strings pass through.
        BarcodeData.EncodeRequest request = lastEncoded;
        String text = StringUtils.nullToEmpty(request != null ? request.text : null);
        switch (getBarcodeType()) {
            case CODE39:
                if (isStartStopShown()) {
                    text = "*" + text + "*";
                }
                break;
            case CODABAR:
                if (!isStartStopShown() && text.length() >= 2) {
                    text = text.substring(1, text.length() - 1);
                }
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * 带保护符长条的条码位图
     */
    public Bitmap getBarcodeBitmap() {
        // Keyed by the hex form of the first screen fill colour. Types and modes that yield no
        // guard bitmap store null, and a null entry is treated as a miss, so those cases re-encode
        // on each call.
        if (barsBitmapCache == null) {
            barsBitmapCache = new HashMap<>();
        }
        String key = IntValue.toHexInt(getFillColors(false)[0]);
        Bitmap b = barsBitmapCache.get(key);
        if (b == null) {
            EncodeResult er = encodeBarcode();
            b = createBarsBitmap(er, false);
            barsBitmapCache.put(key, b);
        }
        return b;
    }

    public Bitmap createBarsBitmap(EncodeResult er, boolean is_print_mode) {
        // Only EAN-13, ISBN, EAN-8, UPC-A and UPC-E produce a guard-bar bitmap; other types,
        // hidden mode or a failed encoding return null. The bitmap is rendered at one pixel per
        // module with the given mode's colours.
        if (er == null || er.matrix == null || getDisplayMode() == MODE_HIDDEN) {
            return null;
        }
        switch (getBarcodeType()) {
            case EAN13:
            case ISBN:
                return OneDimWriter.renderBars(er.matrix, 1, getFillColors(is_print_mode)[0], getBorderColors(is_print_mode)[0], EAN13_BARS);
            case EAN8:
                return OneDimWriter.renderBars(er.matrix, 1, getFillColors(is_print_mode)[0], getBorderColors(is_print_mode)[0], EAN8_BARS);
            case UPCA:
                return OneDimWriter.renderBars(er.matrix, 1, getFillColors(is_print_mode)[0], getBorderColors(is_print_mode)[0], UPCA_BARS);
            case UPCE:
                return OneDimWriter.renderBars(er.matrix, 1, getFillColors(is_print_mode)[0], getBorderColors(is_print_mode)[0], UPCE_BARS);
            default:
                return null;
        }
    }

    /**
     * Module ranges passed to renderBars for the guard-bar bitmap; filled once in the static block
     * and shared by every instance, so any change affects all barcodes.
     */
    static final public List<OneDimWriter.BarRange> EAN13_BARS = new ArrayList<>();

    static final public List<OneDimWriter.BarRange> EAN8_BARS = new ArrayList<>();

    static final public List<OneDimWriter.BarRange> UPCA_BARS = new ArrayList<>();

    static final public List<OneDimWriter.BarRange> UPCE_BARS = new ArrayList<>();

    static {
        // EAN-13 bar range
        EAN13_BARS.add(new OneDimWriter.BarRange(0, 3));
        EAN13_BARS.add(new OneDimWriter.BarRange(46, 3));
        EAN13_BARS.add(new OneDimWriter.BarRange(92, 3));

        // EAN-8 bar range
        EAN8_BARS.add(new OneDimWriter.BarRange(0, 3));
        EAN8_BARS.add(new OneDimWriter.BarRange(32, 3));
        EAN8_BARS.add(new OneDimWriter.BarRange(64, 3));

        // UPC-A bar range
        UPCA_BARS.add(new OneDimWriter.BarRange(0, 10));
        UPCA_BARS.add(new OneDimWriter.BarRange(46, 3));
        UPCA_BARS.add(new OneDimWriter.BarRange(85, 10));

        // UPC-E bar range
        UPCE_BARS.add(new OneDimWriter.BarRange(0, 3));
        UPCE_BARS.add(new OneDimWriter.BarRange(46, 5));
    }

    /**
     * 完整的条码位图
     */
    public Bitmap getPrintBitmap() {
        // Uses the same fill-colour key as getBarcodeBitmap. Screen-mode border colour is always
        // 0, so the key does not need it.
        if (printBitmapCache == null) {
            printBitmapCache = new HashMap<>();
        }
        String key = IntValue.toHexInt(getFillColors(false)[0]);
        Bitmap b = printBitmapCache.get(key);
        if (b == null) {
            EncodeResult er = encodeBarcode();
            b = createTextBitmap(er, false);
            printBitmapCache.put(key, b);
        }
        return b;
    }

    /**
     * Renders the whole bar matrix at one pixel per module; digits are drawn separately in
     * drawContent.
     */
    public Bitmap createTextBitmap(EncodeResult er, boolean is_print_mode) {
        if (er == null || er.matrix == null) {
            return null;
        }
        return OneDimWriter.renderMatrix(er.matrix, 1, getFillColors(is_print_mode)[0], getBorderColors(is_print_mode)[0]);
    }

    /**
     * Changes to position or draw colour keep the current size and caches; every other property
     * change drops the caches, re-encodes and recomputes the element size in millimetres.
     */
    @Override
    public void clearPendingChange(Property property) {
        super.clearPendingChange(property);
        if (property != XOR_Y_PROPERTY && property != DRAW_COLOR_PROPERTY) {
            markInternalState();
            EncodeResult er = encodeBarcode();
            if (er == null || er.matrix == null) {
                // Nothing encodable, such as empty text or a writer failure, collapses the element
                // to zero size.
                setRotatedSize(0, 0);
            } else {
                LabelViewSettings container = getHistory();
                // Example: a 95-module matrix with MIN_BAR_DOTS 1 becomes pixelsToMm(95) wide.
                float w = container.pixelsToMm(er.width * MIN_BAR_DOTS);
                float h = container.pixelsToMm(er.height * MIN_BAR_DOTS);
                // 高度不小于最小值
                if (h < MIN_LINE_WIDTH) {
                    h = MIN_LINE_WIDTH;
                }
                if (getDisplayMode() != MODE_HIDDEN) {
                    Paint p = createPaint(DrawMode.Print);
                    String str = getEncodedText();
                    // Text height is the character width times the number of split characters,
                    // measured with print-mode paint.
                    float th = FontUtils.getCharWidth(p) * FontUtils.splitChars(str).length;
                    // Adds the text height plus a 1 mm gap, converted through pixels.
                    h += container.pixelsToMm(container.mmToPixels(1) + th);
                    // Types with guard bitmaps widen by 14 modules for the outer digits; ISBN
                    // first adds another text height for its heading line, then falls through to
                    // the width step.
                    if (getBarcodeBitmap() != null) {
                        switch (getBarcodeType()) {
                            case ISBN:
                                h += container.pixelsToMm(MIN_BAR_DOTS * 0 + th);
                                //noinspection fallthrough
                            case EAN13:
                            case UPCA:
                            case UPCE:
                                w += container.pixelsToMm(MIN_BAR_DOTS * GUARD_BARS_WIDTH * 2);
                                break;
                            default:
                                break;
                        }
                    }
                }
                setRotatedSize(w, h);
            }
        }
    }

    /**
     * Print mode paints the background white, or black when anti-colour is set; screen mode
     * returns 0, a fully transparent ARGB value.
     */
    @Override
    public int[] getBorderColors(boolean is_print_mode) {
        if (is_print_mode) {
            if (isAntiColor()) {
                return new int[]{Color.BLACK};
            } else {
                return new int[]{Color.WHITE};
            }
        } else {
            return new int[]{0};
        }
    }

    /**
     * Reports these text-layout properties as unset for barcodes, whatever value they hold.
     */
    @Override
    public boolean isSet(Property property) {
        if (property == ALIGNMENT_PROPERTY
                || property == VER_ALIGN_PROPERTY
                || property == CHAR_SPACE
                || property == AUTO_RETURN
                || property == AUTO_HEIGHT
                || property == LINE_SPACE) {
            return false;
        }
        return super.isSet(property);
    }

    /**
     * Sample digits per type when the element has no text. drawContent slices 13 characters for
     * EAN-13 and ISBN, 12 for UPC-A and 8 for UPC-E/EAN-8 from the encoded text, so that text must
     * reach those lengths.
     */
    @Override
    public String getDefaultText() {
        BarcodeType type = getBarcodeType();
        switch (type) {
            case EAN13:
                return "690123456789";
            case EAN8:
                return "6901234";
            case UPCA:
                return "69012345678";
            case UPCE:
                return "0123456";
            case ISBN:
                return "978012345678";
            default:
                return EMPTY_HINT;
        }
    }

    @Override
    public String getDisplayText() {
        String text = super.getDisplayText();
        // Empty text is replaced by the type's default text unless a refresh is pending and the
        // content comes from Excel; only then does it stay empty and encode to nothing.
        if (!TextUtils.isEmpty(text) || !needsRefresh() || getContentType() != ContentType.Excel) {
            if (TextUtils.isEmpty(text)) {
                text = getDefaultText();
            }
        }
        return text;
    }

    @Override
    public void drawContent(DrawContext context) {
        // Applying pending changes first lets clearPendingChange rebuild caches and size before
        // drawing.
        applyPendingChange();
        Bitmap printBitmap = getPrintBitmap();
        Bitmap barsBitmap = getBarcodeBitmap();
        int top = 0;
        // Print and share always re-encode and render with print colours, since the caches hold
        // screen-colour bitmaps; screen drawing also re-encodes when the cached full bitmap is
        // null.
        if (printBitmap == null || context.drawMode == DrawMode.Print || context.drawMode == DrawMode.Share) {
            EncodeResult er = encodeBarcode();
            if (er == null || er.matrix == null) {
                printBitmap = barsBitmap = null;
            } else {
                printBitmap = createTextBitmap(er,
                        context.drawMode == DrawMode.Print || context.drawMode == DrawMode.Share);
                barsBitmap = createBarsBitmap(er,
                        context.drawMode == DrawMode.Print || context.drawMode == DrawMode.Share);
            }
        }
        int width = (int) Math.ceil(context.scaledWidth);
        int displayMode = getDisplayMode();
        // With no bar bitmap there is no bar height, so only text can be laid out.
        int h = printBitmap == null ? 0 : (int) Math.ceil(context.scaledHeight);

        float multiple;
        int left = 0;
        if (printBitmap == null) {
            if (barsBitmap != null) {
                // A bars bitmap from the cache is kept; one made for this draw is recycled here.
                if (barsBitmap != getBarcodeBitmap()) {
                    barsBitmap.recycle();
                }
                barsBitmap = null;
            }
            multiple = 0;
        } else {
            // Example: 150 pixels for a 95-pixel matrix gives 1.578, clamped to 1, so the bars
            // keep their 95-pixel width; w2 is 55 and centring puts left at 28.
            multiple = width / (float) printBitmap.getWidth();
            // 允许条码横向放大缩小的倍数范围<1,2x>
            if (multiple < 2) {
                multiple = Math.min(1, multiple);
                int w2 = Math.max(width - printBitmap.getWidth(), 0);
                width = (int) Math.min(printBitmap.getWidth(), context.scaledWidth);
                switch (getHorAlign()) {
                    case Left: {
                        left = 0;
                        break;
                    }
                    case Right: {
                        left = w2;
                        break;
                    }
                    default: {
                        left = (w2 + 1) / 2;
                        w2 /= 2;
                        break;
                    }
                }
            }
        }
        if (displayMode != MODE_HIDDEN) {
            String str = getEncodedText();
            float lineHeight = FontUtils.getCharWidth(context.paint);
            float th = FontUtils.splitChars(str).length * lineHeight;
            switch (getBarcodeType()) {
                case EAN13:
                case UPCA:
                case UPCE:
                case ISBN: {
                    if (printBitmap == null) {
                        break;
                    }
                    // Guard-bar types scale against the matrix plus 14 guard modules. Example: t
                    // 218 and matrix 95 give 218 / 109 = 2, so left and right are 14 and width
                    // 190. Example: t 150 gives multiple 1, space 41, centred left 21 and space
                    // 20, then right 27, left 28, width 95.
                    int t = (int) Math.ceil(context.scaledWidth);
                    multiple = t / (float) (printBitmap.getWidth() + GUARD_BARS_WIDTH * 2);
                    int right;
                    // 允许条码横向放大缩小的倍数范围<1,2x>
                    if (multiple < 2) {
                        multiple = Math.min(1, multiple);
                        int space = t - printBitmap.getWidth() - GUARD_BARS_WIDTH * 2;
                        switch (getHorAlign()) {
                            case Left: {
                                break;
                            }
                            case Right: {
                                left = space;
                                space = 0;
                                break;
                            }
                            default: {
                                left = (space + 1) / 2;
                                space /= 2;
                                break;
                            }
                        }
                        float guard = multiple * GUARD_BARS_WIDTH;
                        right = (int) (space + guard);
                        left = (int) (left + guard);
                    } else {
                        right = (int) (multiple * GUARD_BARS_WIDTH);
                        left = right;
                    }
                    width = t - (right + left);
                    // ISBN reserves one line at the top for its heading and takes that height from
                    // the bars.
                    if (getBarcodeType() == BarcodeType.ISBN) {
                        // ISBN 文字占用顶部一行
                        top = (int) (multiple * 0 + lineHeight);
                        h -= top;
                        break;
                    }
                }
                //noinspection fallthrough
                default: {
                    // All other types, and guard types without a bitmap, draw from the top.
                    top = 0;
                    break;
                }
            }

            // A 1 mm gap separates the bars from the text; the bar height loses text height plus
            // gap.
            float gap = getHistory().mmToPixels(1);
            float unit = multiple * 1;
            float textAndGap = th + gap;
            h = (int) (h - textAndGap);
            // The guard layout is used only when a bars bitmap exists, which createBarsBitmap
            // limits to EAN/UPC/ISBN types; other types take the plain text branches below.
            if (width > 0 && h > 0 && barsBitmap != null) {
                // Bars end at barsTop, and digits start one gap lower.
                int barsTop = top + h;
                float textTop = barsTop + gap;
                switch (getBarcodeType()) {
                    case ISBN: {
                        // Groups 13 characters as 3-1-3-5-1, so "9780123456786" becomes "ISBN
                        // 978-0-123-45678-6"; fewer than 13 characters makes substring throw.
                        createItem(context, "ISBN " + str.substring(0, 3) + "-" + str.substring(3, 4) + "-" + str.substring(4, 7) + "-" + str.substring(7, 12) + "-" + str.substring(12, 13),
                                new RectF(left, 0, left + width, lineHeight),
                                HorAlign.Center);
                    }
                    //noinspection fallthrough
                    case EAN13: {
                        // Digits sit at module offsets scaled by multiple: the second to seventh
                        // between 4 and 45, the eighth to thirteenth between 50 and 91. The first
                        // digit is right-aligned in the guard margin, ending one unit before the
                        // bars.
                        float start = left;
                        float bottom = textTop + lineHeight;
                        // 第一段条码字符
                        createItem(context, str.substring(1, 7),
                                new RectF(4 * multiple + start, textTop, 45 * multiple + start, bottom),
                                HorAlign.Stretch);
                        // 第二段条码字符
                        createItem(context, str.substring(7, 13),
                                new RectF(50 * multiple + start, textTop, 91 * multiple + start, bottom),
                                HorAlign.Stretch);
                        // 左侧保护引导符外的首位字符
                        createItem(context, str.substring(0, 1),
                                new RectF(start - multiple * GUARD_BARS_WIDTH, textTop, start - unit, bottom),
                                HorAlign.Right);
                        break;
                    }
                    // Eight characters in two groups of four between module offsets 4–31 and
                    // 36–63, with no digit outside the guards.
                    case EAN8: {
                        float start = left;
                        float bottom = textTop + lineHeight;
                        // 第一段条码字符
                        createItem(context, str.substring(0, 4),
                                new RectF(4 * multiple + start, textTop, 31 * multiple + start, bottom),
                                HorAlign.Stretch);
                        // 第二段条码字符
                        createItem(context, str.substring(4, 8),
                                new RectF(36 * multiple + start, textTop, multiple * 63 + start, bottom),
                                HorAlign.Stretch);
                        break;
                    }
                    // Digits two to six span offsets 11–45 and seven to eleven span 50–84; the
                    // first and twelfth sit in the left and right guard margins.
                    case UPCA: {
                        float start = left;
                        float bottom = textTop + lineHeight;
                        // 第一段条码字符
                        createItem(context, str.substring(1, 6),
                                new RectF(11 * multiple + start, textTop, 45 * multiple + start, bottom),
                                HorAlign.Stretch);
                        // 第二段条码字符
                        createItem(context, str.substring(6, 11),
                                new RectF(50 * multiple + start, textTop, 84 * multiple + start, bottom),
                                HorAlign.Stretch);
                        // 左侧保护引导符外的首位字符
                        float guard = multiple * GUARD_BARS_WIDTH;
                        createItem(context, str.substring(0, 1),
                                new RectF(start - guard, textTop, start - unit, bottom),
                                HorAlign.Right);
                        // 右侧保护引导符外的末位字符
                        float end = left + width;
                        createItem(context, str.substring(11, 12),
                                new RectF(end + unit, textTop, end + guard, bottom),
                                HorAlign.Left);
                        break;
                    }
                    // The first of eight characters sits left of the guards, the next six span
                    // offsets 4–45, and the eighth sits right of the bars.
                    case UPCE: {
                        float start = left;
                        float bottom = textTop + lineHeight;
                        // 第一段条码字符
                        createItem(context, str.substring(1, 7),
                                new RectF(4 * multiple + start, textTop, 45 * multiple + start, bottom),
                                HorAlign.Stretch);
                        // 左侧保护引导符外的首位字符
                        float guard = multiple * GUARD_BARS_WIDTH;
                        createItem(context, str.substring(0, 1),
                                new RectF(start - guard, textTop, start - unit, bottom),
                                HorAlign.Right);
                        // 右侧保护引导符外的末位字符
                        float end = left + width;
                        createItem(context, str.substring(7, 8),
                                new RectF(end + unit, textTop, end + guard, bottom),
                                HorAlign.Left);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // 保护引导符长条延伸到文字区域
                context.canvas.drawBitmap(barsBitmap, null,
                        new Rect(left, barsTop, left + width, barsTop + (int) (lineHeight / 2 + gap + 1)), context.paint);
            } else if (displayMode == MODE_TEXT_BELOW) {
                // Without guard bars, text below starts one gap beneath the bars, aligned by the
                // text-alignment property.
                float textTop = h + gap;
                createItem(context, str, new RectF(left, textTop, left + width, th + textTop), getAutoReturn(), getTextAlignment());
            } else if (displayMode == MODE_TEXT_ABOVE) {
                createItem(context, str, new RectF(left, 0, left + width, th + 0), getAutoReturn(), getTextAlignment());
                // In mode 3 the text is placed at the top and the bars below it are pushed down by
                // the text height plus gap.
                top = (int) textAndGap;
            }
        }
        // The bars are skipped when text leaves no height or scaling leaves no width.
        if (width > 0 && h > 0) {
            context.canvas.drawBitmap(printBitmap, null, new Rect(left, top, width + left, h + top), context.paint);
        }
        // Bitmaps made only for this draw are recycled; cache entries are left for reuse.
        if (printBitmap != null && printBitmap != getPrintBitmap()) {
            printBitmap.recycle();
        }
        if (barsBitmap != null && barsBitmap != getBarcodeBitmap()) {
            barsBitmap.recycle();
        }
    }

    /**
     * Example: a default width of 30 gives 12.
     */
    @Override
    public double getDefaultHeight() {
        return getDefaultWidth() * 0.4;
    }

    /**
     * A quarter of the default height snapped to a font size; 12 gives snapToFontSize(3).
     */
    @Override
    public double getDefaultHeight2() {
        return FontSizes.snapToFontSize((float) (getDefaultHeight() * 0.25));
    }

    @Override
    public double getDefaultWidth() {
        // By operator precedence the 0.8 factor applies only to the tall and square branches, so a
        // wide label returns its full page height.
        if (!this.isMovementLocked()) {
            LabelPage page = (LabelPage) this.getLabelFile().getRoot();
            return page.isWideLabel() ? page.getHeight() : (page.isTallLabel() ? page.getWidth2() : Math.min(page.getWidth2(), page.getHeight())) * 0.8;
        } else {
            return 30;
        }
    }

    /**
     * Creates controls for the tag string "Barcode;Barcode1D"; the XML format object passed in is
     * cast to LabelViewSettings, so it must be one.
     */
    static final public ElementRegistry.CreatorEntry FACTORY_INFO = new ElementRegistry.CreatorEntry(BarcodeControl.class,
            new XmlDocuments.XmlTagged() {
                @Override
                public String getTagName() {
                    return "Barcode;Barcode1D";
                }

                @Override
                public Object getValue(XmlDocuments.XmlFormat xmlFormat) {
                    return new BarcodeControl((LabelViewSettings) xmlFormat);
                }
            });


}
