/*
 * Describes a JSON-bodied request to the XMWFUrlCode endpoint that carries one code record:
 * address, contact details, the fwcssbjd and fwcssbwd values, key values, organization, template
 * and wfCode. Two fields, the code itself and the create mode, are marked @HttpIgnore and go into
 * the query string instead, next to the current login ID. The CreateTypeEnum constants name the
 * mode values, and Bean models the reply by pairing an OrganizationBean with a SZSBMBean.
 */
package com.syrovia.xuanma.http.api.szsb;

import androidx.annotation.NonNull;

import com.syrovia.common.StringUtils;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;
import com.syrovia.xuanma.http.model.szsb.SZSBMBean;
import com.prirarel.http.annotation.HttpIgnore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import httpconfig.RequestApi;
import httpconfig.RequestType;

import httpmodel.BodyType;

import app.cache.LoginManager2;

public final class SzsbmApi implements RequestApi, RequestType {

    private String address;
    private String collectDate;
    private String contactInfo;
    private String contactName;
    private String contactNumber;
    /**
     * Defaults to 0, which is CreateTypeEnum.MODIFY, when setCreate is never called.
     */
    @HttpIgnore
    private int create;
    private String fwcssbjd;
    private String fwcssbwd;
    private String keyValues;
    private String organizationCode;
    private String organizationName;
    private String templateID;
    private int templateType;
    private String wfCode;
    @HttpIgnore
    private String SZSBM;

    @Override
    public String getApi() {
        // defaultIfEmpty is applied here as well as in setSzsbm, so the field goes through it even
        // if setSzsbm was never called. Example: code X9 with setCreate(CreateTypeEnum.CREATE)
        // gives a URL ending in &SZSBM=X9&create=1.
        return "api/XMWFUrlCode?loginID=" + LoginManager2.getInstance().getLoginId()
                + "&SZSBM=" + StringUtils.defaultIfEmpty(SZSBM, "") + "&create=" + create;
    }

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    public SzsbmApi setAddress(String address) {
        this.address = address;
        return this;
    }

    public SzsbmApi setCollectDate(String collectDate) {
        this.collectDate = collectDate;
        return this;
    }

    public SzsbmApi setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
        return this;
    }

    public SzsbmApi setContactName(String contactName) {
        this.contactName = contactName;
        return this;
    }

    public SzsbmApi setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
        return this;
    }

    /**
     * Accepts a plain int, which is written as given into the create query parameter.
     */
    public SzsbmApi setCreate(int  create) {
        this.create = create;
        return this;
    }

    public SzsbmApi setFwcssbjd(String fwcssbjd) {
        this.fwcssbjd = fwcssbjd;
        return this;
    }

    public SzsbmApi setFwcssbwd(String fwcssbwd) {
        this.fwcssbwd = fwcssbwd;
        return this;
    }

    public SzsbmApi setKeyValues(String keyValues) {
        this.keyValues = keyValues;
        return this;
    }

    public SzsbmApi setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
        return this;
    }

    public SzsbmApi setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
        return this;
    }

    public SzsbmApi setSzsbm(String szsbm) {
        SZSBM = StringUtils.defaultIfEmpty(szsbm, "");
        return this;
    }

    public SzsbmApi setTemplateID(String templateID) {
        this.templateID = templateID;
        return this;
    }

    public SzsbmApi setTemplateType(int templateType) {
        this.templateType = templateType;
        return this;
    }

    public SzsbmApi setWfCode(String wfCode) {
        this.wfCode = wfCode;
        return this;
    }

    /**
     * SOURCE retention drops the annotation at compile time, and its int constants are inlined
     * where they are used: 0 is modify, 1 create, 2 custom QR code and 3 scan.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CreateTypeEnum {
        /**
         * 修改
         */
        int MODIFY = 0;
        /**
         * 新建
         */
        int CREATE = 1;
        /**
         * 自定义二维码
         */
        int CUSTOM_QR_CODE = 2;
        /**
         * 扫码
         */
        int SCAN = 3;
    }

    /**
     * Reply holder that pairs the organization with the code record; either getter returns null if
     * its setter was never called.
     */
    public static final class Bean {

        private OrganizationBean organizationInfo;
        private SZSBMBean szsbmInfo;

        public OrganizationBean getOrganizationInfo() {
            return organizationInfo;
        }

        public SZSBMBean getSzsbmInfo() {
            return szsbmInfo;
        }

        public void setOrganizationInfo(OrganizationBean organizationInfo) {
            this.organizationInfo = organizationInfo;
        }

        public void setSzsbmInfo(SZSBMBean szsbmInfo) {
            this.szsbmInfo = szsbmInfo;
        }
    }
}
