/*
 * Serializable record of one organization's data as plain fields: names, codes, three template
 * ids, status ints, three counters, contact details and time stamps held as strings. Every
 * accessor reads or writes its field directly, with no validation, conversion or copying, so ints
 * hold 0 and strings hold null until set, and any date or status meaning is left to callers.
 */
package com.syrovia.xuanma.http.model.organization;

import java.io.Serializable;

public class OrganizationBean implements Serializable {
    /**
     * Fixing the id at 1L lets Java serialization read older streams after fields are added;
     * changing it makes previously serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String organizationName;
    private String organizationCode;
    /**
     * The three template ids are independent fields; nothing here ties them together or requires
     * any of them to be set.
     */
    private String templateID100;
    private String templateID150;
    private String templateID200;
    private int purchaseStatus;
    /**
     * validToDate, updateTime and createTime are raw strings, so comparing or sorting them works
     * only as text, which matches time order only if the stored format does.
     */
    private String validToDate;
    private int flag;
    private int printCount;
    private int scanCount;
    /**
     * The field name starts with capitals and its accessors are getSZSBMCount and setSZSBMCount;
     * Java serialization matches fields by name, so renaming it loses the value when reading older
     * serialized data.
     */
    private int SZSBMCount;
    private String contactNumber;
    private String contactName;
    private String managerID;
    private String updateTime;
    private String createTime;
    private String templateUserID;

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getFlag() {
        return flag;
    }

    public String getManagerID() {
        return managerID;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public int getPrintCount() {
        return printCount;
    }

    public int getPurchaseStatus() {
        return purchaseStatus;
    }

    public int getSZSBMCount() {
        return SZSBMCount;
    }

    public int getScanCount() {
        return scanCount;
    }

    public String getTemplateID100() {
        return templateID100;
    }

    public String getTemplateID150() {
        return templateID150;
    }

    public String getTemplateID200() {
        return templateID200;
    }

    public String getTemplateUserID() {
        return templateUserID;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getValidToDate() {
        return validToDate;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setManagerID(String managerID) {
        this.managerID = managerID;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    public void setSZSBMCount(int SZSBMCount) {
        this.SZSBMCount = SZSBMCount;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public void setTemplateID100(String templateID100) {
        this.templateID100 = templateID100;
    }

    public void setTemplateID150(String templateID150) {
        this.templateID150 = templateID150;
    }

    public void setTemplateID200(String templateID200) {
        this.templateID200 = templateID200;
    }

    public void setTemplateUserID(String templateUserID) {
        this.templateUserID = templateUserID;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setValidToDate(String validToDate) {
        this.validToDate = validToDate;
    }
}
