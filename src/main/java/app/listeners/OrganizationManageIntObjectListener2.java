/*
 * Routes a menu dialog choice to the management activity's onDeleteRequest, with the position
 * fixed when the listener was built placed before the dialog's arguments; cancel does nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.OrganizationManageActivity;

import h7.GroupItem;

import x5.MenuDialogs;

public final class OrganizationManageIntObjectListener2
        implements MenuDialogs.MenuCallback {
    public final OrganizationManageActivity activity;
    /**
     * Set once in the constructor: a listener built for one position keeps sending that same
     * position, so a different position needs a new listener.
     */
    public final int position;

    public OrganizationManageIntObjectListener2(OrganizationManageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, int type, Object value) {
        // A value that is neither a String nor null makes this cast throw ClassCastException.
        OrganizationManageActivity.onDeleteRequest(activity, position, item, type, (String) value);
    }
}
