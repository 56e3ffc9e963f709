/*
 * Collects a phone number and password through dialogs and logs in. Each dialog's listener writes
 * back through a static bridge into the phone and password fields. attemptLogin validates those
 * fields in a fixed order, then asks OrganizationCache for the local organizations. login posts
 * LoginApi, adding the unique device ID when that list is non-empty. On a non-null LoginBean it
 * saves the bean, resets the login caches, fetches organizations and finishes. The register and
 * forgot-password flows return here to replace the phone or clear the password.
 */
package com.syrovia.xuanma.ui.activity;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.IdRes;

import app.base.BaseActivity;
import app.cache.LoginManager2;
import app.cache.OrganizationCache;
import callbacks.HttpCallback;
import core.InputSource;
import dialog.InputDialogs;
import dialog.PasswordDialog;
import app.listeners.LoginStringListener;
import app.listeners.LoginStringListener2;
import requests.PostRequest;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.login.LoginApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.login.LoginBean;
import com.prirarel.widget.bar.TitleBar;
import com.prirarel.widget.layout.SelectView;

import java.util.List;

/**
 * 登录界面，使用【手机号、密码】登录系统
 */
public final class LoginActivity extends BaseActivity {
    public SelectView phoneView;
    public SelectView passwordView;
    public TextView forgetPasswordView;
    public TextView loginButton;
    public CheckBox agreementCheck;
    public TextView agreementText;

    /**
     * Holds the raw values sent by login; the password view only shows a masked copy.
     */
    public String password;
    public String phone;

    private void resetPassword() {
        password = "";
        passwordView.setValue(password);
    }

    /**
     * Result from registration: the returned phone replaces the current one in both the field and
     * the view, and any entered password is cleared.
     */
    private void onPhoneChanged(String changePhone) {
        phone = changePhone;
        phoneView.setValue(phone);
        // 手机号改变，清空密码
        password = "";
        passwordView.setValue("");
    }

    /**
     * Example: an organization list with two entries gives true, so login sends the device ID; a
     * null or empty list gives false.
     */
    private void loginAfterDeviceCheck(List result) {
        boolean isInit = !ArrayUtil.isEmpty(result);
        login(isInit);
    }

    /**
     * 配合【LoginStringListener2】使用，点击确认后，调用【applyPhone】方法更新手机号
     */
    public static void setPhoneCallback(LoginActivity activity, InputSource source,
                                        String phone) {
        activity.applyPhone(source, phone);
    }

    private void applyPhone(InputSource source, String phone) {
        this.phone = phone;
        phoneView.setValue(this.phone);
    }

    /**
     * 配合【LoginStringListener】使用，点击确认后，调用【applyPassword】方法更新密码
     */
    public static void setPasswordCallback(LoginActivity activity,
                                           InputSource source, String password) {
        activity.applyPassword(source, password);
    }

    private void applyPassword(InputSource source, String password) {
        this.password = password;
        passwordView.setValue(StringUtils.maskPartial(this.password, 0, 0, this.password.length()));
    }

    // ================================================ 登录 ==========================================================================================

    public static void notifyLoggedIn(LoginActivity activity) {
        // Static bridge used by the success callback in login to start the organization fetch.
        activity.fetchOrganizations();
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        phoneView = (SelectView) findViewById(R.id.input_login_phone);
        passwordView = (SelectView) findViewById(R.id.input_login_password);
        forgetPasswordView = (TextView) findViewById(R.id.login_forget_password);
        loginButton = (TextView) findViewById(R.id.login_btn);
        agreementCheck = (CheckBox) findViewById(R.id.login_agreement_check);
        agreementText = (TextView) findViewById(R.id.login_agreement);
        // LinkMovementMethod lets the clickable spans below receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannable = new SpannableStringBuilder(ResourceUtils.getString(R.string.login_agreement_content));
        // The spans cover character ranges 6–12 and 13–19 of the agreement string. If that text
        // changes, the ranges must move with it, or the links land on the wrong characters.
        spannable.setSpan(new BaseActivity.PrivacyPolicySpan(), 6, 12, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new BaseActivity.ServiceAgreementSpan(), 13, 19, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannable);

        setOnClickListener(this, phoneView, passwordView, forgetPasswordView, loginButton);
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // The left title button opens registration, and a returned phone goes through
        // onPhoneChanged.
        RegisterActivity.startForPhoneResult(this, this::onPhoneChanged);
    }

    @Override
    public void onClick(View v) {
        @IdRes int id = v.getId();
        if (id == R.id.input_login_phone) {
            showPhoneInput();
            return;
        }
        if (id == R.id.input_login_password) {
            showPasswordInput();
            return;
        }
        if (id == R.id.login_forget_password) {
            // Returning from the reset flow clears the stored password.
            PasswordForgetActivity.startForResult(this, this::resetPassword);
            return;
        }
        if (id == R.id.login_btn) {
            attemptLogin();
            return;
        }
    }

    public final void attemptLogin() {
        // Checks stop at the first failure with a toast, in this order: blank phone, invalid
        // phone, blank password, unchecked agreement. The agreement case shows the agreement text
        // itself as the toast.
        if (StringUtils.isBlankOrEmpty(phone)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_hint));
            return;
        }
        if (!StringUtils.isMobilePhone(phone)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_error));
            return;
        }
        if (StringUtils.isBlankOrEmpty(password)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_password_input_error));
            return;
        }
        if (!agreementCheck.isChecked()) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.login_agreement_content));
            return;
        }
        // 先获取组织列表，列表非空时登录附带设备ID
        OrganizationCache.getInstance().getOrganizations(this::loginAfterDeviceCheck);
    }

    public final void showPhoneInput() {
        InputDialogs.InputDialogBuilder pd = new InputDialogs.InputDialogBuilder(this);
        // Phone entry uses a numeric keyboard, prefilled with the current phone.
        pd.inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        pd.titleView.setText(phoneView.getTitle());
        InputDialogs.InputDialogBuilder contentBuilder = pd.setContent(phone);
        contentBuilder.inputView.setHint(getResources().getString(R.string.input_hint));
        InputDialogs.InputDialogBuilder dialogBuilder = contentBuilder.setCancelable(false);
        // LoginStringListener2 writes the confirmed value back through setPhoneCallback.
        dialogBuilder.listener = new LoginStringListener2(this);
        dialogBuilder.show();
    }

    public final void showPasswordInput() {
        PasswordDialog.Builder pd = new PasswordDialog.Builder(this);
        pd.titleView.setText(passwordView.getTitle());
        PasswordDialog.Builder contentBuilder = pd.setContent(password);
        contentBuilder.inputView.setHint(getResources().getString(R.string.input_hint));
        PasswordDialog.Builder dialogBuilder = contentBuilder.setCancelable(false);
        // LoginStringListener writes the confirmed value back through setPasswordCallback.
        dialogBuilder.listener = new LoginStringListener(this);
        dialogBuilder.show();
    }

    /**
     * 调用登录接口
     */
    public final void login(boolean bNeedDeviceKey) {
        LoginApi req = new LoginApi();
        req.setPhone(phone);
        req.setPassword(password);
        // The device ID is added only when the flag is true, which loginAfterDeviceCheck decides.
        if (bNeedDeviceKey) {
            req.setUniDevID(BaseApplication.getUniqueDeviceId());
        }
        new PostRequest(this)
                .api(req)
                .request(new HttpCallback<HttpData<LoginBean>>(this) {
                    @Override
                    public void onSucceed(HttpData<LoginBean> result) {
                        LoginBean loginBean = result.getData();
                        // Null data leaves the screen open. Otherwise the order is: save the bean,
                        // reset the login caches, fetch organizations, then finish.
                        if (loginBean != null) {
                            LoginManager2.getInstance().saveLoginBean(loginBean);
                            LoginManager2.getInstance().resetCaches();

                            notifyLoggedIn(LoginActivity.this);
                            finish();
                        }
                    }
                });
    }
}
