// Stand-in for the Huawei scan kit's OnLightVisibleCallBack (com.huawei.hms.hmsscankit, not served by
// any registry): told when the torch control should show. The stand-in camera has no light sensor and
// never calls it.
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
