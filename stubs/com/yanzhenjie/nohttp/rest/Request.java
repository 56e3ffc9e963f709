// Stand-in for NoHttp's Request (com.yanzhenjie.nohttp.rest, not served by any registry): a request
// whose response body is turned into a T by parseResponse, run by a RequestQueue.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

public abstract class Request<T> extends BasicRequest {
    protected Request(String url, RequestMethod method) {
        super(url, method);
    }

    /**
     * The stand-in keeps no cache: every request goes to the network, the one mode callers ask for.
     */
    public void setCacheMode(CacheMode mode) {
    }

    /**
     * Called on the queue's thread with the whole body; an exception thrown here fails the request.
     */
    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody);
}
