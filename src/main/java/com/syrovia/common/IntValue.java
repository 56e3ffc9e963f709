/*
 * Wraps a mutable int and offers static helpers for parsing, decimal and hex formatting, bounded
 * selection, and packing bytes and shorts into ints. Text parsing goes through parseValue, which
 * reads decimal, 0x hexadecimal and 0b binary. parseIntOr, intOrDefault, toIntOr and the text
 * constructors build on it and substitute a default where it yields null. The packing and
 * extraction helpers treat index 0 as the least significant part; getByteAt is the exception. The
 * toHex helpers all delegate to formatHex.
 */
package com.syrovia.common;

import android.text.TextUtils;

public class IntValue {
    public int value;

    public boolean equalsBoxed(Integer n) {
        return n != null && this.value == n.intValue();
    }

    public boolean equalsInt(int i) {
        return this.value == i;
    }

    public boolean equalsString(String str) {
        // Compares decimal text exactly, so "7" matches 7 but "007", "+7", " 7" and "0x7" do not.
        return !TextUtils.isEmpty(str) && this.toString().equals(str);
    }

    public boolean equalsStringValue(StringUtils stringValue) {
        return stringValue != null && !stringValue.isValueEmpty() && this.equalsString(stringValue.value);
    }

    public boolean equalsValue(IntValue intValue) {
        return intValue != null && this.value == intValue.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof Integer) {
            return equalsBoxed((Integer) obj);
        } else if (obj instanceof IntValue) {
            return equalsValue((IntValue) obj);
        } else if (obj instanceof StringUtils) {
            return equalsString(((StringUtils) obj).value);
        } else if (obj instanceof String) {
            return equalsString((String) obj);
        } else {
            return super.equals(obj);
        }
    }

    public byte getByte0() {
        return (byte) (value & 0xff);
    }

    public byte getByteAt(int i) {
        // For i from 0 to 3 this counts from the high end: on 0x12345678, getByteAt(0) is 0x12 and
        // getByteAt(3) is 0x78, the byte getByte0 returns.
        return (byte) ((this.value >>> ((3 - i) * 8)) & 0xff);
    }

    public byte getByte1() {
        return (byte) ((this.value >>> 8) & 0xff);
    }

    public short getShort0() {
        return (short) (value & 0xffff);
    }

    public short getShort1() {
        return (short) ((this.value >>> 16) & 0xffff);
    }

    @Override
    public int hashCode() {
        return this.value;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }

    public IntValue() {
        this(0);
    }

    public IntValue(int value) {
        this.value = value;
    }

    public IntValue(long value) {
        // Keeps only the low 32 bits, so 0xFFFFFFFFL becomes -1 and 0x100000000L becomes 0. Hex
        // and binary text reach the int through this constructor.
        this.value = (int) (value & 0xffffffffL);
    }

    public IntValue(String str) {
        this.value = parseIntOr(str, 0);
    }

    public IntValue(StringUtils stringValue) {
        this.value = intOrDefault(stringValue, 0);
    }

    public IntValue(IntValue intValue) {
        this.value = intValue.value;
    }

    public static byte extractByte0(int i) {
        return (byte) (i & 0xff);
    }

    public static byte extractByte1(int i) {
        return (byte) ((i >>> 8) & 0xff);
    }

    public static short extractShort0(int i) {
        return (short) (i & 0xffff);
    }

    public static short extractShort1(int i) {
        return (short) ((i >>> 16) & 0xffff);
    }

    /**
     * WithOx puts "0x" before the digits, so 255 in upper case becomes "0xFF". A null prefix
     * throws NullPointerException, because a switch on a null enum throws.
     */
    public static String formatHex(int i, boolean upperCase, ArrayUtil.HexPrefix prefix) {
        String sPrefix;
        switch (prefix) {
            case None:
                sPrefix = "";
                break;
            case Space:
                sPrefix = " ";
                break;
            case WithOx:
                sPrefix = "0x";
                break;
            default:
                sPrefix = "";
                break;
        }
        String sFmt;
        // Pads to 2, 4 or 8 digits by magnitude. For example, 0x1F gives "1f" and 0x1FF gives
        // "01ff". Negatives use eight digits of two's complement, so -1 gives "ffffffff". upperCase
        // selects upper case.
        if (i >= 0x10000 || i < 0) {
            sFmt = sPrefix + "%08" + (!upperCase ? "x" : "X");
            return String.format(sFmt, i);
        } else if (i < 0x100) {
            sFmt = sPrefix + "%02" + (!upperCase ? "x" : "X");
            return String.format(sFmt, i);
        } else {
            sFmt = sPrefix + "%04" + (!upperCase ? "x" : "X");
            return String.format(sFmt, i);
        }
    }

    public static String formatInt(int i) {
        return formatIntWidth(i, 0);
    }

    public static String formatIntWidth(int i, int w) {
        String s = Integer.toString(i);

        if (s.length() >= w) {
            return s;
        }

        // Pads on the left with zeros up to width w, so formatIntWidth(42, 5) gives "00042". A
        // width of 0, as formatInt passes, or any width no larger than the text, returns the text
        // unchanged.
        return StringUtils.repeatChar('0', w - s.length()) + s;
    }

    public static String formatLong(long l) {
        return formatLongWidth(l, 0);
    }

    public static String formatLongWidth(long l, int w) {
        String s = Long.toString(l);

        if (s.length() >= w) {
            return s;
        }

        return StringUtils.repeatChar('0', w - s.length()) + s;
    }

    public static int intOrDefault(StringUtils stringValue, int defaultValue) {
        return stringValue == null || stringValue.isValueEmpty() ? defaultValue : parseIntOr(stringValue.value, defaultValue);
    }

    /**
     * Returns null instead of throwing for null, unsupported types, blank text and text that fails
     * to parse. The parse exception is printed and swallowed.
     */
    public static IntValue parseValue(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Integer) {
            return new IntValue((Integer) value);
        } else if (value instanceof IntValue) {
            return new IntValue((IntValue) value);
        } else {
            String str = value instanceof StringUtils ? ((StringUtils) value).value : value instanceof String ? (String) value : null;
            if (str == null) {
                return null;
            }
            str = str.trim();
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            try {
                // The prefix branch needs more than two characters, so "0x" alone falls through to
                // Integer.parseInt, fails and gives null. Hex and binary go through Long.parseLong
                // and the long constructor, so "0xFFFFFFFF" gives -1, while decimal "4294967295"
                // overflows Integer.parseInt and gives null.
                if (str.length() > 2) {
                    String head = str.substring(0, 2);
                    if (head.compareToIgnoreCase("0x") == 0) {
                        return new IntValue(Long.parseLong(str.substring(2), 16));
                    } else if (head.compareToIgnoreCase("0b") == 0) {
                        return new IntValue(Long.parseLong(str.substring(2), 2));
                    }
                }
                return new IntValue(Integer.parseInt(str));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static int parseIntOr(String value, int defaultValue) {
        final IntValue v = IntValue.parseValue(value);
        return v != null ? v.value : defaultValue;
    }

    /**
     * Picks the smallest (isMin) or the largest of the values lying in the half-open range [min,
     * max) and ignores the rest. With min 0, max 10 and values 3, 12, 7, it gives 7 for max and 3
     * for min. defaultValue comes back when min is not below max, when values is empty per
     * ArrayUtil.isEmpty, or when no value is in range.
     */
    public static int selectInRange(int min, int max, int defaultValue, boolean isMin, int... values) {
        if (min >= max) {
            return defaultValue;
        }

        if (ArrayUtil.isEmpty(values)) {
            return defaultValue;
        }

        int result = defaultValue;

        // Makes the first in-range value the starting point, so defaultValue never takes part in
        // the min or max comparison.
        boolean gotResult = false;

        for (int c : values) {
            if (c >= min && c < max) {
                if (!gotResult) {
                    gotResult = true;
                    result = c;
                } else if (isMin) {
                    result = Math.min(result, c);
                } else {
                    result = Math.max(result, c);
                }
            }
        }

        return result;
    }

    public static int selectMax(int min, int max, int defaultValue, int... values) {
        return selectInRange(min, max, defaultValue, false, values);
    }

    public static int selectMin(int min, int max, int defaultValue, int... values) {
        return selectInRange(min, max, defaultValue, true, values);
    }

    public static String toHexByte(byte b) {
        return toHexByteFormatted(b, false, ArrayUtil.HexPrefix.None);
    }

    public static String toHexByteFormatted(byte b, boolean upperCase, ArrayUtil.HexPrefix prefix) {
        // Masking with 0xff maps a negative byte to 0 through 255, so (byte) -1 formats as "ff"
        // rather than the eight-digit "ffffffff".
        return formatHex(b & 0xff, upperCase, prefix);
    }

    public static String toHexByteWithCase(byte b, boolean upperCase) {
        return toHexByteFormatted(b, upperCase, ArrayUtil.HexPrefix.None);
    }

    public static String toHexInt(int i) {
        return formatHex(i, false, ArrayUtil.HexPrefix.None);
    }

    public static String toHexIntWithCase(int i, boolean upperCase) {
        return formatHex(i, upperCase, ArrayUtil.HexPrefix.None);
    }

    /**
     * Returns Integer and IntValue values directly, parses text with parseIntOr, and gives
     * defaultValue for any other type.
     */
    public static int toIntOr(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        } else if (value instanceof Integer) {
            return (int) value;
        } else if (value instanceof IntValue) {
            return ((IntValue) value).value;
        } else if (value instanceof StringUtils) {
            return IntValue.parseIntOr(((StringUtils) value).value, defaultValue);
        } else if (value instanceof String) {
            return IntValue.parseIntOr((String) value, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static int unsignedByte(byte b) {
        return b & 0xff;
    }

    public static int unsignedShort(short s) {
        return s & 0xffff;
    }

    public static short unsignedByteToShort(byte b) {
        return (short) (b & 0xff);
    }

    /**
     * Only the low 8 bits of i are used: combineByteAndInt(0x34, 0x1512) is 0x1234.
     */
    public static int combineByteAndInt(byte b, int i) {
        return bytesToInt16(b, (byte) i);
    }

    public static int combineIntAndByte(int i, byte b) {
        return bytesToInt16((byte) i, b);
    }

    public static int combineIntAndShort(int i, short s) {
        return combineShorts((short) i, s);
    }

    public static int combineShortAndInt(short s, int i) {
        return combineShorts(s, (short) i);
    }

    public static int combineShorts(short s0, short s1) {
        // s0 fills bits 0 to 15 and s1 fills bits 16 to 31. Masking first keeps a negative s0 from
        // spreading sign bits into the upper half. For example, combineShorts(0x5678, 0x1234) is
        // 0x12345678.
        final long l = ((long) (s0 & 0xffff)) << 0 | ((long) (s1 & 0xffff)) << 16;
        return (int) l;
    }

    public static int bytesToInt16(byte byte0, byte byte1) {
        // The result ranges from 0 to 65535: bytesToInt16(0x34, 0x12) is 0x1234, which is 4660.
        final long l = ((long) (byte0 & 0xff)) << 0 | ((long) (byte1 & 0xff)) << 8;
        return (int) l;
    }

    public static int bytesToInt32(byte byte0, byte byte1, byte byte2, byte byte3) {
        // Little-endian order, so bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678. The int cast makes
        // the result negative whenever the top bit of byte3 is set.
        final long l = 0L | ((long) (byte0 & 0xff)) << 0 | ((long) (byte1 & 0xff)) << 8 | ((long) (byte2 & 0xff)) << 16 | ((long) (byte3 & 0xff)) << 24;
        return (int) l;
    }

    public static short byteIntToShort(byte byte0, int int1) {
        // The short cast can make the result negative: byteIntToShort(0x00, 0x80) is 0x8000, which
        // is -32768.
        return (short) bytesToInt16(byte0, (byte) int1);
    }

    public static short bytesToShort(byte byte0, byte byte1) {
        return (short) bytesToInt16(byte0, byte1);
    }

    public static short intByteToShort(int int0, byte byte1) {
        return (short) bytesToInt16((byte) int0, byte1);
    }
}
