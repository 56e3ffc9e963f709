package com.prirarel.permission;

import java.util.List;

/**
 * OnPermissionCallback's default denial handling as a static method, for implementations that
 * override onDenied and still want it: the callback itself does nothing more (the interceptor
 * tells the user).
 */
public final class PermissionCallbacks {
    private PermissionCallbacks() {
    }

    public static void onDenied(OnPermissionCallback callback, List<String> permissions, boolean never) {
    }
}
