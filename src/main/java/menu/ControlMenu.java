/*
 * Shows a one-item dialog on the current activity; choosing the item removes each selected
 * LabelControl from its parent control.
 */
package menu;

import android.app.Activity;
import android.app.AlertDialog;

import app.editor.PropertyList;
import com.syrovia.common.BaseApplication;
import com.syrovia.editor.label.control.LabelControl;

import java.util.ArrayList;

/** The long-press menu of an editing LabelView for the selected controls: delete them. */
public class ControlMenu {
    public static final Companion Companion = new Companion();

    public static class Companion {
        public void show(final PropertyList controls) {
            Activity activity = BaseApplication.getCurrentActivity();
            // Nothing is shown without a current activity or when the selection is null or empty.
            if (activity == null || controls == null || controls.isEmpty()) return;
            new AlertDialog.Builder(activity)
                    .setItems(new String[]{"删除"}, (dialog, which) -> {
                        // The loop reads a copy of the list, so removals made while it runs cannot
                        // disturb the iteration; items that are not LabelControl or have no parent
                        // are skipped.
                        for (Object item : new ArrayList<>(controls.getList())) {
                            if (item instanceof LabelControl && ((LabelControl) item).getParent() != null) {
                                ((LabelControl) item).getParent().removeChild(item);
                            }
                        }
                    })
                    .show();
        }
    }
}
