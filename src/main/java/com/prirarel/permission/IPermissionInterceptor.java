package com.prirarel.permission;

import android.app.Activity;

import java.util.List;

/**
 * Hooks into every DZPermissions request (DZPermissions.setInterceptor installs one for the app).
 * The defaults hand the results to the callback and do nothing else.
 */
public interface IPermissionInterceptor {

    /**
     * Called just before the system asks the user for the permissions not yet granted.
     */
    default void onRequestStart(Activity activity, List<String> permissions) {
    }

    /**
     * Called when the system prompt has answered.
     */
    default void onRequestEnd(Activity activity, List<String> permissions) {
    }

    default void grantedPermissions(Activity activity, List<String> granted, boolean all, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onGranted(granted, all);
        }
    }

    default void deniedPermissions(Activity activity, List<String> denied, boolean never, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onDenied(denied, never);
        }
    }
}
