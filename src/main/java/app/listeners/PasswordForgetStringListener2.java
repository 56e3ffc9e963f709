/*
 * Sends confirmed input dialog text and its item to PasswordForgetActivity.onPhoneInput, using the
 * activity held since construction; the string is not altered here, and cancel does nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.PasswordForgetActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class PasswordForgetStringListener2
        implements InputDialogs.InputDialogCallback {
    public final PasswordForgetActivity activity;

    public PasswordForgetStringListener2(PasswordForgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String phone) {
        PasswordForgetActivity.onPhoneInput(activity, item, phone);
    }
}
