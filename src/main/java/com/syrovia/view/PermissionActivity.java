/*
 * Shows the app's runtime permissions, each with its granted state, and opens the system app
 * settings when one is tapped. The list comes from a string resource, trimmed by Android version,
 * and the menu is built with a shape held in a static field set at launch. Returning from settings
 * rebuilds the menu, so the states shown are checked again.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.PermissionUtil;
import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.view.menu.ItemShape;
import com.syrovia.view.menu.MenuBuilder;
import com.syrovia.view.menu.NameValueItem;

import java.util.List;

public class PermissionActivity extends DzListViewPage {
    /**
     * Static, so one shape is shared by every instance; populateMenu reads it each time it builds.
     */
    public static ItemShape shape = ItemShape.Rectangle;

    public List<String> supportedPermissions;

    /**
     * Runtime permissions added in Android 12 (API 31); removed from the list on older versions.
     */
    public final String bluetoothScanPermission = "android.permission.BLUETOOTH_SCAN";
    public final String bluetoothConnectPermission = "android.permission.BLUETOOTH_CONNECT";

    public PermissionActivity(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    public static void launch(Context ctx, DzActivity.ActivityCallback callback) {
        launchWithShape(ctx, ItemShape.Rectangle, callback);
    }

    public static void launchWithShape(Context ctx, ItemShape s, DzActivity.ActivityCallback callback) {
        DzListViewActivity.start(ctx, new PermissionActivity(callback));
        shape = s;
    }

    @Override
    public void onPostCreate2(DzActivity dzActivity, Bundle savedInstanceState) {
        super.onPostCreate2(dzActivity, savedInstanceState);
        // A saved state means the system recreated the page; the app restarts instead and nothing
        // below runs.
        if (savedInstanceState != null) {
            // 页面被系统重建时，直接重新启动应用
            BaseApplication.restartApp();
            return;
        }
        loadPermissions();
        populateMenu();
    }

    public final void loadPermissions() {
        String[] permissions = StringUtils.splitListItems(
                ResourceUtils.getString(R.string.setting_supported_permissions));
        supportedPermissions = SortedArrayList.getList(permissions);

        List<String> unsupportedPermissions = SortedArrayList.getList(
                StringUtils.splitListItems(ResourceUtils.getString(R.string.setting_android_12_unsupported_permissions)));
        // Below API 31 only the two Bluetooth permissions are removed; from 31 on, the permissions
        // listed in the unsupported resource are removed instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (!ArrayUtil.isEmpty(supportedPermissions)) {
                supportedPermissions.remove(bluetoothScanPermission);
                supportedPermissions.remove(bluetoothConnectPermission);
            }
        } else {
            if (!ArrayUtil.isEmpty(unsupportedPermissions)) {
                if (!ArrayUtil.isEmpty(supportedPermissions)) {
                    supportedPermissions.removeAll(unsupportedPermissions);
                }
            }
        }
    }

    public final void populateMenu() {
        activity.setTitle(R.string.DzCommon_privacy_app_permission);

        MenuBuilder menu = new MenuBuilder(shape);
        if (!ArrayUtil.isEmpty(supportedPermissions)) {
            for (String permission : supportedPermissions) {
                // Each permission gets its own section, one item per section.
                menu.beginSection();
                // Status is read once per build, so it only changes on screen when the menu is
                // rebuilt.
                boolean enable = PermissionUtil.hasPermissions(activity, new String[]{permission});
                menu.addItem(new NameValueItem(PermissionUtil.getPermissionRationale(permission),
                        ResourceUtils.getString(enable ? R.string.DzCommon_enable : R.string.DzCommon_not_enabled)) {
                    @Override
                    public void onClick(View view) {
                        PermissionUtil.openAppSettings(PermissionActivity.this.activity, new BaseActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                // Rebuilds the whole menu after settings closes, whatever the
                                // result code, so changes made there show up.
                                PermissionActivity.refreshMenu(PermissionActivity.this);
                            }
                        });
                    }
                }.setValueColor(ResourceUtils.getColor(enable ? R.color.iOS_image_green_light : R.color.iOS_image_red)));
                menu.endSection();
            }
        }
        setMenu(menu);
    }

    /**
     * Static entry used from the anonymous callback to rebuild the given page's menu.
     */
    public static void refreshMenu(PermissionActivity a) {
        a.populateMenu();
    }

}
