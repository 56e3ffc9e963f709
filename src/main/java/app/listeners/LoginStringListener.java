/*
 * Passes the text confirmed in a text-input dialog, with its item, to the login activity's
 * setPasswordCallback; the listener keeps no state beyond that activity, and cancel is ignored.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.LoginActivity;

import h7.GroupItem;

import x5.TextInputDialogs;

public final class LoginStringListener
        implements TextInputDialogs.TextInputCallback {
    public final LoginActivity activity;

    public LoginStringListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String password) {
        LoginActivity.setPasswordCallback(activity, item, password);
    }
}
