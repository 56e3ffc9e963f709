package com.syrovia.zxing;

/**
 * The app's list of barcode formats: the zxing formats its labels use, under zxing's names (so
 * {@code com.google.zxing.BarcodeFormat.valueOf(format.name())} gives zxing's own constant), plus
 * the formats zxing has no writer for, which the app encodes itself (app.barcode.writer).
 */
public enum BarcodeFormat {
    UPC_A,
    UPC_E,
    EAN_13,
    EAN_8,
    CODE_39,
    CODE_93,
    CODE_128,
    ITF,
    CODABAR,
    QR_CODE,
    PDF_417,
    DATA_MATRIX,
    /** ISBN-13, an EAN-13 symbol whose number starts with 978 or 979. */
    ISBN,
    /** Code 39 in full-ASCII (extended) form. */
    ECODE_39,
    /** ITF of 14 digits, the last a GTIN check digit. */
    ITF_14,
    /** Code 2 of 5 Data Logic. */
    CHINA_POST,
    /** Code 2 of 5 Matrix (standard 2 of 5). */
    MATRIX_25,
    /** Code 2 of 5 Industrial. */
    INDUSTRIAL_25,
    /** Grid Matrix (app.barcode.GridMatrixEncoder). */
    GRID_MATRIX
}
