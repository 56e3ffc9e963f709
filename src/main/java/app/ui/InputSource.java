package app.ui;

import android.content.Context;

/**
 * The dialog base (basedialog.BaseDialog) under the name its callers here use.
 */
public class InputSource extends core.DialogSource {
    public InputSource(Context context) {
        super(context);
    }
}
