/*
 * Starts the app fresh with AppDriver.launch, so the splash screen and its agreement come first.
 * After each choice it checks the stored login and the IS_FIRST_START preference.
 */
package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.common.BaseApplication;
import com.syrovia.xuanma.http.model.login.LoginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cache.LoginManager2;
import start.AppDriver;

/** The first start: the agreement, then Home as the device account; declining closes the app. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {
    @Test
    public void acceptingTheAgreementReachesHomeAsTheDeviceAccount() {
        app = AppDriver.launch();
        app.top(SplashActivity.class);
        assertTrue(app.shows("《用户协议》"));

        app.tap("同意");
        app.waitFor("HomeActivity");
        assertEquals("登录", app.text("title_bar.left"));
        LoginBean login = LoginManager2.getInstance().getLoginBean();
        assertEquals("", login.getPhone());
        // The device account has an id but no phone.
        assertFalse(login.getLoginID().isEmpty());
        assertEquals(BaseApplication.getUniqueDeviceId(), login.getUniDevID());
        // Accepting clears the first-start flag; it is read with TRUE as the default, so an unset
        // flag would fail here.
        assertEquals(Boolean.FALSE, BaseApplication.PREFS.getValue("IS_FIRST_START", Boolean.TRUE));
    }

    @Test
    public void decliningTheAgreementClosesTheApp() {
        app = AppDriver.launch();
        app.tap("不同意");
        assertTrue(app.closed());
        // Declining leaves the flag TRUE (or unset, given the default), and no request reaches
        // api/XMUser, so no login was created.
        assertEquals(Boolean.TRUE, BaseApplication.PREFS.getValue("IS_FIRST_START", Boolean.TRUE));
        assertFalse(app.serverLogSinceStart().stream().anyMatch(line -> line.contains("api/XMUser")));
    }
}
