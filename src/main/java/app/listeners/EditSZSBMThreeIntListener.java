/*
 * Forwards a date picker's confirmed year, month and day, plus the dialog item, to the edit
 * activity's onDateSelected, with the numbers passed through as given; cancelling the picker does
 * nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.EditSZSBMActivity;

import h7.GroupItem;

import x5.DatePickerDialogs;

public final class EditSZSBMThreeIntListener
        implements DatePickerDialogs.DatePickerCallback {
    public final EditSZSBMActivity activity;

    public EditSZSBMThreeIntListener(EditSZSBMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, int year, int month, int day) {
        EditSZSBMActivity.onDateSelected(activity, item, year, month, day);
    }
}
