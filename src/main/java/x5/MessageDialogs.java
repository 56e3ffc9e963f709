package x5;

import h7.GroupItem;

/**
 * Callback of the message and confirm dialog (dialog.MessageDialog, dialog.ConfirmDialog).
 */
public class MessageDialogs {
    public interface MessageCallback {
        void onConfirm(GroupItem dialog);

        default void onCancel(GroupItem dialog) {
        }
    }
}
