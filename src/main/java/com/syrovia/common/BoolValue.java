/*
 * Wraps a mutable boolean and converts it to and from other forms. Text is read by parseBooleanOr,
 * which the string constructor, fromObject, the string comparisons and every parse helper call, so
 * all of them share one rule based on the first non-blank character. equals accepts BoolValue,
 * Boolean, StringUtils and String operands. toString writes "yes" or "no", which parseBooleanOr
 * reads back as true and false.
 */
package com.syrovia.common;

import android.text.TextUtils;

public class BoolValue {
    public boolean value;

    public boolean equalsBool(BoolValue boolValue) {
        return boolValue != null && this.value == boolValue.value;
    }

    public boolean equalsBoxed(Boolean bool) {
        return bool != null && this.value == bool.booleanValue();
    }

    public boolean equalsString(String str) {
        // Null or empty text never matches, not even a false value. Other unrecognised text parses
        // as false, so "abc" matches a BoolValue holding false.
        return !TextUtils.isEmpty(str) && this.value == parseBooleanOr(str, false);
    }

    public boolean equalsStringValue(StringUtils stringValue) {
        return stringValue != null && this.value == parseBooleanOr(stringValue.value, false);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof BoolValue) {
            return equalsBool((BoolValue) obj);
        } else if (obj instanceof Boolean) {
            return equalsBoxed((Boolean) obj);
        } else if (obj instanceof StringUtils) {
            return equalsString(((StringUtils) obj).value);
        } else if (obj instanceof String) {
            return equalsString((String) obj);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same two constants as Boolean.hashCode, so a BoolValue hashes like the Boolean
        // of its value.
        return this.value ? 1231 : 1237;
    }

    @Override
    public String toString() {
        return this.value ? "yes" : "no";
    }

    public BoolValue() {
        this(false);
    }

    public BoolValue(boolean value) {
        this.value = value;
    }

    public BoolValue(String str) {
        this.value = parseBooleanOr(str, false);
    }

    public BoolValue(BoolValue boolValue) {
        this.value = boolValue.value;
    }

    /**
     * Returns a new instance, never the argument itself, and returns null for null, for
     * unsupported types and for empty text.
     */
    public static BoolValue fromObject(Object obj) {
        if (obj == null) {
            return null;
        } else if (obj instanceof BoolValue) {
            return new BoolValue((BoolValue) obj);
        } else if (obj instanceof Boolean) {
            return new BoolValue((boolean) obj);
        } else if (obj instanceof IntValue) {
            // Zero is false and any other value is true, so -3 gives true.
            return new BoolValue((((IntValue) obj).value != 0));
        } else if (obj instanceof Integer) {
            return new BoolValue(((int) obj != 0));
        } else if (obj instanceof StringUtils) {
            String value = ((StringUtils) obj).value;
            return !TextUtils.isEmpty(value) ? new BoolValue(parseBooleanOr(value, false)) : null;
        } else if (obj instanceof String) {
            // Trimming first makes blank text such as "  " return null rather than a false value.
            String str = ((String) obj).trim();
            return !TextUtils.isEmpty(str) ? new BoolValue(parseBooleanOr(str, false)) : null;
        } else {
            return null;
        }
    }

    public static boolean parseBoolean(String value) {
        return parseBooleanOr(value, false);
    }

    /**
     * Decides on the first character after trimming, so "yes", "Y", "true", "+" and "7" give true,
     * while "no", "false", "-1" and "0" give false. Null, empty or blank text, and first
     * characters outside these sets, return defValue.
     */
    public static boolean parseBooleanOr(String str, boolean defValue) {
        boolean val = defValue;
        if (!TextUtils.isEmpty(str)) {
            str = str.trim();
            if (!TextUtils.isEmpty(str)) {
                char cFirst = str.charAt(0);
                switch (cFirst) {
                    case 'O':
                    case 'o':
                        // "on" 为真，"off" 等为假
                        if (str.length() == 1) {
                            // A lone "o" gives false, not defValue.
                            val = false;
                        } else {
                            // Only the second letter is checked, so "on" and "ON" are true while
                            // "off" and "ok" are false.
                            val = str.charAt(1) == 'n' || str.charAt(1) == 'N';
                        }
                        break;
                    case '-':
                    case 'N':
                    case 'n':
                    case 'F':
                    case 'f':
                    case '0':
                        val = false;
                        break;
                    case '+':
                    case 'Y':
                    case 'T':
                    case 'y':
                    case 't':
                        val = true;
                        break;
                    default:
                        // Only digits 1 to 9 can reach here because '0' is matched above. "10"
                        // therefore gives true, since only its first character counts.
                        if ('0' <= cFirst && cFirst <= '9') {
                            val = true;
                        } else {
                            val = defValue;
                        }
                }
            }
        }
        return val;
    }

    public static boolean parseBooleanWithDefault(String value, boolean defaultValue) {
        return parseBooleanOr(value, defaultValue);
    }

    public static boolean parseBooleanFromString(String value) {
        return parseBooleanOr(value, false);
    }
}
