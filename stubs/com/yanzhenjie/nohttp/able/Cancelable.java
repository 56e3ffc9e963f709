// Stand-in for NoHttp's Cancelable (com.yanzhenjie.nohttp.able, not served by any registry), written
// from the project's callers, which hold a running request under this type to cancel it.
package com.yanzhenjie.nohttp.able;

public interface Cancelable {
    void cancel();
}
