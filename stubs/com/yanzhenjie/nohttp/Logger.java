// Stand-in for NoHttp's Logger (com.yanzhenjie.nohttp, not served by any registry): the switch and
// tag for the request log, written from the project's callers; the log goes to android.util.Log.
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {
    private static volatile boolean debug = false;
    private static volatile String tag = "NoHttp";

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setTag(String logTag) {
        if (logTag != null && !logTag.isEmpty()) {
            tag = logTag;
        }
    }

    /**
     * Writes one line when debugging is on.
     */
    public static void d(String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
