/*
 * Parses and builds the short codes carried in links to HOST. parseUrl takes the path's first
 * segment as the type and the next as the code, or type "p" when there is a single segment.
 * parseFull verifies the trailing check character and splits off a one- or two-character suffix.
 * create then hands the remaining body to the parser for its type, while formatCode reverses this
 * by appending the suffix and check character.
 */
package shortlink;

import android.text.TextUtils;

import com.syrovia.common.CharCodes;
import com.syrovia.common.StringUtils;

import java.net.URL;

public class LinkCode {
    public static final String HOST = "codes.example";
    public final String type;
    public final String raw;
    public final String code;
    public final String tag;
    public final String query;

    public LinkCode(String type, String raw, String code, String tag, String query) {
        this.type = type;
        this.raw = raw;
        this.code = code;
        this.tag = tag;
        this.query = query;
    }

    public static LinkCode parseUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        url = url.trim();

        // accept links whose leading 'h' got lost
        if (StringUtils.startsWithIgnoreCase(url, "ttps://" + HOST + "/l/")) {
            url = "h" + url;
        }

        try {
            URL u = new URL(url);
            // Only the host is compared; the scheme and port are not checked.
            if (!StringUtils.equalsIgnoreCase(HOST, u.getHost())) return null;
            String path = u.getPath();
            if (TextUtils.isEmpty(path)) return null;

            // Slashes are stripped at both ends, so "/l/ABC/" is reduced to "l/ABC" before
            // splitting.
            while (path.startsWith("/")) {
                path = path.substring(1);
            }

            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }

            String[] values = StringUtils.splitByChar(path, '/');
            if (values == null || values.length <= 0) return null;

            String tag, code;
            if (values.length == 1) {
                if (TextUtils.isEmpty(values[0])) return null;
                tag = "p";
                code = values[0];
            } else {
                // The type segment is at most two characters, which admits "sl"; segments after
                // the second are ignored.
                if (TextUtils.isEmpty(values[0]) || values[0].length() > 2) return null;
                if (TextUtils.isEmpty(values[1])) return null;
                tag = StringUtils.toLowerSafe(values[0]);
                code = values[1];
            }

            return parseFull(tag, code, u.getQuery());
        } catch (Throwable e) {
            return null;
        }
    }

    public static LinkCode parseCode(String type, String code) {
        return parseFull(type, code, null);
    }

    /**
     * Here tag holds the code type and is passed on as create's type. The full code becomes raw,
     * the body becomes code and the split-off suffix becomes tag.
     */
    public static LinkCode parseFull(String tag, String code, String query) {
        if (TextUtils.isEmpty(code)) return null;
        if (code.length() < 4) return null;

        if (!"p".equalsIgnoreCase(tag)) {
            // Non-"p" codes are upper-cased before checking, so their parsing ignores case; "p"
            // codes keep their case.
            code = StringUtils.toUpperSafe(code);
        }

        char rts = code.charAt(code.length() - 1);
        if (checkChar(tag, code.substring(0, code.length() - 1)) != rts) {
            return null;
        }

        // the part before the check character ends with a one or two character suffix
        int end = code.length() - 1;
        // Example: for "123AB" plus a check character, end is 5 and index 3 holds 'A', giving body
        // "123" and suffix "AB". For "12345" plus a check character, index 3 holds the digit '4',
        // so the suffix is just "5" and the body is "1234".
        int idx = end - 2;
        String body, suffix;
        if (Character.isDigit(code.charAt(idx))) {
            idx = end - 1;
            body = code.substring(0, idx);
            suffix = code.substring(idx, end);
        } else {
            body = code.substring(0, idx);
            suffix = code.substring(idx, end);

            if (!Character.isAlphabetic(suffix.charAt(0))) {
                return null;
            }
        }

        // The body's final digit is what the typed parsers strip as the revision.
        if (!Character.isDigit(body.charAt(body.length() - 1))) return null;
        return create(tag, code, body, suffix, query);
    }

    public static LinkCode create(String type, String raw, String code, String tag, String query) {
        if ("p".equalsIgnoreCase(type)) {
            return ProductCode.parse("p", raw, code, tag, query);
        }

        if ("l".equalsIgnoreCase(type)) {
            return LabelCode.parse("l", raw, code, tag, query);
        }

        if ("r".equalsIgnoreCase(type)) {
            return RouteCode.parse("r", raw, code, tag, query);
        }

        if ("sl".equalsIgnoreCase(type)) {
            return SessionCode.parse("sl", raw, code, tag, query);
        }

        return null;
    }

    /**
     * Returns char 0 for an empty input. Non-"p" inputs are upper-cased and reduced modulo 25,
     * while "p" inputs keep their case and use modulo 51; the index is then mapped by
     * CharCodes.toChar.
     */
    public static char checkChar(String tag, String code) {
        if (TextUtils.isEmpty(tag)) return 0;
        if (TextUtils.isEmpty(code)) return 0;

        int mod;
        if (!"p".equalsIgnoreCase(tag)) {
            tag = StringUtils.toUpperSafe(tag);
            code = StringUtils.toUpperSafe(code);
            mod = 25;
        } else {
            mod = 51;
        }

        int sum = weightedSum(tag) * 17 + weightedSum(code) * 19;
        return CharCodes.toChar(sum % mod);
    }

    /**
     * Weights the character at index i by 13i + 17: "AB" gives 65*17 + 66*30 = 3085, and 3085 %
     * 253 = 49.
     */
    public static int weightedSum(String value) {
        if (TextUtils.isEmpty(value)) return 0;

        int sum = 0;
        for (int i = 0, end = value.length(); i < end; ++i) {
            char ch = value.charAt(i);
            sum += ch * (i * 13 + 17);
        }
        return sum % 253;
    }

    public LinkCode(LinkCode code) {
        this.type = code.type;
        this.raw = code.raw;
        this.code = code.code;
        this.tag = code.tag;
        this.query = code.query;
    }

    public static String formatCode(String type, String code, String tag) {
        if (TextUtils.isEmpty(type)) return null;
        if (TextUtils.isEmpty(code)) return null;
        if (TextUtils.isEmpty(tag)) return null;

        // A two-character tag must start with a letter, matching the two-character suffix that
        // parseFull accepts.
        switch (tag.length()) {
            case 1:
                break;
            case 2:
                if (!Character.isAlphabetic(tag.charAt(0))) return null;
                break;
            default:
                return null;
        }

        code = code + tag;
        // The check character covers code and tag together, as parseFull expects. checkChar
        // upper-cases internally, so computing it before the final upper-casing gives the same
        // character.
        final String r = new StringBuilder(code).append(checkChar(type, code)).toString();

        if (!"p".equalsIgnoreCase(type)) {
            return StringUtils.toUpperSafe(r);
        }
        return r;
    }

    /**
     * The digit, 0 to 9, is appended as a character before the tag and becomes the revision digit
     * that the typed parsers strip.
     */
    public static String appendCheckDigit(String type, String code, byte digit, String tag) {
        if (TextUtils.isEmpty(code)) return null;
        if ((digit < 0) || (digit > 9)) return null;
        return formatCode(type, new StringBuilder(code).append((char) (digit + '0')).toString(), tag);
    }
}
