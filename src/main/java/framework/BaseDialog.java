package framework;

import android.content.Context;

import androidx.annotation.StyleRes;

/**
 * The dialog base (basedialog.BaseDialog) under the name its callers here use.
 */
public class BaseDialog extends basedialog.BaseDialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
