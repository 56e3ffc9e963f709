/*
 * HttpException subclass that passes its message and underlying cause straight to the base.
 */
package exception;

/**
 * 请求超时
 */
public final class TimeoutException extends HttpException {

    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
