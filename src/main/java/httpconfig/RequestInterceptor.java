package httpconfig;

import androidx.annotation.NonNull;

import httpmodel.HttpHeaders;
import httpmodel.HttpParams;

import httprequest.HttpRequest;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Hooks every request passes through, in this order: the arguments (parameters and headers)
 * before the request is built, the built request, then the response.
 */
public interface RequestInterceptor {

    default void interceptArguments(@NonNull HttpRequest<?> httpRequest, @NonNull HttpParams params, @NonNull HttpHeaders headers) {
    }

    default Request interceptRequest(HttpRequest<?> httpRequest, Request request) {
        return request;
    }

    default Response interceptResponse(HttpRequest<?> httpRequest, Response response) {
        return response;
    }
}
