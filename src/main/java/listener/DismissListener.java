package listener;

/**
 * Told that a dialog.DialogBuilder went away, whichever button or key closed it.
 */
public interface DismissListener {
    void onDismiss(Object dialog);
}
