/*
 * Keeps a text control's content set to the current date and time, formatted by a date pattern and
 * a time pattern and shifted by day, hour, minute and second offsets. A ticker calls
 * onDateTimeChanged, which builds a SimpleDateFormat pattern and stores the formatted text through
 * setContent; setLoaded(false) does the same once with the current time. isSet reports the
 * inherited data-source and degree properties as unset, and typeDescriptor creates instances for
 * the "Time;Date" XML tag.
 */
package com.syrovia.editor.label.control;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

import app.editor.ElementRegistry.CreatorEntry;
import app.editor.Property;
import app.editor.XmlDocuments.XmlFormat;
import app.editor.XmlDocuments.XmlTagged;
import app.editor2.LabelViewSettings;
import app.label.DateTimeTicker.DateTimeListener;
import app.label.FontSizes;

import java.text.SimpleDateFormat;
import java.util.Date;

import resource.R;

@SuppressLint("SimpleDateFormat")
public class DateTimeControl extends TextControl2 implements DateTimeListener {
public static String defaultLabel = ResourceUtils.getString(R.string.DzLabelEditor_date_time);

public static final String[] dateFormats = ResourceUtils.getStringArray(R.array.DateFormat);
public static final String[] timeFormats = ResourceUtils.getStringArray(R.array.TimeFormat);

/**
 * Both defaults take the second entry of their resource arrays, so each array needs at least two
 * entries for the class to initialise.
 */
public static final Property dateFormatProperty = new Property(DateTimeControl.class, "dateFormat",
		dateFormats[1], 4258);
public static final Property timeFormatProperty = new Property(DateTimeControl.class, "timeFormat",
		timeFormats[1], 4258);
public static final Property dateOffsetProperty = new Property(DateTimeControl.class, "dateOffset;dateDiff",
		0, 4226);
public static final Property hourOffsetProperty = new Property(DateTimeControl.class, "hourOffset;hourDiff",
		0, 4226);
public static final Property minuteOffsetProperty = new Property(DateTimeControl.class, "minuteOffset;minuteDiff",
		0, 4226);
public static final Property secondOffsetProperty = new Property(DateTimeControl.class, "secondOffset;secondDiff",
		0, 4226);

public static final Property contentLinkProperty = new Property(DateTimeControl.class, 1, DataTextControl.contentProperty);
public static final Property alignmentProperty = new Property(DateTimeControl.class, vAlignProperty, HorAlign.Center);

public DateTimeControl(LabelViewSettings history) {
	super(history);
}

@Override
public boolean hasValidSource() {
	return false;
}

@Override
public boolean isSet(Property property) {
	// These inherited text, degree and data-column properties report as unset for date and time
	// controls, whatever value they hold.
	if(property == contentTypeProperty || property == contentIdProperty
			|| property == CHAR_SPACE || property == AUTO_RETURN || property == LINE_SPACE || property == verDisplay
			|| property == degreeOffsetProperty || property == degreeLengthProperty
			|| property == dataColumnProperty || property == dataColumnNameProperty) {
		return false;
	}

	return super.isSet(property);
}

@Override
public String getDefaultText() {
	return defaultLabel;
}

@Override
public boolean onDateTimeChanged(Date now, boolean elapsed, boolean reset) {
	// With both patterns empty the default label is shown and true is returned whatever the
	// elapsed and reset flags are.
	if(TextUtils.isEmpty(getDateFormat()) && TextUtils.isEmpty(getTimeFormat())) {
		setContent(getDefaultText());
		return true;
	}

	if(!reset && !elapsed)
		return false;

	// Joins the patterns and trims the result, so an empty date pattern with "HH:mm" gives
	// "HH:mm".
	String text = (StringUtils.nullToEmpty(getDateFormat()) + " " + getTimeFormat()).trim();

	long newTime = now.getTime();
	// The long literals make the arithmetic 64-bit, so large offsets do not overflow; a date
	// offset of 1 adds 86,400,000 ms.
	newTime += getDateOffset() * 24L * 60 * 60 * 1000L;
	newTime += getHourOffset() * 60L * 60 * 1000L;
	newTime += getMinuteOffset() * 60L * 1000L;
	newTime += getSecondOffset() * 1000L;
	now = new Date(newTime);

	try {
		final SimpleDateFormat sdf = new SimpleDateFormat(text);
		text = sdf.format(now);
	} catch(final Exception e) {
		e.printStackTrace();
	}
	setContent(text);
	return true;
}

@Override
public boolean onRefreshRequested(boolean forExport) {
	// Exports refresh only when a time pattern is set; otherwise either pattern is enough.
	return forExport ? !TextUtils.isEmpty(getTimeFormat()) : (!TextUtils.isEmpty(getDateFormat()) || !TextUtils.isEmpty(getTimeFormat()));
}

@Override
public double getDefaultHeight2() {
	final LabelViewSettings history = LabelViewSettings.instance;
	// A fixed font height from the settings wins when auto height is off and the height is
	// positive.
	if(!history.isAutoFontHeight()) {
		final double fontHeight = history.getFontHeight();
		if(fontHeight > 0) {
			return fontHeight;
		}
	}
	double value;
	if(!isMovementLocked()) {
		LabelPage currentPage = (LabelPage)getLabelFile().getRoot();
		// Otherwise the size follows the page: 15% of the height for wide pages, 8% of the width
		// for tall ones, else 8% of the smaller side, e.g. 30 × 0.08 = 2.4 for a 40 × 30 page,
		// then snapped to a font size.
		if(currentPage.isWideLabel()) {
			value = currentPage.getHeight() * 0.15;
		} else if(currentPage.isTallLabel()) {
			value = currentPage.getWidth2() * 0.08;
		} else {
			value = Math.min(currentPage.getWidth2(), currentPage.getHeight()) * 0.08;
		}
	} else {
		value = 2.469;
	}
	return FontSizes.snapToFontSize((float)value);
}

@Override
public CreatorEntry getConverter() {
	return typeDescriptor;
}

@Override
public void setLoaded(boolean loaded) {
	// Formats the current time before the base class finishes loading, so a newly loaded control
	// shows a real date and time.
	if(!loaded) {
		onDateTimeChanged(new Date(System.currentTimeMillis()), true, true);
	}
	super.setLoaded(loaded);
}

public String getDateFormat() {
	return getRefText(dateFormatProperty);
}

public int getDateOffset() {
	return getIntOf(dateOffsetProperty);
}

public String getFormattedText() {
	return getDisplayText();
}

public int getHourOffset() {
	return getIntOf(hourOffsetProperty);
}

public int getMinuteOffset() {
	return getIntOf(minuteOffsetProperty);
}

@Override
public double getDefaultWidth() {
	final double h = getDefaultHeight2();
	// Ten times the default height, e.g. a 2.4 height gives a width of 24.
	return h * 10;
}

public int getSecondOffset() {
	return getIntOf(secondOffsetProperty);
}

public String getTimeFormat() {
	// Replaces every 'h' with 'H', so SimpleDateFormat shows hours 0–23 instead of 1–12;
	// setTimeFormat converts the same way when storing.
	return StringUtils.nullToEmpty(getRefText(timeFormatProperty)).replace('h', 'H');
}

public boolean setDateFormat(String value) {
	return setStringOf(dateFormatProperty, value);
}

public boolean setDateOffset(int value) {
	return setIntValueOf(dateOffsetProperty, value);
}

public boolean setHourOffset(int v) {
	return setIntValueOf(hourOffsetProperty, v);
}

public boolean setMinuteOffset(int v) {
	return setIntValueOf(minuteOffsetProperty, v);
}

public boolean setSecondOffset(int v) {
	return setIntValueOf(secondOffsetProperty, v);
}

public boolean setTimeFormat(String value) {
	value = StringUtils.nullToEmpty(value).replace('h', 'H');
	return setStringOf(timeFormatProperty, value);
}

public static final CreatorEntry typeDescriptor = new CreatorEntry(DateTimeControl.class, new XmlTagged() {
	@Override
	public Object getValue(XmlFormat format) {
		return new DateTimeControl((LabelViewSettings)format);
	}

	@Override
	public String getTagName() {
		return "Time;Date";
	}
});
}
