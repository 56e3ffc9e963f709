/*
 * Serializable holder pairing a type string with a uniScID length and two pattern strings.
 */
package com.syrovia.xuanma.http.model.organization;

import java.io.Serializable;

public class OrganizationPatternBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    /**
     * Holds 0 when never set; nothing here checks it against the patterns or against any value's
     * length.
     */
    private int uniScIDLen;
    /**
     * Both patterns are kept as raw strings; this class neither compiles nor validates them, so a
     * malformed pattern is not caught here.
     */
    private String uniScIDExtractPattern;
    private String uniScIDExtFullPattern;

    public String getType() {
        return type;
    }

    public String getUniScIDExtFullPattern() {
        return uniScIDExtFullPattern;
    }

    public String getUniScIDExtractPattern() {
        return uniScIDExtractPattern;
    }

    public int getUniScIDLen() {
        return uniScIDLen;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniScIDExtFullPattern(String uniScIDExtFullPattern) {
        this.uniScIDExtFullPattern = uniScIDExtFullPattern;
    }

    public void setUniScIDExtractPattern(String uniScIDExtractPattern) {
        this.uniScIDExtractPattern = uniScIDExtractPattern;
    }

    public void setUniScIDLen(int uniScIDLen) {
        this.uniScIDLen = uniScIDLen;
    }
}
