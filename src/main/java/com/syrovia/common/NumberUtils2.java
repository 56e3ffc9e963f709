/*
 * Holds precomputed double values of common fractions and one unit factor, plus a lenient
 * string-to-double parse with a fallback.
 */
package com.syrovia.common;

import android.text.TextUtils;

public class NumberUtils2 {
    /**
     * Each constant is a rounded decimal literal, so multiplying by it can differ in the last
     * digits from dividing by the denominator.
     */
    public static final double ONE_THIRD = 0.3333333333333333;
    public static final double ONE_SIXTH = 0.1666666666666667;
    public static final double ONE_SEVENTH = 0.1428571428571429;
    public static final double ONE_NINTH = 0.1111111111111111;
    public static final double ONE_TWENTY_FOURTH = 0.0416666666666667;
    public static final double ONE_THIRTIETH = 0.0333333333333333;
    public static final double ONE_THIRTY_SECOND = 0.03125;
    public static final double ONE_SIXTIETH = 0.0166666666666667;
    public static final double ONE_SEVENTY_SECOND = 0.0138888888888889;
    public static final double ONE_OVER_255 = 0.003921568627451;
    public static final double ONE_OVER_365 = 0.0027397260273973;
    public static final double ONE_OVER_1024 = 0.0009765625;
    public static final double ONE_OVER_3600 = 0.0002777777777778;
    public static final double INCHES_PER_MM = 0.0393700787401575;

    /**
     * Null, empty or unparseable input returns defValue. The float default is widened to double,
     * so 0.1f comes back as 0.10000000149011612 rather than 0.1.
     */
    public static double parseDoubleOrDefault(String s, float defValue) {
        if (TextUtils.isEmpty(s)) {
            return defValue;
        }
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return defValue;
        }
    }
}
