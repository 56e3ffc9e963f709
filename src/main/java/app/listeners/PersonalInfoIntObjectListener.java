/*
 * Routes a menu dialog choice to PersonalInfoActivity.onDialogConfirmed with the item, the integer
 * type and the value; cancel does nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.PersonalInfoActivity;

import h7.GroupItem;

import x5.MenuDialogs;

public final class PersonalInfoIntObjectListener
        implements MenuDialogs.MenuCallback {
    public final PersonalInfoActivity activity;

    public PersonalInfoIntObjectListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onSelected(GroupItem item, int type, Object value) {
        // The value must be a String or null; any other type makes this cast throw
        // ClassCastException.
        PersonalInfoActivity.onDialogConfirmed(activity, item, type, (String) value);
    }
}
