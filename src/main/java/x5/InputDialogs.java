package x5;

import h7.GroupItem;

/**
 * Callback of the input dialog (dialog.InputDialogs): the text the user confirmed, or cancel.
 */
public class InputDialogs {
    public interface InputDialogCallback {
        void onConfirm(GroupItem dialog, String content);

        default void onCancel(GroupItem dialog) {
        }
    }
}
