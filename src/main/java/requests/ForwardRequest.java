/*
 * Builds the OkHttp request from a method, raw header lines and an argument string, which
 * setForwardParams must set before the request is built; otherwise it is a plain GET with no extra
 * headers or arguments. Headers from the base request go in first, then each forwarded line split
 * at its first colon. For GET and DELETE the arguments are appended to the URL's query; for any
 * other method they become the body, typed as JSON or form by getBodyType.
 */
package requests;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.Map;

import httpmodel.BodyType;
import httpmodel.HttpHeaders;
import httpmodel.HttpParams;

import httprequest.HttpRequest;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Replays a request the server asks the app to make on its behalf (QR decode status 88): the
 * method, the header lines ("Name: value") and the arguments it gives, to the API's host. The
 * arguments are the query of a GET or DELETE and the body otherwise.
 */
public class ForwardRequest extends HttpRequest<ForwardRequest> {

    private String mMethod;
    private List<?> mHeaders;
    private String mArgs;

    public ForwardRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    public ForwardRequest setForwardParams(String method, List<?> headers, String args) {
        mMethod = method;
        mHeaders = headers;
        mArgs = args;
        return this;
    }

    @NonNull
    @Override
    public String getRequestMethod() {
        // A null or empty method means GET. Otherwise the method is upper-cased, e.g. "post"
        // becomes "POST", the form createRequest compares against.
        return mMethod == null || mMethod.isEmpty() ? "GET" : mMethod.toUpperCase();
    }

    @NonNull
    @Override
    protected Request createRequest(@NonNull String url, @NonNull HttpParams params, @NonNull HttpHeaders headers) {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (mHeaders != null) {
            // Each element is turned to text with String.valueOf. A line with no colon, or with
            // the colon first, is skipped, and "Name: a:b" gives name Name and value a:b.
            for (Object line : mHeaders) {
                String text = String.valueOf(line);
                int colon = text.indexOf(':');
                if (colon > 0) {
                    builder.addHeader(text.substring(0, colon).trim(), text.substring(colon + 1).trim());
                }
            }
        }
        String method = getRequestMethod();
        boolean hasArgs = mArgs != null && !mArgs.isEmpty();
        if ("GET".equals(method) || "DELETE".equals(method)) {
            HttpUrl httpUrl = HttpUrl.get(url);
            if (hasArgs) {
                String query = httpUrl.encodedQuery();
                // mArgs is taken as already-encoded query text and joined to any existing query
                // with &. For example, a URL with ?a=1 and args b=2 gives ?a=1&b=2.
                httpUrl = httpUrl.newBuilder().encodedQuery(query == null ? mArgs : query + "&" + mArgs).build();
            }
            return builder.url(httpUrl).method(method, null).build();
        }
        MediaType type = MediaType.get(getBodyType() == BodyType.JSON
                ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
        // Other methods always get a body, empty when there are no args, since OkHttp rejects POST
        // or PUT without one.
        return builder.url(url).method(method, RequestBody.create(hasArgs ? mArgs : "", type)).build();
    }
}
