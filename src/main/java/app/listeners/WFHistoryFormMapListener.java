/*
 * Passes a selection dialog's chosen item and result map to WFHistoryFormActivity.onFormPicked,
 * with the activity held since construction as first argument; cancelling the selection runs no
 * code.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.WFHistoryFormActivity;

import h7.GroupItem;

import java.util.HashMap;

import x5.SelectDialogs;

public final class WFHistoryFormMapListener
        implements SelectDialogs.SelectCallback {
    public final WFHistoryFormActivity activity;

    public WFHistoryFormMapListener(WFHistoryFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, HashMap map) {
        WFHistoryFormActivity.onFormPicked(activity, item, map);
    }
}
