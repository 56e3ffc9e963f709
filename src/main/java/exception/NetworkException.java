/*
 * HttpException subclass that passes its message and underlying cause straight to the base.
 */
package exception;

/**
 * 没有可用的网络
 */
public final class NetworkException extends HttpException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
