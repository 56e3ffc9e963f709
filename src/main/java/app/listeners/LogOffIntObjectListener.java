/*
 * Handles a menu dialog for the log-off screen: a selection sends the item, the integer type and
 * the value to logOffFromDialog, and cancel does nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.LogOffActivity;

import h7.GroupItem;

import x5.MenuDialogs;

public final class LogOffIntObjectListener
        implements MenuDialogs.MenuCallback {
    public final LogOffActivity activity;

    public LogOffIntObjectListener(LogOffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, int type, Object value) {
        // The value must be a String or null; any other type makes this cast throw
        // ClassCastException before the activity is reached.
        LogOffActivity.logOffFromDialog(activity, item, type, (String) value);
    }
}
