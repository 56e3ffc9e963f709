package app.barcode2;

import com.syrovia.zxing.BarcodeFormat;

import app.barcode.writer.BarcodeData.EncodeRequest;

/**
 * Base of the app's own one-dimensional symbols: decodeRow turns the text a label holds into the
 * request to encode (digits cleaned, padded, check digit added), and encode turns the request's
 * content into modules, true for a bar.
 */
public abstract class OneDReader {

    public abstract EncodeRequest decodeRow(String contents);

    public abstract boolean[] encode(String contents);

    /**
     * Number of elements (bars and spaces) in the start pattern.
     */
    public abstract int getStartPatternLength();

    /**
     * The digits of contents, cut to maxLength; every other character is replaced by pad. Either
     * change marks the request invalid.
     */
    public static EncodeRequest buildRequest(BarcodeFormat format, String contents, int maxLength, char pad) {
        String s = contents == null ? "" : contents;
        boolean invalid = false;
        if (s.length() > maxLength) {
            s = s.substring(0, maxLength);
            invalid = true;
        }
        StringBuilder digits = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else {
                digits.append(pad);
                invalid = true;
            }
        }
        return new EncodeRequest(format, digits.toString(), false, false, invalid);
    }

    /**
     * Writes pattern's runs (module widths, alternating colours from startColor) into target at
     * pos and returns the number of modules written.
     */
    public static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor) {
        boolean color = startColor;
        int numAdded = 0;
        for (int len : pattern) {
            for (int j = 0; j < len; j++) {
                target[pos++] = color;
            }
            numAdded += len;
            color = !color;
        }
        return numAdded;
    }
}
