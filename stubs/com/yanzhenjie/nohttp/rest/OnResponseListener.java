// Stand-in for NoHttp's OnResponseListener (com.yanzhenjie.nohttp.rest, not served by any registry):
// the callbacks a RequestQueue makes on the main thread, in the order onStart, then onSucceed (an HTTP
// answer came, whatever its code) or onFailed (none came), then onFinish.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
