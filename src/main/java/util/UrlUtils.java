package util;

/**
 * Builds URLs and keys from parts: the callers' names for TextFormatter.concat.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    public static String join(Object... parts) {
        return TextFormatter.concat(parts);
    }

    public static String concat(Object... parts) {
        return TextFormatter.concat(parts);
    }
}
