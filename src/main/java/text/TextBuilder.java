/*
 * Collects text in one StringBuilder, and append returns the same builder for chaining. A null
 * start or a null part adds no text, so a null argument never writes "null" into the result.
 */
package text;

/** Builds a string by appending parts in order: TextBuilder.of(dir).append(name).toString(). */
public class TextBuilder {
    private final StringBuilder builder;

    public TextBuilder(Object start) {
        builder = new StringBuilder(start == null ? "" : start.toString());
    }

    public static TextBuilder of(Object start) {
        return new TextBuilder(start);
    }

    public TextBuilder append(Object part) {
        if (part != null) builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
