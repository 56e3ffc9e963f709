package dialog;

import android.content.Context;
import android.widget.TextView;

import com.syrovia.xuanma.R;

import x5.MessageDialogs;

/**
 * A message with confirm and cancel buttons. dialog.ConfirmDialog is this dialog under the name
 * its callers use.
 */
public class MessageDialog {

    /** The message dialog's callback under the names its callers use. */
    public interface OnListener extends MessageDialogs.MessageCallback {
    }

    public interface Callback extends MessageDialogs.MessageCallback {
    }

    public static class Builder extends CommonDialogs.CommonDialogBuilder<Builder> {
        public final TextView messageView;
        public MessageDialogs.MessageCallback listener;

        public Builder(Context context) {
            super(context, R.layout.dialog_message);
            messageView = findViewById(R.id.dialog_message);
        }

        public Builder setMessage(CharSequence message) {
            messageView.setText(message);
            return this;
        }

        public Builder setListener(MessageDialogs.MessageCallback listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onConfirm() {
            if (listener != null) {
                listener.onConfirm(dialog);
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }
}
