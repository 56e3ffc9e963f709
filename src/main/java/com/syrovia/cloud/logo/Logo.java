/*
 * Describes one downloadable logo as parsed from JSON, plus a list type that adds a storage format
 * version. compareTo reports differences in two separate flags, so callers can tell a changed
 * description from a changed image version. toString yields the logo's local file path rather than
 * its data.
 */
package com.syrovia.cloud.logo;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;

public interface Logo
{
    public static class LogoInfo extends Base.CBase
    {
        // 是否有 IsBackground 标识
        public static final int Flag_Background = 0x01;

        @JSONField public String groupName;
        @JSONField public String groupNameF;
        @JSONField public String logoName;
        @JSONField public String logoNameF;
        @JSONField public int logoFlag;
        @JSONField public int sortIndex;
        @JSONField public String downloadURL;
        @JSONField public String logoVersion;
        @JSONField public String logoVersionL;

        @Override
        public Base.CResult compareTo(Base.CBase item)
        {
            if (item instanceof LogoInfo)
            {
                LogoInfo other = (LogoInfo)item;
                // The first flag covers name, group, URL and flag changes; the second covers only
                // logoVersion. sortIndex and the local logoVersionL are not compared, so a reorder
                // or a finished download alone is no change.
                return union(!TextUtils.equals(logoName, other.logoName)
                        || !TextUtils.equals(logoNameF, other.logoNameF)
                        || !TextUtils.equals(groupName, other.groupName)
                        || !TextUtils.equals(groupNameF, other.groupNameF)
                        || !TextUtils.equals(downloadURL, other.downloadURL)
                        || (logoFlag != other.logoFlag)
                    , !TextUtils.equals(logoVersion, other.logoVersion));
            }

            return Base.CResult.BothChanged;
        }

        public boolean hasFlag(int flag)
        {
            // True when any bit of the mask is set: logoFlag 0x03 with Flag_Background 0x01 gives
            // true, while logoFlag 0x02 gives false.
            return (flag & logoFlag) != 0;
        }

        @Override
        public String toString()
        {
            return LogoManager.getLogoFile(this);
        }
    }

    public static class LogoInfos extends ApiResult.VersionItems<LogoInfo>
    {
        /**
         * Records the storage format of the saved list; LogoManager compares it with its
         * FileVersion.
         */
        @JSONField public String fileVersion;
    }
}
