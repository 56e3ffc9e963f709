/*
 * Describes a JSON-bodied request to the XMWFQRDecode endpoint. The mode, the QR data and the
 * encoded value are marked @HttpIgnore and go into the query string as m, q and z after the
 * current login ID. The prev, result and step fields are set through their own setters, and getApi
 * never reads them.
 */
package com.syrovia.xuanma.http.api.szsb;

import app.wf.CacheKeyHelper;

import androidx.annotation.NonNull;

import com.prirarel.http.annotation.HttpIgnore;

import com.syrovia.common.StringUtils;

import httpconfig.RequestApi;
import httpconfig.RequestType;

import httpmodel.BodyType;

import app.cache.LoginManager2;

public final class SzsbmQrCodeDecodeApi implements RequestApi, RequestType {
    @HttpIgnore
    private int mode;
    private String prev;
    @HttpIgnore
    private String qrData;
    private String result;
    private String step;
    @HttpIgnore
    private String encodedValue;

    @Override
    public String getApi() {
        // mode is an int, so an unset mode appears as m=0.
        return "api/XMWFQRDecode?loginID=" + LoginManager2.getInstance().getLoginId()
                + "&m=" + mode + "&q=" + qrData + "&z=" + encodedValue;
    }

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    public SzsbmQrCodeDecodeApi setM(int mode) {
        this.mode = mode;
        return this;
    }

    public SzsbmQrCodeDecodeApi setPrev(String prev) {
        this.prev = prev;
        return this;
    }

    /**
     * What is stored and sent as q is the output of StringUtils.urlEncode, not the raw argument.
     */
    public SzsbmQrCodeDecodeApi setQ(String qrData) {
        this.qrData = StringUtils.urlEncode(qrData);
        return this;
    }

    public SzsbmQrCodeDecodeApi setResult(String result) {
        this.result = result;
        return this;
    }

    public SzsbmQrCodeDecodeApi setStep(String step) {
        this.step = step;
        return this;
    }
    /**
     * As in the organization decode request, the stored value is the output of
     * CacheKeyHelper.buildCacheKey rather than the argument itself.
     */
    public SzsbmQrCodeDecodeApi setZ(String encodedValue) {
        this.encodedValue = CacheKeyHelper.buildCacheKey(encodedValue);
        return this;
    }
}
