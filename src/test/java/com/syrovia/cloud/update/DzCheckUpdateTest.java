/*
 * Serves a version file from an in-process HttpServer on a free loopback port, points
 * DzCheckUpdate.URL_HEAD at it, and reads the checking dialog's message once the answer is back.
 * The volatile versionFile is written by the test thread and read by the server's handler thread;
 * while it is null, every request gets a 404.
 */
package com.syrovia.cloud.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.syrovia.common.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The update check from settings: the version file decides between an offer and "no update". */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DzCheckUpdateTest {
    private HttpServer server;
    private volatile String versionFile;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /xuanma_V.html is served, and only while versionFile is set; any other path, or
            // a null file, gets a 404 with a short body.
            boolean found = versionFile != null && exchange.getRequestURI().getPath().equals("/xuanma_V.html");
            byte[] body = (found ? versionFile : "not found").getBytes(StandardCharsets.UTF_8);
            // The length passed is the body's byte count, not its character count, because the
            // text is encoded as UTF-8.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Binding to port 0 let the system choose a free port, so the real port is read back from
        // the bound address.
        DzCheckUpdate.URL_HEAD = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void newerVersionIsOfferedAndSameVersionIsNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Version code 99 is expected to be above the running app's version, so the dialog offers
        // 2.0; code 1 is expected to be at or below it, which gives the "latest version" message.
        versionFile = "{\"versionCode\":99,\"versionName\":\"2.0\",\"description\":\"\"}";
        String offer = check(activity);
        assertTrue(offer, offer.startsWith("发现新版本 2.0，是否下载？"));

        versionFile = "{\"versionCode\":1,\"versionName\":\"1.0\",\"description\":\"\"}";
        assertEquals("当前已是最新版本", check(activity));
    }

    @Test
    public void missingVersionFileClosesTheDialogWithAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        versionFile = null;
        check(activity);
        // On a 404 the dialog is closed, and a toast reports the failure in place of a new dialog
        // message.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("检查更新失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /** Runs a manual check and returns the dialog's message once the answer has arrived. */
    private String check(Activity activity) {
        // The dialog's first message is kept as the checking text; the loop then idles the main
        // looper every 10 ms until the dialog closes or its message changes, and fails after 10
        // seconds.
        new DzCheckUpdate().check(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String checking = String.valueOf(shadowOf(dialog).getMessage());
        long deadline = System.currentTimeMillis() + 10_000;
        while (dialog.isShowing() && checking.equals(String.valueOf(shadowOf(dialog).getMessage()))) {
            assertTrue("no answer", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
