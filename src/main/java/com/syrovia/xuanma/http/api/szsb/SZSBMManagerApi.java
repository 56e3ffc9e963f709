/*
 * Describes a request to the XMWFUrlCode endpoint that carries a code, a collect date, an
 * organization code, a time version and a wfCode, each set through a chained setter. None of these
 * fields is marked @HttpIgnore and getApi reads none of them, so the URL holds only the current
 * login ID.
 */
package com.syrovia.xuanma.http.api.szsb;

import httpconfig.RequestApi;

import l.UrlBuilder;

import app.cache.LoginManager2;

public final class SZSBMManagerApi implements RequestApi {
    private String SZSBM;
    private String collectDate;
    private String organizationCode;
    private String timeVersion;
    private String wfCode;

    @Override
    public String getApi() {
        return UrlBuilder.concat("api/XMWFUrlCode?loginID=", LoginManager2.getInstance().getLoginId());
    }

    public SZSBMManagerApi setCollectDate(String collectDate) {
        this.collectDate = collectDate;
        return this;
    }

    public SZSBMManagerApi setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
        return this;
    }

    public SZSBMManagerApi setSZSBM(String SZSBM) {
        this.SZSBM = SZSBM;
        return this;
    }

    public SZSBMManagerApi setTimeVersion(String timeVersion) {
        this.timeVersion = timeVersion;
        return this;
    }

    public SZSBMManagerApi setWfCode(String wfCode) {
        this.wfCode = wfCode;
        return this;
    }
}
