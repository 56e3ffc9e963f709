/*
 * Runs the whole path of a new label. The form opens from Home with its defaults, each field is
 * filled through its picker, FormsFixture chooses a template and a printer is picked. The printed
 * page, the code registered on the test server and the saved history are then checked against each
 * other. NATIVE graphics mode makes Robolectric draw real pixels, so the page file can be read
 * back for its QR code.
 */
package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import printer.LabelPrinter;
import start.AppDriver;

/** A new waste label from Home: the form, a reserved code, a cloud template, a printer, the printed label. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewWFFormActivityTest extends AppTestBase {
    @Test
    public void aNewFormPrintsItsLabelWithTheRegisteredCodesQrAndGoesToTheHistory() throws Exception {
        app = AppDriver.startAtHome();
        // The default organization has to exist before the form opens, since the form fills its
        // organization row from it.
        FormsFixture.defaultOrganization();

        app.tap("危废标签打印");
        NewWFFormActivity form = app.top(NewWFFormActivity.class);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), form.dateSelect.getValue());
        assertEquals("固态", form.formSelect.getValue());
        assertEquals(FormsFixture.ORGANIZATION_NAME, form.organizationSelect.getValue());

        app.tap("select_wf_code");
        app.type("wf_search_edit_view", "900-041-49");
        app.tap("item_wf_code");
        app.tap("select_wf_name");
        // The text typed into the search view is taken as the name when the picker is left by the
        // title's back button.
        app.type("input_select_search_view", "废包装桶");
        app.tap("title_bar.left");
        app.tap("select_wf_form");
        app.tap("半固态");
        app.tap("确定");
        app.tap("select_wf_weight");
        app.type("dialog_input", "25kg");
        app.tap("确定");
        // The picker counts months from zero, so updateDate(2026, 2, 5) selects March and the row
        // reads 2026-03-05.
        app.tap("select_wf_date");
        ((DatePicker) app.view("dialog_date_picker")).updateDate(2026, 2, 5);
        app.tap("确定");
        assertEquals("2026-03-05", form.dateSelect.getValue());
        app.tap("wf_next_btn");

        FormsFixture.chooseTemplate(app);
        app.tap("print_btn");
        // Print opens the printer list, where the driver's printer appears under
        // LabelPrinter.DEFAULT_NAME; choosing it returns to the print screen.
        app.waitFor(LabelPrinter.DEFAULT_NAME);
        app.tap(LabelPrinter.DEFAULT_NAME);
        app.waitFor("PrintActivity");
        app.tap("print_btn");
        app.waitFor("打印成功");

        List<File> pages = app.printer.getPages();
        assertEquals(1, pages.size());
        JsonArray codes = FormsFixture.registeredCodes();
        assertEquals(1, codes.size());
        JsonObject code = codes.get(0).getAsJsonObject();
        assertEquals(code.get("scanUrl").getAsString(), FormsFixture.qrCodeOn(pages.get(0)));
        assertEquals(code.get("SZSBM").getAsString(), app.text("szsbm_text_view"));
        // The code starts with the organization code, then the waste code without dashes
        // (90004149), then the chosen date (20260305).
        assertTrue(code.get("SZSBM").getAsString().startsWith(FormsFixture.ORGANIZATION_CODE + "9000414920260305"));
        assertEquals("WF100X100", code.get("templateID").getAsString());
        assertEquals(1, code.get("printCount").getAsInt());

        List<WFFormInfoBean> history = FormsFixture.history(app);
        assertEquals(1, history.size());
        assertEquals("废包装桶", history.get(0).getWfName());
        assertEquals("25kg", history.get(0).getWfWeight());
        assertEquals("半固态", history.get(0).getWfForm());
        // No hazard was picked on the form, yet the history holds 毒性 and 感染性.
        assertEquals(List.of("毒性", "感染性"), history.get(0).getWfDangerousDesc());
    }
}
