/*
 * Sends text confirmed in an input dialog, with the dialog item, to
 * PrintActivity.dispatchPagesInput as an unparsed string; cancelling the dialog does nothing here.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.PrintActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class PrintStringListener
        implements InputDialogs.InputDialogCallback {
    public final PrintActivity activity;

    public PrintStringListener(PrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String value) {
        PrintActivity.dispatchPagesInput(activity, item, value);
    }
}
