/*
 * Bridges an input dialog to the edit activity: the confirmed text goes unchanged, with the
 * dialog's item, to onCustomNumberInput, while a cancel runs no code at all.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.EditSZSBMActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class EditSZSBMStringListener
        implements InputDialogs.InputDialogCallback {
    public final EditSZSBMActivity activity;

    public EditSZSBMStringListener(EditSZSBMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String customNumber) {
        EditSZSBMActivity.onCustomNumberInput(activity, item, customNumber);
    }
}
