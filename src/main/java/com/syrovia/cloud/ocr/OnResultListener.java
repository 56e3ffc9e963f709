package com.syrovia.cloud.ocr;

import com.syrovia.cloud.ocr.model.OcrError;

/**
 * Receives the result of an OCR call or its error.
 */
public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OcrError error);
}
