/*
 * Opens the print screen of a saved form with FormsFixture and sets the copies and a scanned
 * custom QR code. It then prints and checks each printed page's pixels and the code registered on
 * the test server. NATIVE graphics mode lets the page files be read as real images.
 */
package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import start.AppDriver;

/**
 * The print screen's copies (typed into the pages dialog), custom QR code (scanned) and the
 * form's hazard pictograms (毒性 has one, 感染性 none).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintActivityTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesTypedInAndAScannedCustomQrCodePrintOnEveryPageAndAreRegistered() throws Exception {
        app = AppDriver.startAtHome();
        FormsFixture.openPrintOfSavedForm(app);

        PrintActivity print = app.top(PrintActivity.class);
        // The copies dialog is opened by clicking the control's text field, and settle lets the
        // dialog appear before typing.
        print.printPagesControl.editText.performClick();
        app.settle();
        app.type("dialog_input", "2");
        app.tap("确定");
        assertEquals(2, print.printPagesControl.getValue());

        app.tap("custom_scan_switch");
        app.tap("custom_scan_btn");
        // The switch has to be on before the scan button is used; the scan result appears in
        // custom_scan_content.
        app.camera(FormsFixture.qrCodePicture(tmp.newFile(), "WF-2026-0305-A17"));
        app.waitFor("PrintActivity");
        assertEquals("WF-2026-0305-A17", app.text("custom_scan_content"));

        app.tap("print_btn");
        app.waitFor("打印成功");
        List<File> pages = app.printer.getPages();
        assertEquals(2, pages.size());
        for (File page : pages) {
            assertEquals("WF-2026-0305-A17", FormsFixture.qrCodeOn(page));
            // inkIn measures ink in a region of the page. The two regions differ only in their
            // first argument: the first needs more than 0.2 and the second none at all.
            assertTrue(FormsFixture.inkIn(page, 4, 74, 13) > 0.2);
            assertEquals(0, FormsFixture.inkIn(page, 19, 74, 13), 0);
        }
        JsonObject code = FormsFixture.registeredCodes().get(0).getAsJsonObject();
        // printCount equals the copies, 2, and the custom code is saved among keyValues under the
        // key qrCode.
        assertEquals(2, code.get("printCount").getAsInt());
        assertEquals(true, code.get("keyValues").getAsString().contains("{\"k\":\"qrCode\",\"v\":\"WF-2026-0305-A17\"}"));
    }
}
