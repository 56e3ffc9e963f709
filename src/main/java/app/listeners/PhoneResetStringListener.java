/*
 * Forwards confirmed input dialog text and its item to PhoneResetActivity.onCodeInput, with the
 * activity stored at construction first; the string is passed unchanged, and cancel is ignored.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.PhoneResetActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class PhoneResetStringListener
        implements InputDialogs.InputDialogCallback {
    public final PhoneResetActivity activity;

    public PhoneResetStringListener(PhoneResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String code) {
        PhoneResetActivity.onCodeInput(activity, item, code);
    }
}
