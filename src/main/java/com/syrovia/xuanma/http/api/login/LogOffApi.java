/*
 * Account-removal request with no fields, only the api/XMUser path carrying the current login ID.
 */
package com.syrovia.xuanma.http.api.login;

import httpconfig.RequestApi;

import app.cache.LoginManager2;

/**
 * 注销账号
 */
public final class LogOffApi implements RequestApi {

    @Override
    public String getApi() {
        return "api/XMUser?loginID=" + LoginManager2.getInstance().getLoginId();
    }

}
