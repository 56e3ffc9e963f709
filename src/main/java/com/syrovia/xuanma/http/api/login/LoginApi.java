/*
 * Builds the login request to api/XMUser, carrying credentials and device, client and app details
 * set through chained setters. Two setters change their input: setPassword stores the
 * StringUtils.encodeKey result and setPhone falls back to the unique device ID. The other setters
 * store values unchanged, and fields never set stay null.
 */
package com.syrovia.xuanma.http.api.login;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;

import httpconfig.RequestApi;

public final class LoginApi implements RequestApi {

    @Override
    public String getApi() {
        return "api/XMUser";
    }

    /**
     * 邮箱
     */
    private String email;
    /**
     * 密码
     */
    private String password;
    /**
     * 手机号码
     */
    private String phone;
    /**
     * 移动端设备唯一ID
     */
    private String uniDevID;
    /**
     * 手机生成的唯一标识
     */
    private String clientID;
    /**
     * APP开发商名称标识
     */
    private String appName;
    /**
     * APP当前版本
     */
    private String appVersion;
    /**
     * 打印机序列号
     */
    private String printerSerialNo;
    /**
     * 登陆者ID
     */
    private String loginID;


    /**
     * Every setter returns this, so calls chain, e.g. new LoginApi().setPhone(p).setPassword(pw).
     */
    public LoginApi setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public LoginApi setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public LoginApi setClientID(String clientID) {
        this.clientID = clientID;
        return this;
    }

    public LoginApi setEmail(String email) {
        this.email = email;
        return this;
    }

    public LoginApi setLoginID(String loginID) {
        this.loginID = loginID;
        return this;
    }

    public LoginApi setPassword(String password) {
        // Encoded on set, so calling setPassword again encodes the new plain value, not the
        // already encoded one.
        this.password = StringUtils.encodeKey(password);
        return this;
    }

    public LoginApi setPhone(String phone) {
        // A null or empty phone is replaced by BaseApplication.getUniqueDeviceId(), so this setter never
        // stores the empty input.
        if (StringUtils.isEmpty(phone)) {
            this.phone = BaseApplication.getUniqueDeviceId();
        } else {
            this.phone = phone;
        }
        return this;
    }

    public LoginApi setPrinterSerialNo(String printerSerialNo) {
        this.printerSerialNo = printerSerialNo;
        return this;
    }

    public LoginApi setUniDevID(String uniDevID) {
        this.uniDevID = uniDevID;
        return this;
    }
}
