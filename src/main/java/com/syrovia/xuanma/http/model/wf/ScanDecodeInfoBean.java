/*
 * Holds the result of decoding a scan as plain mutable state, with no logic of its own. The outer
 * bean carries two string descriptors and a nested DecodeInfoBean that holds the decoded record.
 * Each getter returns its field exactly as stored, and each setter overwrites it without checks,
 * trimming or conversion. The nested class is static, so it is built on its own and attached with
 * setDecodedInfo. Until set, the strings, the list and the nested bean are null, copies is 0 and
 * flag is -1.
 */
package com.syrovia.xuanma.http.model.wf;

import java.util.List;

/**
 * Wrapper around one decoded scan; the two strings beside the nested bean are kept as given and
 * never compared against any fixed set of values here.
 */
public class ScanDecodeInfoBean {

    private String dataSource;

    private String dataType;

    /**
     * Stays null until setDecodedInfo is called, so a caller reading nested fields through
     * getDecodedInfo must check for null first.
     */
    private DecodeInfoBean decodedInfo;

    public String getDataSource() {
        return dataSource;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * Hands back the same nested instance that is stored, not a copy, so changes made through the
     * returned object show up in this bean.
     */
    public DecodeInfoBean getDecodedInfo() {
        return decodedInfo;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDecodedInfo(DecodeInfoBean decodedInfo) {
        this.decodedInfo = decodedInfo;
    }

    /**
     * Static nested type, so it holds no reference to an outer instance. Because setDecodedInfo
     * stores the reference it is given, one DecodeInfoBean can end up shared by several wrappers,
     * and edits to it are then seen by all of them.
     */
    public static class DecodeInfoBean {

        private String address;

        private String batchCode;

        private String classDesc;

        private String classID;

        private String className;

        /**
         * 收集日期
         */
        private String collectDate;

        /**
         * 备注
         */
        private String comments;

        /**
         * 联系方式
         */
        private String contactInfo;

        /**
         * 联系人
         */
        private String contactName;

        /**
         * 电话
         */
        private String contactNumber;

        /**
         * A primitive int defaults to 0, so a record where copies was never set cannot be told
         * apart from one where it was set to 0.
         */
        private int copies;

        private String harmfulComponents;

        private String mainComponents;

        /**
         * 注意事项
         */
        private String mattersAttention;

        private String organizationName;

        private String organizationCode;

        private String fwcssbjd;

        private String fwcssbwd;

        private String ewmwb;

        /**
         * 重量
         */
        private String wasteWeight;

        /**
         * 外观性态
         */
        private String wasteWXTX;

        private String wasteWFXT;

        /**
         * Held by reference: the getter and setter pass the list object itself, never a copy.
         */
        private List<String> wasteWFWXTX;

        /**
         * 用户系统编码
         */
        private String shownSZSBM;

        /**
         * 系统编码
         */
        private String savedSZSBM;

        private String wasteCode;

        private String wasteName;

        /**
         * Starts at -1 rather than the int default of 0, so a bean whose flag was never assigned
         * can be told apart from one assigned 0. Any setFlag call replaces it.
         */
        private int flag = -1;

        public String getAddress() {
            return address;
        }

        public String getBatchCode() {
            return batchCode;
        }

        public String getClassDesc() {
            return classDesc;
        }

        public String getClassID() {
            return classID;
        }

        public String getClassName() {
            return className;
        }

        /**
         * 收集日期
         *
         * @return
         */
        public String getCollectDate() {
            // Kept as free text, so no date format is enforced; parsing it is up to the caller.
            return collectDate;
        }

        /**
         * 备注
         *
         * @return
         */
        public String getComments() {
            return comments;
        }

        /**
         * 联系方式
         *
         * @return
         */
        public String getContactInfo() {
            return contactInfo;
        }

        /**
         * 联系人
         *
         * @return
         */
        public String getContactName() {
            return contactName;
        }

        /**
         * 电话
         *
         * @return
         */
        public String getContactNumber() {
            return contactNumber;
        }

        public int getCopies() {
            // Returns 0 both when copies was explicitly set to 0 and when it was never set.
            return copies;
        }

        public String getEwmwb() {
            return ewmwb;
        }

        public int getFlag() {
            // Returns -1 until setFlag is called. After setFlag(-1) the result is the same, so -1
            // alone does not prove the value was never assigned.
            return flag;
        }

        public String getFwcssbjd() {
            return fwcssbjd;
        }

        public String getFwcssbwd() {
            return fwcssbwd;
        }

        public String getHarmfulComponents() {
            return harmfulComponents;
        }

        public String getMainComponents() {
            return mainComponents;
        }

        /**
         * 注意事项
         *
         * @return
         */
        public String getMattersAttention() {
            return mattersAttention;
        }

        public String getOrganizationCode() {
            return organizationCode;
        }

        public String getOrganizationName() {
            return organizationName;
        }

        /**
         * 系统编码
         *
         * @return
         */
        public String getSavedSZSBM() {
            return savedSZSBM;
        }

        /**
         * 用户系统编码
         *
         * @return
         */
        public String getShownSZSBM() {
            return shownSZSBM;
        }

        public String getWasteCode() {
            return wasteCode;
        }

        public String getWasteName() {
            return wasteName;
        }

        /**
         * 外观性态
         *
         * @return
         */
        public String getWasteWXTX() {
            return wasteWXTX;
        }


        /**
         * 重量
         *
         * @return
         */
        public String getWasteWeight() {
            // The weight is stored as text, not as a number. A value such as "12.5" comes back as
            // that exact string, and any arithmetic needs the caller to parse it and handle text
            // that is not numeric.
            return wasteWeight;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setBatchCode(String batchCode) {
            this.batchCode = batchCode;
        }

        public void setClassDesc(String classDesc) {
            this.classDesc = classDesc;
        }

        public void setClassID(String classID) {
            this.classID = classID;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        /**
         * 收集日期
         *
         * @param collectDate
         */
        public void setCollectDate(String collectDate) {
            this.collectDate = collectDate;
        }

        /**
         * 备注
         *
         * @param comments
         */
        public void setComments(String comments) {
            this.comments = comments;
        }

        /**
         * 联系方式
         *
         * @param contactInfo
         */
        public void setContactInfo(String contactInfo) {
            this.contactInfo = contactInfo;
        }

        /**
         * 联系人
         *
         * @param contactName
         */
        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        /**
         * 电话
         *
         * @param contactNumber
         */
        public void setContactNumber(String contactNumber) {
            this.contactNumber = contactNumber;
        }

        public void setCopies(int copies) {
            // Takes any int, including negative values, without a range check.
            this.copies = copies;
        }

        public void setEwmwb(String ewmwb) {
            this.ewmwb = ewmwb;
        }

        public void setFlag(int flag) {
            // Takes any int. Passing -1 restores the same value the field starts with.
            this.flag = flag;
        }

        public void setFwcssbjd(String fwcssbjd) {
            this.fwcssbjd = fwcssbjd;
        }

        public void setFwcssbwd(String fwcssbwd) {
            this.fwcssbwd = fwcssbwd;
        }

        public void setHarmfulComponents(String harmfulComponents) {
            this.harmfulComponents = harmfulComponents;
        }

        public void setMainComponents(String mainComponents) {
            this.mainComponents = mainComponents;
        }

        /**
         * 注意事项
         *
         * @param mattersAttention
         */
        public void setMattersAttention(String mattersAttention) {
            this.mattersAttention = mattersAttention;
        }

        public void setOrganizationCode(String organizationCode) {
            this.organizationCode = organizationCode;
        }

        public void setOrganizationName(String organizationName) {
            // Name and code are separate fields, and neither setter touches the other, so nothing
            // here keeps them consistent.
            this.organizationName = organizationName;
        }

        /**
         * 系统编码
         *
         * @param savedSZSBM
         */
        public void setSavedSZSBM(String savedSZSBM) {
            this.savedSZSBM = savedSZSBM;
        }

        /**
         * 用户系统编码
         *
         * @param shownSZSBM
         */
        public void setShownSZSBM(String shownSZSBM) {
            this.shownSZSBM = shownSZSBM;
        }

        public void setWasteCode(String wasteCode) {
            this.wasteCode = wasteCode;
        }

        public void setWasteName(String wasteName) {
            this.wasteName = wasteName;
        }

        /**
         * 外观性态
         *
         * @param wasteWXTX
         */
        public void setWasteWXTX(String wasteWXTX) {
            this.wasteWXTX = wasteWXTX;
        }

        /**
         * 重量
         *
         * @param wasteWeight
         */
        public void setWasteWeight(String wasteWeight) {
            this.wasteWeight = wasteWeight;
        }

        public List<String> getWasteWFWXTX() {
            // Returns the stored list itself, or null if it was never set. Adding to or removing
            // from the returned list changes this bean's contents directly.
            return wasteWFWXTX;
        }

        public void setWasteWFWXTX(List<String> wasteWFWXTX) {
            // Stores the caller's list reference as is. Later changes the caller makes to that
            // list are visible through getWasteWFWXTX, and null is accepted.
            this.wasteWFWXTX = wasteWFWXTX;
        }

        public String getWasteWFXT() {
            return wasteWFXT;
        }

        public void setWasteWFXT(String wasteWFXT) {
            // Overwrites the previous value unconditionally. Like every other setter in this
            // class, it accepts null and does no validation.
            this.wasteWFXT = wasteWFXT;
        }
    }
}
