package app.barcode2;

import com.google.zxing.FormatException;

/**
 * The modulo-10 check digit of EAN, UPC, ISBN and ITF-14 numbers.
 */
public class ChecksumUtils {

    /**
     * Check digit for digits (the number without its check digit): from the right, digits are
     * weighted 3, 1, 3, ... and the check digit brings the sum to a multiple of 10. "690123456789"
     * gives '2'.
     */
    public static char computeChecksum(CharSequence digits) throws FormatException {
        int sum = 0;
        for (int i = digits.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            int digit = digits.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit * weight;
        }
        return (char) ('0' + (10 - sum % 10) % 10);
    }
}
