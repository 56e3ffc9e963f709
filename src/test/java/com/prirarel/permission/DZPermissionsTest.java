/*
 * Drives DZPermissions against a DzListViewActivity with the app's PermissionInterceptor
 * installed, and records each callback as one "granted/denied list flag;" entry in a shared
 * StringBuilder so that the order and content of the answers compare as a single string. One test
 * grants the permission up front and expects no prompt. The other leaves some permissions missing,
 * answers the recorded prompt by hand, and checks how the granted and denied permissions are split
 * between the two callbacks.
 */
package com.prirarel.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.syrovia.common.BaseApplication;
import com.syrovia.view.DzListViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import config.PermissionInterceptor;

/**
 * Runtime permissions as the screens ask for them, with the interceptor the app installs: what is
 * already granted is answered at once, the rest goes through the system prompt, and the answer
 * reaches onGranted/onDenied with the right lists and flags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DZPermissionsTest {
    /**
     * Filled by the callback in call order; JUnit builds a new instance for each test, so every
     * test starts from an empty string.
     */
    private final StringBuilder results = new StringBuilder();
    private DzListViewActivity activity;

    private final OnPermissionCallback callback = new OnPermissionCallback() {
        @Override
        public void onGranted(List<String> permissions, boolean all) {
            results.append("granted ").append(permissions).append(' ').append(all).append(';');
        }

        @Override
        public void onDenied(List<String> permissions, boolean never) {
            results.append("denied ").append(permissions).append(' ').append(never).append(';');
        }
    };

    @Before
    public void setUp() {
        // The interceptor is set through a static call, so it is installed before the activity is
        // built and set back to null after each test to keep it out of other tests.
        DZPermissions.setInterceptor(new PermissionInterceptor());
        activity = Robolectric.buildActivity(DzListViewActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        DZPermissions.setInterceptor(null);
    }

    @Test
    public void grantedPermissionsAreAnsweredWithoutAPrompt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DZPermissions.with(activity).permission(Manifest.permission.CAMERA).request(callback);
        // A null last request shows that no system prompt was raised.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("granted [android.permission.CAMERA] true;", results.toString());
    }

    @Test
    public void promptAnswersReachTheCallback() {
        // With READ_EXTERNAL_STORAGE already granted, the storage group is only partly missing, so
        // the prompt asks for WRITE_EXTERNAL_STORAGE alongside the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DZPermissions.with(activity)
                .permission(Manifest.permission.CAMERA)
                .permission(Permission.Group.STORAGE)
                .request(callback);

        // Only what is missing is asked for.
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, prompt.requestedPermissions);
        assertEquals("", results.toString());

        // The user allows the camera and refuses storage for good.
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The callbacks arrive through the main looper, so it is idled before the results are
        // read.
        ShadowLooper.idleMainLooper();

        // The granted list joins the prompt's grant with the permission already held, and its flag
        // is false because storage was refused; the denied entry's flag is true, and the
        // interceptor then shows the storage toast.
        assertEquals("granted [android.permission.CAMERA, android.permission.READ_EXTERNAL_STORAGE] false;"
                + "denied [android.permission.WRITE_EXTERNAL_STORAGE] true;", results.toString());
        assertEquals("没有存储权限，无法读写文件\n请在系统设置中手动授予该权限", ShadowToast.getTextOfLatestToast());
    }
}
