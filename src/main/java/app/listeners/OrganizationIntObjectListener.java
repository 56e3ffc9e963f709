/*
 * Routes a menu dialog choice to the organization activity's confirmDelete with the item, the
 * integer type and the value; cancel does nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.OrganizationActivity;

import h7.GroupItem;

import x5.MenuDialogs;

public final class OrganizationIntObjectListener
        implements MenuDialogs.MenuCallback {
    public final OrganizationActivity activity;

    public OrganizationIntObjectListener(OrganizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, int type, Object value) {
        // Casting to String means the value must be a String or null, or a ClassCastException is
        // thrown here.
        OrganizationActivity.confirmDelete(activity, item, type, (String) value);
    }
}
