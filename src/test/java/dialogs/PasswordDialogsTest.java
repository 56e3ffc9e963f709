/*
 * Builds the two-field password dialog on a plain activity, types an old and a new password, and
 * confirms. It then shows a second dialog and cancels it. Both dialogs report to one
 * PairInputCallback that logs "old->new" or cancel.
 */
package dialogs;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import h7.GroupItem;
import x5.PairInputDialogs;

/** The password change dialog hands the old and the new password on in that order; cancel reaches cancel. */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest {

    @Test
    public void handsOnOldThenNewPasswordOrCancel() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        PairInputDialogs.PairInputCallback callback = new PairInputDialogs.PairInputCallback() {
            @Override
            public void onConfirm(GroupItem dialog, String first, String second) {
                // Joining with -> keeps the order of the two arguments in one string, for example
                // 123456->654321.
                events.add(first + "->" + second);
            }

            @Override
            public void onCancel(GroupItem dialog) {
                events.add("cancel");
            }
        };
        PasswordDialogs.PasswordDialogBuilder builder = new PasswordDialogs.PasswordDialogBuilder(activity).setCancelable(false);
        // The callback is set before show, so it is already in place when the buttons are clicked.
        builder.callback = callback;
        builder.show();
        builder.oldPasswordView.setText("123456");
        builder.newPasswordView.setText("654321");
        // Confirming with setCancelable(false) still hands on both fields.
        builder.confirmView.performClick();

        PasswordDialogs.PasswordDialogBuilder cancelled = new PasswordDialogs.PasswordDialogBuilder(activity);
        cancelled.callback = callback;
        cancelled.show();
        cancelled.cancelView.performClick();
        // Idling runs any posted callback before the log is compared.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("123456->654321", "cancel"), events);
    }
}
