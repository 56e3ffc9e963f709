package dialogs;

import android.content.Context;

import listeners.ItemClickListener;

/**
 * The button dialog (dialog.DialogBuilder) under the name its callers use.
 */
public final class ActionSheetDialog extends dialog.DialogBuilder {
    public ActionSheetDialog(String title, String message, String cancel, String[] destructive, String[] others,
                             Context context, DialogType type, ItemClickListener listener) {
        super(title, message, cancel, destructive, others, context, type, listener);
    }
}
