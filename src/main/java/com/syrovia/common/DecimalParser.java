package com.syrovia.common;

/**
 * Parses decimal text by splitting it into integer digits and a power-of-ten exponent. The power
 * comes from lookup tables.
 */
public class DecimalParser {

    public static final String POSITIVE_INFINITY_TEXT = "Infinity";
    public static final String NEGATIVE_INFINITY_TEXT = "-Infinity";
    @SuppressWarnings("SpellCheckingInspection")
    public static final String NAN_TEXT = "NaN";

    public static final int TABLE_SIZE = 256;

    public static final double[] POSITIVE_POWERS_OF_TEN;
    public static final double[] NEGATIVE_POWERS_OF_TEN;

    static {
        POSITIVE_POWERS_OF_TEN = new double[TABLE_SIZE];
        NEGATIVE_POWERS_OF_TEN = new double[TABLE_SIZE];

        // Index i holds 10^i and 10^-i, so both tables cover exponents 0 to 255 in magnitude.
        for (int i = 0; i < TABLE_SIZE; i++) {
            POSITIVE_POWERS_OF_TEN[i] = Math.pow(10.0, i);
            NEGATIVE_POWERS_OF_TEN[i] = Math.pow(10.0, -i);
        }
    }

    /**
     * Returns the index of the exponent in <b>value</b>.
     *
     * @param value The string to check.
     * @return The index of the exponent in value or -1 if there is no exponent.
     */
    public static final int indexOfExponent(String value) {
        // Uppercase 'E' is searched first; 'e' is looked up only when there is none.
        int index = value.indexOf("E");
        if (index < 0) {
            index = value.indexOf("e");
        }
        return index;
    }

    public static final String stripPlus(String value) {
        if (value.startsWith("+")) {
            return value.substring(1);
        } else {
            return value;
        }
    }

    public static final double powerOfTen(int exponent) {
        // Exponents from -255 to 255 are read from the tables; anything else goes to Math.pow. For
        // example, powerOfTen(-3) reads NEGATIVE_POWERS_OF_TEN[3].
        if (exponent > -TABLE_SIZE) {
            if (exponent <= 0) {
                return NEGATIVE_POWERS_OF_TEN[-exponent];
            } else if (exponent < TABLE_SIZE) {
                return POSITIVE_POWERS_OF_TEN[exponent];
            }
        }
        return Math.pow(10.0, exponent);
    }

    /**
     * This will try to parse the <b>decimalString</b> into a double.
     * <p/>
     * This function will try to avoid loss of precision while calculating the exponent.
     *
     * @param decimalString A String representation of an integer or decimal with or without an
     *                      exponent
     * @return The double value of decimalString
     * @throws NumberFormatException If the string cannot be parsed on the device.
     */
    public static double parseDouble(String decimalString) throws NumberFormatException {
        if (decimalString.equals(POSITIVE_INFINITY_TEXT)) {
            return Double.POSITIVE_INFINITY;
        } else if (decimalString.equals(NEGATIVE_INFINITY_TEXT)) {
            return Double.NEGATIVE_INFINITY;
        } else if (decimalString.equals(NAN_TEXT)) {
            return Double.NaN;
        } else {
            String t = stripPlus(decimalString);
            int exponent = 0;
            int exponentIndex = indexOfExponent(t);
            if (exponentIndex >= 0) {
                // Throws NumberFormatException when the exponent text is empty or falls outside
                // the short range.
                exponent = Short.parseShort(stripPlus(t.substring(exponentIndex + 1)));
                // Exponents beyond ±100 are handed whole to Double.parseDouble.
                if (exponent > 100 || exponent < -100) {
                    return Double.parseDouble(t);
                }
                t = t.substring(0, exponentIndex);
            }
            // strip decimal
            int startOfNumber = 0;
            int dotIndex = t.indexOf(".");
            int numberOfDigits = t.length();
            if (dotIndex >= 0) {
                // Each digit after the dot lowers the exponent by one. "12.345E2" becomes digits
                // "12345" with exponent 2 - 3 = -1.
                exponent -= (numberOfDigits - dotIndex - 1);
                t = t.substring(startOfNumber, dotIndex) + t.substring(dotIndex + 1);
                numberOfDigits--;
            }

            // create double value
            if (numberOfDigits <= INT_DIGITS) {
                return exponent < 0 ? Integer.parseInt(t) / powerOfTen(-exponent)
                        : Integer.parseInt(t) * powerOfTen(exponent);
            } else if (numberOfDigits <= LONG_DIGITS) {
                return exponent < 0 ? Long.parseLong(t) / powerOfTen(-exponent)
                        : Long.parseLong(t) * powerOfTen(exponent);
            } else {
                // Only the first 18 characters are parsed, and the dropped count is added to the
                // exponent. With 20 digits, the first 18 are scaled by 10^(exponent + 2).
                long digits = Long
                        .parseLong(t.substring(startOfNumber, startOfNumber + LONG_DIGITS));
                int expModifier = numberOfDigits - LONG_DIGITS;
                return exponent + expModifier < 0
                        ? digits / powerOfTen(-(exponent + expModifier))
                        : digits * powerOfTen(exponent + expModifier);
            }
        }
    }

    // Number of digits needed to force long interpretation
    public static final int LONG_DIGITS = 18;

    // Number of digits needed to force integer interpretation
    public static final int INT_DIGITS = 9;
}
