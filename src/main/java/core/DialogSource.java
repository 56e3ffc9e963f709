package core;

import android.content.Context;

import androidx.annotation.StyleRes;

/**
 * The dialog base (basedialog.BaseDialog) under the name its callers here use.
 */
public class DialogSource extends core.CoreDialog {
    public DialogSource(Context context) {
        super(context);
    }

    public DialogSource(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
