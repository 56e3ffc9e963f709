/*
 * Signals that the server rejected the login token; RequestHandler.requestFail answers it with a
 * token refresh broadcast.
 */
package com.syrovia.xuanma.http.exception;

import exception.HttpException;

/**
 * Token 验证异常
 */
public final class TokenException extends HttpException {

    public TokenException(String message) {
        super(message);
    }

    public TokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
