// Stand-in for the Huawei scan kit's WriterException (com.huawei.hms.hmsscankit, not served by any
// registry): ScanUtil.buildBitmap throws it when the content cannot be drawn as the asked code.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {
    public WriterException(String message, Throwable cause) {
        super(message, cause);
    }
}
