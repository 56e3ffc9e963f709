/*
 * Changes the user's bound phone number in two steps: enter a new number and request an SMS code,
 * then enter the code and submit. Both values are typed into numeric input dialogs whose callbacks
 * store the text in the phone and verifyCode fields and mirror it into the rows; send and submit
 * read those fields, not the views. The old number, read from LoginManager2 in initData, travels
 * with the SMS request only. A successful submit sets RESULT_OK and finishes, which startForResult
 * turns into the caller's onResultOk.
 */
package com.syrovia.xuanma.ui.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.login.EditPhoneApi;
import com.syrovia.xuanma.http.api.login.SendMessageApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.prirarel.widget.layout.SelectView;

import app.base.BaseActivity;
import app.cache.LoginManager2;

import core.AppContext;
import core.DialogSource;

import callback.HttpCallback;

import request.ApiRequest;
import request.SmsApiRequest;

import dialogs.InputDialogs;

/**
 * @Description 修改手机号
 */
public final class PhoneResetActivity extends BaseActivity {

    /**
     * 结果回调接口
     */
    public interface ResultCallback {
        /**
         * 修改成功时回调
         */
        void onResultOk();
    }

    /**
     * 检测结果并通知
     */
    public static void notifyResult(ResultCallback callback, int resultCode, Intent data) {
        // A null callback is ignored, and any result other than RESULT_OK (for example leaving
        // with back) does nothing; the returned Intent is never read.
        if (callback == null) return;
        if (resultCode == RESULT_OK) {
            callback.onResultOk();
        }
    }

    public static void startForResult(AppContext activity, final ResultCallback callback) {
        // The result listener wraps the caller's callback, so callers see only onResultOk and
        // never raw result codes.
        activity.startActivityForResult(new Intent(activity, PhoneResetActivity.class), (resultCode, data) -> notifyResult(callback, resultCode, data));
    }

    /**
     * 手机号
     */
    public String phone;
    /**
     * Captured once in initData and sent only with the SMS request, not with the final edit.
     */
    public String oldPhone;
    /**
     * 验证码
     */
    public String verifyCode;

    /**
     * codeView and resetButton become visible after a code is sent successfully; codeButton is
     * hidden then and shown again whenever the phone is edited.
     */
    public SelectView phoneView;
    public SelectView codeView;
    public AppCompatTextView codeButton;
    public AppCompatTextView resetButton;

    @Override
    public int getLayoutId() {
        return R.layout.phone_reset_activity;
    }

    @Override
    public void initView() {
        phoneView = findViewById(R.id.et_phone_reset_phone);
        codeView = findViewById(R.id.et_phone_reset_code);
        codeButton = findViewById(R.id.phone_reset_code_btn);
        resetButton = findViewById(R.id.phone_reset_btn);
        // All four views route to onClick; the two rows are clickable so they can open their input
        // dialogs.
        bindClickViews(this, phoneView, codeView, codeButton, resetButton);
    }

    @Override
    public void initData() {
        this.oldPhone = LoginManager2.getInstance().getPhone();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.et_phone_reset_phone) {
            showPhoneInputDialog();
        } else if (id == R.id.et_phone_reset_code) {
            showCodeInputDialog();
        } else if (id == R.id.phone_reset_code_btn) {
            sendVerificationCode();
        } else if (id == R.id.phone_reset_btn) {
            submitReset();
        }
    }

    /**
     * 发送验证码
     */
    public final void sendVerificationCode() {
        // A phone never entered is still null and fails this blank check; submitReset repeats the
        // same two checks because the number can be edited after the code is sent.
        if (StringUtils.isBlankOrEmpty(phone)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_hint));
            return;
        }
        if (!StringUtils.isMobilePhone(phone)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_error));
            return;
        }
        ((SmsApiRequest) new SmsApiRequest(this)
                .api(new SendMessageApi()
                        .setMobile(phone)
                        .setOldPhone(oldPhone)
                        .setTemplateCode(2)))
                .request(new HttpCallback<HttpData<Void>>(this) {

                    @Override
                    public void onSuccess(HttpData<Void> data) {
                        // After a successful send, the code field and reset button appear and the
                        // send button is hidden. Editing the phone shows the send button
                        // again.
                        ToastUtils.showResId(R.string.common_code_send_hint);
                        codeView.setVisibility(View.VISIBLE);
                        resetButton.setVisibility(View.VISIBLE);
                        codeButton.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 提交重置
     */
    public final void submitReset() {
        if (StringUtils.isBlankOrEmpty(phone)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_hint));
            return;
        }
        if (!StringUtils.isMobilePhone(phone)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_phone_input_error));
            return;
        }
        // The code is only checked for being non-blank here; no length or format check is made
        // before sending.
        if (StringUtils.isBlankOrEmpty(verifyCode)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.common_code_input_hint));
            return;
        }
        new ApiRequest(this)
                .api(new EditPhoneApi().setPhone(phone).setVerifyCode(verifyCode))
                .request(new HttpCallback<HttpData<Void>>(this) {

                    @Override
                    public void onSuccess(HttpData<Void> data) {
                        ToastUtils.showResId(R.string.reset_success);
                        // The result must be set before finish so that notifyResult sees RESULT_OK
                        // and calls the caller back.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * 显示手机号输入框
     */
    public final void showPhoneInputDialog() {
        InputDialogs.InputDialogBuilder builder = new InputDialogs.InputDialogBuilder(this);
        // Numeric keyboard, prefilled with the value already shown in the row so an edit starts
        // from it.
        builder.inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.contentView.setText(phoneView.getValue());
        InputDialogs.InputDialogBuilder titledBuilder = builder.withTitle(phoneView.getTitle());
        titledBuilder.inputView.setHint(getResources().getString(R.string.input_hint));
        InputDialogs.InputDialogBuilder dialogBuilder = titledBuilder.setCancelable(false);
        // updatePhoneInput stores the text without validating it; the checks happen only when
        // sending or submitting.
        dialogBuilder.callback = this::updatePhoneInput;
        dialogBuilder.show();
    }

    /**
     * 显示验证码输入框
     */
    public final void showCodeInputDialog() {
        // Same dialog shape as the phone one, but its callback only stores the code and changes no
        // visibility.
        InputDialogs.InputDialogBuilder builder = new InputDialogs.InputDialogBuilder(this);
        builder.inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.contentView.setText(codeView.getValue());
        InputDialogs.InputDialogBuilder titledBuilder = builder.withTitle(codeView.getTitle());
        titledBuilder.inputView.setHint(getResources().getString(R.string.input_hint));
        InputDialogs.InputDialogBuilder dialogBuilder = titledBuilder.setCancelable(false);
        dialogBuilder.callback = this::updateCodeInput;
        dialogBuilder.show();
    }

    /**
     * Static bridges let the separate listener classes reach the private handlers.
     */
    public static void onCodeInput(PhoneResetActivity activity, DialogSource dialog, String code) {
        activity.updateCodeInput(dialog, code);
    }

    public static void onPhoneInput(PhoneResetActivity activity, DialogSource dialog, String phone) {
        activity.updatePhoneInput(dialog, phone);
    }

    /**
     * 更新手机号
     */
    private void updatePhoneInput(DialogSource dialog, String input) {
        // The field, not the view, is what the send and submit paths read, so both must be updated
        // together.
        this.phone = input;
        phoneView.setValue(input);
        // Re-shows the send button so a code can be requested for the changed number; codeView and
        // resetButton stay visible if already shown.
        codeButton.setVisibility(View.VISIBLE);
    }

    /**
     * 更新验证码
     */
    private void updateCodeInput(DialogSource dialog, String input) {
        // Overwrites any earlier code; it is only checked for being blank when submitReset runs.
        this.verifyCode = input;
        codeView.setValue(input);
    }
}
