/*
 * Text view that tells a listener each time the input method finishes composing text. It does this
 * by wrapping the connection its base class creates in ComposingInputConnection, which calls
 * finishComposingListener and then passes the call on to the real connection.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatTextView;

public class DzTextView extends AppCompatTextView {
    public DzTextView.OnFinishComposingListener finishComposingListener;

    public DzTextView(Context context) {
        this(context, null);
    }

    public DzTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The base connection is requested once to test for null and again for the object that is
        // wrapped; the result is null when the base class gives no connection.
        if (super.onCreateInputConnection(outAttrs) != null) {
            return new ComposingInputConnection(super.onCreateInputConnection(outAttrs), false);
        }
        return null;
    }

    public void setOnFinishComposingListener(OnFinishComposingListener l) {
        this.finishComposingListener = l;
    }

    public class ComposingInputConnection extends InputConnectionWrapper {

        public ComposingInputConnection(InputConnection target, boolean mutable) {
            // With mutable set to false, the wrapper's target cannot be replaced later through
            // setTarget.
            super(target, mutable);
        }

        @Override
        public boolean finishComposingText() {
            // The listener runs before the call reaches the wrapped connection, and the wrapped
            // connection's result is returned unchanged.
            if (finishComposingListener != null) {
                finishComposingListener.onFinishComposing();
            }
            return super.finishComposingText();
        }
    }

    public interface OnFinishComposingListener {
        void onFinishComposing();
    }

}
