package app.callback;

import callback.OnHttpListener;

/**
 * The callback name of the print screen: the same callback as {@link callback.HttpCallback}.
 */
public class HttpCallback<T> extends callback.HttpCallback<T> {

    public HttpCallback(OnHttpListener<?> listener) {
        super(listener);
    }
}
