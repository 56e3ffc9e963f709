package core;

import android.content.Context;

import androidx.annotation.StyleRes;

/**
 * The dialog base (basedialog.BaseDialog) under the name its callers here use.
 */
public class CoreDialog extends framework.BaseDialog {
    public CoreDialog(Context context) {
        super(context);
    }

    public CoreDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
