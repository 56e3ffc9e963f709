package util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread for an activity; work whose activity is destroyed by then is
 * dropped. tools.DelayRunner, app.util.MainThread and helper.ThreadHelper are this class under the
 * names their callers use.
 */
public class MainThread {
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    protected MainThread() {
    }

    public static void postDelayed(Activity activity, Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(() -> {
            if (!activity.isDestroyed()) {
                runnable.run();
            }
        }, delayMillis);
    }

    /**
     * Runs at once when called on the main thread, else posts.
     */
    public static void runOnMain(Activity activity, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!activity.isDestroyed()) {
                runnable.run();
            }
        } else {
            postDelayed(activity, runnable, 0);
        }
    }

    public static void runOnMainDelayed(Activity activity, Runnable runnable, long delayMillis) {
        postDelayed(activity, runnable, delayMillis);
    }

    /**
     * Runs on the main thread once the activity has finished what it is doing now (its views are
     * set up by then).
     */
    public static void runWhenReady(Activity activity, Runnable runnable) {
        postDelayed(activity, runnable, 0);
    }
}
