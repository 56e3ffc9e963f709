/*
 * Carries a user-facing business error message and the server status code behind it; the code
 * stays -1 unless the status-code constructor or setStatusCode sets it.
 */
package com.syrovia.xuanma.http.exception;

import exception.HttpException;

/**
 * 网络请求业务异常
 */
public final class BizException extends HttpException {
    private int statusCode = -1;

    public BizException(String message) {
        super(message);
    }

    public BizException(String message, Exception e) {
        super(message, e);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public BizException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
