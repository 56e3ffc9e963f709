package dialog;

/**
 * The message dialog under the name its callers use: ConfirmDialog.Builder and
 * ConfirmDialog.Callback are MessageDialog's.
 */
public final class ConfirmDialog extends MessageDialog {
    private ConfirmDialog() {
    }
}
