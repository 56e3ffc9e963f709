package dialog;

import android.content.Context;
import android.view.View;

import listener.DismissListener;
import listener.ItemClickListener;

/**
 * The button dialog (dialog.AlertView) under the name its callers use, with a view set above the
 * buttons and a listener told when the dialog goes away. dialogs.ActionSheetDialog is this
 * dialog too.
 */
public class DialogBuilder extends AlertView {
    public enum DialogType {
        Alert,
        ActionSheet,
    }

    public DismissListener dismissListener;

    public DialogBuilder(String title, String message, String cancel, String[] destructive, String[] others,
                         Context context, DialogType type, ItemClickListener listener) {
        super(title, message, cancel, destructive, others, context, Style.Alert, listener);
    }

    public DialogBuilder setView(View view) {
        addExtView(view);
        return this;
    }

    @Override
    public void show() {
        super.show();
        if (dialog != null) {
            dialog.setOnDismissListener(d -> {
                if (dismissListener != null) {
                    dismissListener.onDismiss(this);
                }
            });
        }
    }
}
