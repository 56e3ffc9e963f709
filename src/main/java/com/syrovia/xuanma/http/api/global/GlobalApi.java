/*
 * Describes the global-data request: getApi puts a daily code from DateTimeUtils and the chosen
 * type into the query string. Bean holds the reply's version, type and list of WFInfoBean items.
 */
package com.syrovia.xuanma.http.api.global;

import androidx.annotation.StringDef;

import com.syrovia.common.DateTimeUtils;
import com.syrovia.xuanma.http.model.wf.WFInfoBean;
import com.prirarel.http.annotation.HttpIgnore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import httpconfig.RequestApi;

/**
 * 全局接口
 */
public final class GlobalApi implements RequestApi {

    @Override
    public String getApi() {
        // Rebuilt on each call, so the daily code is current when the request is made. For type
        // LIST it gives api/XMWFGlobal?token=<daily code>&type=classList, and an unset type
        // becomes the text "null".
        return "api/XMWFGlobal?token=" + DateTimeUtils.getDailyCode() + "&type=" + type;
    }

    @HttpIgnore
    private String type;

    public GlobalApi setType(String type) {
        this.type = type;
        return this;
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            TypeEnum.VERSION,
            TypeEnum.LIST,
            TypeEnum.TEMPLATE,
            TypeEnum.QR_DECODE,
            TypeEnum.UNI_SC_ID_EXTRACT
    })
    public @interface TypeEnum {

        String VERSION = "classVersion";
        String LIST = "classList";
        String TEMPLATE = "templateInfo";
        String QR_DECODE = "qrDecodePattern";
        String UNI_SC_ID_EXTRACT = "uniScIDExtractPattern";

    }

    /**
     * items starts null and stays null until setItems is called; no empty list is created here.
     */
    public final static class Bean{
        private String version;
        private String type;
        private ArrayList<WFInfoBean> items;

        public ArrayList<WFInfoBean> getItems() {
            return items;
        }

        public String getType() {
            return type;
        }

        public String getVersion() {
            return version;
        }

        public void setItems(ArrayList<WFInfoBean> items) {
            this.items = items;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
