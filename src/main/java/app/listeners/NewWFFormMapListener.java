/*
 * Sends a selection dialog's chosen item and result map to the new-form activity's dispatchForm,
 * using the activity captured at construction; cancelling the selection dialog runs no code.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.NewWFFormActivity;

import h7.GroupItem;

import java.util.HashMap;

import x5.SelectDialogs;

public final class NewWFFormMapListener
        implements SelectDialogs.SelectCallback {
    public final NewWFFormActivity activity;

    public NewWFFormMapListener(NewWFFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, HashMap map) {
        NewWFFormActivity.dispatchForm(activity, item, map);
    }
}
