package core;

import android.content.Context;

/**
 * The dialog base (basedialog.BaseDialog) under the name its callers here use.
 */
public class CoreDialog extends framework.BaseDialog {
    public CoreDialog(Context context) {
        super(context);
    }
}
