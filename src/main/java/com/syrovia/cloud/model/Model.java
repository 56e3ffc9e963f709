/*
 * Describes the cloud-delivered list of compatible printer models: ModelInfos adds a vendor code
 * to the versioned item list it inherits, and each ModelInfo holds a model name and series mapped
 * by fastjson field annotations.
 */
package com.syrovia.cloud.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.common.StringUtils;

/**
 * 可能兼容的打印机机型
 *
 */
public interface Model {
    /**
     * 云端下发的机型列表
     *
     */
    public static class ModelInfos extends ApiResult.VersionItems<ModelInfo> {
        /** 厂商编码 */
        @JSONField public String factoryID;
    }

    /**
     * 机型信息
     *
     */
    public static class ModelInfo extends Base.CBase {
        /** 机型编号 */
        @JSONField public String modelName;
        /** 机型系列 */
        @JSONField public String modelSeries;

        @Override
        public Base.CResult compareTo(Base.CBase ta) {
            // Equal only when the other object is also a ModelInfo and both name and series match
            // null-safely; anything else reports ContentChanged.
            return ta instanceof ModelInfo && StringUtils.equalsNullSafe(modelName, ((ModelInfo) ta).modelName) && StringUtils.equalsNullSafe(modelSeries, ((ModelInfo) ta).modelSeries) ? Base.CResult.Equal : Base.CResult.ContentChanged;
        }
    }
}
