/*
 * Forwards confirmed input dialog text and the dialog item to the organization activity's
 * forwardCodeInput, with the activity stored at construction as first argument; cancelling the
 * dialog does nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.OrganizationActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class OrganizationStringListener
        implements InputDialogs.InputDialogCallback {
    public final OrganizationActivity activity;

    public OrganizationStringListener(OrganizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String result) {
        OrganizationActivity.forwardCodeInput(activity, item, result);
    }
}
