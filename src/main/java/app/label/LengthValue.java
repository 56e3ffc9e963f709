/*
 * A millimetre length built on PrecisionFloat, with comparison helpers at 0.001 mm, two- and
 * three-decimal formatting, and localised range hints. Instances report PRECISION_MM as their
 * precision but render text at PRECISION_SHORT. format then trims trailing zeros or appends the
 * localised mm suffix, according to the chosen LengthFormat.
 */
package app.label;

import com.syrovia.common.PrecisionFloat;
import com.syrovia.common.ResourceValues;
import com.syrovia.view.ResourceUtils;
import versioning.R;

/**
 * 长度值。
 *
 */
public class LengthValue extends PrecisionFloat {
    public static enum LengthFormat {
        Simple,             // 简单：去掉末尾多余的 0
        Normal,             // 正常：xxx.yy。
        Normal_MM,          // 包含单位：xxx.yy mm。
        ;
    }

    /**
     * The compare and equality helpers below pass this precision to PrecisionFloat.
     */
    public static final int PRECISION_MM = 3;      // 排版元素精度为0.001 mm
    public static final int PRECISION_SHORT = 2;  // 一般显示保留小数点后两位

    /**
     * Built during class initialisation, which also reads the mm suffix resource for this
     * instance.
     */
    public static final LengthValue DEFAULT = new LengthValue();

    public static int compareDoubleMm(double d1, double d2) {
        return compareDouble(d1, d2, PRECISION_MM);
    }

    public static int compareFloatMm(float f1, float f2) {
        return compareFloat(f1, f2, PRECISION_MM);
    }

    public static boolean isEqualDoubleMm(double d1, double d2) {
        return approxEqualDouble(d1, d2, PRECISION_MM);
    }

    public static boolean isEqualFloatMm(float f1, float f2) {
        return approxEqualFloat(f1, f2, PRECISION_MM);
    }

    public static String getRangeHint(double min, double max) {
        // Each getRangeHint puts a full-width comma before the localised mm text and passes the
        // result as the unit. The double, int and String overloads each use their own format
        // resource: the _f one, the unsuffixed one and the _s one.
        return getRangeHintWithUnit(min, max, "，" + ResourceValues.getStringOr(R.string.DzLabelEditor_general_hint_mm, null));
    }

    public static String getRangeHintWithUnit(double min, double max, String unit) {
        return ResourceUtils.getFormattedString(R.string.DzLabelEditor_length_range_hint_f, min, max, unit);
    }

    public static String getRangeHint(int min, int max) {
        return getRangeHintWithUnit(min, max, "，" + ResourceValues.getStringOr(R.string.DzLabelEditor_general_hint_mm, null));
    }

    public static String getRangeHintWithUnit(int min, int max, String unit) {
        return ResourceUtils.getFormattedString(R.string.DzLabelEditor_length_range_hint, min, max, unit);
    }

    public static String getRangeHint(String min, String max) {
        return getRangeHintWithUnit(min, max, "，" + ResourceValues.getStringOr(R.string.DzLabelEditor_general_hint_mm, null));
    }

    public static String getRangeHintWithUnit(String min, String max, String unit) {
        return ResourceUtils.getFormattedString(R.string.DzLabelEditor_length_range_hint_s, min, max, unit);
    }

    public static String formatTwoDecimals(double d) {
        // The double overloads narrow to float before formatting, so values are formatted at float
        // precision.
        return formatFloat((float) d,2);
    }
    public static String formatTwoDecimals(float f) {
        return formatFloat(f, 2);
    }
    public static String formatThreeDecimals(double d) {
        return formatFloat((float) d,3);
    }
    public static String formatThreeDecimals(float f) {
        return formatFloat(f, 3);
    }

    public LengthValue() {
        super();
    }

    public LengthValue(PrecisionFloat l) {
        super(l);
    }

    public LengthValue(float f) {
        super(f);
    }

    public LengthValue(double d) {
        super(d);
    }

    public LengthValue(Object o) {
        // Any object is converted by fromObject before it reaches the base constructor.
        super(fromObject(o));
    }

    @Override
    public int getPrecision() {
        // The value's own precision is the 0.001 mm layout precision, separate from the
        // two-decimal display.
        return PRECISION_MM;
    }

    public String toSimpleString() {
        return format(LengthFormat.Simple);
    }

    public String toNormalString() {
        return format(LengthFormat.Normal);
    }

    public String toNormalMmString() {
        return format(LengthFormat.Normal_MM);
    }

    public String format(LengthFormat format) {
        // Every format starts from the two-decimal text.
        String text = super.format(PRECISION_SHORT);
        switch (format) {
            case Simple:
                // Trailing zeros are stripped only when a dot appears after the first character,
                // so integers such as "100" keep their zeros. "12.50" becomes "12.5", and "3.00"
                // also loses its dot, becoming "3".
                if (text.indexOf('.') > 0) {
                    while (text.endsWith("0")) text = text.substring(0, text.length() - 1);
                    if (text.endsWith(".")) text = text.substring(0, text.length() - 1);
                }
                break;
            case Normal_MM:
                text = text + unitSuffix;
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Resolved for each instance at construction, with a leading space, so the suffix follows the
     * language active when the value was created.
     */
    public String unitSuffix = " " + ResourceUtils.getString(R.string.str_mm);
}
