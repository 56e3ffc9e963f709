/*
 * Holds the fastjson-mapped models for the cloud template calls: list entries, the list, one
 * template's content, and the upload and delete results. Only TemplateInfo has behaviour: it
 * compares a cached entry with a fresh one so a changed description can be told apart from a
 * changed version.
 */
package com.syrovia.cloud.label;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

/**
 * 云端模板的数据（/api/version/template, /api/template）
 */
public interface Template {

    /**
     * 模板列表中的一项
     */
    public static class TemplateInfo extends Base.CBase {
        @JSONField public String templateID;
        @JSONField public String templateName;
        /** 模板名称（繁体） */
        @JSONField public String templateNameF;
        @JSONField public String internationalName;
        @JSONField public int templateFlag;
        @JSONField public int templateState;
        @JSONField public String templateVersion;
        @JSONField public int userTemplateFlag;

        /**
         * Splits differences in two, any of the descriptive fields or flags versus the version
         * alone, and hands both flags to union to pick the result.
         */
        @Override
        public Base.CResult compareTo(Base.CBase other) {
            // Comparing with anything that is not a TemplateInfo, including null, reports
            // BothChanged.
            if (other instanceof TemplateInfo) {
                TemplateInfo info = (TemplateInfo) other;
                // TextUtils.equals treats two nulls as equal, so fields missing on both sides
                // count as unchanged.
                boolean diffInfo = !TextUtils.equals(templateID, info.templateID)
                        || !TextUtils.equals(templateName, info.templateName)
                        || !TextUtils.equals(templateNameF, info.templateNameF)
                        || !TextUtils.equals(internationalName, info.internationalName)
                        || templateFlag != info.templateFlag
                        || templateState != info.templateState
                        || userTemplateFlag != info.userTemplateFlag;
                return union(diffInfo, !TextUtils.equals(templateVersion, info.templateVersion));
            }
            return Base.CResult.BothChanged;
        }
    }

    /**
     * 一个用户的模板列表
     */
    public static class TemplateInfos extends ApiResult.VersionItems<TemplateInfo> {
    }

    /**
     * 一个模板的内容
     */
    public static class TemplateResult extends Base {
        @JSONField public String templateID;
        @JSONField public String templateContent;
        @JSONField public String templateVersion;
    }

    /**
     * 上传模板的参数（及其结果）
     */
    public static class UploadTemplateInfo extends Base {
        @JSONField public String templateID;
        @JSONField public String templateName;
        @JSONField public String templateContent;
        /** 目标用户，以逗号分隔 */
        @JSONField public String userIDs;
    }

    /**
     * 删除模板的结果
     */
    public static class DeleteTemplateInfo extends Base {
        @JSONField public String templateID;
    }
}
