package http;

import callback.HttpCallback;
import callback.OnHttpListener;

/**
 * The callback name of the organization screen: the same callback as {@link HttpCallback}.
 */
public class ApiCallback<T> extends HttpCallback<T> {

    public ApiCallback(OnHttpListener<?> listener) {
        super(listener);
    }
}
