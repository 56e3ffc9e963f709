/*
 * Draws a straight line as a filled rectangle whose width and height come from deltaX and deltaY,
 * stored in XML as a start point x1,y1 and an end point x2,y2. readAttributes turns the endpoints
 * into a position plus deltas, and writeChildren turns them back. drawContent paints either a
 * solid bar or alternating dash segments of dashGap length.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;

import com.syrovia.common.PrecisionFloat;
import com.syrovia.data.XmlNode;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import app.editor.ElementRegistry;
import app.editor.Property;
import app.editor.XmlDocuments;
import app.editor2.LabelViewSettings;
import app.label.LengthValue;

public class LineItem extends LabelControl {
    public enum LineType {
        Solid,
        Dash,
    }

    /**
     * Width and height hold the end point minus the start point, defaulting to a 10 mm by 0.5 mm
     * bar.
     */
    public static final Property deltaX = new Property(LineItem.class, WIDTH_PROPERTY, 10.0);
    public static final Property deltaY = new Property(LineItem.class, HEIGHT_PROPERTY, 0.5);
    public static final Property lineType = new Property(LineItem.class, "type;lineType", LineType.values(), LineType.Solid, 4130);
    /**
     * Dash and gap length in millimetres, default 1.
     */
    public static final Property dashGap = new Property(LineItem.class, "dashGap", 1.0, 4098);


    public LineItem(LabelViewSettings settings) {
        super(settings);
    }

    public float getDashGap() {
        return getFloatOf(dashGap);
    }

    public LineType getLineType() {
        return getEnumValueOf(LineType.values(), lineType);
    }

    public boolean setDashGap(double value) {
        return setDoubleOf(dashGap, value);
    }

    public boolean setDashGap(float value) {
        return setFloatOf(dashGap, value);
    }

    public boolean setLineType(LineType value) {
        return setPropertyValue(lineType, value);
    }

    /**
     * Position and size are reported unset; readAttributes and writeChildren carry them as the
     * x1..y2 children instead.
     */
    @Override
    public boolean isSet(Property p) {
        if (p == X_PROPERTY || p == Y_PROPERTY || p == deltaX || p == deltaY
                || p == HOR_ALIGN_PROPERTY || p == VER_ALIGN_PROPERTY)
            return false;
        return super.isSet(p);
    }

    @Override
    public void readAttributes(Iterable<XmlNode> nodes) throws XmlPullParserException {
        super.readAttributes(nodes);
        // 从 x1,y1,x2,y2 节点读取位置和大小。
        float x1 = PrecisionFloat.parseFloatOr(getItemText("x1"), 0);
        float y1 = PrecisionFloat.parseFloatOr(getItemText("y1"), 0);
        float x2 = PrecisionFloat.parseFloatOr(getItemText("x2"), 0);
        float y2 = PrecisionFloat.parseFloatOr(getItemText("y2"), 0);
        setFloatOf(X_PROPERTY, x1);
        setFloatOf(Y_PROPERTY, y1);
        setFloatOf(deltaX, x2 - x1);
        setFloatOf(deltaY, y2 - y1);
    }

    @Override
    public ElementRegistry.CreatorEntry getConverter() {
        return factory;
    }

    /**
     * Unlocked defaults follow the page: 40% of the width for wide labels, 80% of the width for
     * tall ones, otherwise 60% of the shorter side. Example: a 40×60 mm tall page gives 32 mm.
     */
    @Override
    public double getDefaultWidth() {
        double result = 10;
        if (!isMovementLocked()) {
            LabelPage page = (LabelPage) getLabelFile().getRoot();
            if (page.isWideLabel()) {
                result = page.getWidth() * 0.4;
            } else if (page.isTallLabel()) {
                result = page.getWidth() * 0.8;
            } else {
                result = Math.min(page.getWidth(), page.getHeight()) * 0.6;
            }
        }
        return result;
    }

    @Override
    public double getDefaultHeight() {
        // The default thickness is 0.5 mm whatever the page size.
        return 0.5;
    }

    @Override
    public void writeChildren(XmlSerializer serializer, String ns, Iterable<Property> skipList) throws IOException {
        // 写出 x1,y1,x2,y2 节点。
        XmlDocuments.writeTextElement(serializer, "x1", LengthValue.formatThreeDecimals(getX()), ns);
        XmlDocuments.writeTextElement(serializer, "y1", PrecisionFloat.formatFloat(getY(), 3), ns);
        XmlDocuments.writeTextElement(serializer, "x2", PrecisionFloat.formatFloat(getX() + getFloatOf(deltaX), 3), ns);
        XmlDocuments.writeTextElement(serializer, "y2", PrecisionFloat.formatFloat(getY() + getFloatOf(deltaY), 3), ns);
        super.writeChildren(serializer, ns, skipList);
    }

    @Override
    public void drawContent(LabelControl.DrawContext ctxInfo) {
        applyPendingChange();

        ctxInfo.paint.setStyle(Paint.Style.FILL);

        // Gaps under 0.01 mm draw solid; otherwise the line is split along its width into segments
        // of dashGap converted to pixels.
        if (getLineType() == LineType.Dash && getDashGap() >= 0.01f) {
            float w = getHistory().mmToPixels(getDashGap());
            // i flips between 1 and 0 each step: 1 paints the fill color and 0 the background
            // color, and the last segment is clipped to the width. Example: width 25 px with w 10
            // px gives fill 0–10, background 10–20 and fill 20–25.
            for (float x = 0, i = 1; x < ctxInfo.scaledWidth; i = 1 - i) {
                if (i != 0) {
                    // Print output uses black dashes on white gaps regardless of the configured
                    // colors.
                    ctxInfo.paint.setColor(ctxInfo.drawMode == DrawMode.Print ? 0xff000000 : getFillColors(false)[0]);
                } else {
                    ctxInfo.paint.setColor(ctxInfo.drawMode == DrawMode.Print ? 0xffffffff : getBorderColors(false)[0]);
                }
                ctxInfo.canvas.drawRect(x, 0, Math.min(x + w, ctxInfo.scaledWidth), ctxInfo.scaledHeight, ctxInfo.paint);
                x += w;
            }
        } else {
            // The solid bar uses whatever color the caller left on the paint.
            ctxInfo.canvas.drawRect(0, 0, ctxInfo.scaledWidth, ctxInfo.scaledHeight, ctxInfo.paint);
        }
    }

    /**
     * Registers the class under the Line tag; getValue builds a control from the parser's settings
     * object.
     */
    static public final ElementRegistry.CreatorEntry factory = new ElementRegistry.CreatorEntry(LineItem.class, new XmlDocuments.XmlTagged() {
        @Override
        public String getTagName() {
            return "Line";
        }

        @Override
        public Object getValue(XmlDocuments.XmlFormat c) {
            return new LineItem((LabelViewSettings) c);
        }
    });
}
