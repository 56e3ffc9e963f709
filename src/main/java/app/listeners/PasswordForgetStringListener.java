/*
 * Sends the text confirmed in a text-input dialog, together with the dialog item, to
 * PasswordForgetActivity.onPasswordInput exactly as received; cancelling the dialog runs no code
 * in this listener.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.PasswordForgetActivity;

import h7.GroupItem;

import x5.TextInputDialogs;

public final class PasswordForgetStringListener
        implements TextInputDialogs.TextInputCallback {
    public final PasswordForgetActivity activity;

    public PasswordForgetStringListener(PasswordForgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String password) {
        PasswordForgetActivity.onPasswordInput(activity, item, password);
    }
}
