/*
 * Describes a request to the XMOrganization endpoint, addressed only by the current login ID from
 * LoginManager2. The setters return this so calls can chain, and getApi reads neither stored
 * field, so neither appears in the URL.
 */
package com.syrovia.xuanma.http.api.organization;

import app.wf.CacheKeyHelper;

import httpconfig.RequestApi;

import l.UrlBuilder;

import app.cache.LoginManager2;

public final class OrganizationDecodeApi implements RequestApi {
    private String contentToExtractUniScID;
    private String z;

    @Override
    public String getApi() {
        return UrlBuilder.concat("api/XMOrganization?loginID=",  LoginManager2.getInstance().getLoginId());
    }

    public OrganizationDecodeApi setExtraContent(String contentToExtractUniScID) {
        this.contentToExtractUniScID = contentToExtractUniScID;
        return this;
    }
    public OrganizationDecodeApi setZ(String encodedValue) {
        // Stores the output of CacheKeyHelper.buildCacheKey, not the raw argument.
        this.z = CacheKeyHelper.buildCacheKey(encodedValue);
        return this;
    }
}
