/*
 * Drives the login flows through AppDriver, which taps views by id or visible text, reads toasts
 * and waits for activities. Each test checks both the screen and LoginManager2's stored login.
 * Form rows are filled with enter, which goes through the row's input dialog. SMS codes come from
 * the test server through AppDriver.smsCode, so 获取验证码 has to be tapped first. Tests that begin as
 * an existing user create the account with AppDriver.registerUser before the app starts.
 */
package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.prirarel.widget.layout.SelectView;
import com.syrovia.view.DzWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cache.LoginManager2;
import start.AppDriver;

/** Registering with an SMS code, logging in, a wrong password, resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {
    /** Fills a row of the screen through its input dialog. */
    private void enter(String row, String value) {
        // The row opens a dialog, and the value only reaches the row once 确定 confirms it; a test
        // that skips that tap leaves the row unchanged.
        app.tap(row);
        app.type("dialog_input", value);
        app.tap("确定");
    }

    @Test
    public void registeringWithTheIssuedCodeThenLoggingInShowsTheMaskedName() {
        app = AppDriver.startAtHome();
        // The first tap leads from Home's title to the login screen, the second from the login
        // screen's title to registration.
        app.tap("title_bar.left");
        app.tap("title_bar.left");
        app.top(RegisterActivity.class);
        enter("et_register_phone", "13800138001");
        app.tap("获取验证码");
        String code = AppDriver.smsCode("13800138001");
        // A null code would mean the server issued nothing for that phone, and the next step would
        // type null.
        assertNotNull(code);
        enter("et_register_code", code);
        enter("et_register_password", "secret1");
        enter("et_register_nickname", "王小明同学");
        app.tap("register_agreement_check");
        app.tap("register_btn");

        // Registration returns to the login screen with the phone already filled in, so only the
        // password is typed.
        app.waitFor("LoginActivity");
        assertEquals("注册成功", app.lastToast());
        assertEquals("13800138001", ((SelectView) app.view("input_login_phone")).getValue());
        enter("input_login_password", "secret1");
        app.tap("login_agreement_check");
        app.tap("login_btn");

        app.waitFor("HomeActivity");
        // The title masks the name to its first and last character with one star between: 王小明同学
        // becomes 王*学.
        assertEquals("王*学", app.text("title_bar.left"));
        assertEquals("13800138001", LoginManager2.getInstance().getPhone());
    }

    @Test
    public void theAgreementLinksOpenThePrivacyPolicyAndTheServiceAgreement() {
        app = AppDriver.startAtHome();
        app.tap("title_bar.left");
        app.tap("《隐私政策》");
        app.top(DzWebViewActivity.class);
        // agreementType is static on DzWebViewActivity, so it tells which document the last opened
        // page shows; back returns to the login screen for the second link.
        assertEquals(DzWebViewActivity.TYPE_PRIVACY_POLICY, DzWebViewActivity.agreementType);
        app.back();
        app.tap("《服务协议》");
        app.top(DzWebViewActivity.class);
        assertEquals(DzWebViewActivity.TYPE_USER_AGREEMENT, DzWebViewActivity.agreementType);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        AppDriver.registerUser("13800138002", "secret2", "李四");
        app = AppDriver.startAtHome();
        app.tap("title_bar.left");
        enter("input_login_phone", "13800138002");
        enter("input_login_password", "wrong");
        app.tap("login_agreement_check");
        app.tap("login_btn");

        app.top(LoginActivity.class);
        assertEquals("用户不存在或验证未通过", app.lastToast());
        // The phone stays empty, so the stored login is still the device account after the refused
        // attempt.
        assertEquals("", LoginManager2.getInstance().getPhone());
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() throws Exception {
        AppDriver.registerUser("13800138003", "old-secret", "赵六");
        app = AppDriver.startAtHome();
        app.tap("title_bar.left");
        app.tap("忘记密码");
        app.top(PasswordForgetActivity.class);
        enter("et_password_forget_phone", "13800138003");
        app.tap("获取验证码");
        enter("et_password_forget_code", AppDriver.smsCode("13800138003"));
        app.tap("et_password_reset_password");
        // the rows keep their titles as the next dialogs' titles
        assertEquals("新密码", app.text("dialog_title"));
        app.type("dialog_input", "new-secret");
        app.tap("确定");
        app.tap("password_reset_btn");

        app.waitFor("LoginActivity");
        assertEquals("修改成功", app.lastToast());
        // Back leaves the login screen for Home, where logIn signs in with the new password.
        app.back();
        app.logIn("13800138003", "new-secret");
        assertEquals("13800138003", LoginManager2.getInstance().getPhone());
    }
}
