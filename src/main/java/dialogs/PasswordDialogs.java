/*
 * Builds the password-change dialog on the dialog_password_change layout, with two EditText fields
 * and a fixed title. Confirm reads both fields at that moment and passes the old text, then the
 * new text, to callback. Cancel forwards only the dialog. While callback is null, both buttons do
 * nothing here.
 */
package dialogs;

import android.content.Context;
import android.widget.EditText;

import com.syrovia.xuanma.R;

import dialog.CommonDialogs;
import x5.PairInputDialogs;

/**
 * The password change dialog: the old password and the new one, handed to the callback together.
 */
public final class PasswordDialogs {
    private PasswordDialogs() {
    }

    public static class PasswordDialogBuilder extends CommonDialogs.CommonDialogBuilder<PasswordDialogBuilder> {
        public final EditText oldPasswordView;
        public final EditText newPasswordView;
        public PairInputDialogs.PairInputCallback callback;

        public PasswordDialogBuilder(Context context) {
            super(context, R.layout.dialog_password_change);
            oldPasswordView = findViewById(R.id.dialog_old_password);
            newPasswordView = findViewById(R.id.dialog_new_password);
            titleView.setText(R.string.dialog_change_password_title);
        }

        @Override
        public void onConfirm() {
            if (callback != null) {
                callback.onConfirm(dialog, oldPasswordView.getText().toString(), newPasswordView.getText().toString());
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel(dialog);
            }
        }
    }
}
