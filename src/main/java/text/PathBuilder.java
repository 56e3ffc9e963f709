package text;

/** Another name of TextBuilder, as the cloud managers call it (create is of). */
public class PathBuilder extends TextBuilder {
    public PathBuilder(Object start) {
        super(start);
    }

    public static TextBuilder create(Object start) {
        return of(start);
    }
}
