/*
 * Runs PrintStateMonitor against PrinterTestRig, which connects a test printer that saves each
 * printed page as an image file in a temporary folder. The anonymous monitor gives the same label
 * for every page and records every result. Tests wait on the rig for a result to arrive, and a
 * null result means success. Refusals are set up through the test printer's presence and status.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import app.printer.PrinterManager;
import app.printer.PrinterTestRig;

import com.syrovia.printer.Printer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintStateMonitorTest {
    /**
     * A new temporary folder for each test, so page counts start at zero.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterTestRig rig;
    private final List<Printer.PrintResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        rig = new PrinterTestRig(tmp.newFolder("pages"));
        // Each test starts with the printer connected.
        rig.connect();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /** A label: white, with a black bar. */
    private static Bitmap label() {
        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The bar covers x 30–89 and y 20–39. The later pixel checks hit its corners and the
        // pixels just outside it.
        for (int y = 20; y < 40; y++) for (int x = 30; x < 90; x++) bitmap.setPixel(x, y, Color.BLACK);
        return bitmap;
    }

    private PrintStateMonitor monitor() {
        return new PrintStateMonitor(rig.activity) {
            @Override
            public Bitmap getBitmap(int page) {
                return label();
            }

            @Override
            public boolean onFinished(Printer.PrintResult result) {
                results.add(result);
                return true;
            }
        };
    }

    @Test
    public void twoCopiesPrintTwoPagesWithTheLabelsDots() throws Exception {
        // Page 1 in 2 copies, so two saved pages.
        assertTrue(monitor().print(1, 2, true, new Bundle()));
        // Printing finishes off the test thread, so the test waits until a result is recorded.
        rig.waitUntil(() -> !results.isEmpty());

        assertNull(results.get(0));
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rig.printer.getPages().size());
        for (File file : rig.printer.getPages()) {
            Bitmap page = BitmapFactory.decodeFile(file.getPath());
            assertEquals(Color.BLACK, page.getPixel(50, 30));
            assertEquals(Color.BLACK, page.getPixel(89, 39));
            // (29, 30) is just left of the bar and (50, 40) is just below it.
            assertEquals(Color.WHITE, page.getPixel(29, 30));
            assertEquals(Color.WHITE, page.getPixel(50, 40));
        }
    }

    @Test
    public void printingWhileThePrinterIsGoneShowsTheConnectFailure() throws Exception {
        rig.printer.setPresent(false);
        // The test waits for the disconnect to be seen before printing, so print starts without a
        // connection.
        rig.waitUntil(() -> PrinterManager.getConnectionState() == Printer.ConnectionState.Disconnected);

        assertTrue(monitor().print(1, 1, true, new Bundle()));
        rig.waitUntil(() -> !results.isEmpty());

        assertEquals(Printer.PrintResult.Disconnected, results.get(0));
        // The toast appears after the result, so pending work is run before checking it.
        rig.idle();
        assertEquals("打印机连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rig.printer.getPages().size());
    }

    @Test
    public void aPageThePrinterRefusesShowsTheReasonAndContinuePrintsIt() throws Exception {
        rig.printer.status = 35; // no paper
        assertTrue(monitor().print(1, 1, true, new Bundle()));
        rig.waitUntil(() -> !results.isEmpty());

        assertEquals(Printer.PrintResult.No_Paper, results.get(0));
        PrintProgressDialog dialog = (PrintProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("打印机缺纸", dialog.messageView.getText().toString());
        assertEquals(0, rig.printer.getPages().size());

        // The status is cleared first so that the continued page prints. Continue then gives a
        // second, successful result and one page.
        rig.printer.status = 0;
        dialog.positiveView.performClick();
        rig.waitUntil(() -> results.size() == 2);
        assertNull(results.get(1));
        assertEquals(1, rig.printer.getPages().size());
    }
}
