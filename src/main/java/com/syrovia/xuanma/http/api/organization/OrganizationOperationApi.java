/*
 * Describes a JSON-bodied request to the XMWFOrganization endpoint that carries the contact, name,
 * code and template fields of one organization. getApi always adds the current login ID and, when
 * an origin code has been set, also names that existing organization in the query string. Each
 * setter returns this, so a caller chains them and then hands the object to the request framework.
 */
package com.syrovia.xuanma.http.api.organization;

import androidx.annotation.NonNull;

import com.syrovia.common.StringUtils;
import com.prirarel.http.annotation.HttpIgnore;

import httpconfig.RequestApi;
import httpconfig.RequestType;

import httpmodel.BodyType;

import l.UrlBuilder;

import app.cache.LoginManager2;

public final class OrganizationOperationApi implements RequestApi, RequestType {
    @HttpIgnore
    private String  originOrganizationCode;
    private String contactName;
    private String contactNumber;
    private String organizationCode;
    private String organizationName;
    private String templateID100;
    private String templateID150;
    private String templateID200;
    private String templateUserID;

    @NonNull
    @Override
    public String getApi() {
        // Read on every call, so the URL uses whichever login LoginManager2 holds when it is
        // built.
        String loginId = LoginManager2.getInstance().getLoginId();
        // Null and empty both count as unset. Example: login ID L and origin code A01 give
        // api/XMWFOrganization?loginID=L&organizationCode=A01; with no origin code the path is the
        // same and carries only the login ID, joined by UrlBuilder.concat.
        if (!StringUtils.isEmpty(originOrganizationCode))
            return "api/XMWFOrganization?loginID=" + loginId + "&organizationCode=" + originOrganizationCode;
        return UrlBuilder.concat("api/XMWFOrganization?loginID=", loginId);
    }

    /**
     * Declares JSON as the body type for this request.
     */
    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    public OrganizationOperationApi setContactName(String contactName) {
        this.contactName = contactName;
        return this;
    }

    public OrganizationOperationApi setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
        return this;
    }

    public OrganizationOperationApi setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
        return this;
    }

    public OrganizationOperationApi setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
        return this;
    }

    public OrganizationOperationApi setOriginOrganizationCode(String originOrganizationCode) {
        this.originOrganizationCode = originOrganizationCode;
        return this;
    }

    public OrganizationOperationApi setTemplateID100(String templateID100) {
        this.templateID100 = templateID100;
        return this;
    }

    public OrganizationOperationApi setTemplateID150(String templateID150) {
        this.templateID150 = templateID150;
        return this;
    }

    public OrganizationOperationApi setTemplateID200(String templateID200) {
        this.templateID200 = templateID200;
        return this;
    }

    public OrganizationOperationApi setTemplateUserID(String templateUserID) {
        this.templateUserID = templateUserID;
        return this;
    }
}
