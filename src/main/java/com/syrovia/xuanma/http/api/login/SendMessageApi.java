/*
 * Requests a verification SMS: the mobile number goes into the query string and the body is JSON.
 * Bean holds the reply's mobile, template code, timeout time and verification code. TypeEnum names
 * four int codes: register, password reset, phone change and log-in.
 */
package com.syrovia.xuanma.http.api.login;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.syrovia.common.StringUtils;
import com.prirarel.http.annotation.HttpIgnore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import httpconfig.RequestApi;
import httpconfig.RequestType;

import httpmodel.BodyType;

public final class SendMessageApi implements RequestApi, RequestType {

    @Override
    public String getApi() {
        // mobile is read when the path is built. After setMobile(null) or setMobile("") the path
        // ends in "mobile=" with nothing after it, while a mobile never set becomes the text
        // "null".
        return "api/XMWFRegisterCode?mobile=" +mobile;
    }

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @HttpIgnore
    private String mobile;

    /**
     * Stays 0, the same value as TypeEnum.REGISTER, when setTemplateCode is never called.
     */
    private int templateCode;

    /**
     * 待修改的手机号码
     */
    private String oldPhone;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TypeEnum.REGISTER,
            TypeEnum.RESET_PASSWORD,
            TypeEnum.MODIFY_PHONE,
            TypeEnum.LOG_IN})
    public @interface TypeEnum{

        int REGISTER = 0;
        int RESET_PASSWORD = 1;
        int MODIFY_PHONE = 2;
        // The values are not contiguous: LOG_IN is 6, so code that indexes by these values cannot
        // assume the range 0 to 3.
        int LOG_IN = 6;

    }

    public SendMessageApi setMobile(String mobile) {
        this.mobile = StringUtils.defaultIfEmpty(mobile, "");
        return this;
    }

    public SendMessageApi setOldPhone(String oldPhone) {
        this.oldPhone = oldPhone;
        return this;
    }

    public SendMessageApi setTemplateCode(int templateCode) {
        this.templateCode = templateCode;
        return this;
    }

    public final static class Bean{

        private String mobile;
        private int templateCode;
        /**
         * Kept as a String; this class does no parsing or time check on it.
         */
        private String timeoutTime;
        private String verifyCode;

        public String getMobile() {
            return mobile;
        }

        public int getTemplateCode() {
            return templateCode;
        }

        public String getTimeoutTime() {
            return timeoutTime;
        }

        public String getVerifyCode() {
            return verifyCode;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setTemplateCode(int templateCode) {
            this.templateCode = templateCode;
        }

        public void setTimeoutTime(String timeoutTime) {
            this.timeoutTime = timeoutTime;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }
    }
}
