package util;

/**
 * Joins parts into one string, in order. A null part adds nothing.
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    /**
     * Appends the parts to builder and returns the builder's whole text.
     */
    public static String concat(StringBuilder builder, Object... parts) {
        if (parts != null) {
            for (Object part : parts) {
                if (part != null) {
                    builder.append(part);
                }
            }
        }
        return builder.toString();
    }

    public static String concat(Object... parts) {
        return concat(new StringBuilder(), parts);
    }
}
