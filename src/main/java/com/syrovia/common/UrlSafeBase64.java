package com.syrovia.common;

import android.text.TextUtils;
import android.util.Base64;

public class UrlSafeBase64
{
    public static final int BASE64_FLAGS = Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * UrlSafeBase64解码
     */
    public static byte[] decodeUrlSafe(String data)
    {
        if (data == null) {
            return null;
        }
        byte[] output = null;

        if(data.length() > 0) {
            String base64;

            base64 = data.replace('-', '+')
                    .replace('_', '/')
                    .replace('.', '=');

            try {
                output = Base64.decode(base64, Base64.NO_PADDING);
            }
            catch (Throwable e) {
                output = null;
            }
        } else {
            output = new byte[0];
        }
        return output;
    }

    public static String encodeUrlSafeString(String input) {
        return encodeUrlSafe(input.getBytes());
    }

    public static String encodeUrlSafe(byte[] input)
    {
        if (input == null) {
            return null;
        }
        return encodeUrlSafeRange(input, 0, input.length);
    }

    /**
     * UrlSafeBase64编码
     */
    public static String encodeUrlSafeRange(byte[] input, int offset, int length) {

        if (length <= 0) {
            return "";
        }
        String base64;
        try {
            base64 = Base64.encodeToString(input, offset, length, BASE64_FLAGS);

            if(!TextUtils.isEmpty(base64)) {
                base64 = base64.replace('+', '-')
                        .replace('/', '_')
                        .replace('=', '.');
            }
        }
        catch (Throwable e) {
            base64 = null;
        }

        return base64;
    }

    public static int decodeChar(char c) {
        int i = -1;
        if (c >= 'A' && c <= 'Z') {
            i = c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            i = (c - 'a') + 26;
        } else if (c >= '0' && c <= '9') {
            i = 52 + (c - '0');
        } else if (c == '-') {
            i = 62;
        } else if (c == '_') {
            i = 63;
        } else if (c == '.') {
            i = 64;
        }
        return i;
    }

    public static char encodeChar(int i) {
        if (i < 0) {
            return '\u0000';
        }
        if (i < 26) {
            return (char) ((65 + i) - 0);
        } else if (i < 52) {
            return (char) ((i - 26) + 97);
        } else {
            if (i < 62) {
                return (char) ((i - 52) + 48);
            }
            if (i == 62) {
                return '-';
            } else if (i == 63) {
                return '_';
            } else {
                return '\u0000';
            }
        }
    }
}
