package httpconfig;

/**
 * An API of the server: its path (with any query it fixes) relative to the server address. The
 * implementing object's own fields are the request's parameters (see httprequest.HttpRequest).
 */
public interface RequestApi {

    String getApi();
}
