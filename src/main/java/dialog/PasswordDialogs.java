package dialog;

import android.content.Context;

/**
 * The single password dialog: the input dialog with a masked field. dialog.PasswordDialog.Builder
 * is the same dialog under the name its callers use.
 */
public class PasswordDialogs {
    public static class PasswordDialogBuilder extends InputDialogs.BaseInputBuilder<PasswordDialogBuilder> {
        public PasswordDialogBuilder(Context context) {
            super(context);
            setPasswordInput();
        }
    }
}
