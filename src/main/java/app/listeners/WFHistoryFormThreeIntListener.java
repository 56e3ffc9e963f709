/*
 * Forwards a date picker's year, month and day, together with the dialog item, to
 * WFHistoryFormActivity.onDatePicked exactly as the picker supplied them; cancelling the picker
 * runs no code here.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.WFHistoryFormActivity;

import h7.GroupItem;

import x5.DatePickerDialogs;

public final class WFHistoryFormThreeIntListener
        implements DatePickerDialogs.DatePickerCallback {
    public final WFHistoryFormActivity activity;

    public WFHistoryFormThreeIntListener(WFHistoryFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, int year, int month, int day) {
        WFHistoryFormActivity.onDatePicked(activity, item, year, month, day);
    }
}
