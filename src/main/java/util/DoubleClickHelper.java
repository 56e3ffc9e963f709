package util;

import android.os.SystemClock;

/**
 * Tells a second press within 1.5 s of the one before, such as the back press that leaves Home.
 */
public final class DoubleClickHelper {
    public static final long INTERVAL = 1500;
    private static long lastClickTime = -INTERVAL;

    private DoubleClickHelper() {
    }

    public static synchronized boolean isOnDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean doubleClick = now - lastClickTime < INTERVAL;
        lastClickTime = doubleClick ? -INTERVAL : now;
        return doubleClick;
    }
}
