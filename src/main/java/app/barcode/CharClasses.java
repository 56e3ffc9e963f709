/*
 * Names ASCII control codes, printable ASCII symbols, digits and letters, plus a set of Unicode
 * space, line-break and byte-order characters, as int constants. It also offers three range tests
 * built on the contiguous digit and letter blocks. The constants are plain ints, so they compare
 * directly with a char or code point value without casts.
 */
package app.barcode;

/**
 * Holds only static members, so nothing in it needs an instance.
 */
public class CharClasses {

    /**
     * Control codes below SPACE; none of them passes any of the three range tests at the end of
     * the class.
     */
    public static final int NULL_CHAR = 0;

    public static final int BACKSPACE = 8;

    public static final int TAB = 9;

    public static final int LINE_FEED = 10;

    public static final int VERTICAL_TAB = 11;

    public static final int FORM_FEED = 12;

    public static final int CARRIAGE_RETURN = 13;

    public static final int NEW_LINE = 10;  // Yes, same a LINE_FEED

    public static final int CARRIAGE_RETURN_ALT = 13;  // Yes, same a CARRIAGE_RETURN

    /**
     * From SPACE to TILDE the constants run upward through printable ASCII in code order.
     */
    public static final int SPACE = 32;

    public static final int EXCLAMATION_MARK = 33;

    public static final int DOUBLE_QUOTE = 34;

    public static final int HASH = 35;

    public static final int DOLLAR_SIGN = 36;

    public static final int PERCENT = 37;

    public static final int AMPERSAND = 38;

    public static final int APOSTROPHE = 39;

    public static final int LEFT_PAREN = 40;

    public static final int RIGHT_PAREN = 41;

    public static final int ASTERISK = 42;

    public static final int PLUS = 43;

    public static final int COMMA = 44;

    public static final int HYPHEN = 45;

    public static final int PERIOD = 46;

    public static final int SLASH = 47;

    /**
     * DIGIT_0 to DIGIT_9 are ten consecutive codes, which lets isDigit test only the two ends of
     * the block.
     */
    public static final int DIGIT_0 = 48;

    public static final int DIGIT_1 = 49;

    public static final int DIGIT_2 = 50;

    public static final int DIGIT_3 = 51;

    public static final int DIGIT_4 = 52;

    public static final int DIGIT_5 = 53;

    public static final int DIGIT_6 = 54;

    public static final int DIGIT_7 = 55;

    public static final int DIGIT_8 = 56;

    public static final int DIGIT_9 = 57;

    public static final int COLON = 58;

    public static final int SEMICOLON = 59;

    public static final int LESS_THAN = 60;

    public static final int EQUALS = 61;

    public static final int GREATER_THAN = 62;

    public static final int QUESTION_MARK = 63;

    public static final int AT_SIGN = 64;

    /**
     * UPPER_A to UPPER_Z are 26 consecutive codes, and isUpperCase checks only these two bounds.
     */
    public static final int UPPER_A = 65;

    public static final int UPPER_B = 66;

    public static final int UPPER_C = 67;

    public static final int UPPER_D = 68;

    public static final int UPPER_E = 69;

    public static final int UPPER_F = 70;

    public static final int UPPER_G = 71;

    public static final int UPPER_H = 72;

    public static final int UPPER_I = 73;

    public static final int UPPER_J = 74;

    public static final int UPPER_K = 75;

    public static final int UPPER_L = 76;

    public static final int UPPER_M = 77;

    public static final int UPPER_N = 78;

    public static final int UPPER_O = 79;

    public static final int UPPER_P = 80;

    public static final int UPPER_Q = 81;

    public static final int UPPER_R = 82;

    public static final int UPPER_S = 83;

    public static final int UPPER_T = 84;

    public static final int UPPER_U = 85;

    public static final int UPPER_V = 86;

    public static final int UPPER_W = 87;

    public static final int UPPER_X = 88;

    public static final int UPPER_Y = 89;

    public static final int UPPER_Z = 90;

    public static final int LEFT_BRACKET = 91;

    public static final int BACKSLASH = 92;

    public static final int RIGHT_BRACKET = 93;

    public static final int CARET = 94;

    public static final int GRAVE_ACCENT = 96;

    /**
     * Each lower-case letter is its upper-case partner plus 32; for example LOWER_A 97 = UPPER_A
     * 65 + 32.
     */
    public static final int LOWER_A = 97;

    public static final int LOWER_B = 98;

    public static final int LOWER_C = 99;

    public static final int LOWER_D = 100;

    public static final int LOWER_E = 101;

    public static final int LOWER_F = 102;

    public static final int LOWER_G = 103;

    public static final int LOWER_H = 104;

    public static final int LOWER_I = 105;

    public static final int LOWER_J = 106;

    public static final int LOWER_K = 107;

    public static final int LOWER_L = 108;

    public static final int LOWER_M = 109;

    public static final int LOWER_N = 110;

    public static final int LOWER_O = 111;

    public static final int LOWER_P = 112;

    public static final int LOWER_Q = 113;

    public static final int LOWER_R = 114;

    public static final int LOWER_S = 115;

    public static final int LOWER_T = 116;

    public static final int LOWER_U = 117;

    public static final int LOWER_V = 118;

    public static final int LOWER_W = 119;

    public static final int LOWER_X = 120;

    public static final int LOWER_Y = 121;

    public static final int LOWER_Z = 122;

    public static final int LEFT_BRACE = 123;

    public static final int VERTICAL_BAR = 124;

    public static final int RIGHT_BRACE = 125;

    public static final int TILDE = 126;

    /**
     * DELETE is the last 7-bit code; every constant after it lies above 127.
     */
    public static final int DELETE = 127;

    /**
     * The (char) cast narrows to 16 bits and the int field widens it back; 133 fits in a char, so
     * the stored value is unchanged.
     */
    public static final int NEXT_LINE = (char) 133;

    public static final int NO_BREAK_SPACE = (char) 160;

    public static final int OGHAM_SPACE_MARK = (char) 5760;

    /**
     * EN_QUAD through HAIR_SPACE are the consecutive codes 8192 to 8202.
     */
    public static final int EN_QUAD = (char) 8192;  // (equivalent to 1 en space)

    public static final int EM_QUAD = (char) 8193;  // (equivalent to 1 em space)

    public static final int EN_SPACE = (char) 8194;  // (equivalent to 1/2 em space)

    public static final int EM_SPACE = (char) 8195;  // (equivalent to 1 em space)

    public static final int THREE_PER_EM_SPACE = (char) 8196;

    public static final int FOUR_PER_EM_SPACE = (char) 8197;

    public static final int SIX_PER_EM_SPACE = (char) 8198;

    public static final int FIGURE_SPACE = (char) 8199;

    public static final int PUNCTUATION_SPACE = (char) 8200;

    public static final int THIN_SPACE = (char) 8201;

    public static final int HAIR_SPACE = (char) 8202;

    public static final int ZERO_WIDTH_SPACE = (char) 8203;

    public static final int NARROW_NO_BREAK_SPACE = (char) 8239;

    public static final int MEDIUM_MATH_SPACE = (char) 8287;

    public static final int IDEOGRAPHIC_SPACE = (char) 12288;

    /**
     * These two are declared out of numeric order: 8232 and 8233 fall between the HAIR_SPACE block
     * and NARROW_NO_BREAK_SPACE.
     */
    public static final int LINE_SEPARATOR = (char) 8232;

    public static final int PARAGRAPH_SEPARATOR = (char) 8233;

    /**
     * 65279 is the largest constant here and still below the char limit of 65535, so the cast
     * keeps it intact.
     */
    public static final int BYTE_ORDER_MARK = (char) 65279;

    /**
     * Accepts any int and returns true only for 65 to 90 inclusive; for example 77 passes, while
     * 97 and negative values return false.
     */
    public static boolean isUpperCase(int digit) {
        return (digit >= UPPER_A) && (digit <= UPPER_Z);
    }

    /**
     * True only for 97 to 122; upper-case codes such as 65 return false, so the test is case
     * sensitive.
     */
    public static boolean isLowerCase(int digit) {
        return (digit >= LOWER_A) && (digit <= LOWER_Z);
    }

    /**
     * Tests ASCII decimal digits only: 48 passes, while 47 (SLASH) and 58 (COLON) just outside the
     * block fail, as do digits from other scripts.
     */
    public static boolean isDigit(int digit) {
        return (digit >= DIGIT_0) && (digit <= DIGIT_9);
    }

}
