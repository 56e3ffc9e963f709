/*
 * Tests the profile screen, opened from Home's title after logging in as a user created on the
 * test server. openProfileOf registers the user, starts at Home, logs in and opens the profile.
 * Changes go through dialogs, and flows that end the session are checked with
 * assertDeviceAccountAtHome, which looks at Home's title and LoginManager2's stored login.
 * Password and phone changes are then proven by logging in again with the new values.
 */
package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.prirarel.widget.layout.SettingBar;
import com.syrovia.common.BaseApplication;
import com.syrovia.xuanma.http.model.login.LoginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cache.LoginManager2;
import start.AppDriver;

/** The profile from Home's title: rename, password, phone, log out, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest extends AppTestBase {
    /** A registered user logged in at Home, then the profile opened from Home's title. */
    private void openProfileOf(String phone, String password, String name) throws Exception {
        // The user exists on the server before the app starts, so logIn can succeed at once.
        AppDriver.registerUser(phone, password, name);
        app = AppDriver.startAtHome();
        app.logIn(phone, password);
        app.tap("title_bar.left");
        app.waitFor("PersonalInfoActivity");
    }

    /** After logging out the app is at Home again as the device account. */
    private void assertDeviceAccountAtHome() {
        app.top(HomeActivity.class);
        // 登录 in the title means no user is logged in.
        assertEquals("登录", app.text("title_bar.left"));
        LoginBean login = LoginManager2.getInstance().getLoginBean();
        assertEquals("", login.getPhone());
        // The device account carries no phone, and its device id is the one from
        // BaseApplication.getUniqueDeviceId.
        assertEquals(BaseApplication.getUniqueDeviceId(), login.getUniDevID());
    }

    @Test
    public void renamingShowsTheNewNameInHomesTitle() throws Exception {
        // The user is registered with an empty name, so Home falls back to the phone.
        AppDriver.registerUser("13900139001", "secret", "");
        app = AppDriver.startAtHome();
        app.logIn("13900139001", "secret");
        // without a name Home shows the masked phone
        assertEquals("139****9001", app.text("title_bar.left"));
        // The phone keeps three leading and four trailing digits with four stars between:
        // 13900139001 becomes 139****9001, both on Home and in the profile's phone row.
        app.tap("title_bar.left");
        assertEquals("139****9001", ((SettingBar) app.view("st_setting_phone")).getRightText());

        app.tap("st_setting_username");
        app.type("dialog_input", "新的用户名称");
        app.tap("确定");
        assertEquals("修改成功", app.lastToast());
        assertEquals("新的用户名称", ((SettingBar) app.view("st_setting_username")).getRightText());

        app.back();
        // Back on Home, the new name is masked to its first and last character: 新的用户名称 becomes
        // 新*称.
        assertEquals("新*称", app.text("title_bar.left"));
    }

    @Test
    public void changingThePasswordAsksForTheRightOldOneAndLogsOut() throws Exception {
        openProfileOf("13900139002", "secret", "钱七");
        app.tap("st_setting_password");
        app.type("dialog_old_password", "not-it");
        app.type("dialog_new_password", "better");
        app.tap("确定");
        // A wrong old password is refused with a toast, and the profile stays open.
        assertEquals("原密码错误", app.lastToast());
        app.top(PersonalInfoActivity.class);

        app.tap("st_setting_password");
        app.type("dialog_old_password", "secret");
        app.type("dialog_new_password", "better");
        app.tap("确定");
        // The right old password logs out and returns to Home.
        app.waitFor("HomeActivity");
        assertDeviceAccountAtHome();

        app.logIn("13900139002", "better");
        // The name survives the password change.
        assertEquals("钱七", app.text("title_bar.left"));
    }

    @Test
    public void changingThePhoneWithAnSmsCodeLogsOut() throws Exception {
        openProfileOf("13900139003", "secret", "孙八");
        app.tap("st_setting_phone");
        app.top(PhoneResetActivity.class);
        app.tap("et_phone_reset_phone");
        // The SMS code is fetched for the new phone, 13900139033, not for the old number.
        app.type("dialog_input", "13900139033");
        app.tap("确定");
        app.tap("获取验证码");
        app.tap("et_phone_reset_code");
        app.type("dialog_input", AppDriver.smsCode("13900139033"));
        app.tap("确定");
        app.tap("phone_reset_btn");
        app.waitFor("HomeActivity");
        assertDeviceAccountAtHome();

        // The old password still works with the new phone.
        app.logIn("13900139033", "secret");
        assertEquals("13900139033", LoginManager2.getInstance().getPhone());
    }

    @Test
    public void loggingOutReturnsToTheDeviceAccount() throws Exception {
        openProfileOf("13900139004", "secret", "周九");
        // Taken while logged in, to compare after the logout.
        String userLogin = LoginManager2.getInstance().getLoginId();
        app.tap("st_setting_exit");
        app.tap("退出登录");
        app.waitFor("HomeActivity");
        assertDeviceAccountAtHome();
        // Logging out switches to a device-account login with a different id.
        assertNotEquals(userLogin, LoginManager2.getInstance().getLoginId());
    }

    @Test
    public void deletingTheAccountLogsOutAndTheAccountIsGone() throws Exception {
        openProfileOf("13900139005", "secret", "吴十");
        app.tap("st_setting_logoff");
        app.top(LogOffActivity.class);
        app.tap("confirm_logoff_btn");
        // The dialog's 确认注销 confirms the deletion.
        app.tap("确认注销");
        app.waitFor("HomeActivity");
        assertDeviceAccountAtHome();

        app.tap("title_bar.left");
        app.tap("input_login_phone");
        app.type("dialog_input", "13900139005");
        app.tap("确定");
        app.tap("input_login_password");
        app.type("dialog_input", "secret");
        app.tap("确定");
        app.tap("login_agreement_check");
        app.tap("login_btn");
        // Logging in again with the old credentials fails, so the account is gone from the server.
        assertEquals("用户不存在或验证未通过", app.lastToast());
    }
}
