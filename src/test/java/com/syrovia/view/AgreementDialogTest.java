/*
 * Each test shows the dialog on a Robolectric activity, with a listener that appends its answer to
 * a StringBuilder. It then clicks one button by id and checks that the dialog has closed. Since
 * the whole builder must equal one answer, a callback that fired twice would show up as
 * "agree;agree;".
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.syrovia.common.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The first-start agreement: its text names the app, agree and decline each close it and report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AgreementDialogTest {

    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty builder.
     */
    private final StringBuilder answers = new StringBuilder();

    private AgreementDialog showDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AgreementDialog dialog = new AgreementDialog(activity, null, false, new AgreementDialog.AgreementListener() {
            @Override
            public void onAgree() {
                answers.append("agree;");
            }

            @Override
            public void onDecline() {
                answers.append("decline;");
            }
        });
        dialog.show();
        // Runs the work that show queued on the main looper before the views are looked up.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void agreeClosesAndReportsOnce() {
        AgreementDialog dialog = showDialog();
        // The views are reached through the window of the wrapped dialog field.
        TextView content = dialog.dialog.getWindow().findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().startsWith("欢迎使用危废标签"));

        dialog.dialog.getWindow().findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.dialog.isShowing());
        assertEquals("agree;", answers.toString());
    }

    @Test
    public void declineClosesAndReportsOnce() {
        AgreementDialog dialog = showDialog();
        dialog.dialog.getWindow().findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.dialog.isShowing());
        assertEquals("decline;", answers.toString());
    }
}
