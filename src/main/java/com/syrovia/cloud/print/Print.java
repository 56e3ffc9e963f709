/*
 * Print-statistics payloads as public fastjson-marked fields: TemplateInfo carries the factory and
 * user IDs, and PrintInfo extends it with template, app, client and printer details plus page and
 * size counts, so serializing a PrintInfo also writes both inherited IDs.
 */
package com.syrovia.cloud.print;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

/**
 * 打印统计的数据（/api/print）
 */
public interface Print {

    /**
     * 模板所属的云端厂商和用户
     */
    public static class TemplateInfo extends Base {
        @JSONField public String factoryID;
        @JSONField public String userID;
    }

    /**
     * 一个模板新打印的页数
     */
    public static class PrintInfo extends TemplateInfo {
        @JSONField public String templateID;
        @JSONField public String appName;
        @JSONField public String appVersion;
        @JSONField public String loginID;
        @JSONField public String clientID;
        @JSONField public String printerSerialNo;
        /**
         * These three are ints, so any left unset are written as 0.
         */
        @JSONField public int pages;
        @JSONField public int labelWidth;
        @JSONField public int totalLength;
    }
}
