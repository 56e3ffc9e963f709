/*
 * Describes a call whose full address is given at run time: getApi is empty, getHost returns the
 * URL set through setUrl, and the body is sent as JSON.
 */
package com.syrovia.xuanma.http.api.global;

import androidx.annotation.NonNull;

import com.prirarel.http.annotation.HttpIgnore;

import httpconfig.RequestApi;
import httpconfig.RequestHost;
import httpconfig.RequestType;

import httpmodel.BodyType;

/**
 * 自定义接口
 */
public final class CustomApi implements RequestApi, RequestHost, RequestType {

    @HttpIgnore
    private String url;

    @Override
    public String getApi() {
        return "";
    }

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @NonNull
    @Override
    public String getHost() {
        // Returns the field as it stands, so setUrl must be called before the request is built.
        return url;
    }

    public CustomApi setUrl(String url) {
        this.url = url;
        return this;
    }
}
