/*
 * Describes a cloud-print font record read from JSON and a list type that holds versioned
 * collections of these records. compareTo sorts differences into two flags, one for the group and
 * name fields and one for the version, and hands both to union.
 */
package com.syrovia.cloud.font;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

/**
 * 云打印字体类。
 */
public interface Font
{
    /**
     * 云打印字体信息类。
     */
    public static class FontInfo extends Base.CBase
    {
        /**
         * 字体分组。
         */
        @JSONField
        public String groupName;

        /**
         * 字体名称。
         */
        @JSONField
        public String fontName;

        /**
         * 字体名称（本地化）。
         */
        @JSONField
        public String fontNameL;

        /**
         * 字体名称（繁体）。
         */
        @JSONField
        public String fontNameF;

        /**
         * 字体版本。
         */
        @JSONField
        public String fontVersion;

        /**
         * 字体版本（本地化）。
         */
        @JSONField
        public String fontVersionL;

        /**
         * fontVersionL takes no part in the comparison. Any other type of object is reported as
         * BothChanged.
         */
        @Override
        public Base.CResult compareTo(Base.CBase other)
        {
            if (other instanceof FontInfo) {
                FontInfo fi = (FontInfo) other;
                // TextUtils.equals counts two null fields as equal, so a field that is missing on
                // both sides does not count as a change.
                boolean diffInfo = !TextUtils.equals(groupName, fi.groupName)
                        || !TextUtils.equals(fontName, fi.fontName)
                        || !TextUtils.equals(fontNameL, fi.fontNameL)
                        || !TextUtils.equals(fontNameF, fi.fontNameF);
                boolean diffVersion = !TextUtils.equals(fontVersion, fi.fontVersion);
                return union(diffInfo, diffVersion);
            }
            return Base.CResult.BothChanged;
        }
    }

    /**
     * 云打印字体信息列表类。
     */
    static public class FontInfos extends ApiResult.VersionItems<FontInfo>
    {
    }
}
