package framework;

import android.content.Context;

/**
 * The dialog base (basedialog.BaseDialog) under the name its callers here use.
 */
public class BaseDialog extends basedialog.BaseDialog {
    public BaseDialog(Context context) {
        super(context);
    }
}
