/*
 * Connects an input dialog to the edit activity: on confirm, the entered text and dialog item go
 * straight to onSenderAddressInput, and on cancel nothing runs in this listener.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.EditSZSBMActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class EditSZSBMStringListener4
        implements InputDialogs.InputDialogCallback {
    public final EditSZSBMActivity activity;

    public EditSZSBMStringListener4(EditSZSBMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String senderAddress) {
        EditSZSBMActivity.onSenderAddressInput(activity, item, senderAddress);
    }
}
