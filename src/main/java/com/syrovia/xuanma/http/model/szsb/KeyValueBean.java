package com.syrovia.xuanma.http.model.szsb;

/**
 * One entry of a code's form (SZSBMBean.keyValues, a JSON list of {"k", "v"}): a label key and
 * its text.
 */
public class KeyValueBean {
    private String k;
    private String v;

    public String getK() {
        return k;
    }

    public String getV() {
        return v;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setV(String v) {
        this.v = v;
    }
}
