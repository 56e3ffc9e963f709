package com.syrovia.common;

/** The 64 code characters 0-9, A-Z, a-z, '_', '$' and their indexes (see StringUtils.indexInAlphabet). */
public class CharCodes {
    public static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_$";

    /** 0..63, or -1 for any other character. */
    public static int toIndex(char ch) {
        return StringUtils.indexInAlphabet(ch);
    }

    /** The character at index 0..63, or 0 outside that range. */
    public static char toChar(int index) {
        return (index >= 0 && index < CHARS.length()) ? CHARS.charAt(index) : 0;
    }
}
