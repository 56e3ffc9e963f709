/*
 * Plain holder for ten string values describing one organization, from address and names to
 * status, type and a matched-content string, each exposed by a direct getter and setter. Unlike
 * OrganizationBean it does not implement Serializable, so Java serialization of it, or of a
 * serialized object holding it, throws NotSerializableException.
 */
package com.syrovia.xuanma.http.model.organization;

public class OrganizationDecodeBean {
    private String address;
    private String entBoss;
    private String entName;
    private String entStatus;
    private String entType;
    /**
     * estDate is a string like every other field here; no parsing or format check happens, so
     * callers see whatever text was set, or null.
     */
    private String estDate;
    private String manager;
    /**
     * matchedContent is stored as given; nothing in this class checks it against the other fields.
     */
    private String matchedContent;
    private String typeName;
    private String uniScID;

    public String getAddress() {
        return address;
    }

    public String getEntBoss() {
        return entBoss;
    }

    public String getEntName() {
        return entName;
    }

    public String getEntStatus() {
        return entStatus;
    }

    public String getEntType() {
        return entType;
    }

    public String getEstDate() {
        return estDate;
    }

    public String getManager() {
        return manager;
    }

    public String getMatchedContent() {
        return matchedContent;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUniScID() {
        return uniScID;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEntBoss(String entBoss) {
        this.entBoss = entBoss;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public void setEntStatus(String entStatus) {
        this.entStatus = entStatus;
    }

    public void setEntType(String entType) {
        this.entType = entType;
    }

    public void setEstDate(String estDate) {
        this.estDate = estDate;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public void setMatchedContent(String matchedContent) {
        this.matchedContent = matchedContent;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUniScID(String uniScID) {
        this.uniScID = uniScID;
    }
}
