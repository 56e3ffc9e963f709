/*
 * A progress dialog with an optional message line. The message is stored in a field and applied in
 * onCreate. setMessage later sends message 0 to a handler, which refreshes the text and hides the
 * view when the message is null. The cancelable flag is fixed at construction and defaults to
 * true.
 */
package com.syrovia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 加载进度提示弹框
 */
public class LoadProgressDialog extends Dialog {
    public String message;
    public TextView messageView;
    public final boolean cancelable;
    /**
     * Acts only on what == 0 and only once onCreate has set messageView. It returns true so every
     * message counts as handled.
     */
    public final Handler handler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0 && messageView != null) {
                messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
                messageView.setText(message);
            }

            return true;
        }
    });

    public LoadProgressDialog(Context context, String message) {
        this(context, message, true);
    }

    public LoadProgressDialog(Context context, String message, boolean cancelable) {
        super(context, R.style.LoadProgressDialog);
        this.message = message;
        this.cancelable = cancelable;
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate the handler finds messageView null and does nothing; onCreate then reads
        // the stored field instead.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loadprogress);
        messageView = findViewById(R.id.tv_message);
        // Both the back key and touching outside the dialog follow the flag.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        ViewHelper.setTextObject(messageView, message);
        // A null message hides the view, matching the handler's rule.
        messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
    }

}
