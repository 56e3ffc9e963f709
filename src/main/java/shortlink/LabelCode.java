/*
 * Validates the body of an "l" link code. The final digit becomes the revision, and the rest must
 * either be a 32- or 36-character identifier normalized by IdGenerator or match a letter-prefixed
 * pattern.
 */
package shortlink;

import android.text.TextUtils;

import com.syrovia.common.IdGenerator;

import java.util.regex.Pattern;

public class LabelCode extends TypedCode {
    public static final String PREFIX = "l";

    public LabelCode(String type, String raw, String code, String tag, String query, int revision) {
        super(type, raw, code, tag, query, revision);
    }

    public static LabelCode parse(String type, String raw, String code, String tag, String query) {
        // When reached through LinkCode.parseFull, the body ends in a digit, so revision is 0 to
        // 9.
        int revision = code.charAt(code.length() - 1) - '0';
        code = code.substring(0, code.length() - 1);

        int len = code.length();
        if (len == 0) return null;
        // Each prefix also fixes the length parity: A and G accept odd totals from 3 to 13, B
        // needs BQ plus digits for even totals 8 to 14, and P needs PJBQ plus digits for even
        // totals 12 to 16.
        if ((len != 32) && (len != 36)) {
            switch (code.charAt(0)) {
                case 'A':
                    if ((code.length() & 1) != 1) return null;
                    if (!Pattern.matches("^A[A-Z0-9]{2,12}$", code)) return null;
                    break;

                case 'B':
                    if ((code.length() & 1) != 0) return null;
                    if (!Pattern.matches("^BQ[0-9]{6,12}$", code)) return null;
                    break;

                case 'G':
                    if ((code.length() & 1) != 1) return null;
                    if (!Pattern.matches("^G[A-Z0-9]{2,12}$", code)) return null;
                    break;

                case 'P':
                    if ((code.length() & 1) != 0) return null;
                    if (!Pattern.matches("^PJBQ[0-9]{8,12}$", code)) return null;
                    break;

                default:
                    return null;
            }

            return new LabelCode(type, raw, code, tag, query, revision);
        }

        // Only the normalized form is stored, and an empty normalization rejects the code.
        if (TextUtils.isEmpty(code = IdGenerator.normalize(code))) return null;
        return new LabelCode(type, raw, code, tag, query, revision);
    }

    public LabelCode(LabelCode c) {
        super(c);
    }
}
