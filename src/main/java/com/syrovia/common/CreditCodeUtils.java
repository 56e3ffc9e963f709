/*
 * Validates 18-character unified social credit codes and finds them in free text or URLs.
 * isValidCreditCode checks the length, then checks every character through charToValue, then
 * compares the last character with computeCheckCharacter. computeCheckCharacter weights the values
 * of the first 17 characters by WEIGHTS and maps the sum modulo 31 back to a character through
 * indexToChar. extractCreditCode and matchesCreditCode only apply regular expressions, defaulting
 * to the two pattern constants, and never verify the check character.
 */
package com.syrovia.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCodeUtils {
    public static final String TAG = "g1";

    /**
     * 统一社会信用代码正则表达式
     *
     * ^([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])$ 纯十八位字符，第3~8位是数字，不区分大小写
     * [\\\\?&]uniscid=([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:&|$) 兼容形如：[?&]uniscid=代码(&|$)
     * [\\\\?&]cid=([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:&|$) 兼容形如：[?&]cid=代码(&|$)
     * 统一社会信用代码\\s*[:|：]\\s*([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:[;；\\\\|]|$)匹配包含【统一社会信用代码:代码;A。...】
     */
    public static final String CREDIT_CODE_PATTERN = "^([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])$|[\\\\?&]uniscid=([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:&|$)|[\\\\?&]cid=([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:&|$)|统一社会信用代码\\s*[:|：]\\s*([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:[;；\\\\|]|$)";
    /**
     * 统一社会信用代码url的正则表达
     **/
    public static final String CREDIT_CODE_URL_PATTERN = "^([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])$|[\\\\?&]uniscid=([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:&|$)|[\\\\?&]cid=([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:&|$)|统一社会信用代码\\s*[:|：]\\s*([159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])(?:[;；\\\\|]|$)|^(http|https)://218\\.22\\.14\\.66:8082/yzt/toHandleQuery.*[\\\\?&]id=([A-Za-z0-9\\\\+/=]{16,64})(?:&|$)|^(http|https)://www\\.szcredit\\.com\\.cn/web/GSZJGSPT/QyxyDetail.*[\\\\?&]cid=([A-Za-z0-9]{18})(?:&|$)|^(http|https)://www\\.szcredit\\.com\\.cn/web/GSZJGSPT/QyxyDetail.*[\\\\?&]rid=([A-Za-z0-9]{30,36})(?:&|$)";
    /**
     * Full code length; the last position holds the check character, so only CODE_LENGTH - 1
     * positions are weighted.
     */
    public static final int CODE_LENGTH = 18;
    /**
     * Letters for values 10 to 30 in indexToChar, in order. CHAR_VALUES must give each letter the
     * same value so that charToValue(indexToChar(i)) == i. For example, 'J' sits at CHARSET
     * position 8, so it stands for 18, and CHAR_VALUES['J' - 'A'] is 18.
     */
    public static final String CHARSET = "ABCDEFGHJKLMNPQRTUWXY";
    /**
     * Indexed by letter minus 'A'; a zero entry marks a letter that charToValue rejects with -1.
     */
    public static final byte[] CHAR_VALUES = {10, 11, 12, 13, 14, 15, 16, 17,  // A - H
            0, 18, 19, 20, 21, 22,  0, 23,  // I - P
          24, 25,  0, 26, 27,  0, 28, 29,  // Q - X
          30,  0   // Y - Z
    };
    /**
     * One weight per position for the first 17 characters; the check character at position 18 has
     * none.
     */
    public static final int[] WEIGHTS = {
        1, 3, 9, 27, 19, 26,  16, 17,  // 1 ~  8
       20, 29, 25, 13,  8,  24, 10, 30,  // 9 ~ 16
       28  // 17
    };

    public static char computeCheckCharacter(String code) {
        // Blank input yields char 0 instead of a code character.
        if (StringUtils.isBlankOrEmpty(code)) return 0;
        int len = code.length();
        // Only the first 17 characters are weighted, so a full 18-character code can be passed as
        // is; shorter input just uses fewer weights.
        if (len > CODE_LENGTH - 1) len = CODE_LENGTH - 1;
        int value = 0;
        for (int i = 0; i < len; ++i) {
            // charToValue gives -1 for a non-code character; isValidCreditCode runs allCodeChars
            // first, so there only values 0 to 30 reach this sum.
            value += charToValue(code.charAt(i)) * WEIGHTS[i];
        }
        // Turns the remainder into a check value from 0 to 30. A sum of 40 leaves 9, giving 22,
        // which is 'N'. A sum of 62 leaves 0, giving 31, which the next line folds to 0, which is
        // '0'.
        int index = 31 - value % 31;
        if (index == 31) index = 0;
        return indexToChar(index);
    }

    public static char indexToChar(int index) {
        if (index < 0 || index > 30) return 0;
        // 0 to 9 become digit characters; 10 to 30 index CHARSET from its start, so 10 is 'A' and
        // 18 is 'J'.
        if (index <= 9) return (char)('0' + index);
        return CHARSET.charAt(index - 10);
    }

    public static int charToValue(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        // Upper and lower case share one table, so code characters are accepted in either case.
        if (c >= 'A' && c <= 'Z') {
            return CHAR_VALUES[c - 'A'] > 0 ? CHAR_VALUES[c - 'A'] : -1;
        }
        if (c >= 'a' && c <= 'z') {
            return CHAR_VALUES[c - 'a'] > 0 ? CHAR_VALUES[c - 'a'] : -1;
        }
        return -1;
    }

    public static boolean isCodeChar(char c) {
        return charToValue(c) >= 0;
    }

    /**
     * False for blank input, otherwise true only when every character has a value in charToValue.
     */
    public static boolean allCodeChars(String code) {
        if (StringUtils.isBlankOrEmpty(code)) return false;
        int len = code.length();
        for (int i = 0; i < len; ++i) {
            if (!isCodeChar(code.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isValidCreditCode(String code) {
        if (StringUtils.isBlankOrEmpty(code)) return false;
        if (code.length() != CODE_LENGTH) return false;
        if (!allCodeChars(code)) return false;
        // The computed character is a digit or an uppercase letter, so the stored check character
        // is upper-cased before comparing.
        return computeCheckCharacter(code) == Character.toUpperCase(code.charAt(CODE_LENGTH - 1));
    }

    public static String extractCreditCode(String context, String pattern) {
        if (StringUtils.isBlankOrEmpty(context)) return "";
        String matchResult = "";
        // A blank pattern falls back to CREDIT_CODE_PATTERN. MULTILINE lets ^ and $ match at each
        // line break, so a line holding only a code matches by itself.
        Pattern r = StringUtils.isBlankOrEmpty(pattern) ? Pattern.compile(CREDIT_CODE_PATTERN, Pattern.MULTILINE) : Pattern.compile(pattern, Pattern.MULTILINE);
        Matcher m = r.matcher(context);
        // Every match overwrites matchResult, so the code from the last match in the text wins;
        // with no match the empty string is returned.
        while (m.find()) {
            // Each alternative of the default pattern captures into its own group, so the first
            // non-empty group is the code from whichever alternative matched.
            for (int i = 1; i <= m.groupCount(); ++i) {
                if (!StringUtils.isBlankOrEmpty(m.group(i))) {
                    matchResult = m.group(i);
                    break;
                }
            }
        }
        return matchResult;
    }

    public static boolean matchesCreditCode(String creditCode, String pattern) {
        if (StringUtils.isBlankOrEmpty(creditCode)) return false;
        // The default CREDIT_CODE_URL_PATTERN also accepts two fixed query-page URL forms that
        // carry id, cid or rid parameters. Any match anywhere in the input returns true.
        Pattern r = StringUtils.isBlankOrEmpty(pattern) ? Pattern.compile(CREDIT_CODE_URL_PATTERN, Pattern.MULTILINE) : Pattern.compile(pattern, Pattern.MULTILINE);
        Matcher m = r.matcher(creditCode);
        return m.find();
    }
}
