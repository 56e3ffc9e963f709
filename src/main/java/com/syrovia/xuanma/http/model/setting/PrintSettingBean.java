/*
 * Serializable set of print options: two flags that start true, one that starts false, and a page
 * count starting at 0.
 */
package com.syrovia.xuanma.http.model.setting;

import java.io.Serializable;

public class PrintSettingBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The boolean fields carry an is-prefix, so the setters setAutoPaging and setAutoPrint write
     * isAutoPaging and isAutoPrint even though their names drop the prefix.
     */
    private boolean isAutoPaging = true;
    /**
     * printPages has no range check; 0 is what a freshly constructed instance holds.
     */
    private int printPages;
    private boolean isAutoPrint = true;
    private boolean useCustomQrCode = false;

    public boolean isAutoPaging() {
        return isAutoPaging;
    }

    public int getPrintPages() {
        return printPages;
    }

    public boolean isAutoPrint() {
        return isAutoPrint;
    }

    public boolean isUseCustomQrCode() {
        return useCustomQrCode;
    }

    public void setAutoPaging(boolean autoPaging) {
        isAutoPaging = autoPaging;
    }

    public void setAutoPrint(boolean autoPrint) {
        isAutoPrint = autoPrint;
    }

    public void setPrintPages(int printPages) {
        this.printPages = printPages;
    }

    public void setUseCustomQrCode(boolean useCustomQrCode) {
        this.useCustomQrCode = useCustomQrCode;
    }
}
