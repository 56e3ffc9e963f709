/*
 * Manages callbacks for permission requests and activity results by request code, and gets handler
 * and lifecycle objects from the global BaseApplication. registerCallback assigns a code from a
 * counter and stores the callback in a map that is created on demand. The request and start
 * methods hand that code to the platform. The two result overrides take the entry back out and
 * invoke it only when it is of the matching callback type. Map access in registerCallback and
 * takeCallback is synchronized on the class object.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.AppLogger;

import java.util.HashMap;

@SuppressLint({ "HandlerLeak", "NewApi", "UseSparseArrays" })
public abstract class BaseActivity extends AppCompatActivity {
    public static final boolean DEBUG = false;
    public static final AppLogger LOG = AppLogger.get("DzActivity");

    // Returns the compile-time constant DEBUG, so this is false unless a subclass overrides it.
    public boolean isLoggingEnabled() {
        return DEBUG;
    }

    public Handler[] handlers = null;

    // The array is built only once the global application exists; while it is null, handlers stays
    // null and creation is retried on the next call.
    public Handler[] getHandlers(BaseActivity activity) {
        if (handlers == null) {
            BaseApplication application = BaseApplication.getBaseApplication();
            handlers = (application == null ? null : application.createHandlers(activity));
        }
        return handlers;
    }

    /**
     * 获取生命周期监听器，由 BaseApplication 创建。
     * 传入的 application 为 null 时使用全局实例创建，但仍把原参数传给创建函数。
     */
    public BaseActivity.LifecycleCallback getLifecycleListener(BaseApplication application, Activity activity) {
        BaseApplication app = application;
        if (app == null) {
            app = BaseApplication.getBaseApplication();
        }

        // Yields null when both the argument and the global instance are null.
        return (app == null ? null : app.createActivityCallbacks(application, activity));
    }

    public void onInitialize() {
    }

    // Maps a pending request code to its callback; it is null rather than empty when nothing is
    // pending.
    public HashMap<Integer, Object> pendingResults = null;
    // Next code to hand out; codes stay within 1000 to 9999 inclusive.
    public int nextRequestCode = 1000;

    public int registerCallback(Object callback) {
        // Locks on the class, so every BaseActivity instance contends for one lock even though
        // each has its own map and counter.
        synchronized (BaseActivity.class) {
            int requestCode = nextRequestCode++;
            // Example: when the counter is 9999, that code is returned and the counter resets to
            // 1000. A reused code replaces any entry still stored under it.
            if (requestCode >= 9999)
                nextRequestCode = 1000;
            // A null callback still uses up a code, but nothing is stored for it.
            if (callback != null) {
                if (pendingResults == null)
                    pendingResults = new HashMap<Integer, Object>();
                pendingResults.put(requestCode, callback);
            }
            return requestCode;
        }
    }

    public Object takeCallback(int requestCode) {
        synchronized (BaseActivity.class) {
            if (pendingResults == null) {
                return null;
            }
            Integer key = requestCode;
            Object callback = pendingResults.get(key);
            if (callback != null) {
                pendingResults.remove(key);
                // Dropping the empty map lets registerCallback create it again later.
                if (pendingResults.isEmpty()) {
                    pendingResults = null;
                }
            }
            return callback;
        }
    }

    public void requestPermissionsFor(String[] permissions, BaseActivity.PermissionCallback callback) {
        requestPermissions(permissions, registerCallback(callback));
    }

    public void startActivityForResultWithOptions(Intent intent, Bundle options, BaseActivity.ActivityResultCallback callback) {
        startActivityForResult(intent, registerCallback(callback), options);
    }

    public void startActivityWithCallback(Intent intent, BaseActivity.ActivityResultCallback callback) {
        startActivityForResult(intent, registerCallback(callback));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LOG.isVerboseEnabled())
            LOG.verboseFormat("", "%s.onActivityResult(%d, %d, ..)", getClass().getSimpleName(), requestCode, resultCode);

        // The superclass runs before the callback. takeCallback removes the entry whatever its
        // type, so a non-matching callback under this code is discarded.
        super.onActivityResult(requestCode, resultCode, data);

        Object callback = takeCallback(requestCode);
        if (callback instanceof ActivityResultCallback) {
            ((ActivityResultCallback) callback).onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Logs only the first permission and first grant result, adding " .." when there are more.
        if (LOG.isVerboseEnabled() && permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0)
            LOG.verboseFormat("", "%s.onRequestPermissionsResult(%d, %s, %s)", getClass().getSimpleName(), requestCode, permissions[0] + (permissions.length > 1 ? " .." : ""), grantResults[0] + (grantResults.length > 1 ? " .." : ""));

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Object callback = takeCallback(requestCode);
        if (callback instanceof PermissionCallback) {
            ((PermissionCallback) callback).onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public interface ActivityResultCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public interface PermissionCallback {
        void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Activity 生命周期监听器
     */
    public interface LifecycleCallback {
        /**
         * 当一个 Activity 被创建后
         */
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        /**
         * 当一个 Activity 被销毁后
         */
        void onActivityDestroyed(Activity activity);

        /**
         * 当一个 Activity 被暂停后
         */
        void onActivityPaused(Activity activity);

        /**
         * 当一个 Activity 被恢复后
         */
        void onActivityResumed(Activity activity);

        /**
         * 当一个 Activity 处于非活动状态时需要保存其当前状态时（切到后台、关闭屏幕等）
         */
        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        /**
         * 当一个 Activity 开始运行时
         */
        void onActivityStarted(Activity activity);

        /**
         * 当一个 Activity 停止运行时
         */
        void onActivityStopped(Activity activity);
    }
}
