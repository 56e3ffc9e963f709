package com.syrovia.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The one hash of the app: MD5 of the UTF-8 text as 32 upper-case hex digits. Passwords are sent
 * hashed with it (StringUtils.encodeKey), so the server hashes the same way; it also names cache
 * entries and the device id.
 */
public class HashUtils {

    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(StringUtils.nullToEmpty(text).getBytes(StandardCharsets.UTF_8));
            return ArrayUtil.toHexString(bytes, ArrayUtil.HexPrefix.None);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Hash of Base64 content; line breaks and other whitespace do not count, so wrapped and unwrapped Base64 agree. */
    public static String computeHash(String base64Text) {
        return hash(base64Text == null ? null : base64Text.replaceAll("\\s", ""));
    }
}
