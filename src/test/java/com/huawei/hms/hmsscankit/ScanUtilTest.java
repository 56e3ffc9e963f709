package com.huawei.hms.hmsscankit;

import android.graphics.Bitmap;

import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanUtilTest {
    /**
     * The code's QR image (SzsbmManageActivity) must be a real QR of the content, Chinese included,
     * that the scan screens read back.
     */
    @Test
    public void builtQrCodeDecodesBackToItsContent() throws Exception {
        String content = "https://127.0.0.1/wf?code=91350100M000100Y43&name=危废标签";
        Bitmap bitmap = ScanUtil.buildBitmap(content, HmsScanBase.QRCODE_SCAN_TYPE, 300, 300, new HmsBuildBitmapOption.Creator().create());

        HmsScan[] scans = ScanUtil.decodeWithBitmap(RuntimeEnvironment.getApplication(), bitmap,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE).setPhotoMode(true).create());

        assertEquals(1, scans.length);
        assertEquals(content, scans[0].getOriginalValue());
    }
}
