// Stand-in for the Huawei scan kit's HmsBuildBitmapOption (com.huawei.hms.ml.scan, not served by any
// registry): the callers only take the default options, which draw black modules on white with a
// one-module quiet zone.
package com.huawei.hms.ml.scan;

public class HmsBuildBitmapOption {
    public final int margin;

    private HmsBuildBitmapOption(int margin) {
        this.margin = margin;
    }

    public static class Creator {
        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(1);
        }
    }
}
