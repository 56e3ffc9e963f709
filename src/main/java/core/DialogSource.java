package core;

import android.content.Context;

/**
 * The dialog base (basedialog.BaseDialog) under the name its callers here use.
 */
public class DialogSource extends core.CoreDialog {
    public DialogSource(Context context) {
        super(context);
    }
}
