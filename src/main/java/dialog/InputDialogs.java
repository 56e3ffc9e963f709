/*
 * Builds the single-field text dialog on the dialog_input layout. BaseInputBuilder is generic over
 * its own subclass, so each setter returns self() typed as the concrete builder and calls can be
 * chained. The setters fill or configure the one EditText. create() sets the window's
 * soft-keyboard mode and focus before handing over to the base builder. The confirm and cancel
 * hooks read the field and notify up to two callbacks, listener first.
 */
package dialog;

import android.content.Context;
import android.text.InputType;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.syrovia.xuanma.R;

/**
 * The input dialog: one text field under a title. Its callback is x5's InputDialogCallback
 * (reached as InputDialogs.InputDialogCallback through this class too). dialogs.InputDialogs and
 * app.dialog.InputDialogs are this class under the names their callers use.
 */
public class InputDialogs extends x5.InputDialogs {

    /**
     * What every text-field dialog shares; the field is both inputView and contentView.
     */
    @SuppressWarnings("unchecked")
    public static class BaseInputBuilder<B extends BaseInputBuilder<B>> extends CommonDialogs.CommonDialogBuilder<B> {
        public final EditText inputView;
        /**
         * Both fields name the same EditText, set once in the constructor.
         */
        public final EditText contentView;
        public InputDialogCallback listener;
        /**
         * A second receiver besides listener. onConfirm and onCancel skip it when it is the same
         * object as listener, so a callback stored in both fields hears each event once.
         */
        public InputDialogCallback callback;
        public boolean keyboardEnabled = true;

        public BaseInputBuilder(Context context) {
            super(context, R.layout.dialog_input);
            inputView = findViewById(R.id.dialog_input);
            contentView = inputView;
        }

        public B setContent(CharSequence text) {
            inputView.setText(text);
            if (text != null) {
                // Places the cursor after the new text. For example, after "abc" the selection is
                // at 3. This step is skipped when the text is null.
                inputView.setSelection(inputView.getText().length());
            }
            return self();
        }

        public B setInputValue(CharSequence text) {
            return setContent(text);
        }

        public B setDefaultValue(CharSequence text) {
            return setContent(text);
        }

        public B setInitialText(CharSequence text) {
            return setContent(text);
        }

        public B withTitle(CharSequence title) {
            return setTitle(title);
        }

        public B setHint(CharSequence hint) {
            inputView.setHint(hint);
            return self();
        }

        public B setInputType(int type) {
            inputView.setInputType(type);
            return self();
        }

        public B setMultiLine(boolean multiLine) {
            inputView.setSingleLine(!multiLine);
            return self();
        }

        /**
         * Whether the soft keyboard opens with the dialog.
         */
        public B setKeyboardEnable(boolean enabled) {
            keyboardEnabled = enabled;
            return self();
        }

        public B setListener(InputDialogCallback listener) {
            this.listener = listener;
            return self();
        }

        @Override
        public h7.GroupItem create() {
            // The window can be null; then only the focus step below runs. Both steps happen
            // before super.create() is called.
            Window window = dialog.getWindow();
            if (window != null) {
                // ALWAYS_VISIBLE opens the keyboard with the dialog; ALWAYS_HIDDEN keeps it closed
                // even though the field can still take focus.
                window.setSoftInputMode(keyboardEnabled
                        ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            if (keyboardEnabled) {
                inputView.requestFocus();
            }
            return super.create();
        }

        @Override
        public void onConfirm() {
            // The text is read once, so both callbacks get the same string.
            String text = inputView.getText().toString();
            if (listener != null) {
                listener.onConfirm(dialog, text);
            }
            if (callback != null && callback != listener) {
                callback.onConfirm(dialog, text);
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel(dialog);
            }
            if (callback != null && callback != listener) {
                callback.onCancel(dialog);
            }
        }

        /** Masks the field's text, for the password dialogs. */
        public B setPasswordInput() {
            // TYPE_CLASS_TEXT combined with the password variation masks the characters; this
            // replaces any input type set earlier.
            return setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public static class InputDialogBuilder extends BaseInputBuilder<InputDialogBuilder> {
        public InputDialogBuilder(Context context) {
            super(context);
        }
    }
}
