package callbacks;

import callback.OnHttpListener;

/**
 * The callback name of the home, login and log-off screens: the same callback as {@link callback.HttpCallback}.
 */
public class HttpCallback<T> extends callback.HttpCallback<T> {

    public HttpCallback(OnHttpListener<?> listener) {
        super(listener);
    }
}
