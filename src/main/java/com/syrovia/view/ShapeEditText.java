/*
 * Styled text field: an inflated layout with a background content area, an edit field, and a clear
 * icon that is visible only while the field holds text. XML attributes set the hint, background,
 * hint color and text color. Listeners keep the icon, cursor and keyboard in step with taps, focus
 * and edits. Because it sets the soft-input mode on the hosting window, it must be created with an
 * Activity context.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.syrovia.common.StringUtils;

/**
 * 彩色的EditText
 *
 */
public class ShapeEditText extends LinearLayout {
    public RelativeLayout contentLayout;
    public EditText editText;
    public ImageView clearIcon;

    public EditText getEditText() {
        return editText;
    }

    public ShapeEditText(Context context) {
        this(context, null);
    }

    public ShapeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.shape_edit_text, this, true);

        contentLayout = findViewById(R.id.contentLayout);
        editText = findViewById(R.id.edit_query);
        clearIcon = findViewById(R.id.iv_clear);

        // Only attributes set in XML are visited. Both colors fall back to the dark color resource
        // if an attribute cannot be resolved as a color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ShapeEditText, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.ShapeEditText_shapEditTextHint) {
                editText.setHint(typedArray.getString(attr));
            } else if (attr == R.styleable.ShapeEditText_shapEditBackground) {
                contentLayout.setBackgroundResource(typedArray.getResourceId(attr, 0));
            }else if(attr == R.styleable.ShapeEditText_shapEditTextHintColor){
                editText.setHintTextColor(typedArray.getColor(attr, ResourceUtils.getColor(R.color.iOS_dark_color)));
            }else if(attr == R.styleable.ShapeEditText_shapEditTextColor){
                editText.setTextColor(typedArray.getColor(attr, ResourceUtils.getColor(R.color.iOS_dark_color)));
            }
        }
        typedArray.recycle();

        ((Activity) context).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also runs afterTextChanged, which hides the icon as well.
                // Clearing focus then hides the cursor through the focus listener.
                editText.setText("");
                editText.clearFocus();
                KeyboardUtils.hideKeyboard(editText);
                clearIcon.setVisibility(View.GONE);
            }
        });

        editText.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                // Tapping re-evaluates the icon from the current text, and opens the keyboard only
                // if it is not already showing.
                clearIcon.setVisibility(StringUtils.isEmpty(editText.getText().toString()) ? GONE : VISIBLE);
                if (!KeyboardUtils.isKeyboardShown(editText)) {
                    KeyboardUtils.showKeyboard(editText);
                }
            }
        });
        // The cursor shows only while the field has focus, so once the clear icon drops focus no
        // cursor remains.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                ShapeEditText.this.editText.setCursorVisible(hasFocus);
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
                // Reads the field itself rather than s; here both hold the same text.
                clearIcon.setVisibility(StringUtils.isEmpty(editText.getText().toString()) ? GONE : VISIBLE);
            }
        });

    }

    /**
     * Overloads View.setBackground(Drawable) with a resource id and applies it to the inner
     * content layout, not to this view.
     */
    public void setBackground(int resId) {
        contentLayout.setBackgroundResource(resId);
    }

    public void setEditTextHint(String string) {
        editText.setHint(string);
    }
}
