/*
 * HttpException subclass that passes its message and underlying cause straight to the base.
 */
package exception;

/**
 * 返回数据无法解析
 */
public final class DataException extends HttpException {

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
