package callback;

/**
 * The callback name of the code list screen: the same callback as {@link HttpCallback}.
 */
public class ResponseCallback<T> extends HttpCallback<T> {

    public ResponseCallback(OnHttpListener<?> listener) {
        super(listener);
    }
}
