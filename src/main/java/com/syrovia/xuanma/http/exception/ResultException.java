/*
 * Wraps a reply that must not be treated as plain success, keeping the parsed HttpData and, when
 * given, the raw response text.
 */
package com.syrovia.xuanma.http.exception;

import androidx.annotation.NonNull;

import com.syrovia.xuanma.http.model.HttpData;

import exception.HttpException;

/**
 * 结果异常
 */
public final class ResultException extends HttpException {

    /**
     * Stays null except when built through the constructor taking the raw result string, so
     * getRequestResult may return null.
     */
    private String mResult;
    private final HttpData<?> mData;

    public ResultException(String message, HttpData<?> data) {
        super(message);
        mData = data;
    }

    @NonNull
    public HttpData<?> getHttpData() {
        return mData;
    }

    public String getRequestResult() {
        return mResult;
    }

    public ResultException(String message, String result, HttpData<?> data) {
        super(message);
        mResult = result;
        mData = data;
    }

    public ResultException(String message, Throwable cause, HttpData<?> data) {
        super(message, cause);
        mData = data;
    }
}
