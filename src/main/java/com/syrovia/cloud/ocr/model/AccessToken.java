package com.syrovia.cloud.ocr.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

/**
 * The OCR service's access token: the service's reply (access_token, expires_in in seconds) plus
 * the time it runs out, kept with it in the config file.
 */
public class AccessToken extends Base {
    @JSONField public String access_token;
    @JSONField public long expires_in;
    /** Milliseconds since the epoch at which the token runs out. */
    @JSONField public long expiresOut;

    @JSONField(serialize = false)
    public String getAccessToken() {
        return access_token;
    }

    @JSONField(serialize = false)
    public long getExpiresIn() {
        return expires_in;
    }

    /** @param expiresIn the seconds the token lives from now */
    public void setExpiresOut(long expiresIn) {
        expiresOut = System.currentTimeMillis() + expiresIn * 1000L;
    }

    @JSONField(serialize = false)
    public boolean isValid() {
        return !TextUtils.isEmpty(access_token) && System.currentTimeMillis() < expiresOut;
    }
}
