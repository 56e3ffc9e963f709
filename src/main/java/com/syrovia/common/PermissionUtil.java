/*
 * Runtime permission helpers for a BaseActivity, plus camera probing and permission label lookup.
 * The requestPermission entry points all end in requestPermissionsInternal. It skips permissions
 * already granted and answers at once when none are left. Otherwise it starts a PermissionRequest,
 * asks the activity, stops the request when results arrive, and reports success or the index of
 * the first denied entry. Camera probing shares the static camera field: testCameraOpen and
 * checkCameraHasPermission open it through openCamera, which reuses an open instance, and
 * releaseCamera closes and clears it.
 */
package com.syrovia.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.syrovia.view.BaseActivity;
import com.syrovia.view.PermissionRequest;
import com.syrovia.view.ResourceUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public abstract class PermissionUtil {

    /**
     * Wraps the single permission and its string resource id into one-element arrays.
     */
    public static void requestPermissionWithCode(BaseActivity activity, String permission, int errMessageId, PermissionCallback callback) {
        requestPermissionsWithCodes(activity, new String[] { permission }, new int[] { errMessageId }, callback);
    }

    public static void requestPermission(BaseActivity activity, String permission, PermissionCallback callback) {
        requestPermissionsInternal(activity, new String[] { permission }, null, callback);
    }

    public static void requestPermissions(BaseActivity activity, String[] permissions, PermissionCallback callback) {
        requestPermissionsInternal(activity, permissions, null, callback);
    }

    /**
     * Resolves each resource id to text through ResourceUtils at the same index as its permission;
     * a null or empty id array leaves errMessages null.
     */
    public static void requestPermissionsWithCodes(BaseActivity activity, String[] permissions, int[] errMessageIds, PermissionCallback callback) {
        String[] errMessages = null;
        if (errMessageIds != null && errMessageIds.length > 0) {
            errMessages = new String[errMessageIds.length];
            for (int i = errMessageIds.length - 1; i >= 0; --i) {
                errMessages[i] = ResourceUtils.getString(errMessageIds[i]);
            }
        }
        requestPermissionsInternal(activity, permissions, errMessages, callback);
    }

    @SuppressLint("NewApi")
    public static void requestPermissionsInternal(BaseActivity activity, String[] permissions, String[] errMessages, final PermissionCallback callback) {
        if (permissions != null && permissions.length > 0) {
            // The label map is rebuilt here, so getPermissionLabel returns null for every
            // permission until some request has been made.
            initPermissionMap();
            int i = 0;
            // The loop stops at the first permission not yet granted, and an empty entry counts as
            // granted. Example: with Manifest.permission.CAMERA granted, the array {CAMERA, ""}
            // leaves i at 2, so onSuccess runs at once without prompting.
            try {
                // 在 MIUI 上还需通过 PermissionChecker 确认权限；跳过所有已授予的权限
                while (i < permissions.length
                        && (!RomUtils.isMiui() || StringUtils.isEmpty(permissions[i]) || PermissionChecker.checkPermission(activity
                        , permissions[i], Process.myUid(), Process.myUid(), BaseApplication.getOwnPackageInfo().packageName) == PackageManager.PERMISSION_GRANTED)
                        && (StringUtils.isEmpty(permissions[i]) || activity.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED)) {
                    i++;
                }
                if (i >= permissions.length) {
                    if (callback != null)
                        callback.onSuccess(permissions);
                    return;
                }
                // The whole array is requested, including entries already granted, and the result
                // callback indexes into the array the activity passes back.
                final PermissionRequest request = new PermissionRequest(activity, permissions);
                request.start();
                activity.requestPermissionsFor(permissions, new BaseActivity.PermissionCallback() {
                    @Override // com.syrovia.view.BaseActivity.PermissionCallback
                    public void onPermissionsResult(int requestCode,
                            @NonNull String[] permissions, @NonNull int[] grantResults) {
                        // The request is stopped before any user callback runs, including when
                        // grantResults is empty.
                        request.stop();

                        // An empty grant array, which Android delivers for an interrupted request,
                        // is reported as failure with index -1.
                        if (ArrayUtil.isEmpty(grantResults)) {
                            if (callback != null)
                                callback.onFailed(permissions, -1);
                        } else {
                            // Only the first denied entry is reported. If its name is empty, the
                            // method returns without calling the callback.
                            for (int failedPermission = 0; failedPermission < grantResults.length; ++failedPermission) {
                                if (grantResults[failedPermission] != PackageManager.PERMISSION_GRANTED) {
                                    if (!StringUtils.isEmpty(permissions[failedPermission]) && callback != null)
                                        callback.onFailed(permissions, failedPermission);
                                    return;
                                }
                            }
                            if (callback != null)
                                callback.onSuccess(permissions);
                        }

                    }
                });
            } catch (Throwable e) {
                // Any Throwable, for example from PermissionChecker or the activity request,
                // becomes onFailed with index -1.
                e.printStackTrace();
                if (callback != null)
                    callback.onFailed(permissions, -1);
            }
            return;
        }
        // A null or empty permission array counts as granted and is passed back unchanged to
        // onSuccess.
        if (callback != null)
            callback.onSuccess(permissions);
    }

    /**
     * Only onSuccess must be overridden. onFailed does nothing by default, and failedIndex is -1
     * when no single permission can be named.
     */
    public static abstract class PermissionCallback {
        public void onFailed(String[] permissions, int failedIndex) {}

        public abstract void onSuccess(String[] permissions);
    }

    // region Camera

    public static Boolean cameraAvailable = Boolean.TRUE;
    /**
     * Camera held open between openCamera and releaseCamera; openCamera returns this instance
     * instead of opening a second one.
     */
    public static Camera camera = null;

    /**
     * The camera is actually opened only on OPPO and vivo ROMs, and every branch there releases it
     * again. A failed probe or an exception returns false before the ordinary CAMERA check in
     * hasPermissions runs.
     */
    public static boolean checkCameraPermission(BaseActivity activity) {
        try {
            // OPPO / vivo 上先实际打开摄像头检测可用性
            if (RomUtils.isOppo() || RomUtils.isVivo()) {
                // On success testCameraOpen leaves the camera open, so checkCameraHasPermission
                // reuses that same instance through openCamera.
                if (!testCameraOpen()) {
                    releaseCamera();
                    return false;
                } else if (!checkCameraHasPermission()) {
                    releaseCamera();
                    return false;
                } else {
                    releaseCamera();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            if (RomUtils.isOppo() || RomUtils.isVivo()) {
                releaseCamera();
            }
            return false;
        }

        return hasPermissions(activity, new String[] { Manifest.permission.CAMERA });
    }

    /**
     * Runs the same granted check as requestPermissionsInternal without prompting. Null or empty
     * input gives true, and any Throwable gives false.
     */
    public static boolean hasPermissions(BaseActivity activity, String[] permissions) {
        if (permissions == null || permissions.length <= 0)
            return true;
        try {
            int i = 0;
            for (; i < permissions.length
                           // 在 MIUI 上还需通过 PermissionChecker 确认权限；跳过所有已授予的权限
                           && (!RomUtils.isMiui() || StringUtils.isEmpty(permissions[i]) || PermissionChecker.checkPermission(activity
                            , permissions[i], Process.myUid(), Process.myUid(), BaseApplication.getOwnPackageInfo().packageName) == PackageManager.PERMISSION_GRANTED)
                           && (StringUtils.isEmpty(permissions[i]) || activity.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED);
                    i++);

            // i reaches the array length only when no entry stopped the loop.
            return i >= permissions.length;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The camera counts as available only when opening, getParameters and setParameters all
     * succeed. It then stays open in camera until releaseCamera, and the result is stored in
     * cameraAvailable.
     */
    public static boolean testCameraOpen() {
        try {
            camera = openCamera();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            cameraAvailable = true;
            return true;
        } catch (Exception e) {
            releaseCamera();
            cameraAvailable = false;
            return false;
        }
    }

    /**
     * Reads the private mHasPermission field of the open Camera by reflection, then releases the
     * camera and clears the field. Any exception, such as the field not existing, releases the
     * camera and returns true.
     */
    public static boolean checkCameraHasPermission() {
        try {
            camera = openCamera();

            // 通过反射读取 Camera 内部的 mHasPermission 字段
            Field getHasPermission = camera.getClass().getDeclaredField("mHasPermission");
            getHasPermission.setAccessible(true);
            boolean cameraHasPermission = (Boolean) getHasPermission.get(camera);

            if (camera != null) {
                camera.release();
            }
            camera = null;
            return cameraHasPermission;
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            return true;
        }
    }

    /**
     * camera is cleared even when release throws, so the next openCamera opens a fresh instance.
     */
    public static void releaseCamera() {
        try {
            if (camera != null) {
                camera.release();
            }

            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
        }
    }

    /**
     * Camera.open() with no argument opens the first back-facing camera and throws when it cannot
     * be opened, for example while another client holds it.
     */
    public static Camera openCamera() {
        return camera == null ? Camera.open() : camera;
    }

    /**
     * Last result stored by testCameraOpen; TRUE until a probe has run.
     */
    public static Boolean getCameraAvailable() {
        return cameraAvailable;
    }

    // endregion

    // region PermissionName

    public static String[] permissionNames = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE
            , Manifest.permission.CALL_PHONE,};

    /**
     * Kept in step with permissionNames: entry i labels permissionNames[i], so both arrays need
     * the same length and order. Values are resolved once, when the class is initialised, with
     * null wherever getStringOr falls back.
     */
    public static String[] permissionLabels = new String[] { ResourceValues.getStringOr(R.string.DzCommon_permission_external_storage, null)
            , ResourceValues.getStringOr(R.string.DzCommon_permission_external_storage, null), ResourceValues.getStringOr(R.string.DzCommon_privacy_bluetooth, null)
            , ResourceValues.getStringOr(R.string.DzCommon_privacy_bluetooth, null), ResourceValues.getStringOr(R.string.DzCommon_privacy_location, null)
            , ResourceValues.getStringOr(R.string.DzCommon_privacy_location, null), ResourceValues.getStringOr(R.string.DzCommon_privacy_network, null), ResourceValues.getStringOr(R.string.DzCommon_permission_wake_lock, null)
            , ResourceValues.getStringOr(R.string.DzCommon_privacy_camera, null), ResourceValues.getStringOr(R.string.DzCommon_privacy_microphone, null)
            , ResourceValues.getStringOr(R.string.DzCommon_permission_network_state, null), ResourceValues.getStringOr(R.string.DzCommon_permission_call_phone, null) };

    /**
     * Null until initPermissionMap runs; each call replaces it with a new map.
     */
    public static Map<String, String> permissionLabelMap = null;

    /**
     * Returns the text for a missing permission, chosen by the first matching branch; paired
     * permissions such as fine and coarse location share one message. BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT are compared as literal names. Any other permission, such as WAKE_LOCK,
     * gives null.
     */
    public static String getPrivacyMessage(String permission) {
        if (StringUtils.isEmpty(permission)) {
            return null;
        } else if (StringUtils.equalsNullSafe(Manifest.permission.CAMERA, permission)) {
            return ResourceValues.getStringOr(R.string.DzCommon_privacy_not_camera_permission_for_camera, null);
        } else if (StringUtils.equalsNullSafe(Manifest.permission.RECORD_AUDIO, permission)) {
            return ResourceValues.getStringOr(R.string.DzCommon_privacy_not_microphone_permission_for_asr, null);
        } else if (StringUtils.equalsNullSafe(Manifest.permission.ACCESS_FINE_LOCATION, permission) || StringUtils.equalsNullSafe(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
            return ResourceValues.getStringOr(R.string.DzCommon_privacy_not_enable_location_for_local_area_network2, null);
        } else if (StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH, permission) || StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
            return ResourceValues.getStringOr(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter, null);
        } else if (StringUtils.equalsNullSafe(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission) || StringUtils.equalsNullSafe(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_message_no_permission_write_read);
        } else if (StringUtils.equalsNullSafe(Manifest.permission.CALL_PHONE, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_message_no_permission_call_phone);
        } else if (StringUtils.equalsNullSafe(Manifest.permission.INTERNET, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_message_no_permission_internet);
        } else if (StringUtils.equalsNullSafe("android.permission.BLUETOOTH_SCAN", permission) || StringUtils.equalsNullSafe("android.permission.BLUETOOTH_CONNECT", permission)) {
            return ResourceUtils.getString(R.string.DzCommon_privacy_not_nearby_device_permission_for_use_priter);
        }
        return null;
    }

    /**
     * An empty name, an unmapped name, or a map not yet built gives null.
     */
    public static String getPermissionLabel(String permission) {
        if (StringUtils.isEmpty(permission)) {
            return null;
        } else {
            return permissionLabelMap != null && permissionLabelMap.containsKey(permission) ? permissionLabelMap.get(permission) : null;
        }
    }

    /**
     * Uses the same branch order as getPrivacyMessage but returns rationale strings; INTERNET has
     * no branch here, so it gives null.
     */
    public static String getPermissionRationale(String permission) {
        if (StringUtils.isEmpty(permission)) {
            return null;
        } else if (StringUtils.equalsNullSafe(Manifest.permission.CAMERA, permission)) {
            return ResourceValues.getStringOr(R.string.DzCommon_privacy_camera, null);
        } else if (StringUtils.equalsNullSafe(Manifest.permission.RECORD_AUDIO, permission)) {
            return ResourceValues.getStringOr(R.string.DzCommon_privacy_microphone, null);
        } else if (StringUtils.equalsNullSafe(Manifest.permission.ACCESS_FINE_LOCATION, permission) || StringUtils.equalsNullSafe(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
            return ResourceValues.getStringOr(R.string.DzCommon_privacy_location, null);
        } else if (StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH, permission) || StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
            return ResourceValues.getStringOr(R.string.DzCommon_privacy_bluetooth, null);
        } else if (StringUtils.equalsNullSafe(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission) || StringUtils.equalsNullSafe(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_external_storage);
        } else if (StringUtils.equalsNullSafe(Manifest.permission.CALL_PHONE, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_call_phone);
        } else if (StringUtils.equalsNullSafe("android.permission.BLUETOOTH_SCAN", permission) || StringUtils.equalsNullSafe("android.permission.BLUETOOTH_CONNECT", permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_nearby_device);
        }
        return null;
    }

    /**
     * Copies names to labels by index into a new map, dropping any earlier one.
     */
    public static void initPermissionMap() {
        permissionLabelMap = new HashMap<>();

        for (int i = 0; i < permissionNames.length; i++) {
            permissionLabelMap.put(permissionNames[i], permissionLabels[i]);
        }
    }

    /**
     * Uses the running application's own package name, so the settings screen opens for this app.
     */
    public static void openAppSettings(BaseActivity activity, BaseActivity.ActivityResultCallback callback) {
        openAppDetailsSettings(activity, BaseApplication.resolveApplication().getPackageName(), callback);
    }

    /**
     * Builds an ACTION_APPLICATION_DETAILS_SETTINGS intent whose data is a "package:" URI for
     * packageName. The activity starts it through startActivityWithCallback, which is handed the
     * callback.
     */
    public static void openAppDetailsSettings(BaseActivity activity, String packageName, BaseActivity.ActivityResultCallback callback) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        activity.startActivityWithCallback(intent, callback);
    }

    // endregion

}
