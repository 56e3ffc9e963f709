/*
 * Keeps at most one toast on screen through static state. currentToast and currentToken record the
 * showing toast and the object that owns it, guarded by the ToastUtils class lock. Text and
 * resource requests resolve a context, then post to the main handler, where the toast is built and
 * passed to showToastWithToken. That method cancels the previous toast, records the new one, posts
 * the show and schedules a ToastChecker. The checker clears the shared state once the toast
 * disappears or times out, so a later cancelIfOwner finds nothing to cancel.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHelper;
import com.syrovia.view.WindowHelper;

/**
 * 消息气泡工具模块。
 * <p>
 * 同一时间只显示一条消息，显示新消息时会先取消当前显示中的消息。
 */
@SuppressLint("ShowToast")
public class ToastUtils {
    public static final AppLogger log = AppLogger.get("DzCommon");

    // 当前显示中的Toast信息
    public static Toast currentToast = null;
    public static Object currentToken = null;

    /**
     * Polls one toast on the main handler, first after 1000 ms and then every 200 ms. wasShown
     * records whether the previous poll saw the view on screen, so state is cleared only on a
     * change from shown to hidden, not while the toast is still waiting to appear.
     */
    public static class ToastChecker implements Runnable {
        public final Toast toast;
        public boolean wasShown = false;
        public int checkCount = 0;

        public ToastChecker(Toast toast) {
            this.toast = toast;
        }

        @Override
        public void run() {
            synchronized (ToastUtils.class) {
                // 检查当前Toast信息
                if (this.toast != currentToast || this.toast.getView() == null) {
                    // 当前Toast已替换，也就是过期了，或者到时间了不用再显示了
                    this.toast.cancel();
                    return;
                }
                boolean isShown = this.toast.getView().isShown();
                // The 51st run times out at 1000 + 50 × 200 = 11000 ms after scheduling, even if
                // the view never appeared.
                if (++this.checkCount > 50) {
                    // 显示超时了
                    this.toast.cancel();
                    currentToast = null;
                    currentToken = null;
                    log.warn("Toast checking timeout.");
                } else if (this.wasShown && !isShown) {
                    // 已经不显示了，说明过期了或者到时间了，不用再显示了
                    currentToast = null;
                    currentToken = null;
                    log.verbose("Toast is hided.");
                } else {
                    this.wasShown = isShown;
                    HandlerUtils.getMainHandler().postDelayed(this, 200);
                }
            }
        }
    }

    /**
     * 取消当前的Toast显示
     */
    public static void cancelAll() {
        cancelToast();
    }

    /**
     * 取消当前的Toast显示，返回是否成功取消，false表示当前没有toast
     */
    public static boolean cancelToast() {
        return cancelIfOwner(null);
    }

    /**
     * 如果tokenOrCallback是当前占用者，则取消
     */
    public static boolean cancelIfOwner(Object tokenOrCallback) {
        // The ownership check and the clearing happen under the lock. The cancel itself runs
        // outside the lock on the main thread, and is posted there when called from any other
        // thread.
        final Toast toast;
        synchronized (ToastUtils.class) {
            toast = currentToast;
            // A null token cancels whatever is showing. A non-null token must be the very object
            // passed when showing, compared by identity.
            if (toast == null) {
                return false;
            } else if (tokenOrCallback != null && tokenOrCallback != currentToken) {
                return false;
            } else {
                currentToast = null;
                currentToken = null;
            }
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.cancel();
        } else {
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            });
        }

        return true;
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, "", duration);
        toast.setText(text);
        return toast;
    }

    /**
     * 显示一条气泡消息
     *
     * @param resId 消息串资源ID
     */
    public static void showResId(int resId) {
        showResIdWithToken(null, resId, Toast.LENGTH_LONG, null);
    }

    public static void showResIdWithDuration(int resId, int duration) {
        showResIdWithToken(null, resId, duration, null);
    }

    /**
     * 显示一条气泡消息
     *
     * @param context 显示的上下文环境
     * @param resId   消息串资源ID
     */
    public static void showResIdInContext(Context context, int resId) {
        showResIdWithToken(context, resId, Toast.LENGTH_LONG, null);
    }

    public static void showResIdInContextWithDuration(Context context, int resId, int duration) {
        showResIdWithToken(context, resId, duration, null);
    }

    public static void showResIdWithToken(Context context, int resId, int duration, Object tokenOrCallback) {
        // A missing string resource is logged and the message is skipped rather than thrown to the
        // caller.
        try {
            // Without a context, the visible activity is tried first, then the application
            // context. If both are null the message is dropped silently.
            if (context == null) {
                context = WindowHelper.getVisibleActivity();
                if (context == null) {
                    context = BaseApplication.getContext();
                }

                if (context == null) {
                    return;
                }
            }

            showTextWithToken(context, ResourceUtils.getString(resId), duration, tokenOrCallback);
        } catch (Resources.NotFoundException e) {
            log.errorFormat("", "DzToast.show(.., %d) failed for %s", resId, e.toString());
        }
    }

    /**
     * 显示一条气泡消息
     *
     * @param context 显示的上下文环境
     * @param text    消息串
     */
    public static void showText(Context context, CharSequence text) {
        showTextWithToken(context, text, Toast.LENGTH_LONG, null);
    }

    public static void showTextWithDuration(Context context, CharSequence text, int duration) {
        showTextWithToken(context, text, duration, null);
    }

    /**
     * 显示一条气泡消息
     *
     * @param context 显示的上下文环境
     * @param text    消息串
     */
    public static void showTextWithToken(Context context, final CharSequence text, final int duration, final Object tokenOrCallback) {
        // The toast itself is built inside the posted task, not on the calling thread.
        final Context appContext = context != null ? context : BaseApplication.getContext();
        if (appContext == null) {
            return;
        }

        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Null text becomes an empty string.
                final Toast toast = makeToast(appContext, text != null ? text : "", duration);
                showToastWithToken(toast, tokenOrCallback);
            }
        });
    }

    public static void showToast(final Toast toast) {
        showToastWithToken(toast, null);
    }

    public static void showToastWithToken(final Toast toast, Object tokenOrCallback) {
        if (toast == null) {
            return;
        }

        // The class lock is reentrant, so the nested cancelIfOwner call takes it again without
        // blocking and clears the previous toast before the new one is recorded. Each call also
        // schedules its own checker. Checkers of replaced toasts cancel their toast and stop on
        // their next run.
        synchronized (ToastUtils.class) {
            // 先尝试取消所有toast显示
            cancelIfOwner(null);
            // 记录当前toast信息
            currentToast = toast;
            currentToken = tokenOrCallback;
            // 居中显示toast落点
            TextView textView = ViewHelper.findViewOrSelfByType(toast.getView(), TextView.class);
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
            }

            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // If another toast replaced this one before the post ran, this one is never
                    // shown.
                    if (toast == currentToast) {
                        toast.show();
                    }
                }
            });

            // 新建检查器
            HandlerUtils.getMainHandler().postDelayed(new ToastChecker(toast), 1000);
        }
    }

    public static void showTextAnywhere(CharSequence text) {
        ToastUtils.showText(null, text);
    }

    public static void showTextAnywhereWithDuration(CharSequence text, int duration) {
        ToastUtils.showTextWithToken(null, text, duration, null);
    }
}
