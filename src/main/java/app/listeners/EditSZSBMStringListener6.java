/*
 * Relays confirmed input dialog text and its item to the edit activity's onAddresseeInput, passing
 * the listener's stored activity as first argument; a cancelled dialog calls nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.EditSZSBMActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class EditSZSBMStringListener6
        implements InputDialogs.InputDialogCallback {
    public final EditSZSBMActivity activity;

    public EditSZSBMStringListener6(EditSZSBMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String addressee) {
        EditSZSBMActivity.onAddresseeInput(activity, item, addressee);
    }
}
