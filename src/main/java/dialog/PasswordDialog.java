package dialog;

import android.content.Context;

/**
 * The single password dialog (dialog.PasswordDialogs) under the name its callers use.
 */
public final class PasswordDialog {
    private PasswordDialog() {
    }

    public static class Builder extends InputDialogs.BaseInputBuilder<Builder> {
        public Builder(Context context) {
            super(context);
            setPasswordInput();
        }
    }
}
