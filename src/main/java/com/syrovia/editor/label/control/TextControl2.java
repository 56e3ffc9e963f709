/*
 * Text label element that keeps a cached text layout, rebuilds it when pending property changes
 * are cleared, and draws from it. With auto height on, the element height follows the laid-out
 * text block. Vertical display puts a line break between every pair of characters. For Excel-bound
 * content the data column name can be shown, and print and share draws then build a separate
 * layout. The control registers for the Text and String XML tags and writes fixed font and size
 * values when properties are loaded.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;

import app.editor.ElementRegistry;
import app.editor.Property;
import app.editor.XmlDocuments;
import app.editor2.LabelViewSettings;
import app.editor2.SelectionManager;
import app.label.FontSizes;
import app.label.FontUtils;
import app.label.LengthValue;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import versioning.R;

import java.util.List;

public class TextControl2 extends TextControl {

	public static final Property hAlignProperty = new Property(TextControl2.class, 4130, ORIENTATION_PROPERTY);
	public static final Property vAlignProperty = new Property(TextControl2.class, 4130, HOR_ALIGN_PROPERTY);
	public static final Property fontProperty = new Property(TextControl2.class, 4130, VER_ALIGN_PROPERTY);
	public static final Property antiColor = new Property(TextControl2.class, "antiColor", false, 4131);

	public static final Property lineWidth = new Property(TextControl2.class, "lineWidth", 0.5f, 4098);

	/**
	 * 纵向显示。
	 */
	public static final Property verDisplay = new Property(TextControl2.class, "verDisplay", false, 4099);

	public static final float defaultLineWidth = 0.5F;

	public static final ElementRegistry.CreatorEntry registry = new ElementRegistry.CreatorEntry(TextControl2.class, new XmlDocuments.XmlTagged() {
		@Override
		public String getTagName() {
			return "Text;String";
		}

		@Override
		public Object getValue(XmlDocuments.XmlFormat owner) {
			return new TextControl2((LabelViewSettings) owner);
		}

	});

	/**
	 * Holds the empty-text hint resource, or null when the resource lookup falls back.
	 */
	public static final String emptyTextHint = ResourceValues.getStringOr(R.string.DzLabelEditor_empty_text_hint, null);

	public TextControl2(LabelViewSettings owner) {
		super(owner);
	}

	@Override
	public boolean isAntiColor() {
		return validateOf(antiColor);
	}

	public float getLineWidth() {
		return getFloatOf(lineWidth);
	}

	@Override
	public boolean isSet(Property property) {
		// While the child is locked, every element-flag property counts as not set.
		if (property.isElementFlag() && isChildLocked())
			return false;
		return super.isSet(property);
	}

	@Override
	public void onPropertiesLoaded(List<Property> properties) {
		// A null list is ignored. Each of the four listed properties found in the list gets a
		// fixed value; any other property is left unchanged.
		if (properties == null)
			return;
		for (Property property : properties) {
			if (property == TextControl.FONT_NAME) {
				setFontName("黑体");
			} else if (property == TextControl.FONT_HEIGHT) {
				setFontHeight(FontSizes.toMillimetres(7.0));
			} else if (property == TextControl.AUTO_HEIGHT) {
				setAutoHeight(true);
			} else if (property == TextControl.AUTO_RETURN) {
				setAutoReturn(AutoReturnMode.None);
			}
		}
	}

	@Override
	public double getDefaultHeight() {
		// Adds 2 to the single-line height as vertical room around the text.
		return getDefaultHeight2() + 2;
	}

	@Override
	public double getDefaultHeight2() {
		LabelViewSettings history = LabelViewSettings.instance;
		// When automatic font height is off, a positive configured font height is used directly,
		// and the page-based size is skipped.
		if (!history.isAutoFontHeight()) {
			double height = history.getFontHeight();
			if (height > 0) {
				return height;
			}
		}
		double rh;
		if (!isMovementLocked()) {
			LabelPage page = (LabelPage) getLabelFile().getRoot();
			// Wide pages use 25% of page height, tall pages 10% of page width, and others 10% of
			// the smaller side; a 40 x 30 page that is neither gives 3.0, which is then snapped to
			// a font size.
			rh = page.isWideLabel() ? page.getHeight() * 0.25
					: (page.isTallLabel() ? page.getWidth() * 0.1
							: Math.min(page.getWidth(), page.getHeight()) * 0.1);
		} else {
			rh = 2.469;
		}
		return FontSizes.snapToFontSize((float) rh);
	}

	@Override
	public double getDefaultWidth() {
		// Default width is six times the single-line height.
		return getDefaultHeight2() * 6.0;
	}

	@Override
	public int getFlagsFor(SelectionManager.SelectionRole role) {
		if (isAutoHeight()) // 自动高度的文字排版不支持上下修改区域
		{
			// Only the edit bit that auto height controls is cleared; all other flags from the
			// base class are kept.
			if (isRotated90()) {
				// 旋转90度时不支持修改宽度
				return super.getFlagsFor(role) & ~4;
			}
			// 未旋转时不支持修改高度
			return super.getFlagsFor(role) & ~2;
		}
		return super.getFlagsFor(role);
	}

	@Override
	public boolean setAntiColor(boolean value) {
		return this.setBooleanOf(antiColor, value);
	}

	public boolean setLineWidth(float value) {
		return setFloatOf(lineWidth, value);
	}

	@Override
	public ElementRegistry.CreatorEntry getConverter() {
		return registry;
	}

	/**
	 * Cached TextBlock built by createItem; null makes the next drawContent build and store a new
	 * one.
	 */
	public Object layout;

	@Override
	public void clearPendingChange(Property property) {
		super.clearPendingChange(property);
		// A change to XOR_Y_PROPERTY leaves the layout and size untouched.
		if (property == XOR_Y_PROPERTY)
			return;

		String text = getDisplayText(false);
		Paint paint = createPaint(DrawMode.Print);

		// 先重置区域尺寸，以免影响文字内容换行
		setRotatedSize(0, 0);
		// Half the paint's line height serves as padding; it is converted to millimetres before
		// use as a size.
		float padding = FontUtils.getLineHeight(paint) / 2F;

		float scaling = getHistory().pixelsToMm(padding);
		// The last argument is true only when auto height is off.
		layout = createItem(paint, text, true, true, true, true, true, true, !isAutoHeight());

		if (isAutoHeight()) {
			// The height is at least the padding, and it is written only when it differs from the
			// current display height beyond the millimetre tolerance.
			float heightAdjusted = Math.max(scaling, getHistory().pixelsToMm(((TextControl.TextBlock) layout).height));
			if (!LengthValue.isEqualFloatMm(getDisplayHeight(), heightAdjusted)) {
				setDisplayHeight(heightAdjusted);
			}
			setRotatedSize(scaling, 1);
		} else {
			setRotatedSize(scaling, 1);
		}

		// The layout is built a second time from the same paint and text when pendingProperty is
		// still non-null after the size updates.
		if (pendingProperty != null) {
			// 重新生成文字内容
			layout = createItem(paint, text, true, true, true, true, true, true, !isAutoHeight());
		}
	}

	@Override
	public void drawContent(DrawContext drawContext) {
		applyPendingChange();
		// The cached layout may hold column names. Print and share build a separate layout from
		// display text on each draw.
		Object drawLayout = layout;
		if (getHistory().isDisplayDataColumnName() && getContentType() == ContentType.Excel && (drawContext.drawMode == DrawMode.Print || drawContext.drawMode == DrawMode.Share)) {
			// 显示数据列名时，打印和分享需重新生成文字内容
			drawLayout = createItem(drawContext.paint, getDisplayText(true), true, true, true, true, true, true, !isAutoHeight());
		} else if (layout == null) {
			// 重新生成文字内容
			layout = createItem(drawContext.paint, getDisplayText(true), true, true, true, true, true, true, !isAutoHeight());
			// The built layout is also stored, so later draws reuse it.
			drawLayout = layout;
		}

		// The background is drawn first so the text paints over it.
		if (!isParentFlag200() && isAntiColor()) {
			drawBackground(drawContext);
		}
		((TextControl.TextBlock) drawLayout).draw(drawContext.canvas, drawContext.paint);
	}

	public void drawBackground(DrawContext drawContext) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// Fills the whole element with the first border colour; the print colour set is chosen
		// only in Print mode.
		paint.setColor(getBorderColors(drawContext.drawMode == DrawMode.Print)[0]);
		drawContext.canvas.drawRect(0f, 0f, drawContext.scaledWidth, drawContext.scaledHeight, paint);
	}

	@Override
	public void setLoaded(boolean value) {
		super.setLoaded(value);
		// On unloading, the text is measured once; the width is kept at least 10 mm, so a 6 mm
		// result becomes 10.
		if (!value) {
			if (getHistory() != null) {
				String text = getDisplayText();
				Object result = createItem(createPaint(DrawMode.Print), text, true, true, false, false, false, false, false);
				if (!(result instanceof TextControl.TextBlock)) {
					return;
				}
				setDisplayWidth(Math.max(getHistory().pixelsToMm(((TextControl.TextBlock) result).width), 10.0F));
				setDisplayHeight(getHistory().pixelsToMm(((TextControl.TextBlock) result).height));
			}
		}
	}

	public boolean setVerDisplay(boolean value) {
		return this.setBooleanOf(verDisplay, value);
	}

	public boolean isVerDisplay() {
		return validateOf(verDisplay);
	}

	/**
	 * The parameter chooses getDisplayText over getRawText; vertical splitting depends only on
	 * isVerDisplay. With vertical display on, "AB" becomes "A\nB". Null or empty text is returned
	 * unchanged.
	 */
	public String getDisplayText(boolean verDisplay) {
		String text = null;
		if (verDisplay) {
			text = getDisplayText();
		} else {
			text = getRawText();
		}

		if (StringUtils.isEmpty(text)) {
			return text;
		}

		if (!isVerDisplay()) {
			// 无需解析
			return text;
		}

		// 每个字符之间插入换行，实现纵向显示
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(text.charAt(i));
			if (i < text.length() - 1) {
				sb.append("\n");
			}
		}

		return sb.toString();
	}

	public String getRawText() {
		getLabelFile().getHistory();
		// For Excel content with column names shown, the column name is returned after resolving
		// its references; otherwise the base display text is returned.
		if (getContentType() == ContentType.Excel && getLabelFile().getHistory().isDisplayDataColumnName()) {
			String name = getDataColumnName();
			return getLabelFile().resolveReferences(name);

		} else {
			return super.getDisplayText();
		}
	}

	@Override
	public String getDefaultText() {
		// Looks the hint resource up on each call, falling back to null.
		return ResourceValues.getStringOr(R.string.DzLabelEditor_empty_text_hint, null);
	}
}
