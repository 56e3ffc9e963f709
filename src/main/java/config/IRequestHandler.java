package config;

import androidx.annotation.NonNull;

import httprequest.HttpRequest;

import java.io.File;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Turns a response into the result a callback asks for, and a failure into the exception it
 * receives (HttpConfig.handler). The cache and download members belong to the same contract; the
 * framework's requests call requestSuccess, requestFail and getType.
 */
public interface IRequestHandler {

    /**
     * @param type the result type the callback asks for ({@link #getType(Object)})
     * @return the result handed to the callback
     * @throws Exception the error handed to {@link #requestFail(HttpRequest, Exception)}
     */
    @NonNull
    Object requestSuccess(@NonNull HttpRequest<?> request, @NonNull Response response, @NonNull Type type) throws Exception;

    @NonNull
    Exception requestFail(@NonNull HttpRequest<?> request, @NonNull Exception exception);

    @NonNull
    Exception downloadFail(@NonNull HttpRequest<?> request, @NonNull Exception exception);

    void downloadStart(HttpRequest request, File file);

    void downloadSuccess(HttpRequest request, Response response, File file);

    boolean writeCache(HttpRequest request, Response response, Object result);

    Object readCache(HttpRequest request, Type type, long contentLength);

    /** The result type a callback object asks for. */
    Type getType(Object callback);

    void clearCache();
}
