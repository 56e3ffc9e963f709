package x5;

import h7.GroupItem;

/**
 * Callback of the list dialog (dialog.ListDialog): the tapped row's position and item.
 */
public class MenuDialogs {
    public interface MenuCallback<T> {
        void onSelected(GroupItem dialog, int position, T data);

        default void onCancel(GroupItem dialog) {
        }
    }
}
