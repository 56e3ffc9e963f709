/*
 * An abstract label control that keeps its font and text-layout settings as Property descriptors:
 * font name, font height stored in millimetres, style bit flags, character spacing, line spacing,
 * auto-return and auto-height. Values are read through inherited getters such as getFloatOf, and
 * changed through setters that each return a boolean. createPaint turns these settings into an
 * Android TextPaint. The createItem overloads pass the paint, the text and the chosen spacing,
 * wrap and alignment values into a TextBlock, a FontUtils subclass. One variant scales millimetre
 * inputs to pixels, while the DrawContext variants also draw the block at once.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.editor.Property;
import app.editor.ValueConverter;
import font.FontHelper;
import app.label.FontSizes;
import app.label.FontUtils;
import app.label.LengthValue;
import app.editor2.LabelViewSettings;

import com.syrovia.common.EnumUtils;
import com.syrovia.common.PrecisionFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl.DrawContext;
import com.syrovia.editor.label.control.LabelControl.DrawMode;
import com.syrovia.editor.label.control.LabelControl.HorAlign;
import com.syrovia.editor.label.control.LabelControl.VerAlign;

import java.util.Map;

public abstract class TextControl extends DataTextControl {
    /**
     * Lower bound in millimetres: createPaint never sets a text size smaller than this in pixels,
     * and every TextBlock receives it as its minimum text size.
     */
    public static final float MIN_TEXT_SIZE = FontSizes.toMillimetres(3.0);
    public static final float MAX_TEXT_SIZE = FontSizes.toMillimetres(300.0f);
    /**
     * Each style is a separate bit, and FONT_STYLE holds their OR; for example, bold plus
     * underline is 1 | 4 = 5.
     */
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_UNDERLINE = 4;
    public static final int STYLE_STRIKE_THROUGH = 8;
    /**
     * Not final: createPaint reads it at call time as the typeface fallback and skips the fallback
     * when it is empty.
     */
    public static String DEFAULT_FONT_NAME = LabelViewSettings.emptyText;

    public static final float DEFAULT_FONT_HEIGHT = FontSizes.toMillimetres(7.0f);
    public static final float DEFAULT_WIDTH = 100.0f;
    public static final float DEFAULT_HEIGHT = 100.0f;

    public static Map<String, String> FONT_ALIASES;

    public static final Property FONT_NAME = new Property(TextControl.class, "fontName", DEFAULT_FONT_NAME, 4098);
    /**
     * The default height is converted to millimetres, so FONT_HEIGHT holds millimetres;
     * getFontHeight converts back to points on every read.
     */
    public static final Property FONT_HEIGHT = new Property(TextControl.class, "fontHeight", DEFAULT_FONT_HEIGHT, 4098);
    public static final Property FONT_STYLE = new Property(TextControl.class, "fontStyle", 0, 6146);
    public static final Property CHAR_SPACE = new Property(TextControl.class, "charSpace", 0.0, 4098);
    public static final Property AUTO_RETURN = new Property(TextControl.class, "autoReturn", AutoReturnMode.values(), AutoReturnMode.None, 4098);
    public static final Property AUTO_HEIGHT = new Property(TextControl.class, "autoHeight", true, 4138);
    /**
     * Because of LineSpaceConverter, this property can hold either a LineSpace constant or a
     * numeric PrecisionFloat, and readers must handle both.
     */
    public static final Property LINE_SPACE = new Property(TextControl.class, "lineSpace", LineSpace.LineSpace_1_0, 4130, new LineSpaceConverter());

    public static class LineSpaceConverter extends ValueConverter {
        @Override
        public String stringify(Object o) {
            // The default label sits on LineSpace_1_0, so any constant not listed also writes
            // "1_0"; values that are not LineSpace are left to the superclass.
            if (o instanceof LineSpace) {
                switch ((LineSpace) o) {
                default:
                case LineSpace_1_0:
                    return "1_0";
                case LineSpace_1_2:
                    return "1_2";
                case LineSpace_1_5:
                    return "1_5";
                case LineSpace_2_0:
                    return "2_0";
                }
            }
            return super.stringify(o);
        }

        @Override
        public Object convert(Object value) {
            // Conversion order: LineSpace and PrecisionFloat pass through; boxed Float, Double and
            // Integer are wrapped; strings are matched case-insensitively against the stringify
            // tokens, so "1_5" becomes LineSpace_1_5, and then against enum names. Anything still
            // unmatched goes to PrecisionFloat.fromObject.
            if (value instanceof LineSpace) {
                return value;
            } else if (value instanceof PrecisionFloat) {
                return value;
            } else if (value instanceof Float) {
                return new PrecisionFloat((Float) value);
            } else if (value instanceof Double) {
                return new PrecisionFloat((Double) value);
            } else if (value instanceof Integer) {
                return new PrecisionFloat(((Integer) value).intValue());
            } else if (value instanceof String) {
                String str = (String) value;
                if (str.compareToIgnoreCase("1_0") == 0) {
                    return LineSpace.LineSpace_1_0;
                } else if (str.compareToIgnoreCase("1_2") == 0) {
                    return LineSpace.LineSpace_1_2;
                } else if (str.compareToIgnoreCase("1_5") == 0) {
                    return LineSpace.LineSpace_1_5;
                } else if (str.compareToIgnoreCase("2_0") == 0) {
                    return LineSpace.LineSpace_2_0;
                } else {
                    // A null default makes a failed enum parse fall through to the numeric
                    // conversion below instead of returning.
                    LineSpace ret = EnumUtils.parseEnum(LineSpace.class, value, null);
                    if (ret != null) return ret;
                }
            }
            return PrecisionFloat.fromObject(value);
        }
    }

    public enum AutoReturnMode {
        /**
         * 不自动换行。
         */
        None,
        /**
         * 按字符方式自动换行
         */
        Char,
        /**
         * 按单词方式自动换行
         */
        Word
    }

    /**
     * getLineSpacing turns these into an extra gap of 0, 0.2, 0.5 and 1.0 times the text height.
     */
    public enum LineSpace {
        /**
         * 单行间距
         */
        LineSpace_1_0,
        /**
         * 一点二行间距
         */
        LineSpace_1_2,
        /**
         * 一点五行间距
         */
        LineSpace_1_5,
        /**
         * 两行间距
         */
        LineSpace_2_0,
    }

    public TextControl(LabelViewSettings labelView) {
        super(labelView);
    }

    public boolean hasCharSpace() {
        // True only when the property exists and its value differs from 0 mm within the tolerance
        // of LengthValue.isEqualFloatMm.
        return hasProperty(CHAR_SPACE) && !LengthValue.isEqualFloatMm(getCharSpace(), 0.0f);
    }

    public boolean hasLineSpace() {
        // An enum value counts as spacing unless it is LineSpace_1_0. A number counts when it is
        // not approximately 0. A value that cannot be read as a number gives false.
        if (!hasProperty(LINE_SPACE)) return false;
        Object value = getLineSpaceValue();
        if (value instanceof LineSpace) {
            return value != LineSpace.LineSpace_1_0;
        }
        PrecisionFloat fValue = PrecisionFloat.fromObject(value);
        if (fValue == null) return false;
        return !fValue.approxEqualToDouble(0.0);
    }

    public Object getLineSpaceValue() {
        return getValueOf(LINE_SPACE);
    }

    public boolean isAutoHeight() {
        return validateOf(AUTO_HEIGHT);
    }

    public boolean isBold() {
        return (getFontStyle() & STYLE_BOLD) != 0;
    }

    public boolean isFractionalHeight() {
        // This check and isWholeHeight both test the height in points, not the stored millimetres.
        return FontSizes.isAboveMin(getFontHeight());
    }

    public boolean isItalic() {
        return (getFontStyle() & STYLE_ITALIC) != 0;
    }

    public boolean isStrikeThrough() {
        return (getFontStyle() & STYLE_STRIKE_THROUGH) != 0;
    }

    public boolean isUnderline() {
        return (getFontStyle() & STYLE_UNDERLINE) != 0;
    }

    public boolean isWholeHeight() {
        return FontSizes.isBelowMax(getFontHeight());
    }

    public AutoReturnMode getAutoReturn() {
        return getEnumValueOf(AutoReturnMode.values(), AUTO_RETURN);
    }

    public float getCharSpace() {
        return getFloatOf(CHAR_SPACE);
    }

    public float getDisplayFontHeight() {
        // Raw millimetres are converted to pixels through the history object, so the result
        // depends on its current scale.
        return getHistory().mmToPixels(getFontHeightRaw());
    }

    /**
     * 获取换算为磅值的字体高度。
     */
    public float getFontHeight() {
        return FontSizes.toPoints(getFloatOf(FONT_HEIGHT));
    }

    /**
     * 获取原始的字体高度
     */
    public float getFontHeightRaw() {
        return getFloatOf(FONT_HEIGHT);
    }

    public String getFontName() {
        return getRefText(FONT_NAME);
    }

    public int getFontStyle() {
        return getIntOf(FONT_STYLE);
    }

    public String formatFontHeight() {
        return FontSizes.formatSize(getFontHeight());
    }

    /**
     * 创建画笔。
     *
     * @param drawMode 绘制类型，预览界面，打印界面.
     */
    @Override
    public Paint createPaint(DrawMode drawMode) {
        // The superclass configures the paint first; the typeface and text settings below then
        // overwrite what it set.
        Paint textPaint = super.configurePaint(new TextPaint(), drawMode);
        FontHelper fontHelper = getHistory().getHelper();
        if (fontHelper != null) {
            Typeface tf = fontHelper.getFontTypeface(this, getFontName());
            // The second lookup happens only when the first one fails, a default name exists and
            // differs from the current name, so the same name is not looked up twice. If the
            // helper is null, the typeface is left as the superclass set it.
            if (tf == null && !StringUtils.isEmpty(DEFAULT_FONT_NAME) && !DEFAULT_FONT_NAME.equalsIgnoreCase(getFontName())) {
                tf = fontHelper.getFontTypeface(this, DEFAULT_FONT_NAME);
            }
            if (tf != null) textPaint.setTypeface(tf);
        }

        float minTextSize = getHistory().mmToPixels(MIN_TEXT_SIZE);
        // The height is clamped from below in pixels; a raw height smaller than MIN_TEXT_SIZE is
        // drawn at MIN_TEXT_SIZE.
        textPaint.setTextSize(Math.max(getHistory().mmToPixels(getFontHeightRaw()), minTextSize));

        textPaint.setFakeBoldText(isBold());
        // Italic is drawn by skewing the glyphs by -0.25, which leans them right, and bold uses
        // fake bold, so neither needs a styled typeface.
        textPaint.setTextSkewX(isItalic() ? -0.25f : 0.0f);
        textPaint.setUnderlineText(isUnderline());
        textPaint.setStrikeThruText(isStrikeThrough());
        textPaint.setLinearText(true);
        // The paint always aligns left; horizontal alignment reaches the layout only through the
        // HorAlign passed to TextBlock.
        textPaint.setTextAlign(Paint.Align.LEFT);

        return textPaint;
    }

    /**
     * Each flag chooses between this control's setting and a neutral value: 0 character spacing, 0
     * line spacing, None, Left, Top, and 0 width or height. The TextBlock constructor then scales
     * every length through the history object.
     */
    public <T extends TextBlock> T createItem(Paint paint, String text, boolean calcCharElement, boolean calcVLineElement, boolean describeAutoReturn, boolean describeHorAlign, boolean describeVerAlign, boolean describeMinSize, boolean describeFixedSize) {
        return (T) new TextBlock(getHistory(), paint, text, calcCharElement ? getCharSpace() : 0.0f, calcVLineElement ? getLineSpacing(paint) : 0.0f, describeAutoReturn ? getAutoReturn() : AutoReturnMode.None, describeHorAlign ? getHorAlign() : HorAlign.Left, describeVerAlign ? getVerAlign() : VerAlign.Top, describeMinSize ? getDisplayWidth() : 0.0f, describeFixedSize ? getDisplayHeight() : 0.0f);
    }

    /**
     * Same as the flag form, except the caller gives the minimum width and height directly instead
     * of the display size.
     */
    public <T extends TextBlock> T createItem(Paint paint, String text, boolean calcCharElement, boolean calcVLineElement, boolean describeAutoReturn, boolean describeHorAlign, boolean describeVerAlign, float minWidth, float minHeight) {
        return (T) new TextBlock(getHistory(), paint, text, calcCharElement ? getCharSpace() : 0.0f, calcVLineElement ? getLineSpacing(paint) : 0.0f, describeAutoReturn ? getAutoReturn() : AutoReturnMode.None, describeHorAlign ? getHorAlign() : HorAlign.Left, describeVerAlign ? getVerAlign() : VerAlign.Top, minWidth, minHeight);
    }

    public <T extends TextBlock> T createItem(Paint paint, String text, boolean calcCharElement, boolean calcVLineElement, boolean describeHorAlign, boolean describeMinSize) {
        // Shorthand with auto-return and vertical alignment off and a fixed height of 0.
        return (T) createItem(paint, text, calcCharElement, calcVLineElement, false, describeHorAlign, false, describeMinSize, false);
    }

    public <T extends TextBlock> T createItem(Paint paint, String text, boolean calcCharElement, boolean calcVLineElement, boolean describeHorAlign, float fixedWidth) {
        // fixedWidth becomes the minimum-width argument, and the height is 0.
        return (T) createItem(paint, text, calcCharElement, calcVLineElement, false, describeHorAlign, false, fixedWidth, 0.0f);
    }

    /**
     * 设置自动高度
     */
    public boolean setAutoHeight(boolean b) {
        return setBooleanOf(AUTO_HEIGHT, b);
    }

    public boolean setAutoReturn(AutoReturnMode v) {
        return setPropertyValue(AUTO_RETURN, v);
    }

    public boolean setCharSpace(double charSpace) {
        return setDoubleOf(CHAR_SPACE, charSpace);
    }

    public boolean setCharSpace(float charSpace) {
        return setFloatOf(CHAR_SPACE, charSpace);
    }

    public boolean setBold(boolean b) {
        int fontStyle = getFontStyle();
        // Sets or clears a single bit and keeps the others; for example, with style 5,
        // setBold(false) gives 5 & ~1 = 4.
        fontStyle = b ? fontStyle | STYLE_BOLD : fontStyle & ~STYLE_BOLD;
        return setFontStyle(fontStyle);
    }

    public boolean setFontHeight(double fontHeight) {
        return setDoubleOf(FONT_HEIGHT, fontHeight);
    }

    public boolean setFontHeight(float fontHeight) {
        return setFloatOf(FONT_HEIGHT, fontHeight);
    }

    public boolean setItalic(boolean b) {
        int fontStyle = getFontStyle();
        fontStyle = b ? fontStyle | STYLE_ITALIC : fontStyle & ~STYLE_ITALIC;
        return setFontStyle(fontStyle);
    }

    public boolean setFontName(String v) {
        return setStringOf(FONT_NAME, v);
    }

    public boolean setFontHeight2(double fontHeight) {
        // Takes points and stores millimetres, whereas setFontHeight stores its argument
        // unconverted.
        return setFloatOf(FONT_HEIGHT, FontSizes.toMillimetres(fontHeight));
    }

    public boolean setFontHeight2(float fontHeight) {
        return setFloatOf(FONT_HEIGHT, FontSizes.toMillimetres(fontHeight));
    }

    public boolean setStrikeThrough(boolean b) {
        int fontStyle = getFontStyle();
        fontStyle = b ? fontStyle | STYLE_STRIKE_THROUGH : fontStyle & ~STYLE_STRIKE_THROUGH;
        return setFontStyle(fontStyle);
    }

    public boolean setFontStyle(int v) {
        return setIntValueOf(FONT_STYLE, v);
    }

    public boolean setUnderline(boolean b) {
        int fontStyle = getFontStyle();
        fontStyle = b ? fontStyle | STYLE_UNDERLINE : fontStyle & ~STYLE_UNDERLINE;
        return setFontStyle(fontStyle);
    }

    public boolean setLineSpace(LineSpace lineSpace) {
        return setPropertyValue(LINE_SPACE, lineSpace);
    }

    public boolean setLineSpace(double lineSpace) {
        // Stores a plain number instead of a LineSpace constant; getLineSpacing then returns that
        // number unchanged, whatever the font size.
        return setDoubleOf(LINE_SPACE, lineSpace);
    }

    public boolean setLineSpace(float lineSpace) {
        return setFloatOf(LINE_SPACE, lineSpace);
    }

    public boolean setTextSize(float fontSize, float fontHeight) {
        // fontSize is ignored; only fontHeight is stored, in millimetres.
        return setFontHeight(fontHeight);
    }

    public boolean shrinkFontToFit() {
        float fontHeight = getFontSize();
        // Converts the height from millimetres to points, passes it through FontSizes.ceilFontSize
        // and converts back. growFontToFit does the same with previousFontSize.
        return setTextSize(fontHeight, FontSizes.toMillimetres(FontSizes.ceilFontSize(FontSizes.toPoints(fontHeight))));
    }

    public boolean growFontToFit() {
        float fontHeight = getFontSize();
        return setTextSize(fontHeight, FontSizes.toMillimetres(FontSizes.previousFontSize(FontSizes.toPoints(fontHeight))));
    }

    @Override
    public String toString() {
        return super.toString() + ", " + getFontName() + ", " + formatFontHeight();
    }

    /**
     * 获取字符间距；横向拉伸时为0。
     */
    public float getTextWidth() {
        // The character spacing is returned, or 0 under Stretch.
        if (getHorAlign() == HorAlign.Stretch) {
            // 自适应宽度，因此文字'最小'宽度应为0.
            return 0.0f;
        }
        return getCharSpace();
    }

    /**
     * 获取字符的基本大小。
     */
    public float getFontSize() {
        return getFontHeightRaw();
    }

    /**
     * 获取字体大小，格式化后的文字。
     */
    public String getFontSizeText() {
        return FontSizes.formatSize(FontSizes.toPoints(getFontSize()));
    }

    /**
     * 获取打印画笔下的行间距；纵向拉伸时为0。
     */
    public float getPrintHeight() {
        if (getVerAlign() == LabelControl.VerAlign.Stretch) {
            // 自适应高度，因此文字'最小'高度应为0.
            return 0.0f;
        }
        // Builds a new Print-mode paint on each call to measure the text height.
        return getLineSpacing(createPaint(DrawMode.Print));
    }

    public float getLineSpacing(float fontSize) {
        // Stretch returns 0 before the property is read. fontSize is in pixels and is converted to
        // millimetres before scaling; for example, if pixelsToMm gives 5 mm, LineSpace_1_5 returns
        // 2.5 mm. A numeric setting is returned as is, and anything unreadable returns 0.
        if (getVerAlign() == LabelControl.VerAlign.Stretch) {
            return 0.0f;
        }
        final Object lineSpace = getLineSpaceValue();
        if (lineSpace instanceof LineSpace) {
            switch ((LineSpace) lineSpace) {
            case LineSpace_1_2:
                return (float) (getHistory().pixelsToMm(fontSize) * 0.2);
            case LineSpace_1_5:
                return (float) (getHistory().pixelsToMm(fontSize) * 0.5);
            case LineSpace_2_0:
                return (float) (getHistory().pixelsToMm(fontSize) * 1.0);
            default:
                return 0.0f;
            }
        }
        return PrecisionFloat.objectToFloat(lineSpace, 0.0f);
    }

    public float getLineSpacing(Paint paint) {
        // The text height measured by FontUtils.getTextHeight for this paint drives the enum-based
        // spacing.
        return getLineSpacing(FontUtils.getTextHeight(paint));
    }

    public static class TextBlock extends FontUtils {

        public static float scaleValue(LabelViewSettings labelView, float value) {
            // Only positive infinity is greater than Float.MAX_VALUE, so an infinite value passes
            // through unscaled; every other value is converted from millimetres to pixels.
            if (value > Float.MAX_VALUE) return value;
            return labelView.mmToPixels(value);
        }

        public TextBlock(LabelViewSettings labelView, Paint p, String text, float calcCharElement, float calcVLineElement, AutoReturnMode describeAutoReturn, HorAlign describeHorAlign, VerAlign describeVerAlign, float describeMinSize, float describeFixedSize) {
            // Every length, MIN_TEXT_SIZE included, is scaled from millimetres to pixels before it
            // reaches FontUtils.
            super(p, text, scaleValue(labelView, MIN_TEXT_SIZE), scaleValue(labelView, calcCharElement), scaleValue(labelView, calcVLineElement), describeAutoReturn, describeHorAlign, describeVerAlign, scaleValue(labelView, describeMinSize), scaleValue(labelView, describeFixedSize));
        }

        public TextBlock(Paint p, String text, float calcCharElement, float calcVLineElement, AutoReturnMode describeAutoReturn, HorAlign describeHorAlign, VerAlign describeVerAlign, float describeMinSize, float describeFixedSize) {
            // Uses all values as given, with no scaling, MIN_TEXT_SIZE included.
            super(p, text, MIN_TEXT_SIZE, calcCharElement, calcVLineElement, describeAutoReturn, describeHorAlign, describeVerAlign, describeMinSize, describeFixedSize);
        }

    }

    public <T extends TextBlock> T createItem(DrawContext paint, String value, RectF describeMinRect, float calcCharElement, float calcVLineElement, AutoReturnMode describeAutoReturn, HorAlign describeHorAlign, VerAlign describeVerAlign) {
        // Uses the unscaled constructor, with the rectangle's width and height as the size limits.
        // It draws the block at the rectangle's top-left corner on the context canvas before
        // returning it, so the caller gets an item already drawn.
        T item = (T) new TextBlock(paint.paint, value, calcCharElement, calcVLineElement, describeAutoReturn, describeHorAlign, describeVerAlign, describeMinRect.width(), describeMinRect.height());
        item.draw(paint.canvas, paint.paint, describeMinRect.left, describeMinRect.top);
        return item;
    }

    public <T extends TextBlock> T createItem(DrawContext paint, String value, RectF describeMinRect, float calcCharElement, AutoReturnMode describeAutoReturn, HorAlign describeHorAlign) {
        // The shorter overloads fill in 0 line spacing and Top alignment; the two shortest also
        // use 0 character spacing.
        return createItem(paint, value, describeMinRect, calcCharElement, 0.0f, describeAutoReturn, describeHorAlign, VerAlign.Top);
    }

    public <T extends TextBlock> T createItem(DrawContext paint, String value, RectF describeMinRect, HorAlign describeHorAlign) {
        return createItem(paint, value, describeMinRect, 0.0f, 0.0f, AutoReturnMode.None, describeHorAlign, VerAlign.Top);
    }

    public <T extends TextBlock> T createItem(DrawContext paint, String value, RectF describeMinRect, AutoReturnMode describeAutoReturn, HorAlign describeHorAlign) {
        return createItem(paint, value, describeMinRect, 0.0f, 0.0f, describeAutoReturn, describeHorAlign, VerAlign.Top);
    }

    public double getDefaultHeight2() {
        // Returns millimetres, the same unit FONT_HEIGHT stores.
        return DEFAULT_FONT_HEIGHT;
    }

    public String getDefaultFontName() {
        // Uses the static default only when the shared settings enable auto font name; otherwise
        // the font name configured there is used.
        return LabelViewSettings.instance.isAutoFontName() ? DEFAULT_FONT_NAME : LabelViewSettings.instance.getFontName();
    }

    @Override
    public void setLoaded(boolean loaded) {
        super.setLoaded(loaded);
        // Runs after the superclass update, and only when unloading with a history object present;
        // the font name is then reset to LabelViewSettings.emptyText.
        if (!loaded && getHistory() != null) setFontName(LabelViewSettings.emptyText);
    }
}
