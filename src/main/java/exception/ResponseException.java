/*
 * HttpException subclass built from a message alone that also holds the okhttp Response;
 * getResponse returns that same object.
 */
package exception;

import okhttp3.Response;

/**
 * 服务器响应了非 2xx 状态码；带着那个响应
 */
public final class ResponseException extends HttpException {

    private final Response mResponse;

    public ResponseException(String message, Response response) {
        super(message);
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }
}
