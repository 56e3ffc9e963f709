/*
 * Serializable holder for one waste record's basic details: sixteen strings and one list of
 * strings, each with a plain getter and setter and no validation. The fields are protected so
 * subclasses such as WFFormInfoBean can reach them; WFFormInfoBean bases its equals and hashCode
 * on wfName and wfCode from here. This class does not override equals or hashCode, so two
 * WFInfoBean instances are equal only if they are the same object.
 */
package com.syrovia.xuanma.http.model.wf;

import java.io.Serializable;
import java.util.List;

/**
 * 该类用于保存废物基本信息
 */
public class WFInfoBean implements Serializable {

    /**
     * Java serialization compares this value with the one in a stream and rejects the stream if
     * they differ, so it must match whatever wrote the data.
     */
    private static final long serialVersionUID = 1L;

    protected String wfClassDesc;   //危废类别（大类）
    protected String wfClassID;   //废物编码大类
    protected String wfClassName;   //废物大类名称
    protected String wfCode;    //危险废物代码
    protected String wfCollectDate; //	产生日期
    protected String wfDangComponent; //	有害化学成分
    protected String wfDangerous; //	危废特性
    /**
     * The one list field; for an instance to serialize, the list object stored here must itself be
     * Serializable, as ArrayList is.
     */
    protected List<String> wfDangerousDesc; //危险特性描述
    protected String wfDesc; //	危废描述
    protected String wfForm; //	危废形态
    protected String wfMainComponent; // 危废的化学成分
    protected String wfName;    //危废名称
    protected String wfNeedAttention;   //注意事项
    protected String wfPackage; // 危废包装方式
    protected String wfRemark;   //备注
    protected String wfSource;  // 危废来源
    protected String wfWeight ; //废物重量

    public String getWfClassDesc() {
        return wfClassDesc;
    }

    public String getWfClassID() {
        return wfClassID;
    }

    public String getWfClassName() {
        return wfClassName;
    }

    public String getWfCode() {
        return wfCode;
    }

    public String getWfCollectDate() {
        return wfCollectDate;
    }

    public String getWfDangComponent() {
        return wfDangComponent;
    }

    public String getWfDangerous() {
        return wfDangerous;
    }

    /**
     * Returns the stored list, not a copy, so edits through the result change this record.
     */
    public List<String> getWfDangerousDesc() {
        return wfDangerousDesc;
    }

    public String getWfDesc() {
        return wfDesc;
    }

    public String getWfForm() {
        return wfForm;
    }

    public String getWfMainComponent() {
        return wfMainComponent;
    }

    public String getWfName() {
        return wfName;
    }

    public String getWfNeedAttention() {
        return wfNeedAttention;
    }

    public String getWfPackage() {
        return wfPackage;
    }

    public String getWfRemark() {
        return wfRemark;
    }

    public String getWfSource() {
        return wfSource;
    }

    public String getWfWeight() {
        return wfWeight;
    }

    public void setWfClassDesc(String wfClassDesc) {
        this.wfClassDesc = wfClassDesc;
    }

    public void setWfClassID(String wfClassID) {
        this.wfClassID = wfClassID;
    }

    public void setWfClassName(String wfClassName) {
        this.wfClassName = wfClassName;
    }

    public void setWfCode(String wfCode) {
        this.wfCode = wfCode;
    }

    public void setWfCollectDate(String wfCollectDate) {
        this.wfCollectDate = wfCollectDate;
    }

    public void setWfDangComponent(String wfDangComponent) {
        this.wfDangComponent = wfDangComponent;
    }

    public void setWfDangerous(String wfDangerous) {
        this.wfDangerous = wfDangerous;
    }

    public void setWfDangerousDesc(List<String> wfDangerousDesc) {
        this.wfDangerousDesc = wfDangerousDesc;
    }

    public void setWfDesc(String wfDesc) {
        this.wfDesc = wfDesc;
    }

    public void setWfForm(String wfForm) {
        this.wfForm = wfForm;
    }

    public void setWfMainComponent(String wfMainComponent) {
        this.wfMainComponent = wfMainComponent;
    }

    /**
     * wfName and wfCode feed WFFormInfoBean.equals and hashCode; changing them on a form bean held
     * in a hash-based collection strands it under its old hash.
     */
    public void setWfName(String wfName) {
        this.wfName = wfName;
    }

    public void setWfNeedAttention(String wfNeedAttention) {
        this.wfNeedAttention = wfNeedAttention;
    }

    public void setWfPackage(String wfPackage) {
        this.wfPackage = wfPackage;
    }

    public void setWfRemark(String wfRemark) {
        this.wfRemark = wfRemark;
    }

    public void setWfSource(String wfSource) {
        this.wfSource = wfSource;
    }

    public void setWfWeight(String wfWeight) {
        this.wfWeight = wfWeight;
    }
}
