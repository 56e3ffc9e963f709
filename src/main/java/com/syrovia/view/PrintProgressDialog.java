/*
 * Shows a print progress dialog with a message, two buttons and a progress bar. Each setter stores
 * its value and posts an empty message to that section's Handler, which then pushes the stored
 * values onto the views. onCreate inflates the layout, finds the views and applies the first text
 * and colors. The handlers use those views, so they rely on onCreate having run. The message and
 * the progress area share space, and whichever handler ran last decides which one is visible.
 */
package com.syrovia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrovia.common.ObjectUtils;

/**
 * 打印进度对话框
 */
public class PrintProgressDialog extends AlertDialog {

    public TextView messageView;
    public Object messageText;
    public int messageColor;
    public TextView negativeView;
    public Object negativeText;
    public int negativeColor;
    public View.OnClickListener negativeListener = null;
    public TextView positiveView;
    public Object positiveText;
    public int positiveColor;
    public View.OnClickListener positiveListener = null;
    public LinearLayout progressLayout;
    public TextView progressText;
    public ProgressBar progressBar;
    /**
     * Starts at 100 of 100, so a first setProgress with those same values posts nothing.
     */
    public int progress = 100;
    public int maxProgress = 100;

    public PrintProgressDialog(Context context, Object message) {
        // Uses the shared cancel string for the negative button and shows no positive button.
        this(context, message, ResourceUtils.getString(R.string.DzCommon_cancel), null);
    }

    public PrintProgressDialog(Context context, Object message, Object negativeButton, Object positiveButton) {
        super(context, R.style.DzPrintProgressDialog);
        messageText = message;
        messageColor = ResourceUtils.getColor(R.color.iOS_dark_color);
        negativeText = negativeButton;
        negativeColor = ResourceUtils.getColor(R.color.iOS_gray_color);
        positiveText = positiveButton;
        positiveColor = ResourceUtils.getColor(R.color.iOS_dark_color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_print_progress);
        initViews();
        updateViews();
    }

    /**
     * Must run after setContentView, because the ids are looked up in the dialog's inflated
     * layout.
     */
    public final void initViews() {
        messageView = findViewById(R.id.message);
        negativeView = findViewById(R.id.negativeButton);
        positiveView = findViewById(R.id.positiveButton);
        progressLayout = findViewById(R.id.progressLayout);
        progressText = findViewById(R.id.printProgress);
        progressBar = findViewById(R.id.progressBar);
    }

    //region 设置显示内容

    public void setMessage(Object message) {
        // Posts only when the message changes, compared with ObjectUtils.equals.
        if (!ObjectUtils.equals(message, messageText)) {
            this.messageText = message;
            messageHandler.sendEmptyMessage(0);
        }
    }

    public void setMessageColor(int textColor) {
        if (textColor != messageColor) {
            messageColor = textColor;
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Always posts, even when nothing changed. A null listener keeps the one the button already
     * had, because the handler only sets non-null listeners.
     */
    public void setNegativeButton(Object message, View.OnClickListener listener) {
        negativeText = message;
        negativeListener = listener;
        negativeHandler.sendEmptyMessage(0);
    }

    public void setNegativeColor(int textColor) {
        if (textColor != negativeColor) {
            negativeColor = textColor;
            negativeHandler.sendEmptyMessage(0);
        }
    }

    public void setPositiveButton(Object message, View.OnClickListener listener) {
        positiveText = message;
        positiveListener = listener;
        positiveHandler.sendEmptyMessage(0);
    }

    public void setPositiveColor(int textColor) {
        if (textColor != positiveColor) {
            positiveColor = textColor;
            positiveHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Posts when either number changes. After the defaults, setProgress(3, 10) shows the formatted
     * text with 3 and 10 and a bar with max 10 at 3.
     */
    public void setProgress(int progress, int maxProgress) {
        if (progress != this.progress || maxProgress != this.maxProgress) {
            this.progress = progress;
            this.maxProgress = maxProgress;
            progressHandler.sendEmptyMessage(0);
        }
    }

    //endregion 设置显示内容

    //region 更新显示内容

    public Handler messageHandler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            progressLayout.setVisibility(View.GONE);
            // The view stays visible only when ViewHelper.setTextObject reports that it set text
            // for messageText.
            messageView.setVisibility(ViewHelper.setTextObject(messageView, messageText) ? View.VISIBLE : View.GONE);
            messageView.setTextColor(messageColor);
            return true;
        }
    });

    public Handler negativeHandler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // A button whose text is not set is hidden, by the same rule as the message.
            negativeView.setVisibility(ViewHelper.setTextObject(negativeView, negativeText) ? View.VISIBLE : View.GONE);
            negativeView.setTextColor(negativeColor);
            if (negativeListener != null) {
                negativeView.setOnClickListener(negativeListener);
            }
            return true;
        }
    });

    public Handler positiveHandler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            positiveView.setVisibility(ViewHelper.setTextObject(positiveView, positiveText) ? View.VISIBLE : View.GONE);
            positiveView.setTextColor(positiveColor);
            if (positiveListener != null) {
                positiveView.setOnClickListener(positiveListener);
            }
            return true;
        }
    });

    public Handler progressHandler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // The reverse of messageHandler: showing progress hides the message.
            messageView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(ResourceUtils.getFormattedString(R.string.dzp_message_print_progress, progress, maxProgress));
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
            return true;
        }
    });

    /**
     * Applies text, colors and listeners only. Visibility and the progress views stay as the
     * layout inflated them until a handler runs.
     */
    public final void updateViews() {

        ViewHelper.setTextObject(messageView, messageText);
        messageView.setTextColor(messageColor);

        ViewHelper.setTextObject(negativeView, negativeText);
        negativeView.setTextColor(negativeColor);
        if (negativeListener != null) {
            negativeView.setOnClickListener(negativeListener);
        }

        ViewHelper.setTextObject(positiveView, positiveText);
        positiveView.setTextColor(positiveColor);
        if (positiveListener != null) {
            positiveView.setOnClickListener(positiveListener);
        }
    }

    //endregion 更新显示内容
}
