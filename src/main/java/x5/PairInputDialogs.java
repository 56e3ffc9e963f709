package x5;

import h7.GroupItem;

/**
 * Callback of the old and new password dialog (dialogs.PasswordDialogs).
 */
public final class PairInputDialogs {
    public interface PairInputCallback {
        void onConfirm(GroupItem dialog, String first, String second);

        default void onCancel(GroupItem dialog) {
        }
    }
}
