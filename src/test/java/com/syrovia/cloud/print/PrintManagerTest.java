/*
 * Covers two paths through PrintManager. The first reports printed page counts to the label cloud
 * on AppDriver's local server and reads them back from the static sPrintInfos map. The second
 * prints a three-page serial-number label to the printer set up by PrinterTestRig and compares the
 * saved page images. Every wait polls with sleeps and main-looper idles, because the replies come
 * back on other threads.
 */
package com.syrovia.cloud.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import app.printer.PrinterTestRig;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.view.LabelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import start.AppDriver;

/** Print statistics to the label cloud: printed pages are reported, small later batches only once more than 5 are pending. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        AppDriver.startServer();
        // sPrintInfos is static, so it is emptied before each test and page counts start from
        // zero.
        PrintManager.sPrintInfos.clear();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void pagesAreReportedOnceMoreThanFiveArePending() {
        String template = "/labels/WF100X100.wdfx";
        // The first batch of 3 pages is reported straight away, so notifyPages reaches 3.
        PrintManager.onPrinted(template, 3, 100, 100);
        assertEquals(3, awaitReported(3));

        // Two more pages leave 2 unreported, which is not more than 5, so after half a second
        // notifyPages stays 3 while totalPages counts all 5.
        PrintManager.onPrinted(template, 2, 100, 100);
        idle(500);
        assertEquals(3, reported().notifyPages);
        assertEquals(5, reported().totalPages);

        // Four more pages raise the unreported count to 6, which is above 5, so all 9 are
        // reported.
        PrintManager.onPrinted(template, 4, 100, 100);
        assertEquals(9, awaitReported(9));
    }

    @Test
    public void eachPageOfASerialNumberLabelPrintsTheNextNumber() throws Exception {
        File template = tmp.newFile("serial.wdfx");
        try (FileOutputStream out = new FileOutputStream(template)) {
            // The template's one Text has contentType Degree with content "No.1", so each of the
            // three pages should print a different number.
            out.write(("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n<LPAPI><labelWidth>40</labelWidth><labelHeight>20</labelHeight><Page>"
                    + "<Text><x>2</x><y>2</y><width>36</width><height>16</height><fontHeight>10</fontHeight>"
                    + "<contentType>Degree</contentType><content>No.1</content></Text></Page></LPAPI>").getBytes(StandardCharsets.UTF_8));
        }
        PrinterTestRig rig = new PrinterTestRig(tmp.newFolder("pages"));
        try {
            rig.connect();
            LabelView view = new LabelView(rig.activity);
            assertTrue(view.loadLabelFile(template.getPath()));
            SortedArrayList<Integer> pages = new SortedArrayList<>();
            pages.add(1);
            pages.add(2);
            pages.add(3);

            PrintManager.print(rig.activity, view, new Bundle(), pages, false, null);
            // Pages are produced on other threads, so the rig pumps the main looper until three
            // page files exist.
            rig.waitUntil(() -> rig.printer.getPages().size() == 3);

            Bitmap first = BitmapFactory.decodeFile(rig.printer.getPages().get(0).getPath());
            Bitmap second = BitmapFactory.decodeFile(rig.printer.getPages().get(1).getPath());
            Bitmap third = BitmapFactory.decodeFile(rig.printer.getPages().get(2).getPath());
            // Neighbouring pages that differ show the number changed from page to page; equal
            // bitmaps would mean the same text was printed twice.
            assertFalse(first.sameAs(second));
            assertFalse(second.sameAs(third));
        } finally {
            // Closing in finally uninstalls the printer and quits the BluetoothPrinter instance
            // even when an assertion fails.
            rig.close();
        }
    }

    private PrintManager.PrintInfo reported() {
        // The record is expected under the normalized base name of the template path, without its
        // folder or extension.
        return PrintManager.sPrintInfos.get(StringUtils.normalizeKey("WF100X100"));
    }

    /**
     * Polls every 10 ms for up to 10 seconds until the record exists and its notifyPages equals
     * the given count, then returns that count.
     */
    private int awaitReported(int pages) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (reported() == null || reported().notifyPages != pages) {
            assertTrue("not reported", System.currentTimeMillis() < deadline);
            idle(10);
        }
        return reported().notifyPages;
    }

    /**
     * Sleeping first gives background threads time to post their replies before the main looper
     * runs what is queued.
     */
    private static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
