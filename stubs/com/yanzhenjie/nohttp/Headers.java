// Stand-in for NoHttp's Headers (com.yanzhenjie.nohttp, not served by any registry): the response
// headers handed to parsers and download listeners, kept as okhttp3 headers.
package com.yanzhenjie.nohttp;

public class Headers {
    private final okhttp3.Headers headers;

    public Headers(okhttp3.Headers headers) {
        this.headers = headers;
    }

    /**
     * The last value of the named header (case-insensitive), or null.
     */
    public String getValue(String name) {
        return headers == null ? null : headers.get(name);
    }

    public String getContentType() {
        return getValue("Content-Type");
    }
}
