// Stand-in for the Baidu OCR SDK's OcrResponseResult (com.baidu.ocr.sdk.model, not served by any
// registry): the recognition result as the JSON text the callers parse.
package com.baidu.ocr.sdk.model;

public class OcrResponseResult {
    private final String jsonRes;

    public OcrResponseResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
