/*
 * Runs the log-off request after a confirmation dialog, launched for a result. The confirm button
 * opens the dialog, and its LogOffIntObjectListener calls back through logOffFromDialog, which
 * sends LogOffApi. Only a successful request sets RESULT_OK and finishes, and the callback given
 * to start turns that into onLogOffSuccess.
 */
package com.syrovia.xuanma.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import app.base.BaseActivity;
import callbacks.HttpCallback;
import core.AppContext;
import core.InputSource;
import app.listeners.LogOffIntObjectListener;
import requests.SimpleRequest;

import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.login.LogOffApi;
import com.syrovia.xuanma.http.model.HttpData;

/**
 * 用户注销界面
 */
public final class LogOffActivity extends BaseActivity {

    public interface LogOffCallback {
        void onLogOffSuccess();
    }

    /**
     * 配合【LogOffIntObjectListener】使用，点击确认后，调用【requestLogOff】方法请求注销接口
     */
    public static void logOffFromDialog(LogOffActivity activity,
                                        InputSource source, int action, String tag) {
        activity.requestLogOff();
    }

    private void onDialogConfirm(InputSource source, int action, String tag) {
        requestLogOff();
    }

    /**
     * The returned data is ignored. Only RESULT_OK triggers the callback, so backing out calls
     * nothing.
     */
    public static void onLogOffResult(final LogOffCallback callback, int resultCode, @Nullable Intent data) {
        if (callback == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            callback.onLogOffSuccess();
        }
    }

    public static void start(AppContext context, final LogOffCallback callback) {
        context.launchForResult(new Intent(context, LogOffActivity.class), (resultCode, data) -> onLogOffResult(callback, resultCode, data));
    }

    @Override
    public int getLayoutId() {
        return R.layout.logoff_activity;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        setOnClickIds(this, R.id.confirm_logoff_btn);
    }

    public final void requestLogOff() {
        new SimpleRequest(this)
                .api(new LogOffApi())
                .request(new HttpCallback<HttpData<Void>>(this) {
                    // Only success reaches setResult; a failed request never sets RESULT_OK here.
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // 注销成功，返回结果
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered, so any click here opens the dialog.
        showConfirmDialog(null, getString(R.string.confirm_logoff), new LogOffIntObjectListener(this));
    }
}
