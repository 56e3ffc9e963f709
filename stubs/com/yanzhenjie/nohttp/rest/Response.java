// Stand-in for NoHttp's Response (com.yanzhenjie.nohttp.rest, not served by any registry): what a
// RequestQueue hands its listener, either the HTTP answer or the error that stopped the request.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final int responseCode;
    private final T result;
    private final Exception exception;

    Response(int responseCode, T result, Exception exception) {
        this.responseCode = responseCode;
        this.result = result;
        this.exception = exception;
    }

    /**
     * The HTTP status code, or 0 when no answer came.
     */
    public int responseCode() {
        return responseCode;
    }

    /**
     * The parsed body, or null when no answer came.
     */
    public T get() {
        return result;
    }

    /**
     * Why no answer came, or null.
     */
    public Exception getException() {
        return exception;
    }
}
