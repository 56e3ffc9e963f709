/*
 * Writes confirmed input dialog text into a SelectView by calling OrganizationActivity.setViewText
 * with the held view, the dialog item and the text; this listener keeps a view rather than an
 * activity, and cancel does nothing.
 */
package app.listeners;

import com.prirarel.widget.layout.SelectView;
import com.syrovia.xuanma.ui.activity.OrganizationActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class OrganizationSelectViewListener
        implements InputDialogs.InputDialogCallback {
    public final SelectView selectView;

    public OrganizationSelectViewListener(SelectView selectView) {
        this.selectView = selectView;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String scanResult) {
        OrganizationActivity.setViewText(selectView, item, scanResult);
    }
}
