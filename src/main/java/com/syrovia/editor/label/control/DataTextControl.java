/*
 * Holds a label control's text content and derives what it shows from one of three content types:
 * text typed in, a running number ("degree") parsed out of the content, or a column of the label
 * file's data source. Getters and setters read and write this control's Property values, and
 * notifyChange reacts to those writes by resetting the label file's page info and flagging other
 * controls for cache reset. The inner DegreeSequence splits the content into prefix, trailing
 * number and suffix; updateDegree, getDisplayText, advanceDegree and getImageOptions all build one
 * from the current properties, so each sees the latest content, offset, length and type.
 */
package com.syrovia.editor.label.control;

import android.text.TextUtils;

import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import app.editor.Notifying.Action;
import app.editor.Property;
import app.editor2.LabelViewSettings;
import app.excel.LabelDataSource;
import document.PageInfo;

import java.util.List;
import java.util.Map;

/**
 * 标签设计器可编辑文本的基类。<br/>
 */
public abstract class DataTextControl extends LabelControl {
public static final int		MAX_DEGREE			= 999;
/**
 * Caps a parsed digit run at 9 digits, so Integer.parseInt never overflows: the largest run,
 * 999999999, equals MAX_DEGREE_VALUE and fits in an int.
 */
public static final int		MAX_DIGIT_COUNT		= 9;
public static final int		MIN_OFFSET			= 1;
public static final int		MAX_DEGREE_VALUE	= 999999999;

public static enum DegreeType {
	OnePart, BigLeading, BigTailing;
}

public static enum ContentType {
	Input, Degree, Excel;
}

/**
 * Values nest by byte: the top byte picks the text, scan or image group, the next byte a subtype
 * and the low bytes a variant, e.g. CITScanBarcode128 0x02010001 lies under CITScanBarcode
 * 0x02010000, which lies under CITScan 0x02000000.
 */
public static enum ContentInputType implements EnumUtils.ValueEnum {
	CITText			(0x01000000),
	CITTextChar		(0x01010000),
	CITTextInt		(0x01020000),
	CITTextFloat	(0x01040000),

	CITScan			(0x02000000),
	CITScanBarcode	(0x02010000),
	CITScanBarcode128	(0x02010001),
	CITScanBarcodeEAN13	(0x02010002),
	CITScanQrcode	(0x02020000),
	CITScanQrcodePDF417	(0x02020001),
	CITScanQrcodeDataMatrix	(0x02020002),

	CITImage		(0x04000000),
	CITImageCamera	(0x04010000),
	CITImagePhoto	(0x04020000),
	;

	private final int mValue;
	private ContentInputType(int v) {
		mValue = v;
	}

	@Override
	public int value() {
		return mValue;
	}
}

public static final Property contentProperty				= new Property(DataTextControl.class, "content", null, 4098);
public static final Property contentTypeProperty			= new Property(DataTextControl.class, "contentType", ContentType.values(), ContentType.Input, 4130);
public static final Property degreeOffsetProperty			= new Property(DataTextControl.class, "degreeOffset", MIN_OFFSET, 4098);
public static final Property degreeLengthProperty			= new Property(DataTextControl.class, "degreeLength", 0, 4098);
public static final Property degreeTypeProperty				= new Property(DataTextControl.class, "degreeType", DegreeType.values(), DegreeType.OnePart, 2);
public static final Property dataColumnProperty				= new Property(DataTextControl.class, "dataColumn", 0, 4098);
public static final Property dataColumnNameProperty			= new Property(DataTextControl.class, "dataColumnName;dataName", null, 4098);
public static final Property contentIdProperty				= new Property(DataTextControl.class, "contentId", "", 4098);
public static final Property contentInputTypeProperty		= new Property(DataTextControl.class, "contentInputType", ContentInputType.values(), ContentInputType.CITText, 4098);

public DataTextControl(LabelViewSettings history) {
	super(history);
}

@Override
public boolean acceptsFileName(String name) {
	return StringUtils.containsSafe(getDataColumnName(), name);
}

@Override
public boolean acceptsText(String checkText) {
	return StringUtils.equalsNullSafe(getContentId(), checkText);
}

/**
 * Returns false only for Excel content when getLabelFile().hasSource(false) is false.
 */
public boolean hasValidSource() {
	// Other content types always count as valid; only Excel content depends on the label file's
	// source.
	if(getContentType() == ContentType.Excel && !getLabelFile().hasSource(false)) {
		return false;
	}
	return true;
}

public String getContent() {
	return getRefText(contentProperty);
}

public String getContentId() {
	return getRefText(contentIdProperty);
}

public ContentInputType getContentInputType() {
	return getEnumValueOf(ContentInputType.values(), contentInputTypeProperty);
}

public ContentType getContentType() {
	return getEnumValueOf(ContentType.values(), contentTypeProperty);
}

// 内容ID匹配时返回内容
public String getTextByContentId(String contentId) {
	if(StringUtils.isEmpty(contentId)) {
		return null;
	}
	if(acceptsText(contentId)) {
		return getContent();
	}
	return null;
}

public int getDataColumn() {
	return getIntOf(dataColumnProperty);
}

public String getDataColumnName() {
	return getRefText(dataColumnNameProperty);
}

public abstract String getDefaultText();

public String getDegreeText() {
	return getContentType() == ContentType.Degree ? new DegreeSequence().formatNumber() : null;
}

public int getDegreeLength() {
	return getIntOf(degreeLengthProperty);
}

public int getDegreeOffset() {
	return getIntOf(degreeOffsetProperty);
}

public DegreeType getDegreeType() {
	return getEnumOf(DegreeType.class, degreeTypeProperty);
}

public int findColumnIndex() {
	return getLabelFile().indexOfName(getDataColumn(), getDataColumnName());
}

@Override
public int[] getFillColors(boolean forFrame) {
	final LabelViewSettings temp = getHistory();

	if(forFrame) {
		if(isAntiColor()) {
			// -1 is opaque white (0xFFFFFFFF) and -0x1000000 opaque black (0xFF000000) as Android
			// ARGB ints.
			return new int[]{ -1 };
		}
		return new int[]{ -0x1000000 };
	}

	// Only Excel-bound controls are highlighted, and only while the settings turn the highlight
	// on; all other cases use the base class colours.
	final boolean hasColor = temp.isDataColumnNameHighlight()
			&& getContentType() == ContentType.Excel;
	if(hasColor) {
		return new int[]{ temp.getDataColumnNameHighlightColor() };
	}

	return super.getFillColors(false);
}

public String getDisplayText() {
	String content;
	ContentType contentType = getContentType();
	switch(contentType) {
	// Returns early, so Excel content never falls back to getDefaultText, even when both the
	// formatted text and the content are empty.
	case Excel: {
		final String dataColumnName = getDataColumnName();
		final String switchColumnName = getLabelFile().resolveReferences(dataColumnName);
		final String formattedText = getLabelFile().formatText(getDataColumn(), switchColumnName, getMirrorIndex());
		if(formattedText != null) {
			return formattedText;
		}
		return getContent();
	}
	case Degree: {
		content = getContent();
		// A non-zero history index shifts the shown number without changing the stored content; an
		// invalid sequence (no digits, or zero offset) shows the content unchanged.
		if(getHistory().index != 0 && new DegreeSequence(content).isValid()) {
			content = new DegreeSequence(content).advance(getHistory().index);
		}
	}
		break;
	default:
		content = getContent();
		break;
	}

	// Empty input or degree content is replaced by the subclass's default text.
	return TextUtils.isEmpty(content) ? getDefaultText() : content;
}

public boolean isDegreeValid() {
	return new DegreeSequence().isValid();
}

public boolean isEmptyText() {
	switch(getContentType()) {
	case Excel:
		return false;
	default:
	}
	return TextUtils.isEmpty(getContent());
}

@Override
public void notifyChange(Property what, Object o, Object oldValue, Action action) {
	super.notifyChange(what, o, oldValue, action);
	// These properties change what the page renders, so the label file's cached page info is
	// reset.
	if(what == contentTypeProperty
			|| what == degreeOffsetProperty
			|| what == dataColumnProperty
			|| what == dataColumnNameProperty
			|| what == contentProperty
	) {
		getLabelFile().resetPageInfo();
	}
	final String id = getContentId();
	// Other controls whose data column name contains this control's content id are marked to drop
	// their cache, so they pick up the new content.
	if(what == contentProperty && !StringUtils.isEmpty(id)) {
		// 重置其它匹配该内容ID的控件的缓存
		final LabelPage page = (LabelPage)getLabelFile();
		for(LabelControl obj : (List<LabelControl>)(List)page.getItemList().getList()) {
			if(obj.acceptsFileName(id)) {
				obj.pendingProperty = LabelControl.RESET_CACHE_PROPERTY;
			}
		}
	}
}

public boolean needsRefresh() {
	return getLabelFile().hasSource(false) || getLabelFile().hasVariables();
}

public boolean setContent(String content) {
	// Recalculates the degree width and type after each successful write; updateDegree returns at
	// once unless the content type is Degree.
	if(!setStringOf(contentProperty, content))
		return false;

	updateDegree();
	return true;
}

public boolean setContentId(String value) {
	// Empty ids are rejected and the stored id stays as it was.
	if(!StringUtils.isEmpty(value)) {
		return setStringOf(contentIdProperty, value);
	}
	return false;
}

public boolean setContentInputType(ContentInputType value) {
	return setPropertyValue(contentInputTypeProperty, value);
}

public boolean setContentType(ContentType value) {
	// The content type is stored first; later steps, including the false return below, do not undo
	// it.
	if(!setPropertyValue(contentTypeProperty, value))
		return false;

	switch(value){
	case Excel:
		// Picks a column only when none is named; columns are 1-based here, so the header for
		// column col is headers.get(col - 1), and a non-positive col means none was found.
		if(TextUtils.isEmpty(getDataColumnName()) && getLabelFile().hasSource(true)){
			final LabelDataSource rr = getLabelFile().getRenderer();
			if(rr != null && rr.sheet != null){
				if(!rr.sheet.hasText(getDataColumn())){
					final int col = rr.sheet.getFirstTextCol();
					if(col > 0){
						setDataColumn(col);
						setDataColumnName(rr.sheet.headers.get(col - 1));
					}
				}
				// Runs after the text-column choice. An image control takes the first image column
				// when its column holds no image; other controls only when no text column was found.
				if((this instanceof ImageControl || !rr.sheet.hasText(getDataColumn())) && !rr.sheet.hasImage(getDataColumn())){
					final int col = rr.sheet.getFirstImageCol();
					if(col > 0){
						setDataColumn(col);
						setDataColumnName(rr.sheet.headers.get(col - 1));
					}
				}
			}else{
				// Returned when the source has no renderer or sheet, after the content type has
				// already been set.
				return false;
			}
		}
		break;
	case Degree:
		// A zero offset would leave the sequence invalid (isValid needs a non-zero step), so it is
		// raised to 1 before the width and type are recalculated.
		if(getDegreeOffset() == 0){
			setDegreeOffset(1);
		}
		updateDegree();
	default: break;
	}

	return true;
}

public boolean setDataColumn(int value) {
	return setIntValueOf(dataColumnProperty, value);
}

public boolean setDataColumnName(String value) {
	return setStringOf(dataColumnNameProperty, value);
}

public boolean setDegreeLength(int value) {
	return setIntValueOf(degreeLengthProperty, value);
}

public boolean setDegreeOffset(int value) {
	return setIntValueOf(degreeOffsetProperty, value);
}

public boolean setDegreeType(DegreeType value) {
	return setPropertyValue(degreeTypeProperty, value);
}

public void updateDegree() {
	if(getContentType() != ContentType.Degree)
		return;

	// A digitCount of 0 makes the sequence take its width from the digits now in the content, e.g.
	// "No.0042" gives 4, which is stored as the degree length; the detected type replaces the
	// OnePart passed in.
	final DegreeSequence seq = new DegreeSequence(0);
	if(seq.isValid()) {
		setDegreeLength(seq.digitCount);
		setDegreeType(seq.degreeType);
	} else {
		removeValueOf(degreeLengthProperty);
		removeValueOf(degreeTypeProperty);
	}
}

@Override
public PageInfo getImageOptions() {
	if(getContentType() != ContentType.Degree){
		return null;
	}
	DegreeSequence seq = new DegreeSequence();
	if(!seq.isValid()){
		return null;
	}
	// Passes the start value, the 999999999 ceiling and the digit width of the current content.
	return new PageInfo(this, seq.startValue, seq.maxValue, seq.digitCount);
}

@Override
public void setLoaded(boolean loaded) {
	super.setLoaded(loaded);
	// A stored offset of zero is removed after loading, and a missing or non-positive length is
	// recalculated from the content.
	if(getDegreeOffset() == 0) {
		removeValueOf(degreeOffsetProperty);
	}
	if(getDegreeLength() <= 0) {
		updateDegree();
	}
}

@Override
public void collectChildProperties(Map<String, ChildGroup> values) {
	switch(getContentType()) {
	case Excel:
		getLabelFile().insertControl(this, getDataColumn(), getDataColumnName(), values);
		break;
	default:
		break;
	}
}

// 将序号内容前进指定的步数
public boolean advanceDegree(int count) {
	if(count == 0)
		return false;
	if(getContentType() != ContentType.Degree)
		return false;
	DegreeSequence seq = new DegreeSequence();
	if(!seq.isValid())
		return false;
	// Writes through setStringOf, not setContent, so the stored degree length and type are kept
	// rather than recalculated.
	return setStringOf(contentProperty, seq.advance(count));
}

// A page step while printing (LabelPage passes it on through its children) advances the number.
@Override
public boolean isSelectableFlag(int flag) {
	return advanceDegree(flag);
}

@Override
public String toString() {
	return super.toString() + ", " + getContent();
}

//-------------------------------------------------------------------
public class DegreeSequence {
	/**
	 * Current number of the sequence; advance overwrites it.
	 */
	public int startValue;
	public int maxValue;
	public int digitCount;
	/**
	 * Copied from the offset; zero marks the sequence as invalid, which also happens for empty
	 * text or text without digits, since those return before this field is set.
	 */
	public int step;
	public String prefix;
	public String suffix;
	public DegreeType degreeType;

	public DegreeSequence() {
		this(getContent(), getDegreeOffset(), getDegreeLength(), getDegreeType());
	}

	// digitCount=0表示宽度与当前数字一致
	public DegreeSequence(int digitCount) {
		this(getContent(), getDegreeOffset(), digitCount, DegreeType.OnePart);
	}

	public DegreeSequence(String text) {
		this(text, getDegreeOffset(), getDegreeLength(), getDegreeType());
	}

	public DegreeSequence(String text, int offset, int digitCount, DegreeType degreeType) {
		// Empty text leaves every field at its default, so the sequence is invalid.
		if(TextUtils.isEmpty(text))
			return;

		int tailEnd, head;

		// Finds the last digit of the text; for "A12-0042B" tailEnd stops on the '2' before 'B'.
		for(tailEnd = text.length() - 1; tailEnd >= 0; tailEnd--) {
			if(Character.isDigit(text.charAt(tailEnd)))
				break;
		}
		if(tailEnd < 0)
			return;

		for(head = tailEnd - 1; head >= 0; head--) {
			// Walks back over at most 9 digits, so head ends at the start of the trailing run,
			// "0042" in the example.
			if(tailEnd - head >= MAX_DIGIT_COUNT || !Character.isDigit(text.charAt(head)))
				break;
		}
		head++;

		// 先取得尾部的数字，再向前找分隔符，再找分隔符前的数字
		char match = 0;

		int separatorEnd;
		scan:
		for(separatorEnd = head - 1; separatorEnd >= 0; separatorEnd--) {
			final char c = text.charAt(separatorEnd);
			switch(c) {
			case '\t':
			case '\n':
			case '\r':
			case ' ':
				break;
			case '#':
			case '*':
			case '-':
			case '/':
			case '\\':
			case '_':
			case '|':
			case '~':
			case '\u2014':
			case '\u2016':
			case '\u203b':
			case '\u2225':
			case '\uff03':
			case '\uff0a':
			case '\uff0d':
			case '\uff0f':
			case '\uff3c':
			case '\uff3f':
			case '\uff5c':
			case '\uff5e':
				// 分隔符必须是同一种字符
				if(match != 0 && match != c) {
					match = 0;
					break scan;
				}
				match = c;
				break;
			default:
				break scan;
			}
		}
		// A single kind of separator with a digit before it, as in "12-0042", gives BigLeading;
		// otherwise the trailing number stands alone as OnePart.
		if(match != 0 && separatorEnd >= 0 && Character.isDigit(text.charAt(separatorEnd))) {
			int digitEnd;
			for(digitEnd = separatorEnd - 1; digitEnd >= 0; digitEnd--) {
				if(separatorEnd - digitEnd >= MAX_DIGIT_COUNT || !Character.isDigit(text.charAt(digitEnd)))
					break;
			}
			digitEnd++;

			Integer.parseInt(text.substring(digitEnd, separatorEnd + 1));

			startValue = Integer.parseInt(text.substring(head, tailEnd + 1));
			maxValue = MAX_DEGREE_VALUE;
			this.degreeType = DegreeType.BigLeading;
		} else {
			startValue = Integer.parseInt(text.substring(head, tailEnd + 1));
			maxValue = MAX_DEGREE_VALUE;
			this.degreeType = DegreeType.OnePart;
		}

		// Everything before the number is kept as prefix and everything after it as suffix, so
		// "A12-0042B" gives prefix "A12-", 42 and suffix "B".
		prefix = text.substring(0, head);

		// A width of 0 or less takes the length of the digit run, 4 for "0042"; larger widths are
		// capped at 9.
		if(digitCount <= 0) {
			digitCount = tailEnd - head + 1;
		} else if(digitCount > MAX_DIGIT_COUNT) {
			digitCount = MAX_DIGIT_COUNT;
		}

		this.digitCount = digitCount;

		suffix = text.substring(tailEnd + 1);
		this.step = offset;
	}

	public String advance(int index) {
		// Advances from the current startValue, so repeated calls add up; e.g. start 42, step 1,
		// index 3 gives 45, rendered as "No." + formatNumber() + suffix.
		startValue = clampValue(startValue + step * index);
		return toString();
	}

	public String formatNumber() {
		if(!isValid())
			return null;
		return IntValue.formatIntWidth(startValue, digitCount);
	}

	public boolean isValid() {
		return step != 0;
	}

	public int clampValue(int value) {
		// The lower bound is 1 or 0, depending on hasSource(true).
		final int trueMinValue = !getLabelFile().hasSource(true) ? 1 : 0;
		final int trueMaxValue = maxValue;
		if(value > trueMaxValue) {
			value = trueMaxValue;
		} else if(value < trueMinValue) {
			value = trueMinValue;
		}
		return value;
	}

	@Override
	public String toString() {
		if(!isValid())
			return super.toString();
		return prefix + formatNumber() + suffix;
	}
}

}
