/*
 * Reports when the input method finishes composing: the InputConnection from the superclass is
 * wrapped so finishComposingText first calls the optional listener and then delegates.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class DzEditText extends AppCompatEditText {
    public class ComposingInputConnection extends InputConnectionWrapper {
        public ComposingInputConnection(InputConnection target,
                                        boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean finishComposingText() {
            // The listener runs before the wrapped connection finishes composing; with no listener
            // the call just passes through.
            if (DzEditText.this.composingListener != null) DzEditText.this.composingListener.onFinishComposing();
            return super.finishComposingText();
        }
    }

    public interface OnFinishComposingListener {
        void onFinishComposing();
    }

    public OnFinishComposingListener composingListener;

    public DzEditText(Context context) {
        this(context, null);
    }

    public DzEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {
        this.composingListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // mutable false goes through to InputConnectionWrapper, and a null connection from super
        // stays null.
        if (connection != null) return new ComposingInputConnection(connection, false);
        return null;
    }
}
