/*
 * Sends confirmed input dialog text with its item to PasswordForgetActivity.onCodeInput,
 * unchanged, with the stored activity as first argument; a cancelled dialog triggers no call.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.PasswordForgetActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class PasswordForgetStringListener3
        implements InputDialogs.InputDialogCallback {
    public final PasswordForgetActivity activity;

    public PasswordForgetStringListener3(PasswordForgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String code) {
        PasswordForgetActivity.onCodeInput(activity, item, code);
    }
}
