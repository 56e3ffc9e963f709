/*
 * Walks each settings row reached from Home's title bar and checks the page it opens, with back
 * returning to settings between rows. The update check is proven by counting version requests in
 * the test server's log before and after its row is tapped.
 */
package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

/** Settings from Home's title bar: each row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestBase {
    private long versionRequests() {
        // Counts log lines since the app started that request /xuanma_V.html.
        return app.serverLogSinceStart().stream().filter(line -> line.contains("GET /xuanma_V.html")).count();
    }

    @Test
    public void settingsOpenPermissionsAgreementPolicyAboutAndTheUpdateCheck() {
        app = AppDriver.startAtHome();
        app.tap("title_bar.right");
        app.top(SettingActivity.class);
        // The footer starts with the app name and a V before the version; on failure the message
        // shows the whole text.
        assertTrue(app.text("footer_tip_view"), app.text("footer_tip_view").startsWith("危废标签 V"));

        app.tap("权限管理");
        app.top(DzListViewActivity.class);
        app.back();

        app.tap("用户协议");
        app.top(DzWebViewActivity.class);
        assertEquals(DzWebViewActivity.TYPE_USER_AGREEMENT, DzWebViewActivity.agreementType);
        app.back();
        app.tap("隐私政策");
        app.top(DzWebViewActivity.class);
        assertEquals(DzWebViewActivity.TYPE_PRIVACY_POLICY, DzWebViewActivity.agreementType);
        app.back();

        app.tap("关于");
        app.top(AboutActivity.class);
        assertTrue(app.shows("危废标签"));
        assertTrue(app.text("about_version").startsWith("版本 "));
        app.tap("联系我们");
        // 联系我们 hands a VIEW intent to another app instead of opening a screen of its own.
        assertEquals(Intent.ACTION_VIEW, app.otherApps().get(0).getAction());
        app.back();

        // Home already checked once at its start; the row asks the server again, which offers this version
        long checks = versionRequests();
        app.tap("检查更新");
        // Waits up to 10000 for a request beyond those counted before the tap, so Home's own check
        // at start does not satisfy it.
        assertTrue(app.runUntil(() -> versionRequests() > checks, 10000));
        app.waitFor("当前已是最新版本");
    }
}
