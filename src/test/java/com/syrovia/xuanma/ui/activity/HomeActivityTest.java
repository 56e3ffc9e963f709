/*
 * Runs the whole app through AppDriver against the server that AppTestBase starts for the class.
 * It checks the requests and stored settings after a first start, what a second launch asks the
 * server for, the two menu entries that open other screens, and the double back press that sends
 * the app to the background. Stored settings are read back from BaseApplication.PREFS as text.
 */
package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrovia.common.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.cache.OrganizationCache;
import app.cache.WorkflowCache;
import start.AppDriver;

/** Home: the start-up sync, the second start, the menu, double back. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {
    /**
     * String.valueOf gives a string for whatever value is stored, so the tests can call contains
     * and equals on it.
     */
    private static String setting(String key) {
        return String.valueOf(BaseApplication.PREFS.getValue(key, ""));
    }

    @Test
    public void startUpSyncStoresPatternsCatalogueTemplateInfoOrganizationsAndChecksForUpdates() {
        app = AppDriver.startAtHome();
        List<String> requests = app.serverLogSinceStart();
        // serverLogSinceStart lists the request lines the server saw after this start; the
        // organizations are asked for with a login ID, and the version page is fetched.
        assertTrue(requests.toString(), requests.stream().anyMatch(line -> line.contains("GET /api/XMWFOrganization?loginID=")));
        assertTrue(requests.toString(), requests.stream().anyMatch(line -> line.contains("GET /xuanma_V.html")));

        // Each stored setting must hold the named JSON field from the server's answer.
        assertTrue(setting("SC_ID_PATTERN").contains("uniScIDExtFullPattern"));
        assertTrue(setting("QR_DECODE_PATTERN").contains("qrDecodePattern"));
        assertTrue(setting("TEMPLATE_FACTORY_INFO").contains("templateDefUserID"));
        assertNotNull(WorkflowCache.categoryBean);
        assertFalse(WorkflowCache.categoryBean.getItems().isEmpty());
        // The organization list is stored as an empty JSON array.
        assertEquals("[]", setting(OrganizationCache.KEY_ORGANIZATIONS));
    }

    @Test
    public void aSecondStartGoesStraightHomeAndKeepsAnUnchangedCatalogue() {
        app = AppDriver.startAtHome();
        app.close();

        // Launched without startAtHome, so the second start has to reach Home on its own; waitFor
        // polls until HomeActivity shows.
        app = AppDriver.launch();
        app.waitFor("HomeActivity");
        List<String> requests = app.serverLogSinceStart();
        // Only the catalogue's version is asked for and the full class list is not fetched again,
        // yet the catalogue kept from the first start is still filled.
        assertTrue(requests.toString(), requests.stream().anyMatch(line -> line.contains("type=classVersion")));
        assertFalse(requests.toString(), requests.stream().anyMatch(line -> line.contains("type=classList")));
        assertFalse(WorkflowCache.categoryBean.getItems().isEmpty());
    }

    @Test
    public void theMenuOpensTheCodesAndTheOrganizations() {
        app = AppDriver.startAtHome();
        app.tap("数字识别码管理");
        app.top(SzsbmManageActivity.class);
        app.back();
        app.tap("产生单位管理");
        app.top(OrganizationManageActivity.class);
    }

    @Test
    public void backTwiceSendsTheAppToTheBackgroundAndReleasesIt() {
        app = AppDriver.startAtHome();
        app.back();
        // The first back press only shows the toast; the app stays in the foreground and
        // initialized stays true.
        assertEquals("再按一次退出应用", app.lastToast());
        assertFalse(app.inBackground());
        assertTrue(BaseApplication.getBaseApplication().initialized);

        app.back();
        // The second press follows within the toast's window; settling 1000 ms lets the exit
        // finish before the app's state is checked.
        app.settle(1000);
        assertTrue(app.inBackground());
        assertFalse(BaseApplication.getBaseApplication().initialized);
    }
}
