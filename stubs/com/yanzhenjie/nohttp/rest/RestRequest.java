// Stand-in for NoHttp's RestRequest (com.yanzhenjie.nohttp.rest, not served by any registry): the base
// that the project's own request types extend with their parseResponse.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

public abstract class RestRequest<T> extends Request<T> {
    public RestRequest(String url, RequestMethod method) {
        super(url, method);
    }
}
