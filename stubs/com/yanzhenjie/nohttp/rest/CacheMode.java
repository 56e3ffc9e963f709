// Stand-in for NoHttp's CacheMode (com.yanzhenjie.nohttp.rest, not served by any registry). The
// project's requests only ever ask for the network; the stand-in keeps no cache.
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    ONLY_REQUEST_NETWORK
}
