/*
 * Adds a show/hide toggle to a password field by drawing an eye icon as the end compound drawable
 * and switching between two preloaded icons. The icon shows only while the field is focused and
 * non-empty; onFocusChange and onTextChanged drive this through setIconVisible. A touch inside the
 * icon's area is consumed, and on ACTION_UP the icon and the transformation method switch
 * together. The view registers itself as its own touch and focus listener through super. The
 * overridden setters only store outside listeners, which are then forwarded to.
 */
package com.prirarel.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import androidx.core.content.ContextCompat;

import resources.R;

/**
 * description: 密码输入框(输入框内右侧图标可见隐藏)
 */
public final class PasswordEditText extends RegexEditText implements View.OnTouchListener,
        View.OnFocusChangeListener, TextWatcher {

    /**
     * Outside touch listener; it receives each event that does not land on the visible icon.
     */
    @Nullable
    public View.OnTouchListener touchListener;
    @Nullable
    public View.OnFocusChangeListener focusListener;

    public final Drawable passwordOnIcon;
    public final Drawable passwordOffIcon;
    /**
     * Always one of the two icons; which one it is tells whether the password is currently shown.
     */
    public Drawable currentIcon;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        passwordOffIcon = ContextCompat.getDrawable(context, R.drawable.password_off_ic);
        passwordOffIcon.setBounds(
                0, 0, passwordOffIcon.getIntrinsicWidth(), passwordOffIcon.getIntrinsicHeight());

        passwordOnIcon = context.getDrawable(R.drawable.password_on_ic);
        passwordOnIcon.setBounds(
                0, 0, passwordOnIcon.getIntrinsicWidth(), passwordOnIcon.getIntrinsicHeight());

        // Must be set before setIconVisible below, which reads it; the text starts masked, which
        // matches the off icon.
        currentIcon = passwordOffIcon;
        addInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD); //隐藏密码
        if (getInputRegex() == null) {
            // The fallback pattern \S+ matches one or more non-whitespace characters; a regex
            // already set from XML is kept.
            setInputRegex("\\S+"); //所有非空白字符
        }
        // A Drawable starts out visible, so this call passes the early-return check and removes
        // the icon until focus and text arrive.
        setIconVisible(false);
        // Uses super because the overrides below only store the listener; registering this way
        // keeps the view's own handlers in place.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public final void updateCompoundDrawables() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Index 2 of the relative array is the end slot; the start, top and bottom drawables are
        // kept.
        setCompoundDrawablesRelative(drawables[0], drawables[1], currentIcon, drawables[3]);
    }

    public final void setIconVisible(boolean visible) {
        // The visibility flag is stored on each icon, so this check applies only to the current
        // one.
        if (currentIcon.isVisible() == visible) {
            return;
        }
        currentIcon.setVisible(visible, false);
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(
                drawables[0], drawables[1], visible ? currentIcon : null, drawables[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && getText() != null) {
            setIconVisible(getText().length() > 0);
        } else {
            setIconVisible(false);
        }
        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isTouchIcon;
        // Example in LTR with width 300, paddingEnd 20 and an icon 48 wide: only x between 232 and
        // 280 counts as the icon.
        final int x = (int) event.getX();
        // The icon sits at the end edge, which is the left side in RTL, so the hit area is
        // measured from paddingEnd there.
        switch (getLayoutDirection()) {
            case LAYOUT_DIRECTION_RTL: {
                //是否位于图标区域
                isTouchIcon = x > getPaddingEnd()
                        && x < (getPaddingEnd() + currentIcon.getIntrinsicWidth());
                break;
            }
            case LAYOUT_DIRECTION_LTR:
            default: {
                //是否位于图标区域
                isTouchIcon = x > (getWidth() - currentIcon.getIntrinsicWidth())
                        - getPaddingEnd()
                        && x < getWidth() - getPaddingEnd();
                break;
            }
        }
        // Every event inside the visible icon is consumed, so the field's own touch handling does
        // not run; the toggle itself happens only on ACTION_UP.
        if (currentIcon.isVisible() && isTouchIcon) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (currentIcon == passwordOffIcon) {
                    currentIcon = passwordOnIcon;
                    //password_on 密码可见
                    setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    updateCompoundDrawables();
                } else if (currentIcon == passwordOnIcon) {
                    currentIcon = passwordOffIcon;
                    //password_off 密码隐藏
                    setTransformationMethod(PasswordTransformationMethod.getInstance());
                    updateCompoundDrawables();
                }

                final Editable text = getText();
                if (text != null) {
                    //移动光标到文本末尾
                    setSelection(text.toString().length());
                }
            }
            return true;
        } else {
            // With no outside listener this returns false, so the field handles the touch
            // normally.
            return touchListener != null && touchListener.onTouch(v, event);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Changes made while the field is unfocused, such as setText from code, leave the icon
        // hidden.
        if (isFocused()) {
            setIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void setOnFocusChangeListener(@Nullable View.OnFocusChangeListener l) {
        // Stored and forwarded from onFocusChange instead of replacing this view's own listener.
        focusListener = l;
    }

    @Override
    public void setOnTouchListener(@Nullable View.OnTouchListener l) {
        touchListener = l;
    }

}
