/*
 * Holds the UPC/EAN bar-pattern tables and checksum test, plus a nested UPC-E reader that
 * normalizes request text and renders bars. decodeRow takes the text from buildRequest, pads it,
 * fixes the leading digit and adds or corrects the check digit through computeCheckDigit, which
 * first expands UPC-E to an 11-digit UPC-A string. encode turns an 8-digit string into 51 module
 * flags, picking an L or G pattern for each data digit from a parity string chosen by the first
 * and last digits. isValidChecksum applies alternating 3/1 weights counted from the right end.
 */
package app.barcode2;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.syrovia.common.StringUtils;
import com.syrovia.zxing.BarcodeFormat;

import app.barcode.writer.BarcodeData.EncodeRequest;

public abstract class UpcEanReader extends OneDReader {

    public static final int[] START_PATTERN = {1, 1, 1};
    public static final int[] MIDDLE_PATTERN = {1, 1, 1, 1, 1};

    /**
     * Indexed by a digit 0-9; each string gives, for the six data digits, 'A' for an L pattern or
     * 'B' for a G pattern. encode uses this table with the check digit when the first digit is not
     * '1'.
     */
    public static final String[] FIRST_DIGIT_PARITIES = {
            "BBBAAA", "BBABAA", "BBAABA", "BBAAAB", "BABBAA", "BAABBA", "BAAABB", "BABABA", "BABAAB", "BAABAB"
    };
    /**
     * Each entry is the same index of FIRST_DIGIT_PARITIES with A and B swapped; encode picks this
     * table when the first digit is '1'.
     */
    public static final String[] FIRST_DIGIT_PARITIES_REVERSED = {
            "AAABBB", "AABABB", "AABBAB", "AABBBA", "ABAABB", "ABBAAB", "ABBBAA", "ABABAB", "ABABBA", "ABBABA"
    };
    /**
     * Each row lists four bar and space widths that add up to seven modules.
     */
    public static final int[][] L_PATTERNS = {
            {3, 2, 1, 1},  // 0
            {2, 2, 2, 1},  // 1
            {2, 1, 2, 2},  // 2
            {1, 4, 1, 1},  // 3
            {1, 1, 3, 2},  // 4
            {1, 2, 3, 1},  // 5
            {1, 1, 1, 4},  // 6
            {1, 3, 1, 2},  // 7
            {1, 2, 1, 3},  // 8
            {3, 1, 1, 2}   // 9
    };
    public static final int[][] G_PATTERNS = {
            {1, 1, 2, 3},  // 0
            {1, 2, 2, 2},  // 1
            {2, 2, 1, 2},  // 2
            {1, 1, 4, 1},  // 3
            {2, 3, 1, 1},  // 4
            {1, 3, 2, 1},  // 5
            {4, 1, 1, 1},  // 6
            {2, 1, 3, 1},  // 7
            {3, 1, 2, 1},  // 8
            {2, 1, 1, 3}   // 9
    };
    /**
     * Indices 0-9 hold L_PATTERNS and 10-19 hold G_PATTERNS, so encode reaches a digit's G pattern
     * by adding 10 to it.
     */
    public static final int[][] L_AND_G_PATTERNS;

    static {
        L_AND_G_PATTERNS = new int[20][];
        System.arraycopy(L_PATTERNS, 0, L_AND_G_PATTERNS, 0, 10);
        System.arraycopy(G_PATTERNS, 0, L_AND_G_PATTERNS, 10, 10);
    }

    public static class UpcEReader extends UpcEanReader {

        public static final int[] MIDDLE_END_PATTERN = {1, 1, 1, 1, 1, 1};
        public static final int[] END_PATTERN = {1, 1, 1};

        @Override
        public EncodeRequest decodeRow(String contents) {
            EncodeRequest result = buildRequest(BarcodeFormat.UPC_E, contents, 8, '0');

            String text = result.text;
            // With fewer than 7 digits the text is left-padded with zeros, e.g. "45" becomes
            // "0000045" before its check digit is appended; if computeCheckDigit throws, the
            // padded text is returned without one.
            if (text.length() < 7) {
                text = StringUtils.repeatChar('0', 7 - text.length()) + text;

                try {
                    text += computeCheckDigit(text);
                } catch (FormatException ignored) {
                }
                return new EncodeRequest(result, text, true, false);
            }

            // Only '0' and '1' are kept as the leading digit; any other is replaced with '0', and
            // the branches below build on this rewritten request.
            if (text.charAt(0) != '0' && text.charAt(0) != '1') {
                text = "0" + text.substring(1);
                result = new EncodeRequest(BarcodeFormat.UPC_E, text, false, result.extra, true);
            }

            if (text.length() == 7) {
                try {
                    text += computeCheckDigit(text);
                } catch (FormatException ignored) {
                }
                return new EncodeRequest(result, text, false, false);
            }

            // Recomputes the check digit from the first seven characters and returns a corrected
            // request only on mismatch; a matching digit, a FormatException or a length over 8
            // falls through to the unchanged result.
            if (text.length() == 8) {
                try {
                    char isSame = computeCheckDigit(text.substring(0, 7));
                    if (isSame != text.charAt(7)) {
                        return new EncodeRequest(result, text.substring(0, 7) + String.valueOf(isSame), true);
                    }
                } catch (FormatException ignored) {
                }
            }

            return result;
        }

        // Expands the 7 UPC-E digits to their UPC-A form and computes its check digit.
        public static char computeCheckDigit(String s) throws FormatException {
            // Eleven UPC-A digits without a check digit; only a leading '1' is copied, so any
            // other first character leaves '0'. The input needs at least seven characters, since
            // charAt(5) runs on the remaining six.
            StringBuilder sb = new StringBuilder("00000000000");
            if (s.charAt(0) == '1')
                sb.setCharAt(0, '1');

            s = s.substring(1);
            char lastChar = s.charAt(5);
            sb.setCharAt(1, s.charAt(0));
            sb.setCharAt(2, s.charAt(1));
            // The last UPC-E digit decides where the middle digits land: "0123456" ends in '6' and
            // expands to "01234500006", while "0123453" expands to "01230000045". A non-digit last
            // character fills only positions 1 and 2.
            switch (lastChar) {
                case '0':
                case '1':
                case '2':
                    sb.setCharAt(3, lastChar);
                    sb.setCharAt(8, s.charAt(2));
                    sb.setCharAt(9, s.charAt(3));
                    sb.setCharAt(10, s.charAt(4));
                    break;
                case '3':
                    sb.setCharAt(3, s.charAt(2));
                    sb.setCharAt(9, s.charAt(3));
                    sb.setCharAt(10, s.charAt(4));
                    break;
                case '4':
                    sb.setCharAt(3, s.charAt(2));
                    sb.setCharAt(4, s.charAt(3));
                    sb.setCharAt(10, s.charAt(4));
                    break;
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    sb.setCharAt(3, s.charAt(2));
                    sb.setCharAt(4, s.charAt(3));
                    sb.setCharAt(5, s.charAt(4));
                    sb.setCharAt(10, lastChar);
                    break;
                default:
                    break;
            }

            return ChecksumUtils.computeChecksum(sb.toString());
        }

        /**
         * 3 end modules, plus 6 digits of 7 modules each, plus 6 middle-end modules, gives 51.
         */
        public static final int ENCODED_WIDTH = 51;

        @Override
        public boolean[] encode(String s) {
            int length = s.length();
            if (length != 8) {
                throw new IllegalArgumentException("Requested contents should be 8 digits long, but got " + length);
            }
            // Reads the eighth character, the check digit; it picks the parity string, while the
            // first character picks which of the two tables is used.
            int firstDigit = s.charAt(7) - '0';
            String parities = s.charAt(0) == '1' ? FIRST_DIGIT_PARITIES_REVERSED[firstDigit] : FIRST_DIGIT_PARITIES[firstDigit];
            boolean[] result = new boolean[ENCODED_WIDTH];
            int pos = 0;
            pos += appendPattern(result, pos, END_PATTERN, true);
            for (int i = 1; i <= 6; i++) {
                int digit = s.charAt(i) - '0';
                // A 'B' parity shifts the index into the G half of L_AND_G_PATTERNS.
                if (parities.charAt(i - 1) == 'B') {
                    digit += 10;
                }
                pos += appendPattern(result, pos, L_AND_G_PATTERNS[digit], false);
            }
            // The returned width is not needed here because this pattern fills positions 45 to 50,
            // the end of the array.
            appendPattern(result, pos, MIDDLE_END_PATTERN, false);
            return result;
        }
    }

    public static boolean isValid(String s) throws ChecksumException, FormatException {
        return isValidChecksum(s);
    }

    /**
     * Weights from the right: last character times 1, the one before times 3, and so on. For
     * example, "12345670" gives (7+5+3+1)*3 = 48 plus 0+6+4+2 = 12, so 60, which returns true.
     * Empty input returns false, and any non-digit throws FormatException.
     */
    public static boolean isValidChecksum(CharSequence s) throws FormatException {
        int length = s.length();
        if (length == 0) {
            return false;
        }

        int sum = 0;
        for (int i = length - 2; i >= 0; i -= 2) {
            int digit = (int) s.charAt(i) - (int) '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        sum *= 3;
        for (int i = length - 1; i >= 0; i -= 2) {
            int digit = (int) s.charAt(i) - (int) '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    @Override
    public int getStartPatternLength() {
        return START_PATTERN.length;
    }
}
