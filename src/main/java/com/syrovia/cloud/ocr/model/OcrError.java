package com.syrovia.cloud.ocr.model;

/**
 * A failed recognition, with the text shown to the user (the service's error code, where there
 * is one, is not shown).
 */
public class OcrError extends Exception {

    public OcrError(String message) {
        super(message);
    }

    public OcrError(int errorCode, String message) {
        super(message);
    }
}
