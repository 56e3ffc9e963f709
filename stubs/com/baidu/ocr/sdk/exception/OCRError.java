// Stand-in for the Baidu OCR SDK's OCRError (com.baidu.ocr.sdk.exception, not served by any registry):
// why the stand-in recognizer gave no result.
package com.baidu.ocr.sdk.exception;

public class OCRError extends RuntimeException {
    public OCRError(String message) {
        super(message);
    }
}
