/*
 * Groups the scan feature's data classes, which fastjson maps to and from JSON through their
 * annotated public fields. ScanLoginInfo and TemplateResultInfo only hold fields. TemplateResult
 * also overrides compareTo so callers can tell whether another result carries the same globalID
 * and infos.
 */
package com.syrovia.cloud.scan;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.common.StringUtils;

public interface Scan {
    class ScanLoginInfo extends Base {
        @JSONField
        public String scanURL;
        @JSONField
        public String slID;
        @JSONField
        public String apvApp;
        @JSONField
        public String reqApp;
        @JSONField
        public String app;
        @JSONField
        public String timeout;
        @JSONField
        public String loginID;
    }

    class TemplateResultInfo extends Base {
        @JSONField
        public String templateID;
        @JSONField
        public String baseID;
        @JSONField
        public String version;
        @JSONField
        public String series;
        @JSONField
        public String name;
        @JSONField
        public String flag;
        @JSONField
        public String globalID;
    }

    class TemplateResult extends Base.CBase {

        @JSONField
        public String globalID;
        @JSONField
        public String infos;

        /**
         * Returns Equal only when other is a TemplateResult and both globalID and infos match
         * under StringUtils.equalsNullSafe. Anything else yields ContentChanged, including an
         * object of another type.
         */
        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof TemplateResult) {
                if (StringUtils.equalsNullSafe(this.globalID, ((TemplateResult) other).globalID)
                        && StringUtils.equalsNullSafe(this.infos, ((TemplateResult) other).infos)) {
                    return Base.CResult.Equal;
                }
            }
            return Base.CResult.ContentChanged;
        }
    }
}
