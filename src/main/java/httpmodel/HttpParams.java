package httpmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request, in the order they were added.
 */
public final class HttpParams {

    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public void put(String key, Object value) {
        mParams.put(key, value);
    }

    public Map<String, Object> getParams() {
        return mParams;
    }
}
