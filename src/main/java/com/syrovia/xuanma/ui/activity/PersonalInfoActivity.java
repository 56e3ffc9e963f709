/*
 * Shows the signed-in user's profile and lets them change it. On start it fetches user info for
 * the stored login id, fills the username row and a masked phone row, and copies the name into the
 * cached login bean. Taps go through onClick: the username row opens an input dialog whose text
 * must pass changeUsername's checks before an edit request is sent, and the password row opens a
 * password dialog that feeds changePassword. The exit row calls refreshToken once its confirm
 * dialog fires, as does a successful password change; the phone row calls it only when the reset
 * screen returns RESULT_OK, and the log-off row hands it to LogOffActivity. Successful edits
 * update both the visible row and the cached login bean.
 */
package com.syrovia.xuanma.ui.activity;

import android.view.View;

import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.login.EditPasswordApi;
import com.syrovia.xuanma.http.api.login.EditUserInfoApi;
import com.syrovia.xuanma.http.api.login.LoginApi;
import com.syrovia.xuanma.http.exception.BizException;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.login.LoginBean;
import com.syrovia.xuanma.http.model.login.UserInfoBean;
import com.prirarel.widget.layout.SettingBar;

import app.base.BaseActivity;
import app.cache.LoginManager2;

import core.InputSource;

import callback.HttpCallback;

import dialogs.InputDialogs;
import dialogs.PasswordDialogs;

import helpers.DialogContexts;

import request.ApiRequest;
import request.QueryRequest;

/**
 * @Description 个人中心
 */
public final class PersonalInfoActivity extends BaseActivity {

    /**
     * Found in initView; loadUserInfo and changeUsername write into these rows, and
     * showUsernameDialog reads the username row to prefill its dialog, so the fields must be
     * assigned before those methods run.
     */
    public SettingBar settingUsername;
    public SettingBar settingPhone;

    @Override
    public int getLayoutId() {
        return R.layout.personal_info_activity;
    }

    @Override
    public void initView() {
        settingUsername = findViewById(R.id.st_setting_username);
        settingPhone = findViewById(R.id.st_setting_phone);
        // Only these five ids are routed to onClick; a row left out here would get no tap
        // handling.
        bindClickIds(this, R.id.st_setting_username, R.id.st_setting_phone, R.id.st_setting_password, R.id.st_setting_exit, R.id.st_setting_logoff);
    }

    @Override
    public void initData() {
        loadUserInfo();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.st_setting_username) {
            showUsernameDialog();
        } else if (id == R.id.st_setting_phone) {
            // refreshToken is passed as the ResultCallback, so it runs only when the reset screen
            // finishes with RESULT_OK (see notifyResult); cancelling it changes nothing here.
            PhoneResetActivity.startForResult(this, this::refreshToken);
        } else if (id == R.id.st_setting_password) {
            // The dialog only collects the two strings; every rule (non-blank, different from the
            // old one) is checked afterwards in changePassword.
            PasswordDialogs.PasswordDialogBuilder builder = new PasswordDialogs.PasswordDialogBuilder(DialogContexts.of(this)).setCancelable(false);
            builder.callback = (dialog, oldPassword, password) -> changePassword(oldPassword, password);
            builder.show();
        } else if (id == R.id.st_setting_exit) {
            // The confirm listener ignores its dialog, position and text arguments, so any
            // confirmation simply calls refreshToken.
            showConfirmDialog(null, getString(R.string.setting_exit), (dialog, position, text) -> refreshToken());
        } else if (id == R.id.st_setting_logoff) {
            LogOffActivity.start(this, this::refreshToken);
        }
    }

    /**
     * Static bridges let the separate listener classes reach the screen's handlers: the username
     * dialog's text, and the exit prompt (only the activity is used).
     */
    public static void onUsernameConfirmed(PersonalInfoActivity activity, InputSource source, String nickname) {
        activity.changeUsername(nickname);
    }

    public static void onDialogConfirmed(PersonalInfoActivity activity, InputSource source, int which, String text) {
        activity.refreshToken();
    }

    /**
     * 加载用户信息
     */
    public final void loadUserInfo() {
        // The id cached by LoginManager2 selects whose info is fetched.
        final String loginId = LoginManager2.getInstance().getLoginId();
        ((QueryRequest) new QueryRequest(this)
                .api(new LoginApi().setLoginID(loginId)))
                .request(new HttpCallback<HttpData<UserInfoBean>>(this) {

                    @Override
                    public void onSuccess(HttpData<UserInfoBean> data) {
                        UserInfoBean userInfoBean = data.getData();
                        // With no data in the response, the rows keep their current text and the
                        // cache is left untouched.
                        if (userInfoBean != null) {
                            settingPhone.setRightText(StringUtils.maskPhoneNumber(userInfoBean.getPhone()));
                            // defaultIfEmpty turns a missing name into "", so the row shows blank
                            // rather than stale text.
                            settingUsername.setRightText(StringUtils.defaultIfEmpty(userInfoBean.getName(), ""));
                            // Keeps the cached login bean's name in step with the server; if
                            // nothing is cached, nothing is saved.
                            final LoginBean loginBean = LoginManager2.getInstance().getLoginBean();
                            if (loginBean != null) {
                                loginBean.setName(userInfoBean.getName());
                                LoginManager2.getInstance().saveLoginBean(loginBean);
                            }
                        }
                    }
                });
    }


    /**
     * 显示用户名输入框
     */
    public final void showUsernameDialog() {
        InputDialogs.InputDialogBuilder builder = new InputDialogs.InputDialogBuilder(DialogContexts.of(this));
        // Prefills the dialog with the name currently shown in the row.
        builder.contentView.setText(settingUsername.getRightText());
        InputDialogs.InputDialogBuilder titledBuilder = builder.withTitle(settingUsername.getLeftText());
        titledBuilder.inputView.setHint(getResources().getString(R.string.input_hint));
        InputDialogs.InputDialogBuilder dialogBuilder = titledBuilder.setCancelable(false);
        dialogBuilder.callback = (dialog, content) -> changeUsername(content);
        dialogBuilder.show();
    }

    /**
     * 修改用户名
     */
    public final void changeUsername(String username) {
        // 用户名不能为空
        if (StringUtils.isBlankOrEmpty(username)) {
            ToastUtils.showResId(R.string.common_username_input_hint);
            return;
        }
        // 用户名称长度受限制
        if (username.length() > getResources().getInteger(R.integer.user_name_length)) {
            ToastUtils.showResId(R.string.common_username_input_hint);
            return;
        }
        new ApiRequest(this)
                .api(new EditUserInfoApi()
                        .setName(username))
                .request(new HttpCallback<HttpData<LoginBean>>(this) {

                    @Override
                    public void onSuccess(HttpData<LoginBean> data) {
                        ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.reset_success));
                        // The row shows the name that was typed, while the cache takes the bean
                        // returned by the server, and only if it is non-null.
                        settingUsername.setRightText(username);
                        final LoginBean loginBean = data.getData();
                        if (loginBean != null) {
                            LoginManager2.getInstance().saveLoginBean(loginBean);
                        }
                    }
                });
    }

    /**
     * 修改密码
     */
    public final void changePassword(String oldPassword, String password) {
        // Checks run in order and stop at the first failure: old blank, new blank, then equal; for
        // old "abc" and new "abc", the third toast appears and no request is sent.
        if (StringUtils.isBlankOrEmpty(oldPassword)) {
            ToastUtils.showTextAnywhere(getString(R.string.password_edit_old_password));
            return;
        }
        if (StringUtils.isBlankOrEmpty(password)) {
            ToastUtils.showTextAnywhere(getString(R.string.password_edit_new_password));
            return;
        }
        if (StringUtils.equalsNullSafe(oldPassword, password)) {
            ToastUtils.showTextAnywhere(getString(R.string.password_reset_phone_hint3));
            return;
        }
        new ApiRequest(this)
                .api(new EditPasswordApi()
                        .setOldPassword(oldPassword)
                        .setNewPassword(password))
                .request(new HttpCallback<HttpData<LoginBean>>(this) {

                    @Override
                    public void onSuccess(HttpData<LoginBean> result) {
                        ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.reset_success));
                        // A changed password is followed by refreshToken, the same call the exit
                        // row uses.
                        refreshToken();
                    }

                    @Override
                    public void onError(Exception e) {
                        // Only a BizException with status code 10 gets the dedicated hint; any
                        // other code, and any other exception, shows the exception's own message.
                        if (e instanceof BizException) {
                            final int errCode = ((BizException) e).getStatusCode();
                            if (errCode == 10) {
                                ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.password_reset_phone_hint4));
                            } else {
                                ToastUtils.showTextAnywhere(e.getMessage());
                            }
                        } else {
                            ToastUtils.showTextAnywhere(e.getMessage());
                        }
                    }
                });
    }
}
