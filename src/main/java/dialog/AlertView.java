/*
 * Builds its dialog only when show() is called: a vertical LinearLayout gets the extra views, then
 * one full-width button per entry in buttons, and becomes the view of an AlertDialog below the
 * title and message. A button's reported index is its position in buttons. The cancel text, when
 * given, becomes the dialog's negative button. The dialog field holds the AlertDialog from the
 * latest show(); dismiss and isShowing act on it.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import callback.OnDialogItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A message dialog with a cancel button and a list of buttons (the destructive ones first, then the
 * others), and optional extra views (e.g. input fields) above the buttons. Every button closes the
 * dialog and reports its index to the listener; cancel reports -1.
 */
public class AlertView {
    public enum Style {
        Alert,
    }

    public final Context context;
    public final String title;
    public final String message;
    public final String cancel;
    /**
     * For example, destructive {"Delete"} and others {"Save", "Share"} give Delete 0, Save 1,
     * Share 2.
     */
    public final List<String> buttons = new ArrayList<>();
    /**
     * Stored only; show() builds the same layout whatever its value.
     */
    public final Style style;
    public final OnDialogItemClickListener listener;
    public final List<View> extViews = new ArrayList<>();
    /**
     * Null until show(); each show() replaces it with a new dialog.
     */
    public AlertDialog dialog;

    public AlertView(String title, String message, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnDialogItemClickListener listener) {
        this.title = title;
        this.message = message;
        this.cancel = cancel;
        this.context = context;
        this.style = style;
        this.listener = listener;
        if (destructive != null) {
            for (String text : destructive) buttons.add(text);
        }
        if (others != null) {
            for (String text : others) buttons.add(text);
        }
    }

    public AlertView addExtView(View view) {
        extViews.add(view);
        return this;
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Sixteen density-independent pixels in pixels: density 2.0 gives 32.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, 0, padding, 0);
        for (View view : extViews) {
            // A view can have only one parent, so a view still held by an earlier show's layout is
            // taken out first; addView would throw otherwise.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        for (int i = 0; i < buttons.size(); i++) {
            // A final copy of i for the listener; each button keeps its own index.
            final int position = i;
            Button button = new Button(context);
            button.setText(buttons.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Runs after dismiss() was requested on the dialog.
                    if (listener != null) listener.onItemClick(AlertView.this, position);
                }
            });
            content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(content);
        // With no cancel text there is no cancel button. Only that button reports -1; closing the
        // dialog with back or a tap outside calls no listener.
        if (cancel != null) {
            builder.setNegativeButton(cancel, (d, which) -> {
                if (listener != null) listener.onItemClick(AlertView.this, -1);
            });
        }
        dialog = builder.show();
    }

    public void dismiss() {
        // Does nothing before the first show().
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
