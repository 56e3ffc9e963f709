/*
 * Resets a forgotten password in two steps. First the user enters a phone number through a numeric
 * dialog and asks for an SMS code; when the send succeeds, the code row, password row and reset
 * button appear and the send button is hidden. Values typed into the dialogs are stored in the
 * phone, verifyCode and password fields and only shown in the SelectView rows. On submit those
 * fields are checked and sent together. A successful reset finishes the page with RESULT_OK, which
 * startForResult turns into the caller's onSuccess.
 */
package com.syrovia.xuanma.ui.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import app.base.BaseActivity;
import app.listeners.PasswordForgetStringListener;
import app.listeners.PasswordForgetStringListener2;
import app.listeners.PasswordForgetStringListener3;

import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.login.SendMessageApi;
import com.syrovia.xuanma.http.api.login.UserRegisterApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.login.LoginBean;
import com.prirarel.widget.layout.SelectView;

import core.AppContext;
import core.InputSource;

import callback.HttpCallback;

import request.SendMessageRequest;
import request.UserRegisterRequest;

import dialog.InputDialogs;
import dialog.PasswordDialogs;

/**
 * 忘记密码
 */
public final class PasswordForgetActivity extends BaseActivity {

    /**
     * 手机号输入框
     */
    public SelectView phoneView;

    /**
     * 验证码输入框
     */
    public SelectView codeView;

    /**
     * 密码输入
     */
    public SelectView passwordView;

    /**
     * 重置密码模块
     */
    public CardView resetContainer;

    /**
     * 获取验证码
     */
    public AppCompatTextView sendCodeButton;

    /**
     * 重置密码
     */
    public AppCompatTextView resetButton;


    /**
     * These strings hold the raw dialog input, and they are what gets checked and sent. The
     * SelectView rows only display them.
     */
    public String phone;
    public String verifyCode;
    public String password;


    @Override
    public int getLayoutId() {
        return R.layout.password_forget_activity;
    }

    @Override
    public void initView() {
        phoneView = findViewById(R.id.et_password_forget_phone);
        codeView = findViewById(R.id.et_password_forget_code);
        passwordView = findViewById(R.id.et_password_reset_password);
        resetContainer = findViewById(R.id.et_password_reset_container);
        sendCodeButton = findViewById(R.id.forget_password_code_btn);
        resetButton = findViewById(R.id.password_reset_btn);
        // 将点击事件统一接口回调
        setClickListeners(this, phoneView, codeView, passwordView, sendCodeButton, resetButton);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_password_code_btn:
                sendVerifyCode();
                break;
            case R.id.et_password_forget_phone:
                // The row's title is the dialog title and the stored value its default; true asks
                // for numeric input.
                showInputDialog(phoneView.getTitle(), phone, new PasswordForgetStringListener2(this), true);
                break;
            case R.id.et_password_forget_code:
                showInputDialog(codeView.getTitle(), verifyCode, new PasswordForgetStringListener3(this), true);
                break;
            case R.id.et_password_reset_password:
                // The password row opens its own password dialog instead of the plain input
                // dialog.
                showPasswordDialog();
                break;
            case R.id.password_reset_btn:
                // 提交重置密码
                submitPasswordReset();
                break;
            default:
                break;
        }
    }


    /**
     * 发送验证码短信
     */
    public final void sendVerifyCode() {
        // The blank check comes before the format check. An empty number gets the "please enter"
        // hint, and a badly formed one gets the error message.
        if (StringUtils.isBlankOrEmpty(phone)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_hint));
            return;
        }

        if (!StringUtils.isMobilePhone(phone)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_error));
            return;
        }

        new SendMessageRequest(this)
                .api(new SendMessageApi()
                        .setMobile(phone)
                        .setTemplateCode(1))
                .request(new HttpCallback<HttpData<Void>>(this) {

                    @Override
                    public void onSuccess(HttpData<Void> result) {
                        // 提示发送验证码成功
                        ToastUtils.showResId(R.string.common_code_send_hint);
                        // Reveals the second step. The send button is hidden after one successful
                        // send.
                        codeView.setVisibility(View.VISIBLE);
                        resetContainer.setVisibility(View.VISIBLE);
                        passwordView.setVisibility(View.VISIBLE);
                        resetButton.setVisibility(View.VISIBLE);
                        sendCodeButton.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 密码重置
     */
    public final void submitPasswordReset() {
        // The checks run in order: phone empty, phone format, code empty, password empty. The
        // first one that fails shows a toast and stops the submit. The password is only checked
        // for being empty.
        if (StringUtils.isBlankOrEmpty(phone)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_hint));
            return;
        }

        if (!StringUtils.isMobilePhone(phone)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_error));
            return;
        }

        if (StringUtils.isBlankOrEmpty(verifyCode)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_code_input_hint));
            return;
        }

        if (StringUtils.isBlankOrEmpty(password)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_password_input_error));
            return;
        }

        // The reset request carries the phone number, the SMS code and the new password together.
        new UserRegisterRequest(this)
                .api(new UserRegisterApi()
                        .setPhone(phone)
                        .setVerifyCode(verifyCode)
                        .setPassword(password))
                .request(new HttpCallback<HttpData<LoginBean>>(this) {
                    @Override
                    public void onSuccess(HttpData<LoginBean> result) {
                        // 提示重置成功
                        ToastUtils.showResId(R.string.reset_success);

                        // RESULT_OK, with no result data, is the only thing notifyResult looks at.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * 回调手机号事件
     */
    private void applyPhone(InputSource source, String inputStr) {
        phone = inputStr;
        phoneView.setValue(inputStr);
    }

    /**
     * 回调验证码事件
     */
    private void applyCode(InputSource source, String inputStr) {
        verifyCode = inputStr;
        codeView.setValue(inputStr);
    }

    /**
     * 回调密码事件
     */
    private void applyPassword(InputSource source, String inputStr) {
        password = inputStr;
        // The row shows the value returned by maskPartial over the whole input length. The field
        // keeps the input unchanged, because that is what gets submitted.
        passwordView.setValue(StringUtils.maskPartial(inputStr, 0,
                0, inputStr.length()));
    }

    /**
     * 启动结果回调
     */
    public interface ResultCallback {
        /**
         * 重置成功
         */
        void onSuccess();
    }

    /**
     * A null callback is ignored, the result intent is not read, and onSuccess runs only for
     * RESULT_OK.
     */
    public static void notifyResult(ResultCallback callback, int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            callback.onSuccess();
        }
    }


    /**
     * 启动忘记密码页面
     */
    public static void startForResult(AppContext appContext, ResultCallback callback) {
        // The result of the launched page is passed to notifyResult, which decides whether the
        // caller's callback runs.
        appContext.startActivityForResult(new Intent(appContext, PasswordForgetActivity.class),
                (resultCode, data) -> notifyResult(callback, resultCode, data));
    }


    /**
     * 展示密码弹框
     */
    public final void showPasswordDialog() {
        // The dialog title comes from the password row and the current password is filled in. The
        // dialog cannot be cancelled, and its result goes to the listener built with this
        // activity.
        PasswordDialogs.PasswordDialogBuilder builder = new PasswordDialogs.PasswordDialogBuilder(this);
        CharSequence title = passwordView.getTitle();
        builder.titleView.setText(title);
        PasswordDialogs.PasswordDialogBuilder contentBuilder = builder.setDefaultValue(password);
        String hint = getResources().getString(R.string.input_hint);
        contentBuilder.inputView.setHint(hint);
        PasswordDialogs.PasswordDialogBuilder dialogBuilder = contentBuilder.setCancelable(false);
        dialogBuilder.listener = new PasswordForgetStringListener(this);
        dialogBuilder.show();
    }

    /**
     * 显示输入框
     */
    public final void showInputDialog(String title, String content, InputDialogs.InputDialogCallback callback, boolean dialog) {
        InputDialogs.InputDialogBuilder builder = new InputDialogs.InputDialogBuilder(this);
        // When the flag is true, the dialog accepts numbers only; both callers in onClick pass
        // true.
        if (dialog) {
            builder.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The given title and the current value are filled in, the dialog cannot be cancelled, and
        // the entered text goes to the given callback.
        builder.titleView.setText(title);
        InputDialogs.InputDialogBuilder contentBuilder = builder.setDefaultValue(content);
        String hint = ResourceUtils.getString(R.string.input_hint);
        contentBuilder.inputView.setHint(hint);
        InputDialogs.InputDialogBuilder dialogBuilder = contentBuilder.setCancelable(false);
        dialogBuilder.listener = callback;
        dialogBuilder.show();
    }

    /**
     * These static methods take the activity as their first argument, so other classes can reach
     * its private apply methods and its views.
     */
    public static void onPasswordInput(PasswordForgetActivity activity, InputSource source, String inputStr) {
        activity.applyPassword(source, inputStr);
    }

    public static void onPhoneInput(PasswordForgetActivity activity, InputSource source, String inputStr) {
        activity.applyPhone(source, inputStr);
    }

    public static void onCodeInput(PasswordForgetActivity activity, InputSource source, String inputStr) {
        activity.applyCode(source, inputStr);
    }

    public static SelectView getCodeView(PasswordForgetActivity activity) {
        return activity.codeView;
    }

    public static CardView getResetContainer(PasswordForgetActivity activity) {
        return activity.resetContainer;
    }

    public static SelectView getPasswordView(PasswordForgetActivity activity) {
        return activity.passwordView;
    }

    public static AppCompatTextView getResetButton(PasswordForgetActivity activity) {
        return activity.resetButton;
    }

    public static AppCompatTextView getSendCodeButton(PasswordForgetActivity activity) {
        return activity.sendCodeButton;
    }
}
