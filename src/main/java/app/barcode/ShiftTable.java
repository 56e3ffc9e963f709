package app.barcode;

/**
 * Grid Matrix shift characters (the 6-bit value after a shift): values 0-31 stand for the control
 * characters of the same code, values 32-63 for the ASCII punctuation marks in code order, from
 * '!' to '~' without letters and digits.
 */
public class ShiftTable {

    public static final int[] shiftCodes = new int[64];

    static {
        int n = 0;
        for (int c = 0; c < 32; c++) {
            shiftCodes[n++] = c;
        }
        for (int c = '!'; c <= '~'; c++) {
            if (!CharClasses.isDigit(c) && !CharClasses.isUpperCase(c) && !CharClasses.isLowerCase(c)) {
                shiftCodes[n++] = c;
            }
        }
    }
}
