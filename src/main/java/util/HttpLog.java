package util;

import android.util.Log;

import com.syrovia.common.BaseApplication;

import httprequest.HttpRequest;

public final class HttpLog {

    private static final String TAG = "HttpLog";

    private HttpLog() {
    }

    /** Logs a response body with its request's path, in development builds. */
    public static void printJson(HttpRequest<?> request, String json) {
        if (BaseApplication.isDevelopmentBuild()) {
            Log.d(TAG, request.getRequestApi().getApi() + " -> " + json);
        }
    }
}
