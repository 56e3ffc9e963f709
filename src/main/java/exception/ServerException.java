/*
 * HttpException subclass that passes its message and underlying cause straight to the base.
 */
package exception;

/**
 * 服务器无法访问
 */
public final class ServerException extends HttpException {

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
