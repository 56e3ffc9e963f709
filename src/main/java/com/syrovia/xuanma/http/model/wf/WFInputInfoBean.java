/*
 * Serializable holder of four string lists under the names wfDangComponent, wfMainComponent,
 * wfName and wfNeedAttention, which WFInfoBean uses for single strings; getters and setters pass
 * the lists through without copying or checks.
 */
package com.syrovia.xuanma.http.model.wf;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class WFInputInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each list is null until its setter is called, and serialization only succeeds if the stored
     * list is itself Serializable.
     */
    private List<String> wfDangComponent;
    private List<String> wfMainComponent;
    private List<String> wfName;
    private List<String> wfNeedAttention;

    public List<String> getWfDangComponent() {
        return wfDangComponent;
    }

    public List<String> getWfMainComponent() {
        return wfMainComponent;
    }

    public List<String> getWfName() {
        return wfName;
    }

    public List<String> getWfNeedAttention() {
        return wfNeedAttention;
    }

    public void setWfDangComponent(List<String> wfDangComponent) {
        this.wfDangComponent = wfDangComponent;
    }

    public void setWfMainComponent(List<String> wfMainComponent) {
        this.wfMainComponent = wfMainComponent;
    }

    public void setWfName(List<String> wfName) {
        this.wfName = wfName;
    }

    public void setWfNeedAttention(List<String> wfNeedAttention) {
        this.wfNeedAttention = wfNeedAttention;
    }

}
