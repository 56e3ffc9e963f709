package framework;

import android.content.Context;

/**
 * The dialog base (basedialog.BaseDialog) under the name its callers here use.
 */
public class InputSource extends app.ui.InputSource {
    public InputSource(Context context) {
        super(context);
    }
}
