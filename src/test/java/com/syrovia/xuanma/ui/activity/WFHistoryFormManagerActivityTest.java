/*
 * Each test starts the app at Home through AppDriver, seeds one saved form with FormsFixture, and
 * drives the history screen by visible text or view id name. The first test changes the weight,
 * reprints on a connected printer, and checks three things against each other: the registered
 * code, the QR code read off the printed page, and the stored history. The second test deletes the
 * entry and checks the toast, the list adapter and the stored history.
 */
package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import start.AppDriver;

/** The local history of printed forms: reprint a form after editing it, delete one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WFHistoryFormManagerActivityTest extends AppTestBase {
    @Test
    public void aHistoryFormEditedAndPrintedAgainPrintsTheEditUnderANewCodeAndReplacesTheOldEntry() throws Exception {
        app = AppDriver.startAtHome();
        FormsFixture.savedForm();
        // The printer is connected before print_btn is tapped, because the printed page is read
        // back later through app.printer.
        FormsFixture.connectPrinter(app);

        app.tap("危废标签打印");
        assertTrue(app.shows("废包装桶  900-041-49"));
        app.tap("item_wf_print");
        app.tap("scan_wf_weight");
        app.type("dialog_input", "30kg");
        app.tap("确定");
        app.tap("scan_next_btn");
        FormsFixture.chooseTemplate(app);
        app.tap("print_btn");
        app.waitFor("打印成功");

        // This runs only after waitFor has seen the success text, so the first registered code
        // exists and page 0 has been printed.
        JsonObject code = FormsFixture.registeredCodes().get(0).getAsJsonObject();
        assertEquals(code.get("scanUrl").getAsString(), FormsFixture.qrCodeOn(app.printer.getPages().get(0)));
        // keyValues is a JSON string, and the check looks for the exact k/v pair carrying the 30kg
        // typed into the dialog.
        assertTrue(code.get("keyValues").getAsString().contains("{\"k\":\"废物重量\",\"v\":\"30kg\"}"));
        List<WFFormInfoBean> history = FormsFixture.history(app);
        // A single entry after the reprint means the edit replaced the saved form rather than
        // adding a second one.
        assertEquals(1, history.size());
        assertEquals("30kg", history.get(0).getWfWeight());
    }

    @Test
    public void aDeletedFormLeavesTheListAndTheHistory() {
        app = AppDriver.startAtHome();
        FormsFixture.savedForm();

        app.tap("危废标签打印");
        app.tap("item_wf_delete");
        app.tap("删除");

        assertEquals("删除成功", app.lastToast());
        // Reading the adapter of the topmost history activity directly checks the visible list as
        // well as the toast.
        assertEquals(0, app.top(WFHistoryFormManagerActivity.class).formAdapter.getItemCount());
        assertEquals(0, FormsFixture.history(app).size());
    }
}
