/*
 * Renders label text along a circle. It sizes itself from the shape of the page, and from that
 * size derives its stroke width and its default font height. Layout is handed to a CircularText
 * block built with the current arc alignment. ElementRegistry builds the control from the
 * "ArcText" XML tag through CREATOR. When setLoaded(false) is called with a history present, width
 * and height are reset to the page-derived default. isSet hides the line-oriented text layout
 * properties, and drawBackground fills a circle inscribed in the scaled bounds.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;

import com.syrovia.common.ResourceValues;

import app.editor2.LabelViewSettings;
import app.editor.ElementRegistry;
import app.editor.Property;
import app.editor.XmlDocuments;
import app.label.CircularText;
import app.label.FontSizes;
import versioning.R;

public class ArcText extends TextControl2 {
    public static final String EMPTY_TEXT_HINT = ResourceValues.getStringOr(R.string.DzLabelEditor_empty_text_hint, null);
    public static final Property ARC_HEIGHT_PROPERTY = new Property(ArcText.class, LabelControl.HEIGHT_PROPERTY, 20.0);
    public static final Property ARC_AUTO_HEIGHT_PROPERTY = new Property(ArcText.class, TextControl.AUTO_HEIGHT, false);
    public static final Property ARC_ALIGNMENT_PROPERTY = new Property(ArcText.class, "arcAlignment", ArcAlignment.values(), ArcAlignment.Out, 4098);
    public static final ElementRegistry.CreatorEntry CREATOR = new ElementRegistry.CreatorEntry(ArcText.class, new XmlDocuments.XmlTagged() {
        @Override
        public Object getValue(XmlDocuments.XmlFormat format) {
            return new ArcText((LabelViewSettings) format);
        }

        @Override
        public String getTagName() {
            return "ArcText";
        }
    });

    public ArcText(LabelViewSettings settings) {
        super(settings);
    }

    @Override
    public ElementRegistry.CreatorEntry getConverter() {
        return CREATOR;
    }

    public float getStrokeWidth() {
        // Takes 4% of the default height and rounds it down to a multiple of 0.25, never going
        // below 0.25. For example, a height of 30 gives 1.2 / 0.25 = 4.8, floored to 4, so 1.0; a
        // height of 3 gives 0.48, floored to 0, raised to 1, so 0.25.
        return (float) (Math.max(1, (int) Math.floor(getDefaultHeight() * 0.04 / 0.25)) * 0.25);
    }

    /**
     * Wide labels size the arc by their height, tall labels by their width,
     * other labels by the smaller side with a smaller factor.
     */
    @Override
    public double getDefaultWidth() {
        LabelPage page = (LabelPage) getLabelFile().getRoot();
        boolean wide = page.isWideLabel();
        // For example, a wide 100 x 40 page gives 40 * 0.6 = 24, while a 50 x 50 page that is
        // neither wide nor tall gives min(50, 50) * 0.4 = 20.
        double factor = 0.6;
        double size;
        if (wide) {
            size = page.getHeight();
        } else if (!page.isTallLabel()) {
            size = Math.min(page.getWidth2(), page.getHeight());
            factor = 0.4;
        } else {
            size = page.getWidth2();
        }
        return size * factor;
    }

    @Override
    public double getDefaultHeight() {
        // Height mirrors width, so the default bounds are square and the drawn circle fills them.
        return getDefaultWidth();
    }

    public ArcAlignment getArcAlignment() {
        return getEnumValueOf(ArcAlignment.values(), ARC_ALIGNMENT_PROPERTY);
    }

    public boolean setArcAlignment(ArcAlignment value) {
        return setPropertyValue(ARC_ALIGNMENT_PROPERTY, value);
    }

    @Override
    public String getDefaultText() {
        return ResourceValues.getStringOr(R.string.DzLabelEditor_empty_text_hint, null);
    }

    // These text layout properties do not apply to arc text
    @Override
    public boolean isSet(Property property) {
        // Reports these properties as unset whatever value is stored, so callers treat them as not
        // in effect for this control.
        if (property == TextControl2.vAlignProperty || property == TextControl2.fontProperty || property == TextControl.CHAR_SPACE || property == TextControl.AUTO_RETURN || property == ARC_AUTO_HEIGHT_PROPERTY || property == TextControl.LINE_SPACE) {
            return false;
        }
        return super.isSet(property);
    }

    @Override
    public boolean setAutoHeight(boolean value) {
        return super.setAutoHeight(value);
    }

    @Override
    public double getDefaultHeight2() {
        LabelViewSettings ss = LabelViewSettings.instance;
        if (ss.isAutoFontHeight()) {
            // With automatic font height, 15% of the default height is snapped to a font size; for
            // example, a height of 20 gives 3.0 before snapping. Otherwise the configured height
            // is used when positive, else DEFAULT_FONT_HEIGHT.
            return (double) FontSizes.snapToFontSize((float) (0.15d * getDefaultHeight()));
        }
        return (double) (ss.getFontHeight() > 0.0f ? ss.getFontHeight() : TextControl.DEFAULT_FONT_HEIGHT);
    }

    @Override
    public <T extends TextControl.TextBlock> T createItem(Paint pt, String text, boolean recurse, boolean recurseStart, boolean keepWords, boolean suppressMerge, boolean needLayout, boolean suppressAutoHeight, boolean suppressAutoWidth) {
        // The layout flags are ignored. The alignment is passed as its ordinal, so Out is 0 and In
        // is 1.
        return (T) new CircularText(getHistory(), pt, text, 0.0f, 0.0f, getLineWidth(), getDisplayWidth(), getDisplayHeight(), getFontHeightRaw(), getArcAlignment().ordinal(), isAntiColor());
    }

    @Override
    public String getDisplayText(boolean retainWhiteSpace) {
        return getDisplayText();
    }

    @Override
    public void setLoaded(boolean value) {
        super.setLoaded(value);
        // Only an unloaded control with a history gets its size reset to the page-derived default.
        if (!value && getHistory() != null) {
            setWidthDouble(getDefaultWidth());
            setHeightDouble(getDefaultHeight());
        }
    }

    @Override
    public void drawBackground(LabelControl.DrawContext context) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getBorderColors(context.drawMode == LabelControl.DrawMode.Print)[0]);
        // The radius is half the smaller side minus half the line width, which keeps the stroke
        // inside the bounds. Print mode picks its own border colors.
        context.canvas.drawCircle(context.scaledWidth / 2.0f, context.scaledHeight / 2.0f, Math.min(context.scaledWidth / 2.0f, context.scaledHeight / 2.0f) - (getLineWidth() / 2.0f), paint);
    }

    public enum ArcAlignment {
        /**
         * The declaration order sets the ordinal passed to CircularText, so reordering these
         * changes the rendering.
         */
        Out,
        In
    }
}
