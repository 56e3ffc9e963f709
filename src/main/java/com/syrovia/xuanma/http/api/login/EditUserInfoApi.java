/*
 * Builds the user-profile update on api/XMUser with the current login ID, carrying a nickname and
 * an int flag; flag is 0 until setFlag is called.
 */
package com.syrovia.xuanma.http.api.login;

import httpconfig.RequestApi;

import app.cache.LoginManager2;

public final class EditUserInfoApi implements RequestApi {

    @Override
    public String getApi() {
        return "api/XMUser?loginID=" + LoginManager2.getInstance().getLoginId();
    }

    /**
     * 昵称
     */
    private String name;
    /**
     * 用户的标志
     */
    private int flag;

    public EditUserInfoApi setName(String name) {
        this.name = name;
        return this;
    }

    public EditUserInfoApi setFlag(int flag) {
        this.flag = flag;
        return this;
    }
}
