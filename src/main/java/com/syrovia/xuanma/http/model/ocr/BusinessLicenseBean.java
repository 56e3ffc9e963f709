/*
 * Gson-mapped response: log_id and words_result take their JSON keys from the field names, while
 * OCRBean binds three non-ASCII keys to its Java fields with @SerializedName. Each recognised
 * value arrives wrapped in a Bean holding one words string, so reading one value is a chain such
 * as getWords_result().getSocialCode().getWords(), where any link is null if its key was absent.
 */
package com.syrovia.xuanma.http.model.ocr;

import com.google.gson.annotations.SerializedName;

public class BusinessLicenseBean {
    private String log_id;
    private OCRBean words_result;

    public String getLog_id() {
        return log_id;
    }

    public OCRBean getWords_result() {
        return words_result;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public void setWords_result(OCRBean words_result) {
        this.words_result = words_result;
    }

    public static final class OCRBean {
        /**
         * The annotation string must match the response key exactly; the Java field can be renamed
         * freely, but editing this string changes which key is read.
         */
        @SerializedName(value = "单位名称")
        private Bean unitName;
        @SerializedName(value = "证件编号")
        private Bean certificateNumber;
        @SerializedName(value = "社会信用代码")
        private Bean socialCode;

        public Bean getCertificateNumber() {
            return certificateNumber;
        }

        public Bean getSocialCode() {
            return socialCode;
        }

        public Bean getUnitName() {
            return unitName;
        }

        public void setCertificateNumber(Bean certificateNumber) {
            this.certificateNumber = certificateNumber;
        }

        public void setSocialCode(Bean socialCode) {
            this.socialCode = socialCode;
        }

        public void setUnitName(Bean unitName) {
            this.unitName = unitName;
        }

        public static final class Bean {
            private String words;

            public String getWords() {
                return words;
            }

            public void setWords(String words) {
                this.words = words;
            }
        }
    }
}
