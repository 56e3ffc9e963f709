/*
 * Receives the outcome of a permission request for the management activity: a grant passes the
 * granted list and the boolean all to requestCameraPermissionStatic, while a denial goes to
 * PermissionCallbacks.onDenied with this listener and never reaches the activity.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.OrganizationManageActivity;
import com.prirarel.permission.OnPermissionCallback;
import com.prirarel.permission.PermissionCallbacks;

import java.util.List;

public final class OrganizationManagePermissionListener
        implements OnPermissionCallback {
    public final OrganizationManageActivity activity;

    public OrganizationManagePermissionListener(OrganizationManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied(List deniedList, boolean never) {
        PermissionCallbacks.onDenied(this, deniedList, never);
    }

    @Override
    public final void onGranted(List grantedList, boolean all) {
        OrganizationManageActivity.requestCameraPermissionStatic(activity, grantedList, all);
    }
}
