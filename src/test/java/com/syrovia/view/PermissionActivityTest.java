/*
 * open starts the page through launchWithShape on the application, takes the intent it started,
 * and builds DzListViewActivity from it. row finds a list item by the permission's rationale text.
 * Permissions are granted through the shadow application, either before open or before a result is
 * delivered, because the list reads their states when it is built.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.PermissionUtil;
import com.syrovia.view.menu.ItemShape;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.view.menu.NameValueItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions page as Settings opens it: DzListViewActivity hosts PermissionActivity, which
 * lists one row per supported permission with its state; a tap opens the system settings and the
 * list is rebuilt when the user comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PermissionActivityTest {

    private DzListViewActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionActivity.launchWithShape(app, ItemShape.RoundedRectangle, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails unless the launch goes through DzListViewActivity.
        assertEquals(DzListViewActivity.class.getName(), intent.getComponent().getClassName());
        DzListViewActivity activity = Robolectric.buildActivity(DzListViewActivity.class, intent).setup().get();
        // Lets the list build and lay out before the tests read it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Matches on the display text from getPermissionRationale and returns the first NameValueItem
     * with that name. It returns null when no row has it.
     */
    private static NameValueItem row(DzListViewActivity activity, String permission) {
        String name = PermissionUtil.getPermissionRationale(permission);
        for (MenuItem2 item : ((com.syrovia.view.menu.MenuAdapter) activity.listView.getAdapter()).getItems()) {
            if (item instanceof NameValueItem && name.equals(item.itemName)) {
                return (NameValueItem) item;
            }
        }
        return null;
    }

    @Test
    public void listsEachPermissionWithItsState() {
        // Granted before open, because the states are read when the list is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DzListViewActivity activity = open();

        assertEquals("应用权限", ((TextView) activity.findViewById(R.id.title_mainname)).getText().toString());
        // API 35: the legacy Bluetooth permission is dropped, the nearby-device one stays.
        assertEquals(null, row(activity, Manifest.permission.BLUETOOTH));
        assertEquals("未开启", row(activity, "android.permission.BLUETOOTH_CONNECT").getValue());
        assertEquals("已开启", row(activity, Manifest.permission.CAMERA).getValue());
        assertEquals("未开启", row(activity, Manifest.permission.ACCESS_FINE_LOCATION).getValue());
        assertEquals("未开启", row(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE).getValue());

        // The rows are on screen: the camera row shows its state.
        List<String> shown = new ArrayList<>();
        // Only rows laid out as children of the list are checked, and only values that are VISIBLE
        // count, so this checks what is on screen and not just the adapter's items.
        for (int i = 0; i < activity.listView.getChildCount(); i++) {
            TextView value = activity.listView.getChildAt(i).findViewById(R.id.listitem_value);
            if (value != null && value.getVisibility() == View.VISIBLE) shown.add(value.getText().toString());
        }
        assertTrue(shown.toString(), shown.contains("已开启") && shown.contains("未开启"));
    }

    @Test
    public void tappingARowOpensSettingsAndRebuildsTheListOnReturn() {
        DzListViewActivity activity = open();
        NameValueItem camera = row(activity, Manifest.permission.CAMERA);
        // Permissions are not granted in this test, so the camera starts as not enabled.
        assertEquals("未开启", camera.getValue());

        camera.getView().performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(settings);
        // Tapping the row opens the app details page in system settings, waiting for a result.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Granted before the result comes back, so the rebuilt list sees the new state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A cancelled result still rebuilds the list, so the result code is not what drives the
        // rebuild.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();

        assertEquals("已开启", row(activity, Manifest.permission.CAMERA).getValue());
    }
}
