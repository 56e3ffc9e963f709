/*
 * Passes confirmed input dialog text, with the dialog item, to the login activity's static
 * setPhoneCallback; nothing is done on cancel, and the value is forwarded exactly as received.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.LoginActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class LoginStringListener2
        implements InputDialogs.InputDialogCallback {
    public final LoginActivity activity;

    public LoginStringListener2(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String phone) {
        LoginActivity.setPhoneCallback(activity, item, phone);
    }
}
