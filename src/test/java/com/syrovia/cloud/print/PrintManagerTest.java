package com.syrovia.cloud.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppDriver;

/** Print statistics to the label cloud: printed pages are reported, small later batches only once more than 5 are pending. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PrintManagerTest {
    @Before
    public void start() throws Exception {
        AppDriver.startServer();
        PrintManager.sPrintInfos.clear();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void pagesAreReportedOnceMoreThanFiveArePending() {
        String template = "/labels/WF100X100.wdfx";
        PrintManager.onPrinted(template, 3, 100, 100);
        assertEquals(3, awaitReported(3));

        PrintManager.onPrinted(template, 2, 100, 100);
        idle(500);
        assertEquals(3, reported().notifyPages);
        assertEquals(5, reported().totalPages);

        PrintManager.onPrinted(template, 4, 100, 100);
        assertEquals(9, awaitReported(9));
    }

    private PrintManager.PrintInfo reported() {
        return PrintManager.sPrintInfos.get(StringUtils.normalizeKey("WF100X100"));
    }

    private int awaitReported(int pages) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (reported() == null || reported().notifyPages != pages) {
            assertTrue("not reported", System.currentTimeMillis() < deadline);
            idle(10);
        }
        return reported().notifyPages;
    }

    private static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
