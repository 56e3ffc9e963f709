// Stand-in for the Huawei scan kit's HmsScanBase (com.huawei.hms.ml.scan, not served by any registry):
// the code-type flag the project's callers pass. Types are bit flags, so several can be combined
// (the callers use 8191 for every type); ScanUtil maps them onto zxing formats.
package com.huawei.hms.ml.scan;

public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
}
