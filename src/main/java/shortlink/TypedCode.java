/*
 * Adds to LinkCode the revision digit that the typed parsers strip from the end of the body.
 */
package shortlink;

public abstract class TypedCode extends LinkCode {
    public final int revision;

    public TypedCode(String type, String raw, String code, String tag, String query, int revision) {
        super(type, raw, code, tag, query);
        this.revision = revision;
    }

    public TypedCode(TypedCode c) {
        super(c);
        this.revision = c.revision;
    }
}
