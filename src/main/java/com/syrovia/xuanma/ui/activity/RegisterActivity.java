/*
 * Registers a new account by phone number: phone, code, password and nickname are typed into
 * dialogs, a verification code is requested, and the register request is sent once local checks
 * pass. Each dialog callback writes both the String field and its SelectView, so sendCode and
 * register read only the fields. A successful sendCode reveals the code field, register button and
 * hint. A successful registration returns RESULT_OK with the phone under PHONE, which
 * startForPhoneResult passes to the PhoneCallback through deliverPhoneResult.
 */
package com.syrovia.xuanma.ui.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.base.BaseActivity;

import callback.HttpCallback;

import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.login.SendMessageApi;
import com.syrovia.xuanma.http.api.login.UserRegisterApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.prirarel.widget.layout.SelectView;

import core.AppContext;
import core.InputSource;

import dialog.InputDialogs;
import dialog.PasswordDialogs;

import request.HttpRequest;

/**
 * desc   : 注册界面
 */
public final class RegisterActivity extends BaseActivity {
    /**
     * Extra key under which the registered phone is returned to the caller and read back in
     * deliverPhoneResult.
     */
    public static final String PHONE = "phone";

    /**
     * Starts the screen for a result and sends that result through deliverPhoneResult, so callers
     * get only the phone string and never the raw Intent.
     */
    public static void startForPhoneResult(AppContext context, PhoneCallback callback) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startForResult(intent, (resultCode, data) -> deliverPhoneResult(callback, resultCode, data));
    }

    public interface PhoneCallback {
        //手机号拿到要传给你
        void onPhoneReceived( String phone);
    }

    /**
     * Returns without calling back when the callback or data is null or the result code is not
     * RESULT_OK. For example, a user who leaves without registering produces no callback at all.
     */
    public static void deliverPhoneResult(PhoneCallback callback, int resultCode, Intent data) {
        if (callback == null || data == null || resultCode != RESULT_OK) {
            return;
        }

        callback.onPhoneReceived( data.getStringExtra(PHONE));
    }

    /**
     * Each view below is paired with a String field: the view shows the value and the field holds
     * what is sent. The setX methods always write the two together.
     */
    public SelectView phoneView;
    public String phone;

    public SelectView codeView;
    public String code;

    public SelectView passwordView;
    public String password;

    public SelectView nicknameView;
    public String nickname;

    public LinearLayout contentContainer;

    public AppCompatTextView sendCodeButton;
    public AppCompatTextView hintText;
    public AppCompatTextView registerButton;

    public CheckBox agreementCheck;
    public TextView agreementText;

    @Override
    public int getLayoutId() {
        return R.layout.register_activity;
    }

    @Override
    public void initView() {

        phoneView = findViewById(R.id.et_register_phone);
        codeView = findViewById(R.id.et_register_code);
        passwordView = findViewById(R.id.et_register_password);
        nicknameView = findViewById(R.id.et_register_nickname);

        contentContainer = findViewById(R.id.register_content_container);

        sendCodeButton = findViewById(R.id.register_send_code_btn);
        registerButton = findViewById(R.id.register_btn);
        hintText = findViewById(R.id.register_text_hint);

        agreementCheck = findViewById(R.id.register_agreement_check);
        agreementText = findViewById(R.id.register_agreement);
        // LinkMovementMethod routes touches on this TextView to its text spans, so the spans set
        // below can react to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        // The spans cover the fixed character ranges 6–12 and 13–19 of the agreement string, so
        // the resource text must keep the linked words at those positions. A string shorter than
        // 19 characters makes setSpan throw.
        SpannableStringBuilder mBuilder = new SpannableStringBuilder(ResourceUtils.getString(R.string.login_agreement_content));
        mBuilder.setSpan(new PrivacyPolicySpan(), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilder.setSpan(new ServiceAgreementSpan(), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(mBuilder);

        // Routes taps on the four input rows and the two buttons to onClick.
        setOnClickListeners(this, phoneView, codeView, passwordView, sendCodeButton, nicknameView, registerButton);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_register_phone:
                // Phone and code open a number-only dialog (last argument true). The nickname
                // below passes false and keeps the builder's default input type.
                showNumberInput(String.valueOf(phoneView.getTitle()), phone, (source, content) -> setPhone(source, content), true);
                break;
            case R.id.et_register_code:
                showNumberInput(String.valueOf(codeView.getTitle()), code, (source, content) -> setCode(source, content), true);
                break;
            case R.id.et_register_password:
                showPasswordInput();
                break;
            case R.id.et_register_nickname:
                showNumberInput(String.valueOf(nicknameView.getTitle()), nickname, (source, content) -> setNickname(source, content), false);
                break;
            case R.id.register_send_code_btn:
                sendCode();
                break;
            case R.id.register_btn:
                register();
                break;
        }
    }

    private void setCode(InputSource source, String code) {
        this.code = code;
        codeView.setValue(code);
    }

    private void setPhone(InputSource source, String phone) {
        this.phone = phone;
        phoneView.setValue(phone);
    }

    private void setNickname(InputSource source, String nickname) {
        this.nickname = nickname;
        nicknameView.setValue(nickname);
    }

    private void setPassword(InputSource source, String password) {
        this.password = password;
        // Only a masked form of the password reaches the view, while the plain text stays in the
        // password field for the request.
        passwordView.setValue(StringUtils.maskPartial(password, 0, 0, password.length()));
    }

    /**
     * Checks that the phone is present and then that its format is valid. Each failure shows a
     * toast and returns before any request is made.
     */
    public final void sendCode() {
        if (StringUtils.isBlankOrEmpty(phone)) {
            // 请输入手机号码
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_hint));
            return;
        }

        if (!StringUtils.isMobilePhone(phone)) {
            // 请输入正确的手机号码
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_error));
            return;
        }

        // On success the code field, container, register button and hint become visible and the
        // send button is removed. This screen therefore offers only one send.
        new HttpRequest(this).api(new SendMessageApi().setMobile(phone).setTemplateCode(0)).request(new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSuccess(HttpData<Void> o) {
                // 已发送验证码
                ToastUtils.showResId(R.string.common_code_send_hint);

                // 显示验证码、隐藏发送按钮
                codeView.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                sendCodeButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs its checks in a fixed order: phone present, phone format, code, password, nickname
     * length, agreement ticked. The first failure shows a toast and stops.
     */
    public final void register() {

        if (StringUtils.isBlankOrEmpty(phone)) {
            // 请输入手机号码
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_hint));
            return;
        }

        if (!StringUtils.isMobilePhone(phone)) {
            // 请输入正确的手机号码
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_error));
            return;
        }

        // 判断验证码是否为空
        if (StringUtils.isBlankOrEmpty(code)) {
            // 请输入验证码
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_code_input_hint));
            return;
        }

        // 判断密码是否为空
        if (StringUtils.isBlankOrEmpty(password)) {
            // 请输入密码
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_password_input_error));
            return;
        }

        // 判断昵称长度
        if (!StringUtils.isBlankOrEmpty(nickname)) {
            // The nickname is optional, so only its length is checked when one is given. For
            // example, with a limit of 10, a 12-character nickname is rejected.
            if(nickname.length() > getResources().getInteger(R.integer.user_name_length)) {
                ToastUtils.showResId(R.string.common_username_input_hint);
                return;
            }
        }

        // 协议选择检测
        if (!agreementCheck.isChecked()) {
            // The agreement text itself is reused as the toast that asks the user to tick the box.
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.login_agreement_content));
            return;
        }

        new HttpRequest(this).api(new UserRegisterApi().setPhone(phone).setVerifyCode(code).setPassword(password).setNickName(nickname)).request(new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSuccess(HttpData<Void> o) {
                // 用户注册成功
                ToastUtils.showTextAnywhere(getResources().getString(R.string.register_success));
                // Hands the phone back to the caller, then closes the screen.
                setResult(RESULT_OK, new Intent().putExtra(PHONE, phone));
                finish();
            }
        });

    }

    /**
     * 显示电话号码、用户名、验证码输入框
     */
    public final void showNumberInput(String title, String value, InputDialogs.InputDialogCallback listener, boolean isNumber) {
        // Shared by phone, code and nickname input. isNumber only switches the keyboard to digits,
        // and the result goes to the caller's listener.
        InputDialogs.InputDialogBuilder builder = new InputDialogs.InputDialogBuilder(this);
        if (isNumber) {
            builder.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        builder.titleView.setText(title);
        builder = builder.setInputValue(value);
        builder.inputView.setHint(ResourceUtils.getString(R.string.input_hint));
        // Non-cancelable, so the dialog closes only through its own buttons.
        builder = builder.setCancelable(false);
        builder.listener = listener;
        builder.show();
    }

    /**
     * 显示密码输入框
     */
    public final void showPasswordInput() {
        // Builds a password dialog whose result goes to setPassword, which stores the plain text
        // and shows a masked copy.
        PasswordDialogs.PasswordDialogBuilder builder = new PasswordDialogs.PasswordDialogBuilder(RegisterActivity.this);
        builder.titleView.setText(passwordView.getTitle());
        builder = builder.setInputValue(password);
        builder.inputView.setHint(getResources().getString(R.string.input_hint));
        builder = builder.setCancelable(false);
        builder.listener = (source, content) -> setPassword(source, content);
        builder.show();

    }
}
