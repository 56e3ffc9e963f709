/*
 * Builds a loading dialog by inflating dialog_loading without a parent and making it a GroupItem's
 * content. The setters chain on the Builder. create() returns the dialog unchanged, and show()
 * displays it before returning it.
 */
package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrovia.xuanma.R;

import h7.GroupItem;

/**
 * A spinner with a line of text, shown while requests run.
 */
public final class LoadingDialog {
    private LoadingDialog() {
    }

    public static class Builder {
        public final GroupItem dialog;
        public final TextView messageView;

        public Builder(Context context) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false);
            messageView = rootView.findViewById(R.id.dialog_loading_message);
            dialog = new GroupItem(context);
            dialog.setContentView(rootView);
        }

        public Builder setMessage(CharSequence message) {
            messageView.setText(message);
            // Null or empty text hides the message line so the spinner stands alone; any other
            // text makes the line visible again.
            messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public GroupItem create() {
            return dialog;
        }

        public GroupItem show() {
            dialog.show();
            return dialog;
        }
    }
}
