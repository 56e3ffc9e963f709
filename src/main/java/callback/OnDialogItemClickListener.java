package callback;

/**
 * Told which AlertView button was pressed: the index among the destructive then the other buttons,
 * or -1 for the cancel button.
 */
public interface OnDialogItemClickListener {
    void onItemClick(Object dialog, int position);
}
