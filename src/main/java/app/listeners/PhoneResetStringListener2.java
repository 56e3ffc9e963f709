/*
 * Forwards confirmed input dialog text and its item to PhoneResetActivity.onPhoneInput, passing
 * the string unchanged; cancelling the dialog triggers nothing in this listener.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.PhoneResetActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class PhoneResetStringListener2
        implements InputDialogs.InputDialogCallback {
    public final PhoneResetActivity activity;

    public PhoneResetStringListener2(PhoneResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String phone) {
        PhoneResetActivity.onPhoneInput(activity, item, phone);
    }
}
