package dialogs;

/**
 * The input dialog (dialog.InputDialogs) under the name its callers use.
 */
public final class InputDialogs extends dialog.InputDialogs {
    private InputDialogs() {
    }
}
