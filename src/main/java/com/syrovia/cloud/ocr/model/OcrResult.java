package com.syrovia.cloud.ocr.model;

/**
 * One reply of the recognition service: its error (error_code, error_msg) or its JSON result.
 */
public class OcrResult {
    /** The service's codes for an invalid and an expired access token. */
    private static final int INVALID_TOKEN = 110;
    private static final int EXPIRED_TOKEN = 111;

    private int errorCode;
    private String errorMsg;
    private String logId;
    private String jsonRes;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setJsonRes(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isInvalidTokenError() {
        return errorCode == INVALID_TOKEN || errorCode == EXPIRED_TOKEN;
    }

    /** The reply carries an error instead of a result. */
    public boolean isParseError() {
        return errorCode != 0;
    }
}
