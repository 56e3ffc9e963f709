// Stand-in for NoHttp's StringRequest (com.yanzhenjie.nohttp.rest, not served by any registry): a
// request whose result is the response body as text, decoded with the charset the server names.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class StringRequest extends RestRequest<String> {
    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        return parseResponseString(responseHeaders, responseBody);
    }

    /**
     * The body as text in the charset of the Content-Type header, UTF-8 when none is named; an
     * empty or missing body gives "".
     */
    public static String parseResponseString(Headers responseHeaders, byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) {
            return "";
        }
        Charset charset = StandardCharsets.UTF_8;
        String contentType = responseHeaders == null ? null : responseHeaders.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String item = part.trim();
                if (item.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        charset = Charset.forName(item.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // An unknown charset name leaves UTF-8.
                    }
                }
            }
        }
        return new String(responseBody, charset);
    }
}
