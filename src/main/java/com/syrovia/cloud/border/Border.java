/*
 * Describes one downloadable border and the versioned list holding them, both parsed from JSON via
 * the JSONField annotations. Each entry can tell metadata changes from server-version changes,
 * derive candidate local file paths from its download address, and test bits of its feature flag.
 */
package com.syrovia.cloud.border;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.common.FileUtils;

import java.util.ArrayList;
import java.util.List;

import app.editor2.AppDirs;

public interface Border {

    class BorderInfo extends Base.CBase {
        @JSONField
        public String  borderNameF;
        @JSONField
        public int     sortIndex;    // 排序索引
        @JSONField
        public String  groupNameF;
        @JSONField
        public int     borderFlag;   // 特定功能标记
        @JSONField
        public String  borderName;   // 在使用的语言下的边框名称
        @JSONField
        public String  downloadURL;  // 边框下载地址
        @JSONField
        public String  borderVersion; // 当前边框对于服务器的版本
        @JSONField
        public String  borderVersionL; // 已下载边框的版本
        @JSONField
        public String  groupName;    // 在使用的语言下的边框分组名称

        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof BorderInfo) {
                BorderInfo o = (BorderInfo) other;
                return union(!TextUtils.equals(borderName, o.borderName)
                                || !TextUtils.equals(borderNameF, o.borderNameF)
                                || !TextUtils.equals(groupName, o.groupName)
                                || !TextUtils.equals(groupNameF, o.groupNameF)
                                || !TextUtils.equals(downloadURL, o.downloadURL)
                                || borderFlag != o.borderFlag,
                        !TextUtils.equals(borderVersion, o.borderVersion)
                );
            }
            return Base.CResult.BothChanged;
        }

        /**
         * Returns null when downloadURL is empty; otherwise three paths with "#1", "#2" and "#3"
         * placed between the URL's body and tail as FileUtils splits them, in that order.
         */
        public List<String> getBorderFullName(){
            if(TextUtils.isEmpty(downloadURL)){
                return null;
            }
            String borderPath1 = FileUtils.getUrlHead(downloadURL) + FileUtils.getUrlBody(downloadURL)+"#1"+FileUtils.getUrlTail(downloadURL);
            String borderPath2 = FileUtils.getUrlHead(downloadURL) + FileUtils.getUrlBody(downloadURL)+"#2"+FileUtils.getUrlTail(downloadURL);
            String borderPath3 = FileUtils.getUrlHead(downloadURL) + FileUtils.getUrlBody(downloadURL)+"#3"+FileUtils.getUrlTail(downloadURL);

            List<String> borderList = new ArrayList<String>();

            // '/' becomes '_' so each path is one flat file name under AppDirs.borderDir. The "_dtmp"
            // suffix matches getBorderFile.
            borderList.add( AppDirs.borderDir + borderPath1.replace('/','_') + "_dtmp");
            borderList.add( AppDirs.borderDir + borderPath2.replace('/','_') + "_dtmp");
            borderList.add( AppDirs.borderDir + borderPath3.replace('/','_') + "_dtmp");

            return borderList;
        }

        /**
         * True if any bit of flag is set: with borderFlag 5 (binary 101), flag 4 gives true, flag
         * 2 gives false, and flag 0 always gives false.
         */
        public boolean hasFlag(int flag) {
            return (borderFlag & flag) != 0;
        }

        @Override
        public @NonNull String toString() {
            StringBuilder sb = new StringBuilder("");

            List<String> list = getBorderFullName();
            if(list==null){
                return sb.toString();
            }
            for (int i = 0; i < list.size(); i++) {
                String url = list.get(i);
                if (i == 0) {
                    sb.append(url);
                } else {
                    sb.append(", ").append(url);
                }
            }
            return sb.toString();
        }
    }

    /**
     * BorderManager.init discards a cached list whose fileVersion compares lower than
     * BorderManager.FileVersion.
     */
    class BorderInfos extends ApiResult.VersionItems<BorderInfo> {
        @JSONField
        public String fileVersion; // 当前的数据文件版本
    }
}
