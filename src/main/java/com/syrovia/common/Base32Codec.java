/*
 * Converts between byte arrays and an unpadded Base32 text form whose alphabet is the digits 0-9
 * followed by the letters A-V. encode packs each run of 5 bytes (40 bits) into 8 characters of 5
 * bits each, most significant bits first, and writes a shorter tail of 2, 4, 5 or 7 characters for
 * 1 to 4 leftover bytes. decode reverses this using the same table of tail lengths. charToValue
 * maps characters to values and accepts either letter case, while intToChar and byteToChar map
 * values back and emit upper case. A null argument gives null, and malformed text makes decode
 * return null rather than throw.
 */
package com.syrovia.common;

import java.security.InvalidParameterException;

/**
 * 用于Base32编解码的工具类
 *
 */
public abstract class Base32Codec {
    /**
     * 进行Base32解码. 如果文字的长度不合法或含有非Base32字符, 此时返回null
     *
     * @param text 要解码的Base32字符串
     * @return 解码后的数据
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        // Output length is 5 bytes per full 8-character group plus what the tail can carry: 2
        // characters give 1 byte, 4 give 2, 5 give 3 and 7 give 4. An 11-character string has one
        // group and a 3-character tail, which no byte count produces, so the default branch
        // returns null; tails of 1, 3 or 6 characters are all rejected.
        int size = (text.length() / 8) * 5;
        switch (text.length() % 8) {
            case 0:
                break;
            case 2:
                size += 1;
                break;
            case 4:
                size += 2;
                break;
            case 5:
                size += 3;
                break;
            case 7:
                size += 4;
                break;
            default:
                return null;
        }
        byte[] result = new byte[size];
        byte[] texts = new byte[8];
        int index = 0;
        // Decodes every complete 8-character group; charToValue throws for a character outside the
        // alphabet, and that becomes a null result.
        for (int i = 0; i + 8 <= text.length(); i += 8) {
            try {
                for (int j = 0; j < 8; j++) {
                    texts[j] = charToValue(text.charAt(i + j));
                }
                // Each line assembles one output byte from 5-bit values; this one takes all 5 bits
                // of value 0 and the top 3 bits of value 1. Values are 0-31, so a result such as
                // 31 << 3 = 248 does not fit a signed byte and is stored as -8, which still has
                // the intended bit pattern.
                result[index++] = (byte) ((texts[0] << 3) | ((texts[1] >>> 2) & 7));
                // Takes the remaining 2 bits of value 1, all of value 2 and the top bit of value
                // 3; the next lines continue the same 40-bit split, ending with the low 3 bits of
                // value 6 and all of value 7.
                result[index++] = (byte) (((texts[1] & 3) << 6) | (texts[2] << 1) | ((texts[3] >>> 4) & 1));
                result[index++] = (byte) (((texts[3] & 15) << 4) | ((texts[4] >>> 1) & 15));
                result[index++] = (byte) (((texts[4] & 1) << 7) | (texts[5] << 2) | ((texts[6] >>> 3) & 3));
                result[index++] = (byte) (((texts[6] & 7) << 5) | texts[7]);
            } catch (InvalidParameterException e) {
                return null;
            }
        }
        // Converts every character again and writes value i into slot i % 8. Full groups start at
        // multiples of 8, so after the loop slots 0 to (length % 8) - 1 hold the trailing partial
        // group, which the switch below reads.
        try {
            int i = 0;
            while (i < text.length()) {
                texts[i % 8] = charToValue(text.charAt(i));
                i += 1;
            }
        } catch (InvalidParameterException e) {
            return null;
        }
        // Builds the tail bytes with the same formulas as a full group and stops once the bytes
        // the tail can carry are written; bits of the last character that do not fill a whole byte
        // are dropped. For example, "VS" gives 31 and 28, and (31 << 3) | (28 >>> 2) = 255, so the
        // result is one byte 0xFF; the low 2 bits of 28 are ignored.
        switch (text.length() % 8) {
            case 2:
                result[index++] = (byte) ((texts[0] << 3) | ((texts[1] >>> 2) & 7));
                break;
            case 4:
                result[index++] = (byte) ((texts[0] << 3) | ((texts[1] >>> 2) & 7));
                result[index++] = (byte) (((texts[1] & 3) << 6) | (texts[2] << 1) | ((texts[3] >>> 4) & 1));
                break;
            case 5:
                result[index++] = (byte) ((texts[0] << 3) | ((texts[1] >>> 2) & 7));
                result[index++] = (byte) (((texts[1] & 3) << 6) | (texts[2] << 1) | ((texts[3] >>> 4) & 1));
                result[index++] = (byte) (((texts[3] & 15) << 4) | ((texts[4] >>> 1) & 15));
                break;
            case 7:
                result[index++] = (byte) ((texts[0] << 3) | ((texts[1] >>> 2) & 7));
                result[index++] = (byte) (((texts[1] & 3) << 6) | (texts[2] << 1) | ((texts[3] >>> 4) & 1));
                result[index++] = (byte) (((texts[3] & 15) << 4) | ((texts[4] >>> 1) & 15));
                result[index++] = (byte) (((texts[4] & 1) << 7) | (texts[5] << 2) | ((texts[6] >>> 3) & 3));
            // A length divisible by 8 ends here, because the group loop has already produced every
            // byte.
            default:
                break;
        }
        return result;
    }

    /**
     * 对数据进行Base32编码
     *
     * @param data 要编码的数据
     * @return 编码后的Base32字符串
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Reserves 8 characters for each started 5-byte block, which is an upper bound on the
        // output; for 6 bytes it reserves 16, while 10 are written.
        final StringBuilder result = new StringBuilder((data.length + 4) / 5 * 8);
        int i = 0;
        // Each full 5-byte block yields 8 characters. Bytes are masked with 0xFF before an
        // unsigned shift so that a negative byte does not bring sign-extended ones into the high
        // bits; where a shift is followed by & 31, that mask removes them instead.
        while (i + 5 <= data.length) {
            result.append(intToChar((data[i] & 0xFF) >>> 3));
            result.append(intToChar(((data[i] & 7) << 2) | ((data[i + 1] & 0xFF) >>> 6)));
            result.append(intToChar((data[i + 1] >>> 1) & 31));
            result.append(intToChar(((data[i + 1] & 1) << 4) | ((data[i + 2] & 0xFF) >>> 4)));
            result.append(intToChar(((data[i + 2] & 15) << 1) | ((data[i + 3] & 0xFF) >>> 7)));
            result.append(intToChar((data[i + 3] >>> 2) & 31));
            result.append(intToChar(((data[i + 3] & 3) << 3) | ((data[i + 4] & 0xFF) >>> 5)));
            result.append(intToChar(data[i + 4] & 31));
            i += 5;
        }
        // A tail of 1 to 4 bytes becomes 2, 4, 5 or 7 characters, the counts decode accepts, and
        // the last character is filled with zeros on the right. No '=' padding is added, so the
        // output length is not always a multiple of 8.
        switch (data.length % 5) {
            case 1:
                // Example: a single byte 0xFF gives 255 >>> 3 = 31 ('V') and 7 << 2 = 28 ('S'), so
                // the output is "VS".
                result.append(intToChar((data[i] & 0xFF) >>> 3));
                result.append(intToChar((data[i] & 7) << 2));
                break;
            case 2:
                result.append(intToChar((data[i] & 0xFF) >>> 3));
                result.append(intToChar(((data[i] & 7) << 2) | ((data[i + 1] & 0xFF) >>> 6)));
                result.append(intToChar((data[i + 1] >>> 1) & 31));
                result.append(intToChar((data[i + 1] & 1) << 4));
                break;
            case 3:
                result.append(intToChar((data[i] & 0xFF) >>> 3));
                result.append(intToChar(((data[i] & 7) << 2) | ((data[i + 1] & 0xFF) >>> 6)));
                result.append(intToChar((data[i + 1] >>> 1) & 31));
                result.append(intToChar(((data[i + 1] & 1) << 4) | ((data[i + 2] & 0xFF) >>> 4)));
                result.append(intToChar((data[i + 2] & 15) << 1));
                break;
            case 4:
                result.append(intToChar((data[i] & 0xFF) >>> 3));
                result.append(intToChar(((data[i] & 7) << 2) | ((data[i + 1] & 0xFF) >>> 6)));
                result.append(intToChar((data[i + 1] >>> 1) & 31));
                result.append(intToChar(((data[i + 1] & 1) << 4) | ((data[i + 2] & 0xFF) >>> 4)));
                result.append(intToChar(((data[i + 2] & 15) << 1) | ((data[i + 3] & 0xFF) >>> 7)));
                result.append(intToChar((data[i + 3] >>> 2) & 31));
                result.append(intToChar((data[i + 3] & 3) << 3));
                break;
        }
        return result.toString();
    }

    /**
     * 将Base32字符转换为数值.
     *
     * @param c Base32字符
     * @return 对应的数值
     * @throws InvalidParameterException 如果c字符的值不在Base32编码表内, 则抛出此异常
     */
    public static byte charToValue(char c) throws InvalidParameterException {
        // Digits map to 0-9.
        if ((c >= '0') && (c <= '9')) {
            return (byte) (c - '0');
        }
        // Letters A-V in either case map to 10-31. The low 5 bits of 'A' (65) and 'a' (97) are
        // both 1, and adding 9 gives 10; 'V' (86) gives 22 + 9 = 31. Letters W-Z and every other
        // character fall through to the exception.
        if (((c >= 'A') && (c <= 'V')) || ((c >= 'a') && (c <= 'v'))) {
            return (byte) ((c & 31) + 9);
        }
        throw new InvalidParameterException();
    }

    /**
     * 将数值转换为Base32字符.
     *
     * @param b 数值
     * @return Base32字符, 数值不小于32时返回'Z'
     */
    public static char byteToChar(byte b) {
        // Values 0-9 become digits and 10-31 become 'A' to 'V'; for 31 that is 31 + 65 - 10 = 86,
        // which is 'V'.
        if (b < 10) {
            return (char) (b + '0');
        }
        if (b < 32) {
            return (char) (b + 'A' - 10);
        }
        return 'Z';
    }

    /**
     * 将数值转换为Base32字符
     *
     * @param c 数值
     * @return Base32字符, 数值超出0-31时返回'Z'
     */
    public static char intToChar(int c) {
        // The range check happens on the int before it is narrowed to byte, so 261 returns 'Z'
        // here instead of narrowing to 5 and becoming '5'.
        return c < 0 || c >= 32 ? 'Z' : byteToChar((byte) c);
    }
}
