/*
 * Accepts an "sl" body whose last digit is the revision and whose remainder is 32 or 36 characters
 * long. Only the IdGenerator-normalized form is stored, and an empty normalization rejects it.
 */
package shortlink;

import android.text.TextUtils;

import com.syrovia.common.IdGenerator;

public class SessionCode extends TypedCode {
    public static final String PREFIX = "sl";

    public SessionCode(String type, String raw, String code, String tag, String query, int revision) {
        super(type, raw, code, tag, query, revision);
    }

    public static SessionCode parse(String type, String raw, String code, String tag, String query) {
        int revision = code.charAt(code.length() - 1) - '0';
        code = code.substring(0, code.length() - 1);
        {
            int len = code.length();
            if ((len != 32) && (len != 36)) return null;
        }

        code = IdGenerator.normalize(code);
        if (TextUtils.isEmpty(code)) return null;

        return new SessionCode(type, raw, code, tag, query, revision);
    }

    public SessionCode(SessionCode c) {
        super(c);
    }
}
