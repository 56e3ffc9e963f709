/*
 * Builds a request to the XMWFUrlCode endpoint with action=print that reports a printed count for
 * one code. Both fields are marked @HttpIgnore and are sent only in the URL, next to the current
 * login ID. Example: code X9 and setCount(3) give a URL ending in &SZSBM=X9&count=3&action=print.
 */
package com.syrovia.xuanma.http.api.szsb;

import com.syrovia.common.StringUtils;
import com.prirarel.http.annotation.HttpIgnore;

import httpconfig.RequestApi;

import app.cache.LoginManager2;

public final class SzsbmPrintStatisticsApi implements RequestApi {

    @HttpIgnore
    private int count;
    @HttpIgnore
    private String SZSBM;

    @Override
    public String getApi() {
        return "api/XMWFUrlCode?loginID=" + LoginManager2.getInstance().getLoginId()
                + "&SZSBM=" + SZSBM + "&count=" + count + "&action=print";
    }


    public SzsbmPrintStatisticsApi setCount(int count) {
        this.count = count;
        return this;
    }

    public SzsbmPrintStatisticsApi setSZSBM(String SZSBM) {
        this.SZSBM = StringUtils.defaultIfEmpty(SZSBM, "");
        return this;
    }
}
