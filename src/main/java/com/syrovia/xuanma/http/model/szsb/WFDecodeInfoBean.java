/*
 * Holds the result of decoding a waste code and lets it travel through an Android Parcel. The
 * result has three strings describing the code and its source and type, plus a nested
 * DecodeInfoBean with the decoded details. The outer writeToParcel writes its strings and then
 * passes the nested bean to writeParcelable, which calls DecodeInfoBean.writeToParcel. The Parcel
 * constructors read the same values back in the same order. Each class exposes a CREATOR that the
 * platform uses to rebuild instances and typed arrays; otherwise both are mutable holders with no
 * checks on what is set.
 */
package com.syrovia.xuanma.http.model.szsb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 废物编码解析实体类
 *
 */
public class WFDecodeInfoBean implements Parcelable {
    private String qrCodeUrl;   // 二维码地址
    private String dataSource;  //编码来源
    private String dataType;    //解码类型
    /**
     * May be null; writeParcelable then writes a null marker and readParcelable returns null, so
     * callers of getDecodedInfo must allow for a missing detail object.
     */
    private DecodeInfoBean decodedInfo; //解码内容详情

    public WFDecodeInfoBean() {

    }

    /**
     * Returns 0 because neither class writes file descriptors into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getDataType() {
        return dataType;
    }

    public DecodeInfoBean getDecodedInfo() {
        return decodedInfo;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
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

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    /**
     * Writes four values in a fixed order: qrCodeUrl, dataSource, dataType, then decodedInfo,
     * passing the received flags through to the nested bean. A new field must be added at the same
     * position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qrCodeUrl);
        dest.writeString(this.dataSource);
        dest.writeString(this.dataType);
        // writeParcelable records the nested object's class name before its contents, which is how
        // readParcelable finds the matching CREATOR.
        dest.writeParcelable(this.decodedInfo, flags);
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order; reading one value out of
     * turn shifts every later read, e.g. reading dataType before dataSource would swap those two
     * strings.
     */
    public WFDecodeInfoBean(Parcel in) {
        this.qrCodeUrl = in.readString();
        this.dataSource = in.readString();
        this.dataType = in.readString();
        // The class loader of DecodeInfoBean is supplied so the class name recorded in the Parcel
        // can be resolved to the nested class and its CREATOR.
        this.decodedInfo = in.readParcelable(DecodeInfoBean.class.getClassLoader());
    }

    /**
     * Must stay public, static, final and named CREATOR, because the platform looks the field up
     * by that name when rebuilding WFDecodeInfoBean values.
     */
    public static final Creator<WFDecodeInfoBean> CREATOR = new Creator<WFDecodeInfoBean>() {
        @Override
        public WFDecodeInfoBean createFromParcel(Parcel source) {
            return new WFDecodeInfoBean(source);
        }

        @Override
        public WFDecodeInfoBean[] newArray(int size) {
            return new WFDecodeInfoBean[size];
        }
    };

    /**
     * Decoded details for one waste code: identifiers, class data, name and form, components and
     * hazard data, the producing organization and its contact, weight, date, print copies,
     * address, two location strings, a flag and a text value.
     */
    public static class DecodeInfoBean implements Parcelable {
        private String savedSZSBM;  //保存于数据库的废物编码
        private String shownSZSBM;  //展示于用户端的废物编码
        private String batchCode;   // 批次码
        private String wasteCode;   // 废物代码
        private String classDesc;    // 所述大类
        private String className;    // 危废大类名称
        private String classID;      // 废物大类编码

        private String wasteName;  //	废物名称
        private String wasteWFXT; //	废物形态

        private String mainComponents; // 废物的化学成分
        private String harmfulComponents; // 有害化学成分
        private String mattersAttention; //危险特性
        private String wasteWXTX; //危险特性描述
        /**
         * The only list field; it is parceled with writeStringList and createStringArrayList
         * rather than writeString, and a null list comes back as null.
         */
        private List<String> wasteWFWXTX; //危险特性代码
        private String organizationName; // 产废单位名称
        private String organizationCode; // 单位统一社会信用代码
        private String contactInfo; // 单位联系信息
        private String contactName; // 联系人姓名
        private String contactNumber; // 联系人紧急电话号码
        private String wasteWeight; //估计废物重量
        private String collectDate; // 产生时间

        private String comments;  //   备注
        /**
         * An int, so it is 0 when never set and cannot be null; it is parceled with writeInt and
         * readInt, not as a string.
         */
        private int copies;         // 打印份数
        private String address; //	地址

        private String fwcssbjd;    // 废物存贮设备经度
        private String fwcssbwd;    // 废物存贮设备纬度
        private int flag;           // 标记码
        private String ewmwb;       // 二维码文本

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

        public String getCollectDate() {
            return collectDate;
        }

        public String getComments() {
            return comments;
        }

        public String getContactInfo() {
            return contactInfo;
        }

        public String getContactName() {
            return contactName;
        }

        public String getContactNumber() {
            return contactNumber;
        }

        public int getCopies() {
            return copies;
        }

        public String getEwmwb() {
            return ewmwb;
        }

        public int getFlag() {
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

        public String getMattersAttention() {
            return mattersAttention;
        }

        public String getOrganizationCode() {
            return organizationCode;
        }

        public String getOrganizationName() {
            return organizationName;
        }

        public String getSavedSZSBM() {
            return savedSZSBM;
        }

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
         * Returns the stored list itself, so changes made through the returned list alter this
         * bean.
         */
        public List<String> getWasteWFWXTX() {
            return wasteWFWXTX;
        }

        public String getWasteWFXT() {
            return wasteWFXT;
        }

        public String getWasteWXTX() {
            return wasteWXTX;
        }

        public String getWasteWeight() {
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

        public void setCollectDate(String collectDate) {
            this.collectDate = collectDate;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public void setContactInfo(String contactInfo) {
            this.contactInfo = contactInfo;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public void setContactNumber(String contactNumber) {
            this.contactNumber = contactNumber;
        }

        public void setCopies(int copies) {
            this.copies = copies;
        }

        public void setEwmwb(String ewmwb) {
            this.ewmwb = ewmwb;
        }

        public void setFlag(int flag) {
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

        public void setMattersAttention(String mattersAttention) {
            this.mattersAttention = mattersAttention;
        }

        public void setOrganizationCode(String organizationCode) {
            this.organizationCode = organizationCode;
        }

        public void setOrganizationName(String organizationName) {
            this.organizationName = organizationName;
        }

        public void setSavedSZSBM(String savedSZSBM) {
            this.savedSZSBM = savedSZSBM;
        }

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
         * Stores the given list without copying; later changes to the caller's list show through
         * getWasteWFWXTX.
         */
        public void setWasteWFWXTX(List<String> wasteWFWXTX) {
            this.wasteWFWXTX = wasteWFWXTX;
        }

        public void setWasteWFXT(String wasteWFXT) {
            this.wasteWFXT = wasteWFXT;
        }

        public void setWasteWXTX(String wasteWXTX) {
            this.wasteWXTX = wasteWXTX;
        }

        public void setWasteWeight(String wasteWeight) {
            this.wasteWeight = wasteWeight;
        }

        public DecodeInfoBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes all 28 fields in declaration order: 25 strings, one string list in 14th position,
         * and the ints copies (23rd) and flag (27th). The DecodeInfoBean(Parcel) constructor must
         * read the same types in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.savedSZSBM);
            dest.writeString(this.shownSZSBM);
            dest.writeString(this.batchCode);
            dest.writeString(this.wasteCode);
            dest.writeString(this.classDesc);
            dest.writeString(this.className);
            dest.writeString(this.classID);
            dest.writeString(this.wasteName);
            dest.writeString(this.wasteWFXT);
            dest.writeString(this.mainComponents);
            dest.writeString(this.harmfulComponents);
            dest.writeString(this.mattersAttention);
            dest.writeString(this.wasteWXTX);
            // writeStringList writes the element count followed by each string, or a marker for a
            // null list, so the reader knows where the list ends and organizationName begins.
            dest.writeStringList(this.wasteWFWXTX);
            dest.writeString(this.organizationName);
            dest.writeString(this.organizationCode);
            dest.writeString(this.contactInfo);
            dest.writeString(this.contactName);
            dest.writeString(this.contactNumber);
            dest.writeString(this.wasteWeight);
            dest.writeString(this.collectDate);
            dest.writeString(this.comments);
            // Written with writeInt, so the reader must use readInt at this position; reading it
            // with readString would misread this and every following value.
            dest.writeInt(this.copies);
            dest.writeString(this.address);
            dest.writeString(this.fwcssbjd);
            dest.writeString(this.fwcssbwd);
            dest.writeInt(this.flag);
            dest.writeString(this.ewmwb);
        }

        /**
         * Mirrors writeToParcel: each read matches the write at the same position, e.g. the 23rd
         * read is readInt for copies because the 23rd write was writeInt.
         */
        public DecodeInfoBean(Parcel in) {
            this.savedSZSBM = in.readString();
            this.shownSZSBM = in.readString();
            this.batchCode = in.readString();
            this.wasteCode = in.readString();
            this.classDesc = in.readString();
            this.className = in.readString();
            this.classID = in.readString();
            this.wasteName = in.readString();
            this.wasteWFXT = in.readString();
            this.mainComponents = in.readString();
            this.harmfulComponents = in.readString();
            this.mattersAttention = in.readString();
            this.wasteWXTX = in.readString();
            // createStringArrayList returns a new ArrayList holding the written strings, or null
            // if a null list was written.
            this.wasteWFWXTX = in.createStringArrayList();
            this.organizationName = in.readString();
            this.organizationCode = in.readString();
            this.contactInfo = in.readString();
            this.contactName = in.readString();
            this.contactNumber = in.readString();
            this.wasteWeight = in.readString();
            this.collectDate = in.readString();
            this.comments = in.readString();
            this.copies = in.readInt();
            this.address = in.readString();
            this.fwcssbjd = in.readString();
            this.fwcssbwd = in.readString();
            this.flag = in.readInt();
            this.ewmwb = in.readString();
        }

        /**
         * Used when the outer bean calls readParcelable, so it has to stay public, static, final
         * and named CREATOR.
         */
        public static final Creator<DecodeInfoBean> CREATOR = new Creator<DecodeInfoBean>() {
            @Override
            public DecodeInfoBean createFromParcel(Parcel source) {
                return new DecodeInfoBean(source);
            }

            @Override
            public DecodeInfoBean[] newArray(int size) {
                return new DecodeInfoBean[size];
            }
        };
    }
}
