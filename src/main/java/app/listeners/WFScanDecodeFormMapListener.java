/*
 * Sends a selection dialog's chosen item and result map to
 * WFScanDecodeFormActivity.onFormSelected, passing the activity captured at construction first; a
 * cancelled selection makes no call to the activity.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.WFScanDecodeFormActivity;

import h7.GroupItem;

import java.util.HashMap;

import x5.SelectDialogs;

public final class WFScanDecodeFormMapListener
        implements SelectDialogs.SelectCallback {
    public final WFScanDecodeFormActivity activity;

    public WFScanDecodeFormMapListener(WFScanDecodeFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, HashMap map) {
        WFScanDecodeFormActivity.onFormSelected(activity, item, map);
    }
}
