// Stand-in for the Baidu OCR SDK's OcrRequestParams (com.baidu.ocr.sdk.model, not served by any
// registry): the picture to recognize.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class OcrRequestParams {
    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
