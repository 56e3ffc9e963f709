/*
 * Drives the printer list page end to end under Robolectric. The fragment's open call starts an
 * activity, and the test builds that activity from the recorded intent. It then advances the main
 * looper so the delayed search runs, and polls through the rig until a row with the default
 * printer name appears. Tapping that row must leave PrinterManager connected to that printer and
 * the page finishing. A fresh rig, writing into its own temporary "pages" folder, is built before
 * each test and closed after it.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.printer.PrinterManager;
import app.printer.PrinterTestRig;
import app.printer.ui.CommonPrinterItem;

import com.syrovia.printer.Printer;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.MenuItem2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import printer.LabelPrinter;

/**
 * The printer list as the print screens open it: it searches on its own, lists the stand-in
 * printer, and a tap on the row connects it and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSearchFragmentTest {
    /**
     * TemporaryFolder gives each test its own directory and deletes it after the test; the rig is
     * handed a subfolder of it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterTestRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new PrinterTestRig(tmp.newFolder("pages"));
        // Granted on the shadow application so the page's permission checks pass and its search
        // can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so the rig is always closed.
        rig.close();
    }

    /**
     * Scans the adapter's items in order and returns the index of the first CommonPrinterItem
     * whose device name matches. Other item classes are skipped. It returns -1 while the search
     * has not listed the printer yet, which is what the polling below relies on.
     */
    private static int rowOf(DzListViewActivity page, String name) {
        MenuAdapter adapter = (MenuAdapter) page.listView.getAdapter();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            MenuItem2 item = adapter.getItems().get(i);
            if (item instanceof CommonPrinterItem && name.equals(((CommonPrinterItem) item).printer.mDeviceName)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void searchListsThePrinterAndATapConnectsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrinterSearchFragment.open(app, null);
        // open only starts an activity; the shadow application records the intent, so the test can
        // build that same DzListViewActivity from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        DzListViewActivity page = Robolectric.buildActivity(DzListViewActivity.class, intent).setup().get();
        // the page starts its search 50 ms after the permission checks pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Search results arrive asynchronously, so the row is polled for instead of being read
        // once.
        rig.waitUntil(() -> rowOf(page, LabelPrinter.DEFAULT_NAME) >= 0);

        // Looked up again because the polling lambda does not keep the index it found.
        int row = rowOf(page, LabelPrinter.DEFAULT_NAME);
        // performItemClick needs a row view, so getView builds one for that position; the row
        // index is passed as both position and id.
        page.listView.performItemClick(page.listView.getAdapter().getView(row, null, page.listView), row, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The connection finishes asynchronously too; the further 200 ms idle lets main-thread
        // work posted after connecting run before the page's state is checked.
        rig.waitUntil(() -> PrinterManager.getConnectionState() == Printer.ConnectionState.Connected);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(LabelPrinter.DEFAULT_NAME, PrinterManager.getCurrentPrinter().mDeviceName);
        assertEquals(2, PrinterManager.getCurrentPrinter().mDeviceType);
        assertTrue(page.isFinishing());
    }
}
