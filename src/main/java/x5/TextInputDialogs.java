package x5;

/**
 * Callback of the single password dialog (dialog.PasswordDialogs): the same shape as the input
 * dialog's.
 */
public final class TextInputDialogs {
    public interface TextInputCallback extends InputDialogs.InputDialogCallback {
    }
}
