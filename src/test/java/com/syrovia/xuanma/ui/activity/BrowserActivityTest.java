/*
 * Starts the app at Home, taps the scan entry and feeds the camera a QR picture made by
 * FormsFixture. A scanned URL must open BrowserActivity with the web view loading exactly that URL
 * and the title bar showing it. After going back, plain text must leave Home on top and appear as
 * the dialog message. Native graphics mode gives the bitmaps real pixels for the scanner to
 * decode.
 */
package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import start.AppDriver;

/** Home's scan of a code that is no label: a form URL opens the browser screen, other text shows in a message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserActivityTest extends AppTestBase {
    /**
     * Each picture goes to a new file in a folder that is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aScannedFormUrlOpensTheBrowserAndOtherTextShowsInAMessage() throws Exception {
        app = AppDriver.startAtHome();
        String url = "https://portal.example/forms/2041?unit=7";
        app.tap("扫一扫");
        app.camera(FormsFixture.qrCodePicture(tmp.newFile(), url));

        BrowserActivity browser = app.top(BrowserActivity.class);
        assertEquals(url, shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals(url, app.text("title_bar.title"));

        // Returns to Home so the second scan starts from the same screen as the first.
        app.back();
        app.tap("扫一扫");
        app.camera(FormsFixture.qrCodePicture(tmp.newFile(), "仓库三号货架"));
        app.top(HomeActivity.class);
        assertEquals("仓库三号货架", app.text("dialog_message"));
    }
}
