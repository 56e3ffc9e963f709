/*
 * Shows a modal text-entry dialog and reports its outcome once through an InputDialogListener.
 * show() builds the dialog, inflates the input layout, fills it from an InputDialogConfig and
 * wires the buttons and dismiss handling to cancel() and confirm(). Those two methods share the
 * state field, so whichever runs first decides the outcome and later calls do nothing.
 * restoreWindow() hides the keyboard on either outcome.
 */
package com.syrovia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class InputDialog {

    /**
     * Outcome flag: 0 while open, 1 after a confirm that the listener accepted, 2 after cancel.
     * Both cancel() and confirm() act only while it is 0, so the listener hears about one outcome
     * at most.
     */
    public byte state = 0;

    public final AlertDialog dialog;
    public final InputDialogListener listener;
    public final EditText input;

    public static class InputDialogConfig {
        public final Object title;
        public final Object message;
        public final Object hint;
        public final int inputType;
        public final int imeOptions;

        /**
         * The 0x10000000 bit is ORed into every imeOptions value, so that bit is set even when a
         * caller passes 0.
         */
        public InputDialogConfig(Object title, Object message, Object hint, int inputType, int imeOptions) {
            this.title = title;
            this.message = message;
            this.hint = hint;
            this.inputType = inputType;
            this.imeOptions = 0x10000000 | imeOptions;
        }

        /**
         * Defaults the IME options to no extract UI plus a Done action; the three-argument form
         * also defaults the input type to MODE_TEXT.
         */
        public InputDialogConfig(Object title, Object message, Object hint, int inputType) {
            this(title, message, hint, inputType, EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        }

        public InputDialogConfig(Object title, Object message, Object hint) {
            this(title, message, hint, MODE_TEXT);
        }
    }

    /**
     * Callback base with no-op defaults; because onConfirm returns true by default, a listener
     * that does not override it lets every confirm close the dialog.
     */
    public static class InputDialogListener {

        public void onShow(InputDialog dialog) {
        }

        public void onCancel(InputDialog dialog) {
        }

        /**
         * Return false to reject the entry: the dialog stays open and the field takes focus again.
         */
        public boolean onConfirm(InputDialog dialog) {
            return true;
        }
    }

    public InputDialog(AlertDialog dialog, InputDialogListener listener, EditText input) {
        this.dialog = dialog;
        this.listener = listener;
        this.input = input;
        // The keyboard is requested as soon as the wrapper is built, which in show() happens
        // before the dialog is displayed.
        KeyboardUtils.showKeyboard(input);
    }

    /**
     * Ready-made values for InputDialogConfig.inputType; the constant is passed straight to
     * EditText.setInputType.
     */
    public static final int MODE_TEXT = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL;
    public static final int MODE_NUMBER = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_NORMAL;
    public static final int INPUT_TYPE_DECIMAL = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    public static final int INPUT_TYPE_ALT = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;

    public static InputDialog show(Context context, Object title, Object message, InputDialogConfig config, InputDialogListener listener) {

        AlertDialog.Builder builder = DialogUtils.createBuilder(context, title, message);
        AlertDialog dialog = builder.setCancelable(true).setNegativeButton(R.string.DzCommon_cancel, null).setPositiveButton(R.string.DzCommon_confirm, null).create();
        Context context2 = context;
        View view = View.inflate(context2, R.layout.layout_input_value, null);
        final InputDialog inputDialog = new InputDialog(dialog, listener, (EditText) view.findViewById(R.id.iv_value_edit));
        TextView hint = (TextView) view.findViewById(R.id.iv_value_hint);
        // config.title fills the label above the field and config.message becomes the field's
        // initial text, while the title and message parameters go to the dialog builder.
        ViewHelper.setTextObject(hint, config.title);

        ViewHelper.setTextObject(inputDialog.input, config.message);
        inputDialog.input.setHint(ResourceUtils.getText(config.hint));

        inputDialog.input.setInputType(config.inputType);
        inputDialog.input.setImeOptions(config.imeOptions);
        dialog.setView(view);
        DialogUtils.showDialog(dialog);

        // The window starts with the soft input hidden and the pan adjust mode; restoreWindow()
        // later switches it to adjust-nothing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Any dismissal, including a back press or tap outside, becomes cancel(). After a
        // successful confirm, state is already 1, so this call returns without firing onCancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                inputDialog.cancel();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ResourceUtils.getString(R.string.DzCommon_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputDialog.cancel();
            }
        });

        // AlertDialog.getButton only returns the button after the dialog is shown, so this must
        // stay after showDialog. A listener set directly on the button skips AlertDialog's
        // automatic dismiss, which lets confirm() keep the dialog open when onConfirm returns
        // false.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputDialog.confirm();
            }
        });

        listener.onShow(inputDialog);

        return inputDialog;
    }

    public void restoreWindow() {
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        KeyboardUtils.hideKeyboard(input);
    }

    public void cancel() {
        if (state != 0) {
            return;
        }
        // The state is set before the listener runs, so a cancel() or confirm() reached from
        // inside onCancel does nothing.
        state = 2;
        restoreWindow();
        listener.onCancel(this);
    }

    public void confirm() {
        if (state != 0) {
            return;
        }
        if (listener.onConfirm(this)) {
            // state must become 1 before dismiss(), because dismiss triggers the dismiss listener,
            // which calls cancel(); with state still 0 that would also report a cancel.
            state = 1;
            restoreWindow();
            dialog.dismiss();
        } else {
            input.requestFocus();
        }
    }

}
