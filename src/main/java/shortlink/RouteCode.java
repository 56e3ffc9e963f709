/*
 * Accepts an "r" body whose last digit is the revision and whose remainder is R followed by 2 to 8
 * upper-case letters or digits, so 3 to 9 characters.
 */
package shortlink;

import java.util.regex.Pattern;

public class RouteCode extends TypedCode {
    public static final String PREFIX = "r";

    public RouteCode(String type, String raw, String code, String tag, String query, int revision) {
        super(type, raw, code, tag, query, revision);
    }

    public static RouteCode parse(String type, String raw, String code, String tag, String query) {
        int revision = code.charAt(code.length() - 1) - '0';
        code = code.substring(0, code.length() - 1);

        if (!Pattern.matches("^R[A-Z0-9]{2,8}$", code)) return null;

        return new RouteCode(type, raw, code, tag, query, revision);
    }

    public RouteCode(RouteCode c) {
        super(c);
    }
}
