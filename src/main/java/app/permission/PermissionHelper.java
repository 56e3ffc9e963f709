/*
 * Runs the runtime permission steps for printer search as a chain of asynchronous PermissionUtils
 * callbacks on one BaseActivity. requestLocation and requestBluetooth each ask for a permission
 * and, once it is granted, run a second PermissionUtils check. requestAll chains location and then
 * Bluetooth, and on API level S and later adds the nearby-device permission last. checkPermissions
 * folds the result into a single StatusCallback. Each step starts only after the previous one
 * succeeded, and the first failure ends the chain with an action constant naming that step.
 */
package app.permission;

import android.os.Build;

import com.syrovia.common.PermissionUtils;
import com.syrovia.view.BaseActivity;

/**
 * 权限辅助工具类
 * 用于处理应用所需的各种权限请求
 */
public class PermissionHelper {
    // Permission type constants
    public static final String PERMISSION_BLUETOOTH = "Permission_Bluetooth";
    /**
     * Reported only by requestAll on API level S and later, when the final nearby-device request
     * fails.
     */
    public static final String PERMISSION_NEARBY_DEVICE = "Permission_Nearby_Device";
    /**
     * FUNCTION_* values mark a failed follow-up check after a permission was granted. PERMISSION_*
     * values mark a refused permission request.
     */
    public static final String FUNCTION_BLUETOOTH = "Function_Bluetooth";
    public static final String PERMISSION_LOCATION = "Permission_Location";
    public static final String FUNCTION_LOCATION = "Function_Location";
    /**
     * Used only by checkPermissions, as the action on success, with a null status.
     */
    public static final String HAS_PERMISSION = "HasPermission";

    /**
     * onError receives one of the constants above as action and the status string from
     * PermissionUtils unchanged.
     */
    public interface ResultCallback {
        void onError(String action, String status);
        void onSuccess();
    }

    /**
     * Single-method form: success and failure both arrive through onResult, and only the action
     * tells them apart.
     */
    public interface StatusCallback {
        void onResult(String action, String status);
    }

    /**
     * Passed to every PermissionUtils request here except checkBluetoothEnabled, which takes no
     * activity.
     */
    public final BaseActivity activity;

    public PermissionHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A null callback is allowed: every callback in this class is null-checked, so the chain still
     * runs and simply notifies no one.
     */
    public void checkPermissions(final StatusCallback callback) {
        requestAll(new ResultCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onResult(HAS_PERMISSION, null);
                }
            }

            @Override
            public void onError(String action, String status) {
                if (callback != null) {
                    callback.onResult(action, status);
                }
            }
        });
    }

    /**
     * Two steps: requestBluetoothPermission, then checkBluetoothEnabled only if that succeeds. A
     * refusal at the first step reports PERMISSION_BLUETOOTH and a failed check reports
     * FUNCTION_BLUETOOTH, each with the status from PermissionUtils.
     */
    public final void requestBluetooth(final ResultCallback callback) {
        PermissionUtils.requestBluetoothPermission(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onSuccess() {
                PermissionUtils.checkBluetoothEnabled(new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String status) {
                        if (callback != null) {
                            callback.onError(FUNCTION_BLUETOOTH, status);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String status) {
                if (callback != null) {
                    callback.onError(PERMISSION_BLUETOOTH, status);
                }
            }
        });
    }

    /**
     * Same two-step shape as requestBluetooth: requestLocationForSearchPrinter, then
     * checkLocationForSearchPrinter. A refusal reports PERMISSION_LOCATION and a failed check
     * reports FUNCTION_LOCATION.
     */
    public final void requestLocation(final ResultCallback callback) {
        PermissionUtils.requestLocationForSearchPrinter(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onSuccess() {
                PermissionUtils.checkLocationForSearchPrinter(activity, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String status) {
                        if (callback != null) {
                            callback.onError(FUNCTION_LOCATION, status);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String status) {
                if (callback != null) {
                    callback.onError(PERMISSION_LOCATION, status);
                }
            }
        });
    }

    /**
     * Errors from the inner steps pass through unchanged, so the caller sees the action of the
     * step that failed. For example, with Bluetooth switched off, any version reports
     * FUNCTION_BLUETOOTH, and on S and later the nearby-device request is never started.
     */
    public void requestAll(final ResultCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            requestLocation(new ResultCallback() {
                @Override
                public void onSuccess() {
                    requestBluetooth(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onError(String action, String status) {
                            if (callback != null) {
                                callback.onError(action, status);
                            }
                        }
                    });
                }

                @Override
                public void onError(String action, String status) {
                    if (callback != null) {
                        callback.onError(action, status);
                    }
                }
            });
        } else {
            // The first two steps are the same as in the branch above; only the final
            // nearby-device request is added.
            requestLocation(new ResultCallback() {
                @Override
                public void onSuccess() {
                    requestBluetooth(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Reached only after location and Bluetooth both succeeded. A refusal
                            // here reports PERMISSION_NEARBY_DEVICE.
                            PermissionUtils.requestNearbyDevicePermission(activity, new PermissionUtils.PermissionCallback() {
                                @Override
                                public void onSuccess() {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }

                                @Override
                                public void onFailure(String status) {
                                    if (callback != null) {
                                        callback.onError(PERMISSION_NEARBY_DEVICE, status);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String action, String status) {
                            if (callback != null) {
                                callback.onError(action, status);
                            }
                        }
                    });
                }

                @Override
                public void onError(String action, String status) {
                    if (callback != null) {
                        callback.onError(action, status);
                    }
                }
            });
        }
    }
}
