package callback;

import okhttp3.Call;

/**
 * The callback of one request. Its type argument is the result type the response is converted to
 * (e.g. {@code HttpData<LoginBean>}, or String for the raw body), read from the subclass that a
 * caller writes as {@code new HttpCallback<HttpData<X>>(activity) {...}}.
 * <p>
 * The callers' names of the same event are one chain, each passing on to the next unless
 * overridden, and the last passes on to the listener given to the constructor (usually the
 * activity, which shows loading and the error message):
 * start: onRequestStart, onStart, listener; end: onRequestEnd, onEnd, onFinish, listener;
 * success: onSuccess, onSucceed, listener; error: onError, onFail, onFailure, listener.
 * Calling {@code super} in an override passes the event on down the chain.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HttpCallback<T> implements OnHttpListener<T> {

    private final OnHttpListener mListener;

    public HttpCallback() {
        this(null);
    }

    public HttpCallback(OnHttpListener<?> listener) {
        mListener = listener;
    }

    @Override
    public void onRequestStart(Call call) {
        onStart(call);
    }

    public void onStart(Call call) {
        if (mListener != null) {
            mListener.onRequestStart(call);
        }
    }

    @Override
    public void onRequestEnd(Call call) {
        onEnd(call);
    }

    public void onEnd(Call call) {
        onFinish(call);
    }

    public void onFinish(Call call) {
        if (mListener != null) {
            mListener.onRequestEnd(call);
        }
    }

    @Override
    public void onSuccessFromCache(T result, boolean fromCache) {
        onSuccess(result);
    }

    @Override
    public void onSuccess(T result) {
        onSucceed(result);
    }

    public void onSucceed(T result) {
        if (mListener != null) {
            mListener.onSuccess(result);
        }
    }

    @Override
    public void onError(Exception e) {
        onFail(e);
    }

    public void onFail(Exception e) {
        onFailure(e);
    }

    public void onFailure(Exception e) {
        if (mListener != null) {
            mListener.onError(e);
        }
    }
}
