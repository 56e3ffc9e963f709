/*
 * Wraps a mutable float and compares it with other numbers using a tolerance taken from EPSILONS
 * at the index given by getPrecision. The base class uses DEFAULT_PRECISION, and each nested
 * subclass overrides getPrecision with a fixed value that every instance comparison, equals and
 * toString then use. Static helpers perform the raw tolerance comparisons, format numbers with a
 * '.' separator, and convert boxed, wrapper and string types to float, falling back to a default
 * or to null on bad input. equals dispatches on the argument's type to the matching approxEqualTo
 * method, and hashCode is constant so that instances equal within tolerance hash alike.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 浮点数类.
 * <p>
 * 本类用于处理float的精度比较与格式化. 转换为String时按精度格式化, 不会显示成科学计数法, 总是会显示成0.00的样子.<br>
 * 比较两个float值时, 两个数值之间的差值小于精度对应的值, 则认为是相同的值.
 *
 */
public class PrecisionFloat {
    /**
     * Public and mutable. It holds 0 when the object is built with no argument or from a null, and
     * every comparison reads it directly.
     */
    public float value;

    public PrecisionFloat() {
    }

    public PrecisionFloat(float f) {
        value = f;
    }

    public PrecisionFloat(double d) {
        // Narrows to float, so any digits the double holds beyond float precision are lost.
        value = (float) d;
    }

    public PrecisionFloat(int i) {
        value = i;
    }

    public PrecisionFloat(String s) {
        // Unparsable, null or empty text leaves the value at 0.
        value = parseFloatOr(s, 0f);
    }

    public PrecisionFloat(PrecisionFloat f) {
        // A null source leaves the value at 0. Only the value is copied, so the precision is that
        // of the class being built.
        if (f != null) {
            value = f.value;
        }
    }

    public PrecisionFloat(Float f) {
        if (f != null) {
            value = f;
        }
    }

    public PrecisionFloat(Double d) {
        if (d != null) {
            value = d.floatValue();
        }
    }

    //--比较处理--------------------------------------------------------------------------------------------------------------------------------------

    public static final int DEFAULT_PRECISION = 2;

    /**
     * Tolerance table indexed by precision: entry p is 10 to the power -(p+1), so precision 2
     * accepts differences below 0.001 and precision 0 accepts differences below 0.1. A precision
     * outside 0-9 throws ArrayIndexOutOfBoundsException on lookup.
     */
    public static final float EPSILONS[] = {0.1f, 0.01f, 0.001f, 0.0001f, 0.00001f, 0.000001f, 0.0000001f, 0.00000001f, 0.000000001f, 0.0000000001f};

    /**
     * 比较两个double值.
     *
     * @param v1        第一个值
     * @param v2        第二个值
     * @param precision 精度, 取值范围为0-9
     * @return 比较结果, -1表示v1小于v2, 0表示v1等于v2, 1表示v1大于v2
     */
    public static int compareDouble(double v1, double v2, int precision) {
        double diff = v1 - v2;
        // A difference within tolerance counts as equal; otherwise the sign of the difference
        // decides. At precision 2, 1.0004 vs 1.0 differs by 0.0004 < 0.001 and returns 0, while
        // 1.002 vs 1.0 returns 1. A NaN difference fails both tests and returns -1.
        return Math.abs(diff) < EPSILONS[precision] ? 0 : diff > 0 ? 1 : -1;
    }

    /**
     * 比较两个float值.
     *
     * @param v1        第一个值
     * @param v2        第二个值
     * @param precision 精度, 取值范围为0-9
     * @return 比较结果, -1表示v1小于v2, 0表示v1等于v2, 1表示v1大于v2
     */
    public static int compareFloat(float v1, float v2, int precision) {
        // Widens v1 before subtracting, so the difference is computed in double, unlike
        // approxEqualFloat, which subtracts in float.
        double diff = (double) v1 - v2;
        return Math.abs(diff) < EPSILONS[precision] ? 0 : diff > 0 ? 1 : -1;
    }

    /**
     * 判断两个double是否近似相等
     *
     * @param v1        第一个值
     * @param v2        第二个值
     * @param precision 精度, 取值范围为0-9
     * @return 如果两者近似相等, 则返回true, 否则返回false
     */
    public static boolean approxEqualDouble(double v1, double v2, int precision) {
        return Math.abs(v1 - v2) < EPSILONS[precision];
    }

    /**
     * 判断两个float是否近似相等
     *
     * @param v1        第一个值
     * @param v2        第二个值
     * @param precision 精度, 取值范围为0-9
     * @return 如果两者近似相等, 则返回true, 否则返回false
     */
    public static boolean approxEqualFloat(float v1, float v2, int precision) {
        // Subtracts in float and compares the result directly against the float tolerance.
        return Math.abs(v1 - v2) < EPSILONS[precision];
    }

    //--转换处理--------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 获取字符串转换为float时的值.
     *
     * @param s        要转换的字符串
     * @param defValue 缺省值
     * @return 转换后的值
     */
    public static float toFloatOr(StringUtils s, float defValue) {
        // A null or value-empty StringUtils gives defValue without parsing; otherwise its value
        // goes through parseFloatOr.
        return s == null || s.isValueEmpty() ? defValue : parseFloatOr(s.value, defValue);
    }

    /**
     * 获取对象转换为float时的值.
     *
     * @param o        要转换的对象
     * @param defValue 缺省值
     * @return 转换后的值
     */
    public static float objectToFloat(Object o, float defValue) {
        // Checks types in a fixed order: numeric types give their stored value and text is parsed.
        // An unparsable string or any other type yields defValue.
        if (o == null) {
            return defValue;
        }
        if (o instanceof PrecisionFloat) {
            return ((PrecisionFloat) o).value;
        }
        if (o instanceof Float) {
            return (Float) o;
        }
        if (o instanceof Double) {
            return ((Double) o).floatValue();
        }
        if (o instanceof IntValue) {
            return ((IntValue) o).value;
        }
        if (o instanceof Integer) {
            return (float) (Integer) o;
        }
        if (o instanceof StringUtils) {
            return parseFloatOr(((StringUtils) o).value, defValue);
        }
        if (o instanceof String) {
            return parseFloatOr((String) o, defValue);
        }
        return defValue;
    }

    public static float parseFloatOr(String s, float defValue) {
        try {
            // Empty or null text returns defValue without parsing. Any parse failure, such as
            // "abc", is caught and also returns defValue, while "1.5" gives 1.5.
            return TextUtils.isEmpty(s) ? defValue : Float.parseFloat(s);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static PrecisionFloat fromObject(Object o) {
        // Every non-null result is a new base-class instance at the default precision, even when
        // the input is a subclass, so the original's precision is not carried over.
        if (o == null) {
            return null;
        }
        if (o instanceof PrecisionFloat) {
            return new PrecisionFloat((PrecisionFloat) o);
        }
        if (o instanceof Float) {
            return new PrecisionFloat((Float) o);
        }
        if (o instanceof Double) {
            return new PrecisionFloat((Double) o);
        }
        if (o instanceof IntValue) {
            return new PrecisionFloat((float) ((IntValue) o).value);
        }
        if (o instanceof Integer) {
            return new PrecisionFloat((float) ((Integer) o).intValue());
        }
        if (o instanceof StringUtils) {
            // A parse failure, including a null value, is swallowed and falls through to the final
            // null return.
            try {
                return new PrecisionFloat(Float.parseFloat(((StringUtils) o).value));
            } catch (Exception e) {
            }
        }
        if (o instanceof String) {
            try {
                return new PrecisionFloat(Float.parseFloat((String) o));
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static String formatDouble(double d, int precision) {
        // Narrows to float before formatting, so the printed digits carry only float precision.
        return formatFloat((float) d, precision);
    }

    public static String formatFloat(float f, int precision) {
        String s = "%." + precision + "f";
        // Builds a pattern such as "%.2f" for precision 2. Locale.ENGLISH fixes '.' as the
        // separator whatever the device locale, and fixed notation prints 3f as "3.00" and large
        // values without an exponent.
        return String.format(Locale.ENGLISH, s, f);
    }

    //--扩展操作--------------------------------------------------------------------------------------------------------------------------------------

    public String format(int precision) {
        return PrecisionFloat.formatFloat(value, precision);
    }

    public int compareToDouble(double value) {
        // Narrows the argument to float, then compares at this instance's precision.
        return compareFloat(this.value, (float) value, getPrecision());
    }

    public int compareToFloat(float value) {
        return compareFloat(this.value, value, getPrecision());
    }

    public int compareTo(PrecisionFloat other) {
        // A null other sorts below this instance (result 1). The tolerance is this instance's, so
        // comparing two subclasses with different precisions can depend on which one is the
        // receiver.
        return other == null ? 1 : compareFloat(this.value, other.value, getPrecision());
    }

    public int compareToBoxedDouble(Double other) {
        // Treats null the same way as compareTo, and narrows the Double to float before comparing.
        return other == null ? 1 : compareFloat(this.value, other.floatValue(), getPrecision());
    }

    public int compareToBoxedFloat(Float other) {
        return other == null ? 1 : compareFloat(this.value, other, getPrecision());
    }

    public boolean approxEqualToDouble(double value) {
        return approxEqualFloat(this.value, (float) value, getPrecision());
    }

    public boolean approxEqualToFloat(float value) {
        return approxEqualFloat(this.value, value, getPrecision());
    }

    public boolean approxEqualToInt(int value) {
        return approxEqualFloat(this.value, (float) value, getPrecision());
    }

    public boolean approxEqualTo(PrecisionFloat other) {
        return other == null ? false : approxEqualFloat(this.value, other.value, getPrecision());
    }

    public boolean approxEqualToWrapper(IntValue other) {
        // Widens the IntValue's value to float before comparing.
        return other == null ? false : approxEqualFloat(this.value, other.value, getPrecision());
    }

    public boolean approxEqualToText(StringUtils other) {
        // Null or value-empty text is never equal; otherwise the text is parsed and compared as in
        // approxEqualToString.
        return other == null || other.isValueEmpty() ? false : approxEqualToString(other.value);
    }

    public boolean approxEqualToBoxedDouble(Double other) {
        return other == null ? false : approxEqualFloat(this.value, other.floatValue(), getPrecision());
    }

    public boolean approxEqualToBoxedFloat(Float other) {
        return other == null ? false : approxEqualFloat(this.value, other, getPrecision());
    }

    public boolean approxEqualToInteger(Integer other) {
        return other == null ? false : approxEqualFloat(this.value, other.floatValue(), getPrecision());
    }

    public boolean approxEqualToString(String other) {
        try {
            // Empty text and parse failures give false instead of throwing.
            if (TextUtils.isEmpty(other)) return false;
            return approxEqualFloat(this.value, Float.parseFloat(other), getPrecision());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Subclasses override this method. It sets the tolerance for every instance comparison and for
     * equals, and the number of decimals in toString.
     */
    public int getPrecision() {
        return DEFAULT_PRECISION;
    }

    @Override
    public boolean equals(Object o) {
        // Dispatches on the argument's type in the same order as objectToFloat, so at the default
        // precision the string "1.0004" equals a value of 1.0.
        if (o == null) {
            return false;
        }
        if (o instanceof PrecisionFloat) {
            return approxEqualTo((PrecisionFloat) o);
        }
        if (o instanceof Float) {
            return approxEqualToBoxedFloat((Float) o);
        }
        if (o instanceof Double) {
            return approxEqualToBoxedDouble((Double) o);
        }
        if (o instanceof IntValue) {
            return approxEqualToWrapper((IntValue) o);
        }
        if (o instanceof Integer) {
            return approxEqualToInteger((Integer) o);
        }
        if (o instanceof StringUtils) {
            return approxEqualToString(((StringUtils) o).value);
        }
        if (o instanceof String) {
            return approxEqualToString((String) o);
        }
        // Reached only for unsupported types; o cannot be this object here, so Object.equals
        // returns false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // equals() matches within a tolerance and is not transitive, so no value-based bucketing
        // can keep equal instances together; all instances share one hash code.
        return 0;
    }

    @Override
    public String toString() {
        // Formats with this instance's precision, so 0.5 at the default precision prints "0.50".
        return format(getPrecision());
    }

    //--精度容器--------------------------------------------------------------------------------------------------------------------------------------

    /* 不同精度的子类, 比较和格式化时使用各自getPrecision()返回的精度:
     * -	PrecisionFloat0,	精度 0
     * -	PrecisionFloat1,	精度 1
     * -	PrecisionFloat2,	精度 2
     * -	PrecisionFloat3,	精度 3
     * -	PrecisionFloat4,	精度 4
     * -	PrecisionFloat5,	精度 5
     * -	PrecisionFloat6,	精度 6
     */
    public static class PrecisionFloat0 extends PrecisionFloat {
        public PrecisionFloat0() {
        }

        public PrecisionFloat0(double d) {
            super(d);
        }

        public PrecisionFloat0(float f) {
            super(f);
        }

        public PrecisionFloat0(PrecisionFloat f) {
            // Copies only the value of any PrecisionFloat, using 0 for null, so the result has
            // precision 0 whatever the source's precision.
            super(f == null ? 0f : f.value);
        }

        @Override
        public int getPrecision() {
            // The tolerance is EPSILONS[0] = 0.1 while formatting uses "%.0f". So 2.04 equals 2.0,
            // because the difference 0.04 is below 0.1, and 2.5 prints as "3" because the
            // formatter rounds half up.
            return 0;
        }
    }

    public static class PrecisionFloat1 extends PrecisionFloat {
        public PrecisionFloat1() {
        }

        public PrecisionFloat1(double d) {
            super(d);
        }

        public PrecisionFloat1(float f) {
            super(f);
        }

        public PrecisionFloat1(PrecisionFloat f) {
            // Uses the same copy rule as PrecisionFloat0: the value only, with 0 for null.
            super(f == null ? 0f : f.value);
        }

        @Override
        public int getPrecision() {
            // Tolerance 0.01 and one decimal: 1.23 and 1.26 differ by 0.03 and are not equal.
            return 1;
        }
    }

    public static class PrecisionFloat2 extends PrecisionFloat {
        public PrecisionFloat2() {
        }

        public PrecisionFloat2(double d) {
            super(d);
        }

        public PrecisionFloat2(float f) {
            super(f);
        }

        public PrecisionFloat2(PrecisionFloat f) {
            super(f == null ? 0f : f.value);
        }

        @Override
        public int getPrecision() {
            // Same as DEFAULT_PRECISION: tolerance 0.001 and two decimals, matching the base
            // class.
            return 2;
        }
    }

    public static class PrecisionFloat3 extends PrecisionFloat {
        public PrecisionFloat3() {
        }

        public PrecisionFloat3(double d) {
            super(d);
        }

        public PrecisionFloat3(float f) {
            super(f);
        }

        public PrecisionFloat3(PrecisionFloat f) {
            super(f == null ? 0f : f.value);
        }

        @Override
        public int getPrecision() {
            // Tolerance 0.0001 and three decimals.
            return 3;
        }
    }

    public static class PrecisionFloat4 extends PrecisionFloat {
        public PrecisionFloat4() {
        }

        public PrecisionFloat4(double d) {
            super(d);
        }

        public PrecisionFloat4(float f) {
            super(f);
        }

        public PrecisionFloat4(PrecisionFloat f) {
            super(f == null ? 0f : f.value);
        }

        @Override
        public int getPrecision() {
            // Tolerance 0.00001 and four decimals.
            return 4;
        }
    }

    public static class PrecisionFloat5 extends PrecisionFloat {
        public PrecisionFloat5() {
        }

        public PrecisionFloat5(double d) {
            super(d);
        }

        public PrecisionFloat5(float f) {
            super(f);
        }

        public PrecisionFloat5(PrecisionFloat f) {
            super(f == null ? 0f : f.value);
        }

        @Override
        public int getPrecision() {
            // Tolerance 0.000001 and five decimals.
            return 5;
        }
    }

    public static class PrecisionFloat6 extends PrecisionFloat {
        public PrecisionFloat6() {
        }

        public PrecisionFloat6(double d) {
            super(d);
        }

        public PrecisionFloat6(float f) {
            super(f);
        }

        public PrecisionFloat6(PrecisionFloat f) {
            super(f == null ? 0f : f.value);
        }

        @Override
        public int getPrecision() {
            // Tolerance 0.0000001 and six decimals.
            return 6;
        }
    }
}
