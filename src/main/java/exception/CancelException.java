/*
 * HttpException subclass that passes its message and underlying cause straight to the base.
 */
package exception;

/**
 * 请求被取消（连接中断或 I/O 错误）
 */
public final class CancelException extends HttpException {

    public CancelException(String message, Throwable cause) {
        super(message, cause);
    }
}
