/*
 * Serializable container tying a user id, organization code, login id and maxTimeVersion string to
 * a list of SZSBMBean entries.
 */
package com.syrovia.xuanma.http.model.szsb;

import java.io.Serializable;
import java.util.List;

public class SZSBMManagerBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userID;
    private String organizationCode;
    private String loginID;
    private String maxTimeVersion;
    /**
     * The getter returns this very list and the setter stores the caller's list, so changes
     * through either reference show in both; the list is null until set, and Java serialization
     * succeeds only if the List implementation given is itself serializable.
     */
    private List<SZSBMBean> SZSBMInfos;

    public String getLoginID() {
        return loginID;
    }

    public String getMaxTimeVersion() {
        return maxTimeVersion;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public List<SZSBMBean> getSZSBMInfos() {
        return SZSBMInfos;
    }

    public String getUserID() {
        return userID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public void setMaxTimeVersion(String maxTimeVersion) {
        this.maxTimeVersion = maxTimeVersion;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public void setSZSBMInfos(List<SZSBMBean> SZSBMInfos) {
        this.SZSBMInfos = SZSBMInfos;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
