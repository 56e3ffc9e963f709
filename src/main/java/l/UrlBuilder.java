package l;

/**
 * Joins an API path and a value into one URL text.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static String concat(String path, Object value) {
        return path + value;
    }
}
