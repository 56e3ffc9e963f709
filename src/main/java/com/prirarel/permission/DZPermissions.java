/*
 * Collects permission names, asks the system only for those not yet granted, and splits the answer
 * into granted and denied lists for the callback. request reads the static interceptor once, so
 * every hook of one request reaches the same interceptor even if setInterceptor replaces it
 * meanwhile. Call with, then any number of permission calls, then request.
 */
package com.prirarel.permission;

import android.content.pm.PackageManager;

import com.syrovia.view.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runtime permissions: DZPermissions.with(activity).permission(..).request(callback). Permissions
 * already granted are answered at once; the others are asked for through the activity
 * (BaseActivity.requestPermissionsFor) and the answer goes, through the interceptor, to the
 * callback: onGranted with the granted ones, onDenied with the denied ones.
 */
public final class DZPermissions {

    public static IPermissionInterceptor interceptor = new IPermissionInterceptor() {
    };

    public static void setInterceptor(IPermissionInterceptor permissionInterceptor) {
        // Null puts back a do-nothing interceptor, so the field is never null and the default
        // hooks still forward results.
        interceptor = permissionInterceptor != null ? permissionInterceptor : new IPermissionInterceptor() {
        };
    }

    public static DZPermissions with(BaseActivity activity) {
        return new DZPermissions(activity);
    }

    public final BaseActivity activity;
    public final List<String> permissions = new ArrayList<>();

    public DZPermissions(BaseActivity activity) {
        this.activity = activity;
    }

    public DZPermissions permission(String... names) {
        for (String name : names) {
            // Null names and duplicates are skipped; the list keeps the order in which names were
            // first added.
            if (name != null && !permissions.contains(name)) {
                permissions.add(name);
            }
        }
        return this;
    }

    public void request(final OnPermissionCallback callback) {
        final IPermissionInterceptor hook = interceptor;
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When nothing is missing (an empty list too), the system is never asked and the start
            // and end hooks don't run; every listed permission is reported with all true.
            hook.grantedPermissions(activity, Collections.unmodifiableList(new ArrayList<>(permissions)), true, callback);
            return;
        }
        hook.onRequestStart(activity, missing);
        activity.requestPermissionsFor(missing.toArray(new String[0]), new BaseActivity.PermissionCallback() {
            @Override
            public void onPermissionsResult(int requestCode, String[] names, int[] grantResults) {
                hook.onRequestEnd(activity, missing);
                List<String> answeredGranted = new ArrayList<>();
                if (names != null && grantResults != null) {
                    // Names and results pair by index up to the shorter array; a null array counts
                    // as no grants.
                    for (int i = 0; i < names.length && i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            answeredGranted.add(names[i]);
                        }
                    }
                }
                List<String> granted = new ArrayList<>();
                List<String> denied = new ArrayList<>();
                boolean never = false;
                for (String permission : permissions) {
                    // Granted means held before the prompt or granted in this answer. Example:
                    // asking for A and B while holding A, with B refused, gives granted [A],
                    // denied [B], and all false.
                    if (!missing.contains(permission) || answeredGranted.contains(permission)) {
                        granted.add(permission);
                    } else {
                        denied.add(permission);
                        // The system no longer asks the user for it: only the settings can grant it.
                        never |= !activity.shouldShowRequestPermissionRationale(permission);
                    }
                }
                // A partly granted request reports both lists, the granted one first.
                if (!granted.isEmpty()) {
                    hook.grantedPermissions(activity, granted, denied.isEmpty(), callback);
                }
                if (!denied.isEmpty()) {
                    hook.deniedPermissions(activity, denied, never, callback);
                }
            }
        });
    }
}
