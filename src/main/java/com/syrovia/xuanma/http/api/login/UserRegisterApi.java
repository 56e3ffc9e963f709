package com.syrovia.xuanma.http.api.login;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;

import httpconfig.RequestApi;

/**
 * 注册用户
 */
public final class UserRegisterApi implements RequestApi {

    /**
     * 用户的昵称
     */
    private String name;

    /**
     * 电话
     */
    private String phone;

    /**
     * 密码
     */
    private String password;

    /**
     * 短信验证码
     */
    private String verifyCode;


    /**
     * uniDevID is read from BaseApplication.getUniqueDeviceId() each time the path is built. The body
     * carries name, phone, password and verifyCode.
     */
    @Override
    public String getApi() {
        return  "api/XMUser?uniDevID=" + BaseApplication.getUniqueDeviceId();
    }

    /**
     * Despite its name, this fills the field called name.
     */
    public UserRegisterApi setNickName(String name) {
        this.name = name;
        return this;
    }

    public UserRegisterApi setPassword(String password) {
        // Encoded with StringUtils.encodeKey; pass plain text.
        this.password = StringUtils.encodeKey(password);
        return this;
    }

    public UserRegisterApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public UserRegisterApi setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }
}
