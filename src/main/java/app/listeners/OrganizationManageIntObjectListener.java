/*
 * Routes a menu dialog choice on the organization management screen to onPermissionOptionStatic,
 * passing the item, the integer type and the value; cancel does nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.OrganizationManageActivity;

import h7.GroupItem;

import x5.MenuDialogs;

public final class OrganizationManageIntObjectListener
        implements MenuDialogs.MenuCallback {
    public final OrganizationManageActivity activity;

    public OrganizationManageIntObjectListener(OrganizationManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, int type, Object value) {
        // The value is cast to String, so any other type throws ClassCastException before the
        // handler runs.
        OrganizationManageActivity.onPermissionOptionStatic(activity, item, type, (String) value);
    }
}
