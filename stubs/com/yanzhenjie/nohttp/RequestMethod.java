// Stand-in for NoHttp's RequestMethod (com.yanzhenjie.nohttp, not served by any registry): the HTTP
// methods the project's requests use, written from its callers.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET,
    POST,
    PUT,
    DELETE;

    /**
     * Parameters of these methods go into the URL's query; the others send them as a form body.
     */
    public boolean allowsBody() {
        return this == POST || this == PUT;
    }
}
