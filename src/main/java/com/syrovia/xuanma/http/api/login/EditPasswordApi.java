/*
 * Builds the password-change request. The path carries the login ID read from LoginManager2 when
 * getApi runs, and both setters store passwords already passed through StringUtils.encodeKey, so
 * the fields never hold the text as typed.
 */
package com.syrovia.xuanma.http.api.login;

import com.syrovia.common.StringUtils;

import httpconfig.RequestApi;

import app.cache.LoginManager2;

public final class EditPasswordApi implements RequestApi {

    @Override
    public String getApi() {
        return  "api/XMUser?loginID=" + LoginManager2.getInstance().getLoginId();
    }

    /**
     * 旧密码，
     */
    private String oldPassword;
    /**
     * 新密码
     */
    private String newPassword;


    public EditPasswordApi setNewPassword(String newPassword) {
        this.newPassword = StringUtils.encodeKey(newPassword);
        return this;
    }

    public EditPasswordApi setOldPassword(String oldPassword) {
        this.oldPassword = StringUtils.encodeKey(oldPassword);
        return this;
    }
}
