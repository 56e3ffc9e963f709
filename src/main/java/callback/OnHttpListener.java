package callback;

import okhttp3.Call;

/**
 * Receives what happens to a request, on the main thread: its start, then its result or its
 * error, then its end. An activity implements it to show loading and errors for the requests it
 * starts; {@link HttpCallback} implements it for one request and hands on to such a listener.
 */
public interface OnHttpListener<T> {

    void onRequestStart(Call call);

    void onRequestEnd(Call call);

    void onSuccess(T result);

    /** A result read from a cache (the framework keeps none, so it always delivers through onSuccess). */
    void onSuccessFromCache(T result, boolean fromCache);

    void onError(Exception e);
}
