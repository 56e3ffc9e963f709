/*
 * Holds the SZSBM, scanUrl and urlCode strings; unlike SZSBMBean it overrides neither equals nor
 * hashCode, so two instances with the same values are still different objects in sets and maps.
 */
package com.syrovia.xuanma.http.model.szsb;

public class SZSBMCodeBean {
    private String SZSBM;
    private String scanUrl;
    private String urlCode;

    public String getSZSBM() {
        return SZSBM;
    }

    public String getScanUrl() {
        return scanUrl;
    }

    public String getUrlCode() {
        return urlCode;
    }

    public void setSZSBM(String SZSBM) {
        this.SZSBM = SZSBM;
    }

    public void setScanUrl(String scanUrl) {
        this.scanUrl = scanUrl;
    }

    public void setUrlCode(String urlCode) {
        this.urlCode = urlCode;
    }
}
