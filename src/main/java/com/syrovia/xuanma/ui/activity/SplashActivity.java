/*
 * Launch screen that puts first use behind an agreement dialog, then runs app setup before moving
 * to the home screen. On first start, agreeing stores the flag and calls initApp, while declining
 * exits the app; later starts call initApp at once. initApp starts operational control and the
 * asset-loading service, then waits for LoginManager2.ensureLogin. Its success and failure both
 * lead to a switch to HomeActivity 500 ms later, after which this screen finishes.
 */
package com.syrovia.xuanma.ui.activity;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.common.BaseApplication;
import com.syrovia.view.AgreementDialog;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.ui.service.LoadAssetsService;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import util.ActivityUtils;
import util.MainThread;

import base.BaseActivity;

import cache.AppManager;
import app.cache.LoginManager2;

import framework.BaseDialog;

import app.listeners.SplashListener;

import dialog.MessageDialog;

public final class SplashActivity extends BaseActivity {
    public AgreementDialog initDialog;

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public void checkTaskRoot() {
        // When the launcher sends another MAIN/LAUNCHER intent into a task that already has
        // activities below this one, this copy finishes so the existing screens show instead of a
        // second splash.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }
        super.checkTaskRoot();
    }

    @Override
    public void initData() {
        // Defaults to TRUE, so a missing preference counts as a first start; the cast assumes the
        // stored value is a Boolean.
        Boolean isFirstStart = (Boolean) BaseApplication.PREFS.getValue(ResourceUtils.getString(R.string.IS_FIRST_START), Boolean.TRUE);
        if (isFirstStart) {
            initDialog = new AgreementDialog(this, null, false, new AgreementDialog.AgreementListener() {
                @Override
                public void onAgree() {
                    // The flag is written before setup starts, so the agreement is not shown on
                    // later launches even if setup is then interrupted.
                    BaseApplication.PREFS.putValue(ResourceUtils.getString(R.string.IS_FIRST_START), Boolean.FALSE);
                    startInit(SplashActivity.this);
                }

                @Override
                public void onDecline() {
                    AppManager.getInstance().exitApp();
                }
            });
            initDialog.show();
        } else {
            initApp();
        }
    }

    public static void startInit(SplashActivity activity) {
        activity.initApp();
    }

    @Override
    public void initViews() {

    }

    @NonNull
    @Override
    public ImmersionBar createImmersionBar() {
        return super.createImmersionBar().hideBar(BarHide.FLAG_HIDE_BAR);
    }

    /**
     * Left empty so Back cannot leave the splash while setup is running.
     */
    @Override
    public void onBackPressed() {

    }

    public final void showInitError() {
        // 创建消息对话框
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        // The dialog shows the init_error text with a confirm button whose clicks go to a
        // SplashListener bound to this activity.
        String message = getString(R.string.init_error);
        builder.messageView.setText(message);
        String confirm = getString(R.string.common_confirm);
        builder.confirmView.setText(confirm);
        builder.listener = new SplashListener(this);
        builder.show();
    }

    public static void onInitDone(SplashActivity activity) {
        activity.delayGoHome();
    }

    public final void delayGoHome() {
        // Posts goHome 500 ms later, keyed to this activity, so the splash stays visible briefly
        // after login settles.
        MainThread.postDelayed(this, this::goHome, 500);
    }

    private void goHome() {
        ActivityUtils.start(this, HomeActivity.class);
        finish();
    }

    public final void initApp() {
        OperationalControl.init();
        LoadAssetsService.start(this, null);
        // Both callbacks take the same path, so a failed login still reaches the home screen.
        LoginManager2.getInstance().ensureLogin(new LoginManager2.LoginCallback() {
            @Override
            public void onFailed() {
                onInitDone(SplashActivity.this);
            }

            @Override
            public void onSuccess() {
                onInitDone(SplashActivity.this);
            }
        });
    }

    @Deprecated
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The dialog argument is not read; the activity is finished either way.
     */
    public static void finishActivity(SplashActivity activity, BaseDialog dialog) {
        activity.finish();
    }

    private void onDialogDone(BaseDialog dialog) {
        finish();
    }
}
