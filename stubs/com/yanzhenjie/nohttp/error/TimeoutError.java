// Stand-in for NoHttp's TimeoutError (com.yanzhenjie.nohttp.error, not served by any registry): the
// error a request or download reports when the server did not connect or answer in time.
package com.yanzhenjie.nohttp.error;

public class TimeoutError extends Exception {
    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
