/*
 * HttpException subclass built from a message alone, with no cause.
 */
package exception;

/**
 * 服务器响应没有内容
 */
public final class NullBodyException extends HttpException {

    public NullBodyException(String message) {
        super(message);
    }
}
