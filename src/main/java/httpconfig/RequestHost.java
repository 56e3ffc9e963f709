package httpconfig;

/**
 * An API that names its own host: the full address that replaces the configured server.
 */
public interface RequestHost {

    String getHost();
}
