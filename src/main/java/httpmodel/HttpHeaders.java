/*
 * Collects one request's headers in insertion order; HttpRequest.createRequest adds each entry to
 * the OkHttp builder in that order.
 */
package httpmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers added to one request.
 */
public final class HttpHeaders {

    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public void put(String key, String value) {
        mHeaders.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
