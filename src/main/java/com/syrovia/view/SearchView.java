/*
 * Search bar made from an inflated layout holding an edit field, a clear icon and a close label.
 * The clear icon is shown only while the field holds text. A registered TextChangeListener is told
 * the text when the clear icon is tapped and when the keyboard's search action fires; it hears
 * every edit only if notifyEnabled is set. The view must be created with an Activity context,
 * since it sets that window's soft-input mode and the close label finishes that activity.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.syrovia.common.StringUtils;

public class SearchView extends LinearLayout {

    public SearchView(Context context) {
        this(context, null);
    }

    public EditText editText;
    public ImageView clearIcon;
    public TextChangeListener listener;
    public boolean notifyEnabled = false;

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns this so it can be chained after construction. It is off by default, so typing alone
     * does not notify the listener.
     */
    public SearchView setNotifyEnabled(boolean enabled) {
        this.notifyEnabled = enabled;
        return this;
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.searchbar, this);

        editText = findViewById(R.id.et_search);
        clearIcon = findViewById(R.id.iv_clear);
        TextView closeView = findViewById(R.id.tv_close);

        // Only attributes that have values are visited; the hint is wrapped in a SpannableString
        // before it is applied.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SearchView, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.SearchView_searchHint) {
                SpannableString ss = new SpannableString(typedArray.getString(attr));
                editText.setHint(ss);
            } else if (attr == R.styleable.SearchView_hintTextColor) {
                editText.setHintTextColor(typedArray.getColor(attr, ResourceUtils.getColor(R.color.iOS_dark_color)));
            }
        }
        typedArray.recycle();

        ((Activity) context).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Setting empty text runs afterTextChanged first, and then the listener is told again
        // explicitly, so with notifyEnabled on it hears the empty text twice.
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                editText.clearFocus();
                notifyTextChanged(editText.getEditableText());
                KeyboardUtils.hideKeyboard(editText);
                clearIcon.setVisibility(View.GONE);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).finish();
            }
        });

        editText.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                // Shows the clear icon when text exists, and opens the keyboard only if it is not
                // already showing.
                if (!StringUtils.isEmpty(editText.getText())) {
                    clearIcon.setVisibility(View.VISIBLE);
                }
                if (!KeyboardUtils.isKeyboardShown(editText)) {
                    KeyboardUtils.showKeyboard(editText);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is reported as handled, but only the search action notifies
                // the listener and closes the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    notifyTextChanged(v.getEditableText());
                    KeyboardUtils.hideKeyboard(editText);
                }
                return true;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear icon in step with whether the field is empty, whatever changed
                // the text.
                if (!TextUtils.isEmpty(s)) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
                if (notifyEnabled) {
                    notifyTextChanged(s);
                }
            }
        });


    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while no listener is set.
     */
    public final void notifyTextChanged(Editable arg) {
        if (listener != null) {
            listener.onTextChanged(arg);
        }
    }

    public interface TextChangeListener {
        void onTextChanged(Editable arg);
    }


}
