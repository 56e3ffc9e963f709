/*
 * Base activity that shows a loading dialog while HTTP requests run. It counts requests in flight,
 * shows the dialog 300 ms after a request starts, and hides it when the count returns to zero. On
 * initialization it connects the title bar and the immersive status bar, and it plays slide
 * animations when an activity starts or finishes. Between onStart and onStop it listens for a
 * token-refresh broadcast and shows a dialog that cannot be dismissed. Confirming it logs in
 * again, returns to home and reloads the organization list. If the system recreates the activity
 * from saved state, the whole app is restarted instead. Title-bar getters and setters are
 * forwarded to TitleBarHelper.
 */
package app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzWebViewActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.organization.OrganizationManagerApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.prirarel.widget.bar.TitleBar;
import com.gyf.immersionbar.ImmersionBar;

import core.AppContext;
import core.InputSource;

import callback.HttpCallback;
import callback.OnHttpListener;

import request.HttpRequest;

import ui.MessageHost;
import ui.TitleBarHelper;
import ui.TitleBarHost;

import app.cache.ActivityStack;
import app.cache.LoginManager2;
import app.cache.OrganizationCache;

import dialog.ConfirmDialog;
import dialog.ListDialog;
import dialog.LoadingDialog;

import x5.MenuDialogs;

import java.util.ArrayList;

import okhttp3.Call;

/**
 *    desc   : 项目中的 Activity 基类
 */
public abstract class BaseActivity extends AppContext
        implements MessageHost, TitleBarHost, OnHttpListener<Object> {

    /**
     * Loading 相关
     */
    public InputSource loadingDialog;
    /**
     * Raised by showLoadingAfterDelay and lowered, never below zero, by hideLoading. The dialog is
     * wanted only while it is positive. With two overlapping requests it goes 1, 2, then 1 when
     * the first ends, so the dialog stays, then 0 when the second ends, so it is dismissed.
     */
    public int pendingRequests; // 进行中的请求数
    private void showLoadingDialog(String message) {
        // This runs 300 ms after the request began. A request that has already ended has brought
        // the count back to zero, so fast requests never flash the dialog. It is also skipped
        // while the activity is finishing or destroyed, so no window is shown on an activity being
        // torn down.
        if (pendingRequests <= 0 || isFinishing() || isDestroyed()) return;
        if (loadingDialog == null) {
            // Built once and reused by later requests. A blank message falls back to the common
            // loading string. It is not cancelable, so the user cannot dismiss it while requests
            // are still running.
            loadingDialog = new LoadingDialog.Builder(this)
                    .setMessage(StringUtils.isEmpty(message) ? ResourceUtils.getString(R.string.common_loading) : message)
                    .setCancelable(false)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /** 状态栏沉浸 */
    public ImmersionBar immersionBar;

    /** TitleBar */
    public TitleBar titleBar;

    /**
     * Listener registration comes first so a left click on the title bar reaches onLeftClick and
     * goes back. When immersion is on, ImmersionBar.setTitleBar offsets the title bar below the
     * status bar.
     */
    @Override
    public void onInitialize() {
        super.onInitialize();
        // 默认设置标题栏返回按钮事件监听
        if (getTitleBar() != null) {
            getTitleBar().setOnTitleBarListener(this);
        }
        // 初始化沉浸栏
        if (isImmersionEnabled()) {
            getImmersionBar().init();
            if (getTitleBar() != null) {
                ImmersionBar.setTitleBar(this, getTitleBar());
            }
        }
    }

    /**
     * Subclasses return false to skip all immersion setup in onInitialize.
     */
    public boolean isImmersionEnabled() {
        return true;
    }

    public boolean isFitsSystemWindows() {
        return true;
    }

    /**
     * 创建状态栏沉浸配置
     */
    @NonNull
    public ImmersionBar createImmersionBar() {
        return ImmersionBar.with(this)
                .fitsSystemWindows(isFitsSystemWindows())
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f);
    }

    /**
     * 获取状态栏沉浸的配置对象
     */
    @NonNull
    public ImmersionBar getImmersionBar() {
        if (immersionBar == null) {
            immersionBar = createImmersionBar();
        }
        return immersionBar;
    }

    @Nullable
    @Override
    public TitleBar getTitleBar() {
        // Looked up once in the content view and cached. It may stay null when the layout has no
        // title bar, which is why every caller checks for null.
        if (titleBar == null) {
            titleBar = findTitleBar(getContentView());
        }
        return titleBar;
    }

    @Override
    public TitleBar findTitleBar(ViewGroup root) {
        return TitleBarHelper.findTitleBar(this, root);
    }

    /**
     * 获取头部副标题
     */
    @Override
    public CharSequence getSubtitle() {
        return TitleBarHelper.getSubtitle(this);
    }

    @Override
    public CharSequence getTitleText() {
        return TitleBarHelper.getTitle(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 被系统回收后重建时直接重启应用
        if(savedInstanceState != null) {
            restartApp();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 如果 Loading 没有关闭就需要手动去关闭
        if (isLoadingShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void finish() {
        super.finish();
        // 入场动画和出场动画
        // 动画像一般都只是在 startActivity 和 finish 方法生效
        overridePendingTransition(R.anim.left_in_activity, R.anim.left_out_activity);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // 入场动画和出场动画
        // 动画像一般都只是在 startActivity 和 finish 方法生效
        overridePendingTransition(R.anim.right_in_activity, R.anim.right_out_activity);
    }

    @Override
    public void onRequestStart(Call call) {
        // Each request start goes through showLoading and each end goes through hideLoading, so
        // the counter stays paired with the requests.
        showLoading();
    }

    @Override
    public void onRequestEnd(Call call) {
        hideLoading();
    }

    /**
     * 请求成功回调
     *
     * @param data 接口请求成功返回的数据
     */
    @Override
    public void onSuccess(Object data) {
    }

    /**
     * 请求成功回调，默认转交 {@link #onSuccess(Object)} 处理
     *
     * @param data 接口请求成功返回的数据
     * @param fromCache 是否为缓存数据
     */
    @Override
    public void onSuccessFromCache(Object data, boolean fromCache) {
        // The cache flag is ignored; cached and network data are handled the same way.
        onSuccess(data);
    }

    /**
     * 检查是否显示Loading
     */
    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * 显示 Loading
     */
    public void showLoading() {
        showLoadingAfterDelay(null);
    }

    /**
     * 延迟显示 Loading
     *
     * @param message       提示文本
     */
    public void showLoadingAfterDelay(String message) {
        // 检查生命周期
        if (isFinishing() || isDestroyed()) {
            return ;
        }
        pendingRequests++; // 增加请求计数
        // The count goes up at once but the dialog appears only after the delay. If hideLoading
        // brings the count back to zero before then, showLoadingDialog does nothing.
        postDelayed(() -> showLoadingDialog(message), 300);
    }

    /**
     * 隐藏 Loading
     */
    public void hideLoading() {
        // When the activity is finishing the count is left as is. onDestroy dismisses the dialog
        // anyway.
        if(isFinishing() || isDestroyed()) return;
        if(pendingRequests > 0) {
            pendingRequests--;
        }
        // Only the last request to end dismisses the dialog. For example, with three in flight,
        // the first two ends leave it showing.
        if (pendingRequests == 0 && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoadingAfterDelay() {
        hideLoading();
    }

    @Override
    public void onError(Exception e) {
        showMessage(e.getMessage());
    }

    @Override
    public void setTitle(@StringRes int i) {
        // Resolves the string and goes through the CharSequence overload, so the title bar is
        // updated as well as the window title.
        setTitle(getString(i));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    @Override
    public void showMessage(CharSequence text) {
        ToastUtils.showTextAnywhere(text);
    }

    @Override
    public void showMessageRes(@StringRes int resId) {
        ToastUtils.showResId(resId);
    }

    /* ==================  TitleBar 独有的====================*/
    @Override
    public void setNavIconRes(int iconResId) {
        TitleBarHelper.setNavIconRes(this, iconResId);
    }

    @Override
    public void setNavIcon(Drawable icon) {
        TitleBarHelper.setNavIcon(this, icon);
    }

    /**
     * 设置操作按钮图标
     */
    @Override
    public void setActionIcon(Drawable icon) {
        TitleBarHelper.setActionIcon(this, icon);
    }

    @Override
    public void setActionIconRes(int iconResId) {
        TitleBarHelper.setActionIconRes(this, iconResId);
    }

    @Override
    public void setMenuRes(int menuResId) {
        TitleBarHelper.setMenuRes(this, menuResId);
    }

    /**
     * 设置副标题文本
     */
    @Override
    public void setSubtitleText(CharSequence text) {
        TitleBarHelper.setSubtitle(this, text);
    }

    @Override
    public void setSubtitleRes(int subtitleId) {
        TitleBarHelper.setSubtitleRes(this, subtitleId);
    }

    /**
     * 主菜单点击事件处理
     */
    @Override
    public void onLeftClick(TitleBar titleBar) {
        onBackPressed();
    }

    /**
     * 标题点击事件处理
     */
    @Override
    public void onTitleClick(TitleBar titleBar) {
        // 默认不处理，子类可按需重写
    }

    /**
     * 操作按钮点击事件处理
     */
    @Override
    public void onRightClick(TitleBar titleBar) {
        // 默认不处理，子类可按需重写
    }

    /**
     * 获取标题栏菜单按钮图标
     */
    @Override
    public Drawable getMenuIcon() {
        return TitleBarHelper.getNavIcon(this);
    }

    @Override
    public Drawable getNavIcon() {
        return TitleBarHelper.getNavIcon(this);
    }

    /**
     * 获取操作按钮图标
     */
    @Override
    public Drawable getActionIcon() {
        return TitleBarHelper.getActionIcon(this);
    }

    /**
     * 设置主菜单按钮文本
     */
    @Override
    public void setMenuText(CharSequence text) {
        TitleBarHelper.setMenuText(this, text);
    }

    /**
     * 设置标题颜色
     */
    @Override
    public void setTitleColorRes(int colorResId) {
        TitleBarHelper.setTitleColorRes(this, colorResId);
    }

    /**
     * 点击后打开协议网页的 Span 对象
     */
    public class ServiceAgreementSpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            DzWebViewActivity.startUserAgreement(BaseActivity.this, null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ResourceUtils.getColor(R.color.common_accent_color));
        }
    }

    /**
     * 点击后打开协议网页的 Span 对象
     */
    public class PrivacyPolicySpan extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            DzWebViewActivity.startPrivacyPolicy(BaseActivity.this, null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ResourceUtils.getColor(R.color.common_accent_color));
        }
    }

    /**
     * 监听Token刷新事件
     */
    public TokenRefreshReceiver tokenReceiver;

    @Override
    public void onStart() {
        super.onStart();
        BaseApplication.scheduleStateCheck(100L);        /** 监听Token刷新广播*/
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syrovia.xuanma.REFRESH_TOKEN");

        // 注册Token刷新广播接收器
        if (tokenReceiver == null) {
            tokenReceiver = new TokenRefreshReceiver();
        }
        // Registered in onStart and unregistered in onStop, so the broadcast is received only
        // between those two calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 (TIRAMISU) a receiver registered at runtime must state whether it is
            // exported. RECEIVER_NOT_EXPORTED delivers only broadcasts sent from inside this app.
            registerReceiver(tokenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tokenReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseApplication.scheduleStateCheck(100L);
        // 注销Token刷新广播接收器
        if (tokenReceiver != null) {
            unregisterReceiver(tokenReceiver);
            // Cleared so the next onStart registers a new instance. A second onStop then skips
            // unregisterReceiver, which would throw for a receiver that is not registered.
            tokenReceiver = null;
        }
    }

    /**
     * Token刷新广播接收器
     */
    public class TokenRefreshReceiver extends BroadcastReceiver {
        /**
         * Shows the dialog with its cancel button removed and setCancelable(false), so confirming
         * is the only way out. Confirm reaches onTokenExpired through TokenErrorDialogCallback.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 提示令牌失效，点击确认后刷新令牌
             */
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivityContext());
            builder.messageView.setText(ResourceUtils.getString(R.string.http_token_error));
            builder.confirmView.setText(getString(R.string.common_know));
            ConfirmDialog.Builder dialogBuilder = builder.setCancel(null).setCancelable(false);
            dialogBuilder.listener = new TokenErrorDialogCallback(TokenRefreshReceiver.this);
            dialogBuilder.show();
        }

        /**
         * token过期，刷新token
         */
        void onTokenExpired(InputSource dialog) {
            // The dialog argument is not read; confirming always starts a fresh login.
            refreshToken();
        }
    }

    /**
     * 重启应用
     */
    public void restartApp() {
        // Starts the package's launch activity from the top activity with NEW_TASK and CLEAR_TASK,
        // so it opens in an empty task. It then finishes all tracked activities and ends the
        // process. The process is ended even when there is no top activity or launch intent. Any
        // exception is printed and swallowed.
        try {
            Activity currentActivity = ActivityStack.getInstance().topActivity;
            if (currentActivity != null) {
                Intent intent = currentActivity.getPackageManager()
                        .getLaunchIntentForPackage(currentActivity.getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    currentActivity.startActivity(intent);
                    currentActivity.finish();
                }
            }
            // 关闭所有Activity
            ActivityStack.getInstance().finishAllActivities();
            // 结束当前应用进程
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示列表选择弹窗，选项文字为红色
     */
    public void showConfirmDialog(String title, String item, MenuDialogs.MenuCallback<String> listener) {
        ArrayList<String> list = new ArrayList<>();
        // A blank item leaves the list empty, and the dialog is still shown with only its title.
        if (!StringUtils.isBlankOrEmpty(item)) {
            list.add(item);
        }
        ListDialog.Builder builder = new ListDialog.Builder(this).setTitle(title).setList(list);
        builder.adapter.itemColorRes = R.color.wf_red_color;
        builder.listener = listener;
        builder.show();
    }

    /**
     * 刷新token
     */
    public void refreshToken() {
        // On success it returns to home first, then reloads organizations. A failed login is
        // ignored and leaves the current screen as it is.
        LoginManager2.getInstance().relogin(new LoginManager2.LoginCallback() {
            @Override
            public void onSuccess() {
                LoginManager2.getInstance().returnToHome();
                // 重新获取组织列表信息
                fetchOrganizations();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 获取用户组织
     */
    public void fetchOrganizations() {
        // Saves the returned organizations into OrganizationCache. When the response has no data
        // the cache is left unchanged, and errors are ignored.
        new HttpRequest(this)
                .setApi(new OrganizationManagerApi())
                .execute(new HttpCallback<HttpData<OrganizationManagerApi.Bean>>() {
                    @Override
                    public void onSuccess(HttpData<OrganizationManagerApi.Bean> data) {
                        OrganizationManagerApi.Bean bean = data.getData();
                        if (bean != null) {
                            OrganizationCache.getInstance().saveOrganizations(bean.getOrganizations());
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }
}
