package com.prirarel.permission;

import java.util.List;

/**
 * The result of a DZPermissions request. onGranted gets the granted permissions (all: every asked
 * permission is granted); onDenied gets the denied ones (never: at least one of them may not be
 * asked again, so only the system settings can grant it). A partly granted request calls both.
 */
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
        PermissionCallbacks.onDenied(this, permissions, never);
    }
}
