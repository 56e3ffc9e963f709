/*
 * Receives both strings from a pair-input dialog and passes them, in the order given and with the
 * dialog item, to PersonalInfoActivity.onGenderConfirmed; cancelling the dialog runs no code here.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.PersonalInfoActivity;

import h7.GroupItem;

import x5.PairInputDialogs;

public final class PersonalInfoTwoStringListener
        implements PairInputDialogs.PairInputCallback {
    public final PersonalInfoActivity activity;

    public PersonalInfoTwoStringListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String gender, String value) {
        PersonalInfoActivity.onGenderConfirmed(activity, item, gender, value);
    }
}
