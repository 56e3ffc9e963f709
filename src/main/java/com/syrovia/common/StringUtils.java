package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.syrovia.view.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String.format calls here run with the default locale; the annotation silences the lint warning
 * about that for the whole class.
 */
@SuppressLint("DefaultLocale")
public class StringUtils {
    public final static String EMPTY = "";

    public final static String SEMICOLON = ";";

    public final static String MASK_CHAR = "*";

    public final static String DASH = "-";

    /**
     * Thirteen '0' characters, returned by defaultZeroTimestamp and orZeroTimestamp when the value
     * is missing.
     */
    public final static String ZERO_TIMESTAMP = "0000000000000";

    /**
     * Holds 64 characters, one for each index 0..63 that indexInAlphabet yields; every character
     * must stay distinct and inside indexInAlphabet's set, since DECODE_TABLE is sized by this
     * length and indexed by indexInAlphabet of each entry, so a character outside the set gives
     * index -1 and fails while the table is built.
     */
    public static final String ENCODE_ALPHABET = "BgZvPNjyXiH0fJGoEAuDkxR5U4bMrhOsa8_2WQznmC1T96KqedFwlSV$I3pL7cYt";

    /**
     * These run during class initialization, so ResourceValues must be usable before StringUtils is
     * first referenced. The stored values have already been passed through encodeText.
     */
    public final static String SUPPORT_VERIFY_TEXT = encodeText(ResourceValues.getStringOr(R.string.DzCommmon_text_for_support_verification_code, EMPTY));
    public final static String ABOUT_US_URL = encodeText(ResourceValues.getStringOr(R.string.about_us_web_page_url, EMPTY));
    public final static String CONTACT_US_URL = encodeText(ResourceValues.getStringOr(R.string.contact_us_web_page_url, EMPTY));
    public final static String AGREEMENT_URL = encodeText(ResourceValues.getStringOr(R.string.agreement_web_page_url, EMPTY));
    public final static String AGREEMENT_REGISTER_URL = encodeText(ResourceValues.getStringOr(R.string.agreement_register_web_page_url, EMPTY));
    public final static String AGREEMENT_URL_EN = encodeText(ResourceValues.getStringOr(R.string.agreement_web_page_url_en, EMPTY));
    public final static String PRIVACY_URL = encodeText(ResourceValues.getStringOr(R.string.agreement_web_privacy_page_url, EMPTY));

    /**
     * Used by formatResource to report a failed resource format.
     */
    public static final AppLogger LOGGER = AppLogger.get("DzCommon");

    /**
     * Ascending order with null before any string, delegating to compareNullSafe.
     */
    public static Comparator<String> NULL_SAFE_ORDER = new Comparator<String>() {
        @Override
        public int compare(String object1, String object2) {
            return compareNullSafe(object1, object2);
        }
    };

    /**
     * Same test with the arguments swapped, so text descends and nulls come last.
     */
    public static Comparator<String> NULL_SAFE_ORDER_DESC = new Comparator<String>() {
        @Override
        public int compare(String object1, String object2) {
            return compareNullSafe(object2, object1);
        }
    };

    /**
     * Case-insensitive ascending order, nulls first.
     */
    public static Comparator<String> IGNORE_CASE_ORDER = new Comparator<String>() {
        @Override
        public int compare(String object1, String object2) {
            return compareIgnoreCaseNullSafe(object1, object2);
        }
    };

    /**
     * Case-insensitive descending order, nulls last.
     */
    public static Comparator<String> IGNORE_CASE_ORDER_DESC = new Comparator<String>() {
        @Override
        public int compare(String object1, String object2) {
            return compareIgnoreCaseNullSafe(object2, object1);
        }
    };

    public static int[] DECODE_TABLE = null;

    /**
     * The wrapped text; isValueEmpty, equals, hashCode and toString all treat null and "" alike.
     */
    public String value;

    public StringUtils() {
        value = null;
    }

    public StringUtils(String v) {
        value = v;
    }

    public StringUtils(StringUtils v) {
        value = v.value;
    }

    public boolean isValueEmpty() {
        return isEmpty(value);
    }

    /**
     * Fills the two holders from this.value; reports false and leaves them untouched when
     * this.value is null.
     */
    public boolean splitKeyValueInto(StringUtils key, StringUtils value) {
        return splitKeyValue(this.value, key, value);
    }

    public boolean equalsStringValue(StringUtils other) {
        // Null and empty count as the same: an empty value matches a null other or an other whose
        // value is empty; otherwise both values must be non-empty and exactly equal.
        return (other == null) ? isValueEmpty() : (isValueEmpty() ? other.isValueEmpty() : (other.isValueEmpty() ? false : value.equals(other.value)));
    }

    public boolean equalsString(String other) {
        return isEmpty(other) ? isValueEmpty() : (isValueEmpty() ? false : value.equals(other));
    }

    @Override
    public boolean equals(Object other) {
        // A null other matches only an empty value; objects that are neither StringUtils nor
        // String fall to Object.equals, which compares identity.
        return (other == null) ? isValueEmpty() : ((other instanceof StringUtils) ? equalsStringValue((StringUtils) other) :
                ((other instanceof String) ? equalsString((String) other) : super.equals(other)));
    }

    @Override
    public int hashCode() {
        // Null and "" both give 0, because "".hashCode() is 0, which keeps hashCode in step with
        // equals treating them alike.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return value == null ? EMPTY : value;
    }

    // Splits "key=value" into the two holders; without '=' the whole text is the key
    public static boolean splitKeyValue(String text, StringUtils key, StringUtils value) {
        // Null text leaves both holders untouched and reports false; both holders must be
        // non-null.
        if (text == null) {
            return false;
        }
        // Only the first '=' splits: "a=b=c" gives key "a" and value "b=c", and " name = Bob "
        // gives "name" and "Bob".
        int index = text.indexOf('=');
        if (index < 0) {
            key.value = text.trim();
            // Without '=', value.value is cleared to null, not "".
            value.value = null;
        } else {
            key.value = text.substring(0, index).trim();
            value.value = text.substring(index + 1).trim();
        }
        return true;
    }

    public static int codePointAtSafe(CharSequence str, int at) {
        // at is a char index; an index outside the text gives 0 instead of throwing, but str
        // itself must be non-null.
        return (at >= 0 && at < str.length()) ? Character.codePointAt(str, at) : 0;
    }

    public static int codePointCount(CharSequence str) {
        return str == null ? 0 : Character.codePointCount(str, 0, str.length());
    }

    public static CharSequence toCharSequenceOrDefault(Object obj, String defaultVal) {
        CharSequence value = null;
        // An Integer, or the value of an IntValue, is taken as a resource id. Any other object
        // that is not text, including null, yields defaultVal.
        if (obj instanceof Integer) {
            value = ResourceUtils.getTextOrDefault((int) obj, defaultVal);
        } else if (obj instanceof IntValue) {
            value = ResourceUtils.getTextOrDefault(((IntValue) obj).value, defaultVal);
        } else if (obj instanceof CharSequence) {
            value = (CharSequence) obj;
        } else {
            value = defaultVal;
        }
        return value;
    }

    public static CharSequence toCharSequence(Object obj) {
        return toCharSequenceOrDefault(obj, "");
    }

    public static String toStringOrDefault(Object obj, String defaultVal) {
        CharSequence text = toCharSequenceOrDefault(obj, defaultVal);
        // Non-String text such as a SpannableString is flattened by toString, which drops its
        // spans; a null result falls back to defaultVal.
        String result = (text instanceof String) ? (String) text : (text == null ? null : text.toString());
        return result == null ? defaultVal : result;
    }

    public static String toStringOrPlaceholder(Object obj) {
        return obj == null ? "(null)" : obj.toString();
    }

    public static String toStringOrNull(Object obj) {
        // Passes "" as the default, so null or unsupported input yields "" and the result is never
        // null.
        return toStringOrDefault(obj, "");
    }

    public static String nullToEmpty(String str) {
        return str == null ? EMPTY : str;
    }

    public static boolean isEmpty(CharSequence str) {
        // TextUtils.isEmpty is true for null and zero length; callers throughout rely on this
        // accepting null.
        return TextUtils.isEmpty(str) || str.length() < 0;
    }

    public static boolean isBlankOrEmpty(String str) {
        // Blank means null, empty, or only characters String.trim removes (code points up to
        // U+0020); an ideographic space U+3000 is not blank here.
        return isEmpty(str) || str.trim().length() <= 0;
    }

    public static int lengthSafe(String str) {
        return isEmpty(str) ? 0 : str.length();
    }

    public static String trimOrEmpty(String str) {
        return isEmpty(str) ? "" : str.trim();
    }

    public static String trimWhitespace(String str) {
        // Without the UNICODE_CHARACTER_CLASS flag \s covers only ASCII whitespace, so unlike
        // trimOrEmpty, control characters below U+0020 other than those stay.
        return isEmpty(str) ? "" : str.replaceAll("^\\s+|\\s+$", "");
    }

    public static boolean equalsNullSafe(CharSequence a, CharSequence b) {
        // Uses a.equals(b), so a String and a StringBuilder holding the same characters compare
        // false.
        return a == null ? b == null : a == b || a.equals(b);
    }

    public static int parseIntOrMin(String str) {
        // Integer.MIN_VALUE marks a missing or unparsable number so callers can tell it from a
        // parsed 0.
        return parseIntOrDefault(str, Integer.MIN_VALUE);
    }

    public static Float parseFloatOrMin(String str) {
        // The fallback is Float.MIN_VALUE, the smallest positive float.
        return parseFloatOrDefault(str, Float.MIN_VALUE);
    }

    public static int parseIntOrDefault(String str, int val) {
        if (isEmpty(str)) {
            return val;
        }
        try {
            // Integer.parseInt takes an optional sign but no spaces, so " 12" prints a stack trace
            // and yields val.
            return Integer.parseInt(str);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return val;
    }

    public static float parseFloatOrDefault(String str, float val) {
        if (isEmpty(str)) {
            return val;
        }
        try {
            // Float.parseFloat ignores leading and trailing whitespace, unlike Integer.parseInt
            // above.
            return Float.parseFloat(str);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return val;
    }

    public static int parseIntOrZero(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        try {
            // Gives the same result as parseIntOrDefault(str, 0) but without printing a stack
            // trace on bad input.
            int val = Integer.valueOf(str);
            return val;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatMac(int b1, int b2, int b3, int b4, int b5, int b6) {
        // %02X writes two upper-case hex digits per value, e.g. 10 gives "0A"; a value above 255
        // prints more digits.
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", b1, b2, b3, b4, b5, b6);
    }

    public static String formatMacBytes(byte b1, byte b2, byte b3, byte b4, byte b5, byte b6) {
        // & 0xFF turns each signed byte into 0..255: (byte) -1 becomes 255 and prints "FF" instead
        // of "FFFFFFFF".
        return StringUtils.formatMac(b1 & 0xFF, b2 & 0xFF, b3 & 0xFF, b4 & 0xFF, b5 & 0xFF, b6 & 0xFF);
    }

    public static String formatMacFromIntArray(int[] mac) {
        // Fewer than six entries gives null; entries past index 5 are ignored.
        return (mac == null || mac.length < 6) ? null : formatMac(mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
    }

    public static String formatMacFromArray(byte[] mac) {
        return (mac == null || mac.length < 6) ? null : formatMacBytes(mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
    }

    public static String formatMacFromIntArrayAt(int[] mac, int off) {
        // Needs six entries starting at off: on an 8-entry array off 2 reads indexes 2..7, while
        // off 3 gives null.
        return (mac == null || off < 0 || (off + 6) > mac.length) ? null : formatMac(mac[off], mac[off + 1], mac[off + 2], mac[off + 3], mac[off + 4], mac[off + 5]);
    }

    public static String formatMacFromArrayAt(byte[] mac, int off) {
        return (mac == null || off < 0 || (off + 6) > mac.length) ? null : formatMacBytes(mac[off], mac[off + 1], mac[off + 2], mac[off + 3], mac[off + 4], mac[off + 5]);
    }

    public static String formatIpv4Ints(int b1, int b2, int b3, int b4) {
        // Plain dotted decimal with no range check on the parts.
        return String.format("%d.%d.%d.%d", b1, b2, b3, b4);
    }

    public static String formatIpv4(byte b1, byte b2, byte b3, byte b4) {
        // Masking as for MAC bytes: (byte) 192 holds -64 and is printed as 192.
        return StringUtils.formatIpv4Ints(b1 & 0xFF, b2 & 0xFF, b3 & 0xFF, b4 & 0xFF);
    }

    public static String formatIpv4IntArray(int[] ip) {
        return (ip == null || ip.length < 4) ? null : formatIpv4Ints(ip[0], ip[1], ip[2], ip[3]);
    }

    public static String formatIpv4BytesAt(byte[] ip, int off) {
        // Needs four bytes starting at off; a negative off or one too close to the end gives null.
        return (ip == null || off < 0 || (off + 4) > ip.length) ? null : formatIpv4(ip[off], ip[off + 1], ip[off + 2], ip[off + 3]);
    }

    public static String formatIpv4IntArrayAt(int[] ip, int off) {
        return (ip == null || off < 0 || (off + 4) > ip.length) ? null : formatIpv4Ints(ip[off], ip[off + 1], ip[off + 2], ip[off + 3]);
    }

    public static String formatIpv4Bytes(byte[] ip) {
        return (ip == null || ip.length < 4) ? null : formatIpv4(ip[0], ip[1], ip[2], ip[3]);
    }

    public static String toLowerSafe(String str) {
        // Null and "" are returned as given; the case mapping follows Locale.getDefault(), so it
        // can differ between device locales.
        return isEmpty(str) ? str : str.toLowerCase(Locale.getDefault());
    }

    public static String toUpperSafe(String str) {
        return isEmpty(str) ? str : str.toUpperCase(Locale.getDefault());
    }

    public static String toUpperOrEmpty(String str) {
        // Never returns null: null and "" become EMPTY.
        return isEmpty(str) ? EMPTY : toUpperSafe(str);
    }

    public static int compareNullSafe(String a, String b) {
        // Null sorts before any string and two nulls are equal; otherwise plain String.compareTo.
        return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
    }

    public static int compareIgnoreCaseNullSafe(String a, String b) {
        return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareToIgnoreCase(b));
    }

    /**
     * Works like a Comparator, but a numeric part returns its difference, so the magnitude can
     * exceed 1; a null or empty version sorts before any non-empty one.
     */
    public static int compareVersions(String v1, String v2) {
        if (isEmpty(v1)) {
            return isEmpty(v2) ? 0 : -1;
        } else if (isEmpty(v2)) {
            return 1;
        }

        // Strings equal ignoring case return 0 before any splitting.
        if (v1.compareToIgnoreCase(v2) == 0) {
            return 0;
        }
        try {
            // Splits on '.', ',', '-', '#', '*' and, through splitByAnyChar's bracket class, '|';
            // each part is trimmed below so " 2" compares as "2".
            String[] dv1 = splitByAnyChar(v1, ".,-#*");
            for (int i = dv1.length - 1; i >= 0; --i) {
                String item = dv1[i];
                if (item == null) {
                    item = "";
                }

                dv1[i] = item.trim();
            }

            String[] dv2 = splitByAnyChar(v2, ".,-#*");
            for (int i = dv2.length - 1; i >= 0; --i) {
                String item = dv2[i];
                if (item == null) {
                    item = "";
                }

                dv2[i] = item.trim();
            }

            // Shapes are aligned before comparing: when one side has one or two parts and the
            // other has more than two, the other is compared from its index 2 on, e.g. "7" against
            // "3.1.7" compares ["7"] with ["7"] and returns 0.
            switch (dv1.length) {
                case 1:
                    if (dv2.length > 2) {
                        dv2 = Arrays.copyOfRange(dv2, 2, dv2.length);
                    }
                    break;
                case 2:
                    // A two-part version whose first part has four characters is folded into one
                    // part: "1234.5" becomes "12340005" followed by an empty part.
                    if (dv1[0].length() == 4) {
                        if (dv1[1].length() < 4) {
                            dv1[1] = padLeft(dv1[1], 4, '0');
                        }
                        dv1[0] += dv1[1];
                        dv1[1] = "";
                    }
                    if (dv2.length > 2) {
                        dv2 = Arrays.copyOfRange(dv2, 2, dv2.length);
                    }
                    break;
                case 4:
                    // A four-part version whose third part has four characters folds the third and
                    // fourth the same way: "1.2.1234.56" becomes 1, 2, "12340056" and "".
                    if (dv1[2].length() == 4) {
                        if (dv1[3].length() < 4) {
                            dv1[3] = padLeft(dv1[3], 4, '0');
                        }
                        dv1[2] += dv1[3];
                        dv1[3] = "";
                        break;
                    }
                    break;

                default:
                    break;
            }

            // Runs after the first switch, so it sees dv2 after any trimming there and may in turn
            // trim dv1.
            switch (dv2.length) {
                case 1:
                    if (dv1.length > 2) {
                        dv1 = Arrays.copyOfRange(dv1, 2, dv1.length);
                    }
                    break;
                case 2:
                    if (dv2[0].length() == 4) {
                        if (dv2[1].length() < 4) {
                            dv2[1] = padLeft(dv2[1], 4, '0');
                        }
                        dv2[0] += dv2[1];
                        dv2[1] = "";
                    }
                    if (dv1.length > 2) {
                        dv1 = Arrays.copyOfRange(dv1, 2, dv1.length);
                    }
                    break;
                case 4:
                    if (dv2[2].length() == 4) {
                        if (dv2[3].length() < 4) {
                            dv2[3] = padLeft(dv2[3], 4, '0');
                        }
                        dv2[2] += dv2[3];
                        dv2[3] = "";
                        break;
                    }
                    break;

                default:
                    break;
            }

            // Parts are compared pairwise: when both are all digits the numeric difference
            // decides, so "1.10" against "1.9" gives 10 - 9 = 1; otherwise case-insensitive text
            // order.
            for (int i = 0, len = Math.min(dv1.length, dv2.length); i < len; ++i) {
                int r;
                if (TextUtils.isDigitsOnly(dv1[i]) && TextUtils.isDigitsOnly(dv2[i])) {
                    r = Integer.parseInt(dv1[i]) - Integer.parseInt(dv2[i]);
                } else {
                    r = dv1[i].compareToIgnoreCase(dv2[i]);
                }
                if (r != 0) {
                    return r;
                }
            }
            // When all shared parts are equal the version with more parts is larger, so "1.2.1"
            // beats "1.2".
            return dv1.length - dv2.length;
        } catch (Exception e) {
            return v1.compareToIgnoreCase(v2);
        }
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Null equals only null.
        return a == null ? b == null : (ObjectUtils.isSame(a, b) ? true : a.equalsIgnoreCase(b));
    }

    public static boolean containsSafe(String str, String target) {
        return str == null || target == null ? false : str.contains(target);
    }

    public static boolean containsIgnoreCase(String str, String target) {
        // Both sides are lower-cased with the default locale; a null on either side gives false.
        return str == null || target == null ? false : toLowerSafe(str).contains(toLowerSafe(target));
    }

    public static boolean startsWithIgnoreCase(String str, String prefix) {
        if(str == null || prefix == null) return false;
        int len = prefix.length();
        // regionMatches with ignoreCase compares char by char after case mapping, independent of
        // locale.
        return str.length() < len ? false : str.regionMatches(true, 0, prefix, 0, len);
    }

    public static boolean endsWithIgnoreCase(String str, String suffix) {
        if(str == null || suffix == null) return false;
        int n1 = str.length();
        int n2 = suffix.length();
        // Checks the last suffix.length() characters; an empty suffix matches any non-null str.
        return n1 < n2 ? false : str.regionMatches(true, n1 - n2, suffix, 0, n2);
    }

    public static boolean startsWithSafe(String str, String prefix) {
        return str == null || prefix == null ? false : str.startsWith(prefix);
    }

    public static boolean endsWithSafe(String str, String suffix) {
        return str == null || suffix == null ? false : str.endsWith(suffix);
    }

    static public boolean isAsciiLetter(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    static public boolean isCjkChar(char ch) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        // The accepted blocks include General Punctuation and the halfwidth and fullwidth forms,
        // so '…' (U+2026) and a fullwidth 'Ａ' count as CJK here; compareNatural uses this to
        // choose the Chinese collator.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                block == Character.UnicodeBlock.GENERAL_PUNCTUATION ||
                block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    static public boolean isDigit(char ch) {
        // ASCII digits only, unlike Character.isDigit which accepts digits of any script.
        return ch >= '0' && ch <= '9';
    }

    static public boolean isAlphanumeric(char ch) {
        return isDigit(ch) || isAsciiLetter(ch);
    }

    static public boolean isAlphanumericText(String str) {
        // Null or empty is false; only ASCII letters and digits pass, so "é" fails.
        if (isEmpty(str)) {
            return false;
        }

        for (int i = 0; i < str.length(); ++i) {
            if (!isAlphanumeric(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    static public boolean isMobilePhone(String str) {
        try {
            // Eleven digits: '1', a second digit 3 to 9, then eight more; "13912345678" matches,
            // "12912345678" does not. The pattern is compiled on every call.
            Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
            Matcher m = p.matcher(str);
            return m.matches();
        } catch (Throwable e) {
            // A null str makes matcher throw, which lands here and returns false at the isEmpty
            // test; the loop below checks the same rules as the regex by hand.
            if (isEmpty(str) || lengthSafe(str) != 11) {
                return false;
            }
            for (int i = 0; i < str.length(); ++i) {
                char ch = str.charAt(i);
                if (!isDigit(ch)) {
                    return false;
                }
                if (0 == i && '1' != ch) {
                    return false;
                }
                if (1 == i && ('0' == ch || '1' == ch || '2' == ch)) {
                    return false;
                }
            }
            return true;
        }
    }

    static public boolean isEmail(String str) {
        if (isEmpty(str)) {
            return false;
        }
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    static public boolean isHttpUrl(String str) {
        if (isEmpty(str)) {
            return false;
        }

        Pattern p = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://).*$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    static public boolean hasHost(String uri) {
        try {
            // Any throwable while parsing gives false; a relative path such as "/a/b" has no host
            // and also gives false.
            return !isEmpty(Uri.parse(uri).getHost());
        } catch (Throwable e) {
        }
        return false;
    }

    static public int indexOfAnyChar(String str, String chars) {
        return indexOfAnyCharFrom(str, chars, 0);
    }

    static public int indexOfAnyCharFrom(String str, String chars, int from) {
        // Returns the smallest index at or after from of any character in chars, or -1: for
        // ("a-b.c", ".-") '-' at 1 wins over '.' at 3. A negative from is treated as 0.
        int idx = -1;
        if (isEmpty(str) || isEmpty(chars)) {
            return idx;
        }

        if (from < 0) {
            from = 0;
        }
        for (int i = 0, len = chars.length(); i < len; ++i) {
            char ch = chars.charAt(i);

            int x = str.indexOf(ch, from);
            if (x < 0) {
                continue;
            }

            if (idx < 0 || idx > x) {
                idx = x;
            }
        }
        return idx;
    }

    static public String removeWhitespace(String str) {
        String result = str;
        // Removes only space, tab, CR, LF and the ideographic space U+3000; other whitespace such
        // as a no-break space stays.
        if (!isEmpty(result)) {
            result = result.replace(" ", "");
            result = result.replace("\t", "");
            result = result.replace("\r", "");
            result = result.replace("\n", "");
            result = result.replace("\u3000", "");
        }
        return result;
    }

    static public int countChar(CharSequence text, char ch) {
        if (isEmpty(text)) {
            return 0;
        }
        int count = 0;
        for (int i = 0, size = text.length(); i < size; ++i) {
            if (text.charAt(i) == ch) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Keeps a head and a tail of the text and masks the rest; each count is given as a range
     * (head1/head2, tail1/tail2, mask1/mask2) and shrinks toward its minimum while the text is too short.
     */
    static public String maskRanges(String text, int head1, int tail1, int mask1, int head2, int tail2, int mask2) {
        if (isEmpty(text)) {
            return text;
        }
        head1 = Math.max(head1, 0);
        tail1 = Math.max(tail1, 0);
        mask1 = Math.max(mask1, 0);
        head2 = Math.max(head2, 0);
        tail2 = Math.max(tail2, 0);
        mask2 = Math.max(mask2, 0);

        // Each pair gives a preferred (larger) count and a floor (smaller) count, so the order of
        // the two values in a pair does not matter.
        int minHead = Math.min(head1, head2);
        int head = Math.max(head1, head2);
        int minTail = Math.min(tail1, tail2);
        int tail = Math.max(tail1, tail2);
        int minMask = Math.min(mask1, mask2);
        int mask = Math.max(mask1, mask2);

        int length = text.length();
        // Text no longer than the smallest mask is masked entirely: with a floor of 1, "a" becomes
        // "*".
        if (length <= minMask) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < length; ++i) {
                sb.append(MASK_CHAR);
            }
            return sb.toString();
        }
        // Shrinks in three stages until head + tail + mask fits: head and tail together down to
        // their floors, then mask to its floor, then head and tail toward zero.
        // maskPhoneNumber("12345") traces head 3 to 1, tail 4 to 1 and mask 4 to 3, giving 1 + 1 +
        // 3 = 5.
        while (length < head + tail + mask && (head > minHead || tail > minTail)) {
            if (head > minHead) {
                --head;
            }
            if (tail > minTail) {
                --tail;
            }
        }
        while (length < head + tail + mask && mask > minMask) {
            --mask;
        }
        while (length < head + tail + mask && (head > 0 || tail > 0)) {
            if (head > 0) {
                --head;
            }
            if (tail > 0) {
                --tail;
            }
        }
        if (length < head + tail + mask) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < length; ++i) {
                sb.append(MASK_CHAR);
            }
            return sb.toString();
        }
        StringBuilder sb = new StringBuilder("");
        if (head > 0) {
            sb.append(substringSafe(text, 0, head));
        }
        // The masked run is length - head - tail, which can exceed mask: mask only decides whether
        // head and tail fit. "13812345678" with head 3 and tail 4 becomes "138****5678".
        for (int i = 0, c = length - head - tail; i < c; ++i) {
            sb.append(MASK_CHAR);
        }
        // done equals length - tail because MASK_CHAR is one character, so exactly the last tail
        // characters are appended.
        int done = sb.length();
        if (done < length) {
            sb.append(substringFrom(text, done));
        }
        return sb.toString();
    }

    static public String maskSecret(String text) {
        if (!isBlankOrEmpty(text)) {
            if (lengthSafe(text) == 2) {
                // Two characters keep the first: "ab" becomes "a*". Longer text keeps first and
                // last around one '*' whatever its length: "abcdef" becomes "a*f". Blank text and
                // a single character are returned as given.
                text = text.replaceAll("(.).+", "$1*");
            }
            if (lengthSafe(text) > 2) {
                text = text.replaceAll("(.).+(.)", "$1*$2");
            }
        }
        return text;
    }

    static public String maskName(String text) {
        // Keeps the last character and, from three characters up, the first: "ab" gives "*b",
        // "abc" gives "a*c", "abcd" gives "a**d"; a single character stays as is.
        return maskRanges(text, 0, 1, 0, lengthSafe(text) >= 3 ? 1 : 0, 1, lengthSafe(text) >= 3 ? lengthSafe(text) - 2 : Math.max(lengthSafe(text) - 1, 0));
    }

    static public String maskPhoneNumber(String text) {
        // Prefers 3 leading and 4 trailing characters with at least 4 masked, shrinking toward 1,
        // 1 and 1 for short numbers.
        return maskPartial(text, 3, 4, 4);
    }

    static public String maskPartial(String text, int v0, int v1, int v2) {
        // v0, v1 and v2 are the preferred head, tail and mask counts; each floor is 1, or the
        // given value when it is smaller.
        return maskRanges(text, 1, 1, 1, v0, v1, v2);
    }

    static public String maskMiddle(String text) {
        // Up to three characters are returned unchanged; longer text keeps first and last around
        // one '*': "abcd" gives "a*d".
        return isBlankOrEmpty(text) || lengthSafe(text) <= 3 ? text : text.replaceAll("(.).+(.)", "$1*$2");
    }

    static public String capitalizeFirst(String str) {
        if (isEmpty(str)) {
            return str;
        }
        // Text shorter than two characters is returned as is; otherwise the first is upper-cased
        // and the rest lower-cased: "hELLO" gives "Hello".
        return lengthSafe(str) < 2 ? str : toUpperSafe(substringSafe(str, 0, 1)) + toLowerSafe(substringFrom(str, 1));
    }

    static public SpannableString buildColoredSpan(Object strLeft, Object strRight, Object strCenter, int colorLeft, int colorRight) {
        // toStringOrNull yields "" for null or non-text input and treats an Integer as a string
        // resource id.
        String sz1=toStringOrNull(strLeft);
        if(null==sz1) sz1="";
        String sz2=toStringOrNull(strRight);
        if(null==sz2) sz2="";
        String sz3=toStringOrNull(strCenter);
        if(null==sz3) sz3="";

        int pos0=0, len0, pos1, len1;
        String ccc;

        // When DeviceFlags.isRtl(), the right text comes first and left+center follow it. In
        // both orders colorLeft covers left and center together, and colorRight covers only the
        // right text.
        if(DeviceFlags.isRtl()) {
            // order: right, center, left
            len1= Math.max(lengthSafe(sz2), 0);
            // With left "ab", center "c" and right "de" this gives "decab": colorRight on [0, 2)
            // and colorLeft on [2, 5).
            String sz31 = sz3.concat(sz1);
            pos0= len1;
            len0= Math.max(lengthSafe(sz31), 0);
            ccc= sz2.concat(sz31);
            pos1= 0;
        } else {
            // order: left, center, right
            String sz13 = sz1.concat(sz3);
            // The same parts give "abcde": colorLeft on [0, 3) and colorRight on [3, 5).
            len0= Math.max(lengthSafe(sz13), 0);
            len1= Math.max(lengthSafe(sz2), 0);
            pos1= len0;
            ccc= sz13.concat(sz2);
        }

        SpannableString txtColored = new SpannableString(ccc);
        int ccc_len = lengthSafe(ccc);

        // A span is set only for a non-empty part lying inside the text, so an empty side gets no
        // span.
        if (pos0 >= 0 && pos0 < ccc_len // 范围没越界
                && len0 > 0 && len0 <= ccc_len
                && (pos0 + len0) <= ccc_len) {
            txtColored.setSpan(new ForegroundColorSpan(colorLeft), pos0, pos0 + len0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (pos1 >= 0 && pos1 < ccc_len // 范围没越界
                && len1 > 0 && len1 <= ccc_len
                && (pos1 + len1) <= ccc_len) {
            txtColored.setSpan(new ForegroundColorSpan(colorRight), pos1, pos1 + len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return txtColored;
    }

    static public String substringSafe(String str, int start, int end) {
        // Null and "" are returned as given. A negative end, or one at or past the length, means
        // "to the end"; a start at or past the length gives "". For "abcdef", (1, 3) gives "bc"
        // and (2, -1) gives "cdef".
        if (isEmpty(str)) {
            return str;
        }

        String result;
        if (start >= str.length()) {
            result = EMPTY;
        } else {
            if (end < 0 || end >= str.length()) {
                result = str.substring(start);
            } else {
                result = str.substring(start, end);
            }
        }
        return result;
    }

    static public String substringFrom(String str, int start) {
        if (isEmpty(str)) {
            return str;
        }
        return start >= str.length() ? EMPTY : str.substring(start);
    }

    /**
     * Encodes the text with a random key letter in front and random padding on both sides;
     * reversed by decodeObfuscated.
     */
    static public String obfuscate(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 8);
        int xx = (int) (Math.random() * 25.0);

        sb.append((char) (xx + 'A'));
        // Leading padding is xx / 11 + 1 random alphabet characters (1 to 3) and trailing padding
        // xx / 7 + 1 (1 to 4); with xx = 14 that is 2 before and 3 after. The padding picks
        // indexes 0 to 62.
        for (int i = xx / 11; i >= 0; --i) {
            sb.append(ENCODE_ALPHABET.charAt((int) (Math.random() * 63.0)));
        }
        for (int i = 0, len = text.length(); i < len; ++i) {
            char ch = text.charAt(i);
            int index = indexInAlphabet(ch);
            if (index >= 0) {
                // Since xx is below 32 and index below 64, index ^ xx stays in 0..63; characters
                // outside indexInAlphabet's set, such as '.' or a space, pass through unchanged.
                ch = ENCODE_ALPHABET.charAt(index ^ xx);
            }
            sb.append(ch);
        }
        for (int i = xx / 7; i >= 0; --i) {
            sb.append(ENCODE_ALPHABET.charAt((int) (Math.random() * 63.0)));
        }
        return sb.toString();
    }

    static public String encodeText(String text) {
        if (isEmpty(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());

        for (int i = 0, len = text.length(); i < len; ++i) {
            char ch = text.charAt(i);
            // Each recognised character is replaced by the ENCODE_ALPHABET entry at its
            // indexInAlphabet value, e.g. 'A' by entry 10; length is kept, other characters are
            // copied, and null or "" is returned as given.
            int index = indexInAlphabet(ch);
            if (index >= 0) {
                ch = ENCODE_ALPHABET.charAt(index);
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Returns the text unchanged. Callers pass their built-in default URLs through it; the app
     * keeps no hidden form of them, so there is nothing to decode.
     */
    static public String decodeText(String text) {
        return text;
    }

    /** A map key for an id or URL: trimmed and upper-cased, so keys differing only in case meet; null gives "". */
    static public String normalizeKey(String text) {
        return toUpperOrEmpty(trimOrEmpty(text));
    }

    /** True for a name without a '#' marker. */
    static public boolean isPlainName(String name) {
        return name != null && name.indexOf('#') < 0;
    }

    /** Anything but a letter, a digit (any script), '_', '-' or a space. */
    static public boolean isSpecialChar(char ch) {
        return !Character.isLetterOrDigit(ch) && ch != '_' && ch != '-' && ch != ' ';
    }

    static public String encodeKey(String key) {
        // A null key is treated as "", and "@" is appended to every key before HashUtils.hash.
        return HashUtils.hash((key == null ? EMPTY : key) + "@");
    }

    static public String decodeObfuscated(String text) {
        if (text == null) {
            return null;
        }
        // Text shorter than 3 cannot hold the key letter and the minimum padding on both sides.
        if (text.length() < 3) {
            return null;
        }

        /* generate decode table */
        synchronized (ENCODE_ALPHABET) {
            // The lock keeps two threads from filling the table at once; each entry maps a
            // character's indexInAlphabet value to its position in ENCODE_ALPHABET.
            if (DECODE_TABLE == null) {
                DECODE_TABLE = new int[ENCODE_ALPHABET.length()];
                for (int i = 0, len = ENCODE_ALPHABET.length(); i < len; ++i) {
                    char ch = ENCODE_ALPHABET.charAt(i);
                    int index = indexInAlphabet(ch);
                    DECODE_TABLE[index] = i;
                }
            }
        }

        StringBuilder sb = new StringBuilder(text.length());
        // The key letter gives xx; only 'A' to 'Z' (xx 0 to 25) are accepted.
        int xx = text.charAt(0) - 65;
        if (xx < 0 || xx >= 26) {
            return null;
        }
        // Total length is payload + 1 key letter + (xx / 11 + 1) + (xx / 7 + 1), so this bound is
        // the length with an empty payload.
        if (text.length() < (xx / 11 + 3 + xx / 7)) {
            return null;
        }
        // Strips the key and both paddings: with xx = 14 the payload starts at index 3 and ends 3
        // characters before the end.
        text = text.substring(xx / 11 + 2, text.length() - xx / 7 - 1);

        for (int i = 0, len = text.length(); i < len; ++i) {
            char ch = text.charAt(i);
            int index = indexInAlphabet(ch);
            if (index >= 0) {
                index = DECODE_TABLE[index] ^ xx;
                ch = ENCODE_ALPHABET.charAt(indexInAlphabet(ENCODE_ALPHABET.charAt(index)));
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    static public int indexInAlphabet(char ch) {
        // Maps '0'-'9' to 0-9, 'A'-'Z' to 10-35, 'a'-'z' to 36-61, '_' to 62 and '$' to 63;
        // anything else, non-ASCII letters included, gives -1.
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        } else if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A' + 10;
        } else if (ch >= 'a' && ch <= 'z') {
            return ch - 'a' + 36;
        } else if (ch == '_') {
            return 62;
        } else if (ch == '$') {
            return 63;
        }
        return -1;
    }

    static public boolean isNotZeroIp(String ip) {
        return isEmpty(ip) ? false : !ip.equalsIgnoreCase("0.0.0.0");
    }

    static public boolean isNotZeroMac(String mac) {
        // Null and empty give false; only the exact all-zero text, in any letter case, counts as
        // zero.
        return isEmpty(mac) ? false : !mac.equalsIgnoreCase("00:00:00:00:00:00");
    }

    static public String removeSuffixIgnoreCase(String value, String suffix) {
        return removeSuffix(value, suffix, true);
    }

    static public String removeSuffix(String value, String suffix, boolean ignoreCase) {
        if (isEmpty(value) || isEmpty(suffix)) {
            return value;
        }
        if (value.length() < suffix.length()) {
            return value;
        }

        // With ignoreCase the tail is compared by compareToIgnoreCase:
        // removeSuffixIgnoreCase("photo.JPG", ".jpg") gives "photo".
        if (ignoreCase ? value.substring(value.length() - suffix.length()).compareToIgnoreCase(suffix) == 0 : value.endsWith(suffix)) {
            return value.substring(0, value.length() - suffix.length());
        }
        return value;
    }

    static public String takeLast(String s, int count) {
        // A negative count gives null, 0 gives "", and a count at or past the length gives s
        // itself; takeLast("abcdef", 2) gives "ef".
        if (s == null || count < 0) {
            return null;
        } else if (count <= 0) {
            return "";
        } else if (count >= s.length()) {
            return s;
        }
        return s.substring(s.length() - count);
    }

    public interface StringFilter {
        boolean isNeeded(String text);
    }

    static public int compareNatural(String s1, String s2) {
        if (s1 == null || s2 == null) {
            // Null sorts before any string; two nulls are equal.
            return s1 == null && s2 == null ? 0 : (s1 != null ? /* s1 > s2 */ 1: /* s1 < s2 */ -1);
        }

        char[] c1 = s1.toCharArray();
        char[] c2 = s2.toCharArray();
        int i = 0, j = 0;
        while (i < c1.length && j < c2.length) {
            // Digit runs on both sides compare by the values DecimalParser.parseDouble returns, so
            // "file2" sorts before "file10"; equal values such as "01" and "1" move on to the next
            // characters.
            if (isDigit(c1[i]) && isDigit(c2[j])) {
                StringBuilder sb1 = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                while (i < c1.length && isDigit(c1[i])) {
                    sb1.append(c1[i]);
                    i++;
                }
                while (j < c2.length && isDigit(c2[j])) {
                    sb2.append(c2[j]);
                    j++;
                }

                double n1 = DecimalParser.parseDouble(sb1.toString());
                double n2 = DecimalParser.parseDouble(sb2.toString());

                if (n1 == n2) {
                    continue;
                } else if (n1 > n2) {
                    return 1;
                } else {
                    return -1;
                }

            } else if (c1[i] != c2[j]) {
                // 中文使用中文排序规则，英文使用英文排序规则
                if(isCjkChar(c1[i]) && isCjkChar(c2[j])) {
                    // The whole strings, not only the remainder from the differing character, go
                    // to the Chinese-locale Collator.
                    Collator collator = Collator.getInstance(Locale.CHINESE);
                    return collator.compare(s1, s2);
                } else if(isAsciiLetter(c1[i]) && isAsciiLetter(c2[j])) {
                    // The English Collator also compares the whole strings, so its case and accent
                    // rules set the order here, not the raw character difference.
                    Collator collator = Collator.getInstance(Locale.ENGLISH);
                    return collator.compare(s1, s2);
                }
                // Other mixed pairs use the raw difference, e.g. '.' against '_' gives 46 - 95 =
                // -49.
                return c1[i] - c2[j];
            } else {
                i++;
                j++;
            }
        }
        // After equal prefixes the longer char array wins, so "a01" against "a1" gives 1 even
        // though their digit runs are equal.
        if (c1.length == c2.length) {
            return 0;
        } else {
            return c1.length > c2.length ? 1 : -1;
        }
    }

    static public int compareNaturalOrdered(String s1, String s2, boolean right) {
        int result = compareNatural(s1, s2);

        // Reduces the result to -1, 0 or 1; right false reverses the order.
        return right ? Integer.compare(result, 0) : Integer.compare(0, result);
    }

    static public String fromBytes(byte[] b) {
        // b must be non-null here because b.length is read before decodeBytes's null check.
        return decodeBytes(b, new IntValue(0), b.length, null);
    }

    static public String fromBytesAt(byte[] b, int off, int end) {
        return decodeBytes(b, new IntValue(off), end, null);
    }

    static public String fromBytesWithCursor(byte[] b, IntValue off, int end) {
        // off is advanced past each string, so repeated calls walk a buffer of zero-terminated
        // strings.
        return decodeBytes(b, off, end, null);
    }

    static public String decodeBytesWithCharset(byte[] b, String charsetName) {
        return decodeBytes(b, new IntValue(0), b.length, charsetName);
    }

    static public String fromBytesWithCharset(byte[] b, int off, int end, String charsetName) {
        return decodeBytes(b, new IntValue(off), end, charsetName);
    }

    static public String decodeBytes(byte[] b, IntValue off, int end, String charsetName) {
        if (b == null) {
            return null;
        }
        int pos = off.value;
        // off must lie in 0..end and end within the array; otherwise null is returned and off is
        // left unchanged.
        if (pos < 0 || pos > end || end > b.length) {
            return null;
        }

        try {
            String text = null;
            // Without a zero byte the whole range is read and off moves to end. For {'a', 'b', 0,
            // 'c'} from 0 to 4 the text is "ab" and off becomes 3; the next call yields "c" and
            // off 4. off is moved before decoding, so it stays moved when decoding fails.
            off.value = end;
            for (int index = pos; index < end; ++index) {
                if (b[index] == 0) {
                    off.value = index + 1; // skip 0
                    end = index;
                    break;
                }
            }

            // A null or empty charset means BaseApplication.getCharsetName(). An unknown charset throws
            // inside the try, and the method returns null.
            charsetName = isEmpty(charsetName) ? BaseApplication.getCharsetName() : charsetName;
            text = new String(b, pos, end - pos, charsetName);
            return text;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    static public String urlEncode(String text) {
        if (isEmpty(text)) {
            return text;
        }
        try {
            // URLEncoder writes spaces as '+' and a literal '+' as "%2B", so the replacement turns
            // only spaces into "%20": "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(text, "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    static public String[] splitListItems(String value) {
        // Splits on '|', ';', ',' and the ideographic comma U+3001; empty items between separators
        // remain, while String.split drops trailing empty ones.
        return null==value? null:splitByAnyChar(value, "\\|" + SEMICOLON + ",\u3001");
    }

    static public String[] splitByChar(String value, char c) {
        // c goes unescaped inside a regex character class, e.g. ',' gives "[,]".
        return null==value? null: value.split("["+c+"]");
    }
    static public String[] splitByAnyChar(String value, CharSequence javaRegExpr) {
        if(null==value) return null;
        // A null or empty separator set returns the whole value as one item.
        if(isEmpty(javaRegExpr)) return new String[]{value};
        String regExpr = "";
        for(int i=0; i<javaRegExpr.length(); ++i) {
            // Escapes '-' so it is not read as a range; the '|' joiners also land inside the
            // brackets, so with two or more characters '|' splits too: ".,-" becomes "[.|,|\-]".
            regExpr = regExpr + "|" + (javaRegExpr.charAt(i) == '-' ? "\\-" : String.valueOf(javaRegExpr.charAt(i)));
        }
        return value.split("["+regExpr.substring(1)+"]");
    }

    static public ArrayList<String> splitUniqueItems(String value) {
        ArrayList<String> result = new ArrayList<>();
        if(null==value) return result;

        String[] items = splitListItems(value);
        if(null==items || items.length<=0) return result;

        HashMap<String, String> oItems = new HashMap<>();
        // Keeps the first spelling of each item in input order and drops later ones that differ
        // only in case or surrounding spaces: "a;B, b|c" gives [a, B, c]. Empty items are skipped.
        for(String item : items) {
            item = item.trim();
            if(isEmpty(item)) continue;

            String uItem=StringUtils.toUpperOrEmpty(item);
            if(oItems.containsKey(uItem)) continue;

            oItems.put(uItem, item);
            result.add(item);
        }

        return result;
    }

    public static boolean matchesRegex(String value, String javaRegExpr) {
        if(null==value) return false;
        if(null==javaRegExpr) return false;
        // String.matches needs the whole value to match; a malformed pattern throws
        // PatternSyntaxException.
        return value.matches(javaRegExpr);
    }

    public static boolean isEqualText(CharSequence s1, CharSequence s2) {
        // Null and "" count as equal text.
        return isEmpty(s1)? isEmpty(s2): (s1 == s2 ? true : s1.equals(s2));
    }

    public static String formatResource(Context context, int id, Object... args) {
        String formatText = StringUtils.EMPTY;
        try {
            // A missing resource id or a format string that does not fit args is logged and yields
            // "".
            String keepText = context.getResources().getString(id);
            formatText = String.format(keepText, args);
        } catch (Throwable e) {
            LOGGER.errorFormat("", "DzString.format(.., %d, ..) failed for %s", id, e.toString());
        }
        return formatText;
    }

    public static String getFormattedString(int id, Object... args) {
        // Uses the context from BaseApplication.getContext().
        return formatResource(BaseApplication.getContext(), id, args);
    }

    public static String joinWithSemicolon(Iterable<?> items) { return joinWith(SEMICOLON, items); }
    public static String joinWith(String separator, Iterable<?> items) {
        if(null == items) return null;
        String strItems = "";
        // Each item is appended after a separator and the first separator is cut off at the end:
        // [a, null, b] with ";" gives "a;;b". Null items gives null; no items gives "".
        for(Object item : items) {
            strItems = strItems + separator + (null==item? "":item.toString());
        }
        return isEmpty(strItems)? "":strItems.substring(separator.length());
    }

    public static String joinInts(String separator, int[] values) {
        if(null == values) return null;
        String strValues = "";
        // Each int is boxed and written in decimal: [1, 2] with "," gives "1,2"; null values gives
        // null.
        for(Integer n : values){
            strValues = strValues + separator + (null==n? "":n.toString());
        }
        return isEmpty(strValues)? "":strValues.substring(separator.length());
    }

    static public String joinIntsWithSemicolon(int[] values) { return joinInts(SEMICOLON, values); }

    public static String joinNonEmpty(String separator, String[] items) {
        if(null == items) return null;
        if(null == separator) separator = "";
        String strItems = "";
        // Null and empty items are skipped and a null separator counts as "": ["a", "", null, "b"]
        // with "-" gives "a-b".
        for(String item : items) {
            if(!isEmpty(item)) {
                strItems = strItems + separator + item;
            }
        }
        return isEmpty(strItems)? "":strItems.substring(separator.length());
    }

    public static String defaultIfBlank(String value, String defaultValue) {
        // Whitespace-only text counts as missing here, unlike defaultIfEmpty, which replaces only
        // null and "".
        if(isBlankOrEmpty(value)) return defaultValue;
        return value;
    }

    public static String defaultDashIfBlank(String value) {
        return defaultIfBlank(value, DASH);
    }

    public static String defaultZeroTimestamp(String value) {
        return defaultIfBlank(value, ZERO_TIMESTAMP);
    }

    public static String defaultIfEmpty(String value, String defaultValue) {
        if(isEmpty(value)) return defaultValue;
        return value;
    }

    public static String defaultDashIfEmpty(String value) {
        return defaultIfEmpty(value, DASH);
    }

    public static String orZeroTimestamp(String value) {
        return defaultIfEmpty(value, ZERO_TIMESTAMP);
    }

    /**
     * 将整数转成36进制字符串
     */
    public static String toBase36(int value){
        int modulo;
        String result = "";
        final int radix = 36;
        // The do-while writes at least one digit, so 0 gives "0"; values 10 to 35 use 'A' to 'Z':
        // 100 % 36 = 28 gives 'S', then 100 / 36 = 2 gives '2', so "2S".
        do {
            modulo  = value % radix;
            if(modulo < 10) {
                result = (char) (modulo + '0') + result;
            } else {
                result = (char) (modulo - 10 + 'A') + result;
            }
            value = value / radix;
        } while (value > 0);

        return result;
    }

    public static String repeatChar(char ch, int count) {
        // A zero or negative count gives "".
        if(count <= 0) {
            return EMPTY;
        }
        StringBuilder sb = new StringBuilder(count);
        for(int i=0; i<count; ++i) sb.append(ch);
        return sb.toString();
    }

    public static String padLeft(String value, int width, char ch) {
        // A zero or negative width returns value unchanged, even null; otherwise null counts as
        // "". padLeft("7", 3, '0') gives "007", and longer values are not cut.
        if(width <= 0) {
            return value;
        }
        if(value == null) {
            value = StringUtils.EMPTY;
        }
        if(value.length() >= width) {
            return value;
        }
        return repeatChar(ch, width-value.length()) + value;
    }

    public static String padRight(String value, int width, char ch) {
        // Same rules as padLeft with the fill after the text: padRight("ab", 4, ' ') gives "ab  ".
        if(width <= 0) {
            return value;
        }
        if(value == null) {
            value = StringUtils.EMPTY;
        }
        if(value.length() >= width) {
            return value;
        }
        return value + repeatChar(ch, width - value.length());
    }

    public static String padInt(int value, int width) {
        String result = Integer.toString(value);
        // padInt(42, 5) gives "00042"; a value already as wide as width is unchanged.
        if(result.length() < width) {
            result = StringUtils.repeatChar('0', width - result.length()) + result;
        }
        return result;
    }

    public static String padLong(long value, int width) {
        String result = Long.toString(value);
        // Same padding as padInt for a long: padLong(7L, 3) gives "007".
        if(result.length() < width) {
            result = StringUtils.repeatChar('0', width - result.length()) + result;
        }
        return result;
    }
}
