package listener;

import callback.OnDialogItemClickListener;

/**
 * Told which button of a dialog.DialogBuilder was pressed (the button dialog's listener under the
 * name its callers use).
 */
public interface ItemClickListener extends OnDialogItemClickListener {
}
