// Stand-in for the Huawei scan kit's OnResultCallback (com.huawei.hms.hmsscankit, not served by any
// registry): RemoteView calls it on the main thread with the codes read from the camera picture.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
