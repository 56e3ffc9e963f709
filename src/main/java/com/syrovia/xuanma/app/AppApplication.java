/*
 * Boots the application: onCreate calls super first, then sets up NoHttp, then framework-wide
 * defaults, then the SDKs and the HTTP configuration, in that order. initFramework sets the
 * startup initializer, the default title bar style, activity tracking and the permission
 * interceptor, and registers a network-loss listener that reads ActivityTracker's current
 * activity. initSdk builds one OkHttpClient with 60-second timeouts and wraps it in an HttpConfig
 * aimed at the server address. It then installs that config with a result handler and an
 * interceptor that adds a timestamp header to each request.
 */
package com.syrovia.xuanma.app;

import config.PermissionInterceptor;
import app.wf.TitleBarStyle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.model.RequestHandler;
import com.prirarel.permission.DZPermissions;
import com.prirarel.widget.bar.TitleBar;
import com.tencent.bugly.crashreport.CrashReport;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;

import httpcore.HttpConfig;

import java.util.concurrent.TimeUnit;

import httpconfig.RequestInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import httpmodel.HttpHeaders;
import httpmodel.HttpParams;

import httprequest.HttpRequest;

import manager.ActivityTracker;
import manager.StartupInitializer;
import androidx.core.content.ContextCompat;
import startup.AppStartup;

/**
 * Application 主代理
 */
public final class AppApplication extends BaseApplication {

    @Override
    public boolean shouldShowPolicy() {
        // Returns false, so BaseApplication is told not to show the policy prompt; what it does
        // with that answer is decided there.
        return false;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化网络请求框架
        initNoHttp();
        // initFramework runs before initSdk, so ActivityTracker and the startup initializer are in
        // place before AppStartup.init runs and the HTTP config is installed.
        initFramework(this);
        initSdk(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * 初始化 NoHttp 请求框架
     */
    public final void initNoHttp() {
        // Both NoHttp timeouts are in milliseconds: 60 * 1000 = 60000 ms, the same 60 seconds the
        // OkHttpClient in initSdk sets with TimeUnit.SECONDS.
        NoHttp.initialize(this, new NoHttp.Config()
                // 设置全局连接超时时间，单位毫秒
                .setConnectTimeout(60 * 1000)
                // 设置全局服务器响应超时时间，单位毫秒
                .setReadTimeout(60 * 1000)
                // 使用 OkHttp 作为网络层
                .setNetworkExecutor(new OkHttpNetworkExecutor())
        );
        // Debug logging, and a log tag taken from the app_name string resource, are turned on only
        // in development builds; otherwise Logger keeps its defaults.
        if (BaseApplication.isDevelopmentBuild()) {
            // 开始NoHttp的调试模式, 这样就能看到请求过程和日志
            Logger.setDebug(true);
            // 打印Log的TAG
            Logger.setTag(ResourceUtils.getString(R.string.app_name));
        }
    }

    public static void initFramework(BaseApplication application) {
        application.setStartupInitializer(StartupInitializer.DEFAULT);
        TitleBar.setDefaultStyle(new TitleBarStyle());

        ActivityTracker.getInstance().init(application);
        DZPermissions.setInterceptor(new PermissionInterceptor());
        ConnectivityManager cm = ContextCompat.getSystemService(application, ConnectivityManager.class);
        // registerDefaultNetworkCallback exists only from API 24 (N), so on older devices, or when
        // the service lookup returns null, no network-loss toast is ever shown.
        if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(@NonNull Network network) {
                    // The toast appears only if the tracked current activity is a LifecycleOwner
                    // in the RESUMED state; a null, backgrounded or non-lifecycle activity gets no
                    // message.
                    Activity activity = ActivityTracker.getInstance().currentActivity;
                    if (!(activity instanceof LifecycleOwner))
                        return;
                    if (((LifecycleOwner) activity).getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
                        return;
                    ToastUtils.showResId(R.string.common_network_error);
                }
            });
        }
    }

    public static void initSdk(Application application) {
        AppStartup.init();
        // Starts crash reporting for this application with its debug mode off (third argument
        // false).
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()// 初始化请求引擎
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        HttpConfig config = new HttpConfig(okHttpClient);
        // Requests that go through this config show no progress dialog.
        config.showProgressDialog = false;
        // 设置请求的地址（系统属性 xuanma.server.url，默认本机的服务器）
        HttpConfig serverConfig = config.setServer(System.getProperty("xuanma.server.url", "http://127.0.0.1:3643/"));
        // 设置请求结果回调处理类
        serverConfig.handler = new RequestHandler(application);
        serverConfig.interceptor = new RequestInterceptor() {
            @Override
            public Request interceptRequest(HttpRequest<?> httpRequest, Request request) {
                // Requests and responses pass through unchanged; only interceptArguments alters
                // anything.
                return request;
            }

            @Override
            public Response interceptResponse(HttpRequest<?> httpRequest, Response response) {
                return response;
            }

            @Override
            public void interceptArguments(@NonNull HttpRequest<?> httpRequest, @NonNull HttpParams requestInfo, @NonNull HttpHeaders headers) {
                // Adds the current epoch time in milliseconds as a decimal string, e.g.
                // 1700000000000 becomes "1700000000000". It is read on each call, so every request
                // carries its own time.
                headers.put("timestamp", String.valueOf(System.currentTimeMillis()));
            }
        };
        // install is called last, after the handler and interceptor are assigned, so the installed
        // config carries both.
        serverConfig.install();
    }
}
