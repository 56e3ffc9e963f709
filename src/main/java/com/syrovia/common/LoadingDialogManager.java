/*
 * Keeps one app-wide loading dialog tied to a single Context at a time and tracks whether that
 * context is visible. A show request made while the screen is hidden can be held and replayed once
 * the screen becomes visible. Every show call ends in showDialogNow, which attaches the context,
 * builds a LoadProgressDialog for it, and either shows it or sets pendingShow; updateVisibility
 * then replays the pending show. Activity lifecycle callbacks supply visibility, dismissal on stop
 * and release on destroy. Below API 29 they are registered once on the Application; from API 29
 * they are registered on the attached Activity itself.
 */
package com.syrovia.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.view.LoadProgressDialog;

/**
 * LoadingDialog管理类
 */
public class LoadingDialogManager {

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public volatile static LoadingDialogManager instance;

    /**
     * 进度Dialog
     */
    public LoadProgressDialog dialog = null;
    /**
     * context实例
     */
    public Context context = null;
    /**
     * 界面是否可见
     */
    public boolean activityVisible = false;
    /**
     * loadingDialog是否显示
     */
    public boolean dialogShowing = false;
    /**
     * 是否有挂起、等待界面可见后再显示的请求
     */
    public boolean pendingShow = false;

    /**
     * Built once in the constructor with a version-specific set of overrides; from API 29 this
     * same object is registered and unregistered on each attached Activity.
     */
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public LoadingDialogManager() {
        // API 29 adds the pre/post lifecycle methods, so one transition reaches the same handler
        // several times. That is harmless: updateVisibility only sets a flag, and detachContext
        // succeeds only once per context.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    updateVisibility(true, activity);
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    updateVisibility(true, activity);
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    // Stop is handled at the pre, main and post points. The first call already
                    // marks the screen hidden and dismisses the dialog with pending cleared, so
                    // the later calls find nothing left to do.
                    onActivityStopped2(activity);
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    // Destroy is reported three times on API 29+. Only the first detachContext
                    // matches the held context, so dismissAndClear runs once.
                    onContextDestroyed(activity);
                }

                @Override
                public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                }

                @Override
                public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                }

                @Override
                public void onActivityPreStarted(@NonNull Activity activity) {
                    onActivityStarted2(activity);
                }

                @Override
                public void onActivityPostStarted(@NonNull Activity activity) {
                    updateVisibility(true, activity);
                }

                @Override
                public void onActivityPreResumed(@NonNull Activity activity) {
                    updateVisibility(true, activity);
                }

                @Override
                public void onActivityPostResumed(@NonNull Activity activity) {
                    updateVisibility(true, activity);
                }

                @Override
                public void onActivityPrePaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityPostPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityPreStopped(@NonNull Activity activity) {
                    onActivityStopped2(activity);
                }

                @Override
                public void onActivityPostStopped(@NonNull Activity activity) {
                    onActivityStopped2(activity);
                }

                @Override
                public void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityPreDestroyed(@NonNull Activity activity) {
                    onContextDestroyed(activity);
                }

                @Override
                public void onActivityPostDestroyed(@NonNull Activity activity) {
                    onContextDestroyed(activity);
                }

            };
        }
        else {
            // These Application-wide callbacks hear every activity, so they rely on the context
            // checks in updateVisibility and detachContext to ignore activities other than the
            // held one.
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    onActivityStarted2(activity);
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    updateVisibility(true, activity);
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    onActivityStopped2(activity);
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    onContextDestroyed(activity);
                }

            };

           // 旧版系统在Application上注册回调
            BaseApplication.resolveApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     *  获取单例
     */
    public static LoadingDialogManager getInstance() {
        // The unsynchronized check skips the lock once the instance exists; the second check,
        // inside the lock, stops two threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (LoadingDialogManager.class) {
                if (instance == null) {
                    instance = new LoadingDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 展示加载框（不允许按返回键取消）
     *
     * @param context 上下文实例
     */
    public void showDialog(Context context) {

        // No message and not cancelable with back; on a hidden screen the request becomes pending.
        showInternal(context, null,false);
    }

    /**
     * 展示加载框
     *
     * @param context 上下文实例
     * @param message 展示的信息
     */
    public void showDialogWithMessage(Context context, String message) {

        showInternal(context, message,true);
    }


    /**
     * 展示加载框、提供选项是否允许按返回键取消对话框
     * @param context 上下文实例
     * @param cancelable 是否允许按返回
     */
    public void showDialogCancelable(Context context, boolean cancelable) {
        showInternal(context, null,cancelable);
    }

    /**
     * Always passes now=true, so every show route except showSilently queues the request when the
     * screen is not visible.
     */
    public void showInternal(Context context, String message, boolean cancelable) {
        showDialogNow(context, message, cancelable, true);
    }

    /**
     * 设置Activity生命周期回调
     */
    public void reregisterCallbacks() {

        // Activity.registerActivityLifecycleCallbacks needs API 29, and older versions already use
        // the Application-wide registration from the constructor.
        if (this.context == null || android.os.Build.VERSION.SDK_INT < 29) {
            return;
        }

        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Unregistering first keeps the same callback from being added twice to one
                // activity when attach runs again for it.
                activity.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                activity.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消设置Activity生命周期回调
     */
    public void unregisterCallbacks() {

        if (this.context == null || android.os.Build.VERSION.SDK_INT < 29) {
            return;
        }

        try {
            if (context instanceof Activity) {
                ((Activity) context).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 附加一个context，使对话框能够显示
     * @param context Context 实例
     */
    public void attachContext(Context context) {
        // Attaching null or the context already held changes nothing, so visibility is not
        // rechecked in that case.
        if (context != null && this.context != context) {
            Context oldContext = this.context;
            // Releasing the old context clears pendingShow and marks the screen hidden before the
            // new context's state is computed. With no old context, detachContext still matches
            // null and does the same reset.
            detachContext(oldContext);

            this.context = context;
            boolean active;
            if (context instanceof Activity) {
                // An Activity counts as visible when BaseApplication.isActivityInStates accepts it
                // for the listed state codes; any other Context, such as the Application, is
                // treated as visible.
                active = BaseApplication.isActivityInStates((Activity) context, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
            } else {
                active = true;
            }
            updateVisibility(active, context);
            // Registration comes after this.context is set because reregisterCallbacks reads that
            // field.
            reregisterCallbacks();
        }
    }

    /**
     * 分离一个context，以释放对该Context的引用
     * @param context Context实例
     * @return 如果已经成功分离后的上下文返回true，否则返回false
     */
    public boolean detachContext(Context context) {
        // Only the held context can be detached; any other context, including null while one is
        // held, returns false and changes nothing. Callbacks are removed and visibility reset
        // while this.context still points to the old context, because both steps read it.
        if (this.context == context) {
            unregisterCallbacks();
            updateVisibility(false, this.context);
            pendingShow = false;
            this.context = null;
            return true;
        }
        return false;
    }

    /**
     * 更新界面可见状态
     *
     * @param isVisible 是否可见
     * @param context 上下文实例
     */
    public void updateVisibility(boolean isVisible, Context context) {

        // Only events for the held context change the flag. With no held context, a hidden report
        // still clears it, so a stale visible flag cannot trigger a replay.
        if(this.context == context) {
            if(this.context != null) {
                setActivityVisible(isVisible);
            } else if (!isVisible) {
                setActivityVisible(false);
            }
        }

        // The replay calls showDefault on the held context. That context normally already has the
        // dialog built by the original request, so it is shown with that request's message and
        // cancelable setting.
        if (pendingShow && isActivityVisible()) {
            pendingShow = false;
            showDefault(this.context);
        }

    }

    public void setActivityVisible(boolean shown) {
        activityVisible = shown;
    }

    /**
     * 关闭对话框
     */
    public void dismissDialog() {

        dismissInternal(true);
    }

    /**
     * 关闭对话框
     * @param clearPending 是否清除挂起的状态
     */
    public void dismissInternal(boolean clearPending) {
        // dismissDialog clears the pending request too, so a dismiss issued while the screen is
        // hidden cancels the later replay; dismissSoftly keeps it.
        if (clearPending) {
            pendingShow = false;
        }
        if (dialog != null) {
            try {
                // Tests the dialogShowing flag rather than the dialog. hideDialog leaves that flag
                // set, so a hidden dialog is still dismissed here.
                if (this.isDialogShowing()) {
                    dialog.dismiss();
                    setDialogShowing(false);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置提示消息内容
     *
     * @param msg string message
     */
    public void setMessage(String msg) {
        if (dialog != null) {
            dialog.setMessage(msg);
        }
    }

    /**
     * 展示加载框
     *
     * @param context 上下文实例
     */
    public void showDefault(Context context) {

        showWithOptions(context, null,false);
    }

    /**
     * 展示加载框
     *
     * @param context 上下文实例
     * @param message 展示的消息
     */
    public void showDefaultWithMessage(Context context, String message) {

        showWithOptions(context, message,true);
    }

    /**
     * 展示加载框
     *
     * @param context 上下文实例
     * @param message 展示的消息
     * @param cancelable 是否允许通过返回键取消loading框
     */
    public void showWithOptions(Context context, String message, boolean cancelable) {
        showInternal(context, message, cancelable);
    }

    /**
     * 显示进度提示对话框
     *
     * @param context 可能是Activity或者其他Context
     * @param message 提示语
     * @param cancelable 是否可以通过点击返回键取消对话框
     * @param now 界面不可见时，true表示挂起，等界面可见后再显示
     */
    public void showDialogNow(Context context, String message, boolean cancelable, boolean now) {
        // A null context falls back to BaseApplication's current activity; if there is neither,
        // the request is dropped without becoming pending.
        if (context == null) {
            context = BaseApplication.getCurrentActivity();
        }
        if (context == null) {
            return;
        }

        // Switching to another context drops the old dialog, so a new one is built for the new
        // window.
        if (this.context != context) {
            // 关闭并释放旧的
            dismissAndClear();
        }

        try {
            // A dialog is built only when none exists. Repeated calls for the same context
            // therefore reuse it and ignore their message and cancelable arguments; setMessage
            // changes the text instead.
            if (dialog == null) {
                attachContext(context);

                if (this.context != null) {
                    // The dialog is created even while the screen is hidden, so a later replay
                    // only has to show it.
                    dialog = new LoadProgressDialog(this.context, message, cancelable);
                    dialog.setCancelable(cancelable);
                }
            }
            // Shown only when the context is visible and the dialog is not already on screen; the
            // dialogShowing flag set here is cleared in dismissInternal.
            if (dialog != null && isActivityVisible()) {
                if (!dialog.isShowing()) {
                    dialog.show();
                    setDialogShowing(true);
                }
            } else if (this.context != null && !isActivityVisible()) {
                // With now=false, as passed by showSilently, the request is dropped instead of
                // queued.
                if(now) {
                    // 挂起显示
                    pendingShow = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    /**
     * 隐藏Dialog实例
     */
    public void hideDialog() {
        if (dialog != null) {
            try {
                // hide keeps the dialog object, so a later show call can display the same dialog
                // again because its isShowing check is false.
                if (dialog.isShowing()) {
                    dialog.hide();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回Dialog是否正在显示
     *
     * @return 正在显示返回true，否则返回false
     */
    public boolean isDialogShowing() {
        return dialogShowing;
    }

    /**
     * 关闭进度对话框，不清除挂起的状态
     */
    public void dismissSoftly() {
        dismissInternal(false);
    }

    /**
     * 检查Activity是否可见
     * @return 如果Activity可见返回true，否则返回false
     */
    public boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * 检查是否是目标context，
     * 如果是，取消进度对话框
     * @param context Context实例
     */
    public void dismissIfContext(Context context) {
        // dismissDialog also clears any pending show for this context.
        if(this.context == context) {
            // 关闭窗口
            dismissDialog();
        }
    }

    /**
     * Context销毁后调用此方法
     * @param context Context实例
     */
    public void onContextDestroyed(Context context) {
        // dismissAndClear runs only if the destroyed context was the held one, and it drops the
        // dialog so no reference to that window remains.
        if (detachContext(context) ) {
            // 关闭窗口
            dismissAndClear();
        }
    }

    public void dismissAndClear() {
        // Dismiss must come first because dismissInternal needs the dialog reference that is
        // nulled next.
        dismissDialog();
        dialog = null;
    }

    /**
     * Activity启动时调用此方法
     * @param activity Activity实例
     */
    public void onActivityStarted2(Activity activity) {
        updateVisibility(true, activity);
    }

    /**
     * Activity停止时调用此方法
     * @param activity Activity实例
     */
    public void onActivityStopped2(Activity activity) {
        // Marks the stopped activity hidden, then dismisses its dialog and cancels any pending
        // show; the dialog object stays for reuse when the activity starts again.
        updateVisibility(false, activity);
        dismissIfContext(activity);
    }

    /**
     * 如果是目标context，关闭进度对话框（不清除挂起的状态）
     * @param context Context实例
     */
    public void hideIfContext(Context context) {
        // Unlike dismissIfContext, this keeps pendingShow, so a queued request can still be
        // replayed when the screen returns.
        if (this.context == context) {
            dismissSoftly();
        }
    }

    /**
     * 展示加载框
     *
     * @param context 上下文实例
     * @param cancelable 是否允许通过返回键取消loading框
     */
    public void showWithCancelable(Context context, boolean cancelable) {
        showWithOptions(context, null,cancelable);
    }

    /**
     * 展示加载框，界面不可见时不挂起
     *
     * @param context 上下文实例
     * @param message 展示的消息
     * @param cancelable 是否允许通过返回键取消loading框
     */
    public void showSilently(Context context, String message, boolean cancelable) {
        // With now=false, a request made while the screen is hidden is dropped rather than queued.
        showDialogNow(context, message, cancelable,false);
    }

}
