/*
 * Wraps Android runtime permission requests and device-switch checks for Bluetooth, Wi-Fi,
 * location, camera, media and microphone behind one simple callback. Check methods read the
 * Bluetooth, Wi-Fi or location-service state and call back before they return. Request methods
 * pass permission names to PermissionUtil and translate its onSuccess and onFailed into
 * PermissionCallback.onSuccess or onFailure, with a localized message fixed per method. Every
 * method accepts a null callback and then reports nothing; no method here chains a switch check
 * with a permission request.
 */
package com.syrovia.common;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import com.syrovia.view.BaseActivity;
import com.syrovia.view.ResourceUtils;

public class PermissionUtils {

    /**
     * Both methods have empty defaults, so a caller overrides only the outcome it needs. onFailure
     * receives a localized message, except from requestNearbyDevicePermission below Android 12,
     * where it receives null.
     */
    public abstract static class PermissionCallback {
        /**
         * 获取权限成功，处理相关业务
         */
        public void onSuccess() {
        }

        /**
         * 获取权限失败，给出错误提示
         */
        public void onFailure(String errMsg) {
        }
    }

    // 检查蓝牙开关，此处无需申请权限
    public static void checkBluetoothEnabled(final PermissionCallback callback) {
        // getDefaultAdapter returns null on a device without Bluetooth; that case is reported the
        // same way as a disabled adapter.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            if (null != callback) {
                callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_bluetooth_for_use_printer));
            }
            // Returning here keeps onSuccess from also being called after a failure.
            return;
        }
        if (null != callback) {
            callback.onSuccess();
        }
    }

    // 检查wifi开关，此处无需申请权限
    public static void checkWifiEnabled(Context context, final PermissionCallback callback) {
        // The system service is taken from the application context; context itself must not be
        // null or this line throws.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager counts as Wi-Fi off, so only an enabled radio reaches onSuccess.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            if (null != callback) {
                callback.onSuccess();
            }
            // Returning here keeps onFailure from also running after onSuccess.
            return;
        }
        if (null != callback) {
            callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_local_area_network_for_local_area_network));
        }
    }

    /**
     * 此方法判断手机是否已开启位置信息开关
     */
    public static void checkLocationForSearchPrinter(Context context, final PermissionCallback callback) {
        // Same location-service switch check as checkLocationForLocation and
        // checkLocationForLocalAreaNetwork; the three differ only in the failure message.
        if (!LocationUtils.isLocationEnabled(context)) {
            if (null != callback) {
                callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_location_for_search_printer));
            }
        } else {
            if (null != callback) {
                callback.onSuccess();
            }
        }
    }

    // 申请蓝牙权限
    public static void requestBluetoothPermission(BaseActivity activity, final PermissionCallback callback) {
        // Requests the older BLUETOOTH and BLUETOOTH_ADMIN permissions as one set, with no version
        // branch; whichever is denied, the caller gets the same message.
        PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, new PermissionUtil.PermissionCallback() {

            @Override
            public void onSuccess(String[] permissions) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int msgId) {
                // The base-class onFailed runs first, then the caller is told. The msgId from
                // PermissionUtil is not passed on, because each method reports its own fixed
                // message.
                super.onFailed(permissions, msgId);
                if (null != callback) {
                    callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter));
                }
            }
        });
    }

    // 申请附近设备权限
    public static void requestNearbyDevicePermission(BaseActivity activity, final PermissionCallback callback) {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from Android 12, so earlier versions get
        // onFailure with a null message instead of onSuccess. A null errMsg here means the
        // request did not apply, not that the user refused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) { // 低于安卓 12 版本，无需申请该权限
            if (null != callback) {
                callback.onFailure(null);
            }
        } else {
            // Scan and connect are requested as one set, so the caller hears once for both;
            // success is reported only through PermissionUtil's onSuccess.
            PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, new PermissionUtil.PermissionCallback() {
                @Override
                public void onSuccess(String[] permissions) {
                    if (null != callback) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailed(String[] permissions, int msgId) {
                    super.onFailed(permissions, msgId);
                    if (null != callback) {
                        callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_nearby_device_permission_for_use_priter));
                    }
                }
            });
        }
    }

    // 申请定位权限
    public static void requestLocationForSearchPrinter(BaseActivity activity, final PermissionCallback callback) {
        // Same fine-plus-coarse location pair as requestLocationPermission and
        // requestLocalAreaNetworkPermission; the three differ only in the failure string.
        PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionUtil.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int msgId) {
                super.onFailed(permissions, msgId);
                if (null != callback) {
                    callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_search_printer));
                }
            }
        });
    }

    // 检查位置信息开关
    public static void checkLocationForLocation(Context context, final PermissionCallback callback) {
        // A location-service switch check like checkLocationForSearchPrinter, differing only in
        // its failure message; it requests no permission.
        if (!LocationUtils.isLocationEnabled(context)) {
            if (null != callback) {
                callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_location_for_location));
            }
        } else {
            if (null != callback) {
                callback.onSuccess();
            }
        }
    }

    // 申请定位权限
    public static void requestLocationPermission(BaseActivity activity, final PermissionCallback callback) {
        // Requests fine and coarse location together; onSuccess and onFailed map to the caller
        // exactly as in the other request methods.
        PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionUtil.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int msgId) {
                super.onFailed(permissions, msgId);
                if (null != callback) {
                    callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_location));
                }
            }
        });
    }

    // 申请相机权限
    public static void requestCameraPermissionForScanCode(BaseActivity activity, final PermissionCallback callback) {
        // requestCameraPermission and requestCameraPermissionForOcr request this same single
        // CAMERA permission through requestPermission; the three differ only in the failure
        // message.
        PermissionUtil.requestPermission(activity, Manifest.permission.CAMERA, new PermissionUtil.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int msgId) {
                super.onFailed(permissions, msgId);
                if (null != callback) {
                    callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_camera_permission_for_scan_code));
                }
            }
        });
    }

    // 申请相机权限
    public static void requestCameraPermission(BaseActivity activity, final PermissionCallback callback) {
        // Same CAMERA request as the other two camera methods, with its own failure message.
        PermissionUtil.requestPermission(activity, Manifest.permission.CAMERA, new PermissionUtil.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int msgId) {
                super.onFailed(permissions, msgId);
                if (null != callback) {
                    callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_camera_permission_for_camera));
                }
            }
        });
    }

    // 申请相机权限
    public static void requestCameraPermissionForOcr(BaseActivity activity, final PermissionCallback callback) {
        // Same CAMERA request as the other two camera methods, with its own failure message.
        PermissionUtil.requestPermission(activity, Manifest.permission.CAMERA, new PermissionUtil.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int msgId) {
                super.onFailed(permissions, msgId);
                if (null != callback) {
                    callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_camera_permission_for_ocr));
                }
            }
        });
    }

    // 申请相册权限
    public static void requestAlbumPermission(BaseActivity activity, final PermissionCallback callback) {
        // From Android 13 (TIRAMISU), image access uses READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE, so the array is chosen by SDK level. Either way only read access
        // is requested here.
        PermissionUtil.requestPermissions(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtil.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int msgId) {
                super.onFailed(permissions, msgId);
                if (null != callback) {
                    callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_album_permission_for_photo));
                }
            }
        });
    }

    // 检查位置信息开关（局域网）
    public static void checkLocationForLocalAreaNetwork(Context context, final PermissionCallback callback) {
        // A location-service switch check with the local-network failure message; the Wi-Fi radio
        // is checked separately by checkWifiEnabled.
        if (!LocationUtils.isLocationEnabled(context)) {
            if (null != callback) {
                callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_location_for_local_area_network2));
            }
        } else {
            if (null != callback) {
                callback.onSuccess();
            }
        }
    }

    // 申请定位权限（局域网）
    public static void requestLocalAreaNetworkPermission(BaseActivity activity, final PermissionCallback callback) {
        // Same location pair as the other location requests; only the failure message differs.
        PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionUtil.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int msgId) {
                super.onFailed(permissions, msgId);
                if (null != callback) {
                    callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_local_area_network));
                }
            }
        });
    }

    // 申请麦克风权限
    public static void requestMicrophonePermission(BaseActivity activity, final PermissionCallback callback) {
        // Single RECORD_AUDIO request, reported to the caller like the other single-permission
        // requests.
        PermissionUtil.requestPermission(activity, Manifest.permission.RECORD_AUDIO, new PermissionUtil.PermissionCallback() {

            @Override
            public void onSuccess(String[] permissions) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String[] permissions, int msgId) {
                super.onFailed(permissions, msgId);
                if (null != callback) {
                    callback.onFailure(ResourceUtils.getString(R.string.DzCommon_privacy_not_microphone_permission_for_asr));
                }
            }
        });
    }

    // 申请存储权限
    public static void requestStoragePermission(BaseActivity act, final PermissionCallback callback) {

        // 申请的权限
        String[] permissions;

        // 安卓版本不小于13，则申请新的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later only image reading is requested, with no write permission,
            // so success there does not cover general storage write access.
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            // Below Android 13, read and write external storage are requested together, and the
            // message does not say which one was refused.
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        PermissionUtil.requestPermissions(act, permissions,
                new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onSuccess(String[] permissions) {
                        if (null != callback) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(String[] permissions, int msgId) {
                        super.onFailed(permissions, msgId);
                        if (null != callback) {
                            callback.onFailure(ResourceUtils.getString(R.string.DzCommon_message_no_permission_write_read));
                        }
                    }
                });
    }
}
