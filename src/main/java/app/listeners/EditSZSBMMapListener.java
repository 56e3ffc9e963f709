/*
 * Routes a selection dialog's outcome to the edit activity: a pick hands the item and the returned
 * map to the activity's static onFormSelected handler, and cancelling does nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.EditSZSBMActivity;

import h7.GroupItem;

import java.util.HashMap;

import x5.SelectDialogs;

public final class EditSZSBMMapListener
        implements SelectDialogs.SelectCallback {
    public final EditSZSBMActivity activity;

    public EditSZSBMMapListener(EditSZSBMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, HashMap map) {
        EditSZSBMActivity.onFormSelected(activity, item, map);
    }
}
