package h7;

import android.content.Context;

/**
 * The dialog base (basedialog.BaseDialog) under the name its callers here use.
 */
public class GroupItem extends core.InputSource {
    public GroupItem(Context context) {
        super(context);
    }
}
