/*
 * Forwards confirmed input dialog text and its item to the new-form activity's dispatchRemark,
 * passing the string through untouched; cancelling the dialog runs no code in this listener.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.NewWFFormActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class NewWFFormStringListener2
        implements InputDialogs.InputDialogCallback {
    public final NewWFFormActivity activity;

    public NewWFFormStringListener2(NewWFFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String remark) {
        NewWFFormActivity.dispatchRemark(activity, item, remark);
    }
}
