/*
 * Draws a shape label element whose outline type, stroke width, corner width and fill flag are
 * stored as properties, and registers a factory so the XML tags Rectangle, Rect, Circle and
 * Ellipse all build this control. drawContent first applies pending changes, then converts the
 * millimetre stroke and corner values to pixels through the view settings and draws the chosen
 * shape inset by half the stroke. Default size depends on the page shape unless movement is
 * locked, and the corner-width limit and default are both derived from that default size.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;
import android.graphics.RectF;

import app.editor.ElementRegistry;
import app.editor.Property;
import app.editor.XmlDocuments;
import app.editor2.LabelViewSettings;

public class RectangleControl extends LabelControl {
	// 矩形线宽步进
	public static final float lineWidthStep = 0.25f;

	public static final Property offsetProperty = new Property(RectangleControl.class, WIDTH_PROPERTY, 10.0);

	public static final Property spacingProperty = new Property(RectangleControl.class, HEIGHT_PROPERTY, 10.0);
	public static final Property rectangleType = new Property(RectangleControl.class, "type;rectangleType", ShapeType.values(), ShapeType.Rectangle,
			4130);
	public static final Property lineWidth = new Property(RectangleControl.class, "lineWidth", 0.25F, 4098); // 矩形线宽属性
	public static final Property cornerWidth = new Property(RectangleControl.class, "cornerWidth", 1.0, 4098); // 圆角宽度属性
	public static final Property filled = new Property(RectangleControl.class, "filled", false, 4098); // 矩形填充属性

	public static final ElementRegistry.CreatorEntry registry = new ElementRegistry.CreatorEntry(RectangleControl.class, new XmlDocuments.XmlTagged() {
		@Override
		public String getTagName() {
			return "Rectangle;Rect;Circle;Ellipse";
		}

		@Override
		public Object getValue(XmlDocuments.XmlFormat owner) {
			return new RectangleControl((LabelViewSettings) owner);
		}
	});

	public RectangleControl(LabelViewSettings owner) {
		super(owner);
	}

	public double getCornerWidthLimit() {
		// Takes 10% of the smaller default side and floors it to a multiple of lineWidthStep,
		// never going below 0; for the locked 30 x 30 size, 3.0 / 0.25 = 12 steps, giving 3.0.
		return Math.max(0, (int) Math.floor(Math.min(getDefaultWidth(), getDefaultHeight()) * 0.1 / lineWidthStep)) * lineWidthStep;
	}

	public double getCornerWidthDefault() {
		// Takes 4% of the smaller default side, floored to whole steps but at least one step; 30
		// gives 1.2 / 0.25 = 4.8, floored to 4, so 1.0, while a side of 5 gives 0.8, floored to 0,
		// raised to 1, so 0.25.
		return Math.max(1, (int) Math.floor(Math.min(getDefaultWidth(), getDefaultHeight()) * 0.04 / lineWidthStep)) * lineWidthStep;
	}

	public float getCornerWidth() {
		return getFloatOf(cornerWidth);
	}

	public boolean isFilled() {
		return this.validateOf(filled);
	}

	public float getLineWidth() {
		return getFloatOf(lineWidth);
	}

	@Override
	public boolean isSet(Property property) {
		// Horizontal and vertical alignment always count as not set for shapes, whatever their
		// stored value; every other property defers to the base class.
		if (property != HOR_ALIGN_PROPERTY && property != VER_ALIGN_PROPERTY)
			return super.isSet(property);
		return false;
	}

	public ShapeType getRectangleType() {
		return getEnumValueOf(ShapeType.values(), rectangleType);
	}

	public boolean setCornerWidth(double value) {
		return setDoubleOf(cornerWidth, value);
	}

	public boolean setCornerWidth(float value) {
		return setFloatOf(cornerWidth, value);
	}

	public boolean setFilled(boolean value) {
		return this.setBooleanOf(filled, value);
	}

	public boolean setLineWidth(double value) {
		return setDoubleOf(lineWidth, value);
	}

	public boolean setLineWidth(float value) {
		return setFloatOf(lineWidth, value);
	}

	public boolean setRectangleType(ShapeType value) {
		return setPropertyValue(rectangleType, value);
	}

	@Override
	public ElementRegistry.CreatorEntry getConverter() {
		return registry;
	}

	@Override
	public double getDefaultHeight() {
		// A locked element uses a fixed 30 on both sides instead of sizing from the page.
		if (isMovementLocked())
			return 30;
		LabelPage page = (LabelPage) getLabelFile().getRoot();
		// Wide pages use 80% of page height, tall pages 40% of page width, and any other page 60%
		// of the smaller side; a 50 x 50 page that is neither gives 30.
		return page.isWideLabel() ? page.getHeight() * 0.8
				: (page.isTallLabel() ? page.getWidth() * 0.4
						: Math.min(page.getWidth(), page.getHeight()) * 0.6);
	}

	@Override
	public double getDefaultWidth() {
		if (isMovementLocked())
			return 30;
		LabelPage page = (LabelPage) getLabelFile().getRoot();
		// Mirrors getDefaultHeight: 40% of page width on wide pages, 80% on tall pages, otherwise
		// 60% of the smaller side.
		return page.isWideLabel() ? page.getWidth() * 0.4
				: (page.isTallLabel() ? page.getWidth() * 0.8
						: Math.min(page.getWidth(), page.getHeight()) * 0.6);
	}

	@Override
	public void drawContent(DrawContext drawContext) {
		// Pending property changes are applied before any property is read, so the drawing uses
		// current values.
		applyPendingChange();
		LabelViewSettings history = getHistory();
		float lineWid = history.mmToPixels(getLineWidth()); // 获取矩形线宽
		drawContext.paint.setStrokeWidth(lineWid);
		// FILL_AND_STROKE lets a filled shape's fill reach the outer edge of its stroke.
		drawContext.paint.setStyle(this.isFilled() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		lineWid *= 0.5F; // 描边以中心线绘制，以线宽的一半作为边距
		switch (getRectangleType()) {
		case Circle:
			// The radius comes from the smaller half-dimension so the circle fits both ways; a 200
			// x 100 pixel area with a 4 pixel stroke gives centre (100, 50) and radius 50 - 2 =
			// 48.
			drawContext.canvas.drawCircle(drawContext.scaledWidth * 0.5F, drawContext.scaledHeight * 0.5F,
					Math.min(drawContext.scaledWidth * 0.5F, drawContext.scaledHeight * 0.5F) - lineWid, drawContext.paint);
			break;
		case Ellipse:
			drawContext.canvas.drawOval(new RectF(lineWid, lineWid, drawContext.scaledWidth - lineWid, drawContext.scaledHeight - lineWid), drawContext.paint);
			break;
		case Rectangle:
			drawContext.canvas.drawRect(lineWid, lineWid, drawContext.scaledWidth - lineWid, drawContext.scaledHeight - lineWid, drawContext.paint);
			break;
		case RoundRectangle:
			// The one converted corner width serves as both the x and y radius.
			float cornerWid = history.mmToPixels(this.getCornerWidth()); // 获取圆角宽度
			drawContext.canvas.drawRoundRect(new RectF(lineWid, lineWid, drawContext.scaledWidth - lineWid, drawContext.scaledHeight - lineWid), cornerWid, cornerWid,
					drawContext.paint);
			break;
		}
	}

	public enum ShapeType {
		/** 矩形 */
		Rectangle,
		/** 圆角矩形 */
		RoundRectangle,
		/** 椭圆 */
		Ellipse,
		/** 圆 */
		Circle;
	}
}
