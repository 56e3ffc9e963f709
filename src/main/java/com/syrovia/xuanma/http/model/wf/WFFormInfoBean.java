/*
 * Extends the basic waste record with the producing organization's code and name, a contact name
 * and number and a creation time, and defines equality for it. Two instances are equal only when
 * both are exactly this class and their wfName, wfCode and organizationCode match as compared by
 * StringUtils.equalsNullSafe; contact fields and createTime are ignored.
 */
package com.syrovia.xuanma.http.model.wf;

import com.syrovia.common.StringUtils;

import java.io.Serializable;
import java.util.Objects;

public class WFFormInfoBean extends com.syrovia.xuanma.http.model.wf.WFInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contactName;
    private String contactNumber;
    private String createTime;
    private String organizationCode;
    private String organizationName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a WFFormInfoBean, even
        // with matching fields.
        if (o == null || getClass() != o.getClass()) return false;
        com.syrovia.xuanma.http.model.wf.WFFormInfoBean that = (com.syrovia.xuanma.http.model.wf.WFFormInfoBean) o;
        return StringUtils.equalsNullSafe(this.getWfName(), that.getWfName()) &&
                StringUtils.equalsNullSafe(this.getWfCode(), that.getWfCode()) &&
                StringUtils.equalsNullSafe(this.getOrganizationCode(), that.getOrganizationCode());

    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects share a hash;
        // changing any of them while the bean is a HashSet member or HashMap key leaves it under
        // its old hash.
        return Objects.hash(getWfName(), getWfCode(), getOrganizationCode());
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

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }
}
