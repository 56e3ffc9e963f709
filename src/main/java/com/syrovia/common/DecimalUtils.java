/*
 * Performs double arithmetic through BigDecimal so decimal inputs combine as written, then
 * converts the result back to double. Each double enters via Double.toString, so 0.1 becomes
 * exactly 0.1 and add(0.1, 0.2) gives 0.3 rather than 0.30000000000000004. Division and rounding
 * use HALF_UP at DEFAULT_SCALE places unless a scale is given.
 */
package com.syrovia.common;

import java.math.BigDecimal;

public class DecimalUtils {
    /**
     * Decimal places kept by divide and round when no scale is passed.
     */
    public static final int DEFAULT_SCALE = 4;

    public static double add(double d1, double d2) {
        // NaN or infinite arguments make the BigDecimal constructor throw NumberFormatException,
        // here and in every method that takes doubles.
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.add(b2).doubleValue();
    }

    public static double divide(double d1, double d2) {
        return divide(d1, d2, DEFAULT_SCALE);
    }

    public static double divide(double d1, double d2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        // A zero divisor throws ArithmeticException; divide(1.0, 3.0) yields 0.3333 at the default
        // scale.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    public static double divide(int d1, int d2) {
        return divide(d1, d2, DEFAULT_SCALE);
    }

    public static double divide(int d1, int d2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // int values convert to BigDecimal exactly, so no string step is needed; divide(2, 3)
        // gives 0.6667.
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double multiply(double d1, double d2) {
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.multiply(b2).doubleValue();
    }

    public static double round(double d) {
        return round(d, DEFAULT_SCALE);
    }

    public static double round(double d, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(d));
        BigDecimal b2 = new BigDecimal("1");
        // Dividing by one only applies the scale and HALF_UP rounding, so round(2.34565) gives
        // 2.3457.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double parseAndRound(String string) {
        double value;
        try {
            // Null or unparseable text is caught and returned as 0.0, so a failed parse looks the
            // same as a real zero.
            value = Double.parseDouble(string);
        } catch (Exception e) {
            return 0.0;
        }
        return round(value, DEFAULT_SCALE);
    }

    public static double subtract(double d1, double d2) {
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.subtract(b2).doubleValue();
    }
}
