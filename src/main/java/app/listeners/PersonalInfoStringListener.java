/*
 * Passes confirmed input dialog text, with the dialog item, to
 * PersonalInfoActivity.onUsernameConfirmed exactly as entered; cancelling the dialog makes no call
 * into the activity at all.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.PersonalInfoActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class PersonalInfoStringListener
        implements InputDialogs.InputDialogCallback {
    public final PersonalInfoActivity activity;

    public PersonalInfoStringListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String nickname) {
        PersonalInfoActivity.onUsernameConfirmed(activity, item, nickname);
    }
}
