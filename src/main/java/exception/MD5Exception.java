/*
 * HttpException subclass built from a message alone, with no cause.
 */
package exception;

/**
 * 下载文件的 MD5 校验失败
 */
public final class MD5Exception extends HttpException {

    public MD5Exception(String message) {
        super(message);
    }
}
