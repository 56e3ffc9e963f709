/*
 * Static helpers for obtaining Context objects and system services. The application context comes
 * from BaseApplication and the foreground Activity from WindowHelper. getBestContext prefers the
 * Activity and falls back to the application. Service lookups catch exceptions and return null.
 * Receiver registration is done by reflection through ClassUtils, looking the method up on the
 * runtime class of the given context.
 */
package com.syrovia.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.ClassUtils;

import java.lang.reflect.Method;

public abstract class ContextHelper {
    /**
     * Returns the same object as getGlobalContext.
     */
    public static Context getAppContext() {
        return BaseApplication.getContext();
    }

    /**
     * Context不是Activity时返回null
     */
    @Nullable
    public static Activity asActivity(Context context) {
        // A null context also yields null, because instanceof is false for null.
        return context instanceof Activity ? (Activity) context : null;
    }

    @Nullable
    public static ActivityManager getActivityManager(Context context, String name) {
        Object o = getSystemServiceSafe(context, name);
        // The cast happens outside the try in getSystemServiceSafe, so an object of another type
        // registered under name throws ClassCastException to the caller.
        return o == null ? null : (ActivityManager) o;
    }

    /**
     * 获取全局的Context对象
     */
    public static Context getGlobalContext() {
        return BaseApplication.getContext();
    }

    @Nullable
    public static InputMethodManager getInputMethodManager(Context context, String name) {
        Object o = getSystemServiceSafe(context, name);
        return o == null ? null : (InputMethodManager) o;
    }

    /**
     * 获取当前应用的Activity对象
     */
    public static Context getCurrentContext() {
        // Returns whatever WindowHelper reports; getBestContext treats this as possibly null.
        return WindowHelper.getForegroundActivity();
    }

    /**
     * 获取最佳的Context对象, 如果当前界面存在Activity对象, 则获取当前的Activity对象, 否则获取Application对象
     */
    public static Context getBestContext() {
        Activity result = WindowHelper.getForegroundActivity();
        // Falls back to the application context when no foreground Activity is reported.
        return result != null ? result : BaseApplication.getContext();
    }

    @Nullable
    public static Object getSystemServiceSafe(Context context, String name) {
        // Catches any Exception, including the NullPointerException raised when context is null,
        // and turns it into a null result.
        try {
            return context.getSystemService(name);
        } catch (Exception e) {
            return null;
        }
    }

    // 通过反射调用Context的registerReceiver/unregisterReceiver

    @Nullable
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // A null context or receiver returns null without any reflective lookup.
        if (context != null && receiver != null) {
            // The lookup runs on the runtime class, e.g. an Activity subclass, and must match the
            // (BroadcastReceiver, IntentFilter) signature exactly.
            Method method = ClassUtils.findMethod(context.getClass(), "registerReceiver",
                    BroadcastReceiver.class, IntentFilter.class);

            if (method != null) {
                Object o = ClassUtils.invokeMethod(method, context, receiver, filter);
                // registerReceiver returns a matching sticky broadcast Intent or null; any other
                // result from invokeMethod is also mapped to null.
                return o instanceof Intent ? (Intent) o : null;
            }
        }

        return null;
    }

    public static void unregisterReceiverCompat(Context context, BroadcastReceiver receiver) {
        // Null arguments or a method that cannot be found make this a silent no-op.
        if (context != null && receiver != null) {
            Method method = ClassUtils.findMethod(context.getClass(), "unregisterReceiver",
                    BroadcastReceiver.class);

            if (method != null) {
                ClassUtils.invokeMethod(method, context, receiver);
            }
        }
    }
}
