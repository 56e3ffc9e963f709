package util;

import text.TextBuilder;

/** Another name of text.TextBuilder, as the Excel reader calls it. */
public class PathBuilder extends TextBuilder {
    public PathBuilder(Object start) {
        super(start);
    }
}
