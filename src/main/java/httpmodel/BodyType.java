package httpmodel;

/**
 * How the parameters of a POST or PUT request are sent.
 */
public enum BodyType {
    /** url-encoded form fields */
    FORM,
    /** one JSON object */
    JSON
}
