package com.syrovia.common;

import java.util.Locale;
import java.util.UUID;

/** Unique ids written as upper-case GUIDs: 8-4-4-4-12 hex digits. */
public class IdGenerator {

    public static String generate() {
        return UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
    }

    /** A GUID of 32 hex digits, with or without its dashes, in the upper-case dashed form; null if it is none. */
    public static String normalize(String code) {
        if (code == null) return null;
        String hex = code.replace("-", "");
        if (!hex.matches("[0-9A-Fa-f]{32}")) return null;
        if (code.length() == 36 && !code.matches("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}")) return null;
        hex = hex.toUpperCase(Locale.ROOT);
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }
}
