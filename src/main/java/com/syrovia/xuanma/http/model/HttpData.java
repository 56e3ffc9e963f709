/*
 * Holds one server reply: status code, error message, typed payload and HTTP headers, with checks
 * that sort the code into success (0), forward (88) and expired token (19). statusCode has no
 * setter here.
 */
package com.syrovia.xuanma.http.model;

import okhttp3.Headers;

public class HttpData<T> {
    private String errorMsg;
    private T resultInfo;
    private Headers headers;
    private int statusCode;

    public int getCode() {
        return statusCode;
    }

    public T getData() {
        return resultInfo;
    }

    public Headers getHeaders() {
        return headers;
    }

    public String getMessage() {
        return errorMsg;
    }

    // 内部API
    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setResultInfo(T resultInfo) {
        this.resultInfo = resultInfo;
    }

    /**
     * 是否请求成功
     */
    public boolean isRequestSuccess() {
        // 返回0则表示请求成功，其余返回值都代表有相关错误信息（需提示用户）
        return statusCode == 0;
    }

    public boolean isRequestForward() {
        // 返回88则表示需要转发请求
        return statusCode == ExceptionHandle.StatusCode_RequestForward;
    }

    /**
     * 是否是 token 失效
     */
    public boolean isTokenFailure() {
        return statusCode == ExceptionHandle.StatusCode_NeedReLogin;
    }
}
