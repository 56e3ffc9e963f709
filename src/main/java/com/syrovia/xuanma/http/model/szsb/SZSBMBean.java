/*
 * Serializable record for one SZSBM entry with template, state, counter, url and version fields.
 * Identity is narrower than the data: equals looks only at SZSBM and urlCode, and hashCode only at
 * SZSBM, so two instances with different counts, times or templates still count as the same in
 * sets and maps.
 */
package com.syrovia.xuanma.http.model.szsb;

import com.syrovia.common.StringUtils;

import java.io.Serializable;
import java.util.Objects;

public class SZSBMBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int templateType;
    private String templateID;
    private String SZSBM;
    private int state;
    private String createTime;
    private String updateTime;
    private int scanCount;
    private int printCount;
    private String urlCode;
    /**
     * keyValues is a single string; nothing here splits or parses it.
     */
    private String keyValues;
    private String scanUrl;
    /**
     * updateVersion is a string, so any ordering between versions is textual unless callers parse
     * it.
     */
    private String updateVersion;

    /**
     * Uses instanceof, so a subclass instance can compare equal to a plain SZSBMBean; both string
     * comparisons go through StringUtils.equalsNullSafe.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SZSBMBean)) {
            return false;
        }
        SZSBMBean preSzsbm = (SZSBMBean) o;
        return StringUtils.equalsNullSafe(getSZSBM(), preSzsbm.getSZSBM()) &&
                StringUtils.equalsNullSafe(getUrlCode(), preSzsbm.getUrlCode());
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getKeyValues() {
        return keyValues;
    }

    public int getPrintCount() {
        return printCount;
    }

    public String getSZSBM() {
        return SZSBM;
    }

    public int getScanCount() {
        return scanCount;
    }

    public String getScanUrl() {
        return scanUrl;
    }

    public int getState() {
        return state;
    }

    public String getTemplateID() {
        return templateID;
    }

    public int getTemplateType() {
        return templateType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public String getUrlCode() {
        return urlCode;
    }

    /**
     * Hashes SZSBM alone, mapping null to an empty string, so a null and an empty SZSBM both hash
     * to Objects.hash("") = 31*1 + 0 = 31. Changing SZSBM while the instance is in a HashSet or is
     * a HashMap key leaves it under its old hash, so later lookups can miss it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getSZSBM() == null ? "" : getSZSBM());
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setKeyValues(String keyValues) {
        this.keyValues = keyValues;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public void setSZSBM(String SZSBM) {
        this.SZSBM = SZSBM;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public void setScanUrl(String scanUrl) {
        this.scanUrl = scanUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public void setUrlCode(String urlCode) {
        this.urlCode = urlCode;
    }
}
