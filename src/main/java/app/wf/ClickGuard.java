package app.wf;

import android.os.SystemClock;

/**
 * Keeps a print from being submitted twice: a call within a second of the last accepted one is
 * reported as too fast. wf.SubmitGuard is this guard under the name its callers use.
 */
public class ClickGuard {
    public static final long INTERVAL = 1000;
    private static long lastTime = -INTERVAL;

    protected ClickGuard() {
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastTime < INTERVAL) {
            return true;
        }
        lastTime = now;
        return false;
    }

    public static boolean isSubmitting() {
        return isFastClick();
    }
}
