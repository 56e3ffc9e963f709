package h7;

import android.content.Context;

import androidx.annotation.StyleRes;

/**
 * The dialog base (basedialog.BaseDialog) under the name its callers here use.
 */
public class GroupItem extends core.InputSource {
    public GroupItem(Context context) {
        super(context);
    }

    public GroupItem(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
