package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.syrovia.xuanma.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Home's scan of a code that is no label: a form URL opens the browser screen, other text shows in a message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FormsDriver app;

    @Before
    public void setUp() throws Exception {
        app = new FormsDriver(tmp.newFolder("pages"));
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void aScannedFormUrlOpensTheBrowserAndOtherTextShowsInAMessage() throws Exception {
        app.startHome();
        String url = "https://portal.example/forms/2041?unit=7";
        app.cameraSeesQrCode(url, tmp.newFile("url.png"));
        app.tap("扫一扫");

        BrowserActivity browser = app.waitFor(BrowserActivity.class);
        assertEquals(url, shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals(url, browser.getTitleBar().getTitle().toString());

        browser.onBackPressed();
        app.waitFor(HomeActivity.class);
        app.cameraSeesQrCode("仓库三号货架", tmp.newFile("text.png"));
        app.tap("扫一扫");
        app.waitUntil(() -> app.dialog() != null && app.top() instanceof HomeActivity);
        TextView message = app.dialog().findViewById(R.id.dialog_message);
        assertEquals("仓库三号货架", message.getText().toString());
        assertTrue(app.top() instanceof HomeActivity);
    }
}
