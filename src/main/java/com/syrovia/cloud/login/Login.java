/*
 * Defines the fastjson-mapped models for account login: the saved LoginStatus with the user's
 * input and last LoginResult, the login and hello requests, and the hello and version results. The
 * hello and version results carry the same three version field names as LoginResult: user, model
 * and template.
 */
package com.syrovia.cloud.login;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

/**
 * 云端账号登录的数据（/api/login, /api/login/hello, /api/version）
 */
public interface Login {

    /**
     * 登录状态：用户的输入和登录结果，保存在 LoginStatus.bin
     */
    public static class LoginStatus extends Base {
        /** 输入的厂商 */
        @JSONField public String inputFactory;
        /** 输入的用户名 */
        @JSONField public String inputUserName;
        /** 输入的密码 */
        @JSONField public String inputPassword;
        /** 登录结果 */
        @JSONField public LoginResult loginResult = new LoginResult();
    }

    /**
     * 登录结果。loginType：0 未登录；1 厂商登录，2、3 用户登录，5 打印机厂商（正数都是成功的登录）；
     * 本地状态 90 登录中，91 需要选择厂商
     */
    public static class LoginResult extends Base {
        /**
         * Positive codes below 90 are server login kinds; 90 and 91 are local states, and
         * isSuccessLogin depends on that split.
         */
        @JSONField public int loginType;
        @JSONField public String factoryID;
        @JSONField public String factoryName;
        @JSONField public String userID;
        @JSONField public String username;
        @JSONField public String userPhone;
        @JSONField public String loginID;
        @JSONField public String userVersion;
        @JSONField public String modelVersion;
        @JSONField public String templateVersion;
        @JSONField public String defaultUser;
        @JSONField public int factoryFlag;

        /**
         * Kept out of serialization, so the derived flag is not written into the saved status.
         */
        @JSONField(serialize = false)
        public boolean isSuccessLogin() {
            // Example: 0 (not logged in) and 90 (logging in) give false, while 5 gives true;
            // negative values also give false.
            return loginType > 0 && loginType < 90;
        }
    }

    /**
     * /api/login 的请求参数
     */
    public static class LoginRequest extends Base {
        @JSONField public String factoryName;
        @JSONField public String username;
        @JSONField public String password;
        @JSONField public boolean loginAuto;
        @JSONField public String clientID;
        @JSONField public String clientOS;
        @JSONField public String clientType;
        @JSONField public String appName;
        @JSONField public String appVersion;
        @JSONField public String printerSerialNo;
        @JSONField public String uniDevID;
    }

    /**
     * /api/login/hello 的请求参数
     */
    public static class HelloRequest extends Base {
        /**
         * Carries a loginID instead of a username and password; the other fields repeat
         * LoginRequest's client details.
         */
        @JSONField public String loginID;
        @JSONField public String clientID;
        @JSONField public String clientOS;
        @JSONField public String clientType;
        @JSONField public String appName;
        @JSONField public String appVersion;
        @JSONField public String printerSerialNo;
    }

    /**
     * /api/login/hello 的结果：打印机通讯秘钥和各数据的版本
     */
    public static class HelloResult extends Base {
        @JSONField public String helloToken;
        @JSONField public String loginToken;
        @JSONField public String loginID;
        @JSONField public String userVersion;
        @JSONField public String modelVersion;
        @JSONField public String templateVersion;
    }

    /**
     * /api/version 的结果：用户、机型、模板的版本
     */
    public static class UserVersion extends Base {
        @JSONField public String userVersion;
        @JSONField public String modelVersion;
        @JSONField public String templateVersion;
    }
}
