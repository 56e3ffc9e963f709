/*
 * Passes a date picker's year, month and day, unchanged and together with the dialog item, to the
 * new-form activity's static dispatchDate; cancelling the picker has no effect.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.NewWFFormActivity;

import h7.GroupItem;

import x5.DatePickerDialogs;

public final class NewWFFormThreeIntListener
        implements DatePickerDialogs.DatePickerCallback {
    public final NewWFFormActivity activity;

    public NewWFFormThreeIntListener(NewWFFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, int year, int month, int day) {
        NewWFFormActivity.dispatchDate(activity, item, year, month, day);
    }
}
