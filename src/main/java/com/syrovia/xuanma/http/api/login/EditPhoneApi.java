/*
 * Builds the phone-change request on the api/XMUser path with the current login ID; it holds the
 * new phone and the verification code, both stored exactly as given.
 */
package com.syrovia.xuanma.http.api.login;

import httpconfig.RequestApi;

import app.cache.LoginManager2;

public final class EditPhoneApi implements RequestApi {

    @Override
    public String getApi() {
        return  "api/XMUser?loginID=" + LoginManager2.getInstance().getLoginId();
    }

    /**
     * 手机号码
     */
    private String phone;
    /**
     * 验证码
     */
    private String verifyCode;

    public EditPhoneApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public EditPhoneApi setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }
}
