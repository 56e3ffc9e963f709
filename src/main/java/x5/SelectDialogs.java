package x5;

import java.util.HashMap;

import h7.GroupItem;

/**
 * Callback of the select dialog (dialog.SelectDialogs): the chosen rows, keyed by position.
 */
public class SelectDialogs {
    public interface SelectCallback {
        void onSelected(GroupItem dialog, HashMap<Integer, String> data);

        default void onCancel(GroupItem dialog) {
        }
    }
}
