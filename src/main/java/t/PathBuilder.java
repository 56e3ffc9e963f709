package t;

import text.TextBuilder;

/** Another name of text.TextBuilder, as AppDirs and the Excel loader call it. */
public class PathBuilder extends TextBuilder {
    public PathBuilder(Object start) {
        super(start);
    }
}
