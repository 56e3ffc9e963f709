/*
 * Prints a saved form once, backs out twice, and hands the printed page image to the camera from
 * the scan entry so that the scan screen decodes it. The decoded name and hazard list are checked,
 * and the label is printed again. The first registered code is then compared with the code shown
 * on screen, with the QR code on the second page, and with its print and scan counters.
 */
package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import start.AppDriver;

/** A printed label scanned at Home: the server decodes it, the form is reviewed and printed again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WFScanDecodeFormActivityTest extends AppTestBase {
    @Test
    public void aScannedPrintedLabelIsDecodedReviewedAndPrintedAgainWithItsCode() throws Exception {
        app = AppDriver.startAtHome();
        FormsFixture.openPrintOfSavedForm(app);
        app.tap("print_btn");
        app.waitFor("打印成功");
        File label = app.printer.getPages().get(0);
        // The two back presses leave the print and form screens so the scan entry can be tapped.
        app.back();
        app.back();

        app.tap("扫一扫");
        // The camera sees the first printed page, so the decode reads the same code that the first
        // print registered.
        app.camera(label);
        app.waitFor("ScanPrintActivity");
        ScanPrintActivity scanPrint = app.top(ScanPrintActivity.class);
        assertEquals("废包装桶", scanPrint.decodeInfo.getWasteName());
        assertEquals(List.of("毒性", "感染性"), scanPrint.decodeInfo.getWasteWFWXTX());
        app.tap("scan_print_btn");
        app.waitFor("打印成功");

        List<File> pages = app.printer.getPages();
        // Page 0 is the first print and page 1 the reprint, so printCount 2 and scanCount 1 cover
        // both prints and the single scan of one code.
        assertEquals(2, pages.size());
        JsonObject code = FormsFixture.registeredCodes().get(0).getAsJsonObject();
        assertEquals(code.get("SZSBM").getAsString(), app.text("szsbm_text_view"));
        assertEquals(code.get("scanUrl").getAsString(), FormsFixture.qrCodeOn(pages.get(1)));
        assertEquals(2, code.get("printCount").getAsInt());
        assertEquals(1, code.get("scanCount").getAsInt());
    }
}
