package text;

import util.TextFormatter;

/** Joins parts in order onto a builder: join(new StringBuilder(), url, "/api/font"). */
public class PathJoiner {
    public static String join(StringBuilder builder, Object... parts) {
        return TextFormatter.concat(builder, parts);
    }
}
