package text;

/** Joins parts in order onto a builder: join(new StringBuilder(), url, "/api/font"). */
public class PathJoiner {
    public static String join(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            if (part != null) builder.append(part);
        }
        return builder.toString();
    }
}
