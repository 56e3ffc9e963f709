package x5;

import h7.GroupItem;

/**
 * Callback of the date dialog (dialog.DatePickerDialogs); month runs from 1 to 12.
 */
public class DatePickerDialogs {
    public interface DatePickerCallback {
        void onSelected(GroupItem dialog, int year, int month, int day);

        default void onCancel(GroupItem dialog) {
        }
    }
}
