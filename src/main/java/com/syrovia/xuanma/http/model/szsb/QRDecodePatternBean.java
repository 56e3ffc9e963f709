/*
 * Serializable pair of strings, a type and a qrDecodePattern, stored and returned as given with no
 * compiling or validation of the pattern; both read as null until set.
 */
package com.syrovia.xuanma.http.model.szsb;

import java.io.Serializable;

public class QRDecodePatternBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String qrDecodePattern;

    public String getQrDecodePattern() {
        return qrDecodePattern;
    }

    public String getType() {
        return type;
    }

    public void setQrDecodePattern(String qrDecodePattern) {
        this.qrDecodePattern = qrDecodePattern;
    }

    public void setType(String type) {
        this.type = type;
    }
}
