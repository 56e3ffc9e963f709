/*
 * Builds a horizontal number stepper in code: a subtract ImageView, a weighted EditText and an add
 * ImageView, sized and tinted from XML attributes that are read before the children are created.
 * Button clicks and setInputValue parse the current text, apply the step, clamp to
 * minValue..maxValue, write the result back and retint the buttons so that the one at a bound
 * shows the disabled color. When the field is editable, text changes, focus loss and the IME done,
 * search or unspecified actions all go through notifyValueChanged. It reports the raw text to the
 * ValueChangeListener only when that text differs from lastText. When not editable, the field
 * cannot take focus and taps go to EditClickListener.
 */
package com.prirarel.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import resources.R;

/**
 * 数字加减控件
 */
public class NumberControlBar extends LinearLayout implements TextWatcher, View.OnClickListener {

    public ImageView subtractButton;//减号
    public ImageView addButton;//加号
    public EditText editText;
    public final String defaultText = "";
    // 所有属性
    public int minValue = 1;//最小值
    public int maxValue = 100;//最大值
    public int step;//每次加减的步长
    public int defaultValue = 1;//初始化值
    public int leftButtonDrawable;//左边按钮图片
    public int rightButtonDrawable;//右边按钮图片
    public int buttonColor;//按钮图标颜色
    public int editBackground;//edit文本框背景
    public int buttonDisabledColor;//按钮不可用时图标颜色
    public float buttonWidth;//按钮的宽和高
    public float buttonHeight;
    public float buttonSpacing;//按钮与输入框的间距
    /**
     * Applied only to the EditText in createEditText; the two buttons stay clickable whatever this
     * holds.
     */
    public boolean enabled;
    /**
     * When false, the field is made unfocusable and gets no text, focus or editor listener, so its
     * value changes only through the buttons and setters, and taps are routed to
     * editClickListener.
     */
    public boolean editable;
    public Context context;

    public NumberControlBar(Context context) {
        this(context, null);
    }

    public NumberControlBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberControlBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before readAttributes and initViews run, because both read this field rather than
        // the constructor argument.
        this.context = context;
        setGravity(Gravity.CENTER_VERTICAL);
        // Attributes must be read first: initViews builds the children from the sizes, drawables,
        // range and default read here.
        readAttributes(attrs);
        initViews();
    }

    public int getValue() {
        // Reads the text without stepping; empty or unparsable text yields minValue, and any
        // parsed number is clamped to the range.
        return computeValue(false, false);
    }

    /**
     * 默认减
     */
    private void onSubtractClick(View view) {
        decrease();
    }

    /**
     * 默认加
     */
    private void onAddClick(View view) {
        increase();
    }

    /**
     * 当输入框失去焦点 提交数据
     */
    private void onEditFocusChanged(View view, boolean focused) {
        if (!focused) {
            notifyValueChanged();
        }
    }

    /**
     * 当软键盘确定 提交数据
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // UNSPECIFIED is accepted along with DONE and SEARCH so that fields whose IME reports no
        // specific action still commit; any other action returns false and is left to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH) {

            InputMethodManager imm
                    = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard through the field's window token before committing.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            notifyValueChanged();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit reports at once; the lastText check in notifyValueChanged keeps the later
        // focus-loss and IME commits from repeating the same text.
        notifyValueChanged();
    }

    public final void readAttributes(AttributeSet attrs) {
        // Resolved against the context field, so that field must already be assigned; attributes
        // absent from the XML take the fallbacks below, e.g. a 1..100 range with step 1.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberControlBar);
        defaultValue = typedArray.getInt(R.styleable.NumberControlBar_defaultValue, 1);
        minValue = typedArray.getInt(R.styleable.NumberControlBar_minValue, 1);
        maxValue = typedArray.getInt(R.styleable.NumberControlBar_maxValue, 100);
        step = typedArray.getInt(R.styleable.NumberControlBar_ladderValue, 1);
        leftButtonDrawable = typedArray.getResourceId(R.styleable.NumberControlBar_leftBtDrawable, R.drawable.common_sub_icon);
        buttonColor = typedArray.getResourceId(R.styleable.NumberControlBar_btDrawableColor, R.color.green);
        buttonDisabledColor = typedArray.getResourceId(R.styleable.NumberControlBar_btDrawableEnableColor, R.color.gray);
        rightButtonDrawable = typedArray.getResourceId(R.styleable.NumberControlBar_rightBtDrawable, R.drawable.common_add_icon);
        editBackground = typedArray.getResourceId(R.styleable.NumberControlBar_editBackground, R.drawable.ed_bg);
        // getDimension returns pixels, and the fallback 30 is returned as a raw pixel value, not
        // dp.
        buttonWidth = typedArray.getDimension(R.styleable.NumberControlBar_btWidth, 30);
        buttonHeight = typedArray.getDimension(R.styleable.NumberControlBar_btHeight, 30);
        buttonSpacing = typedArray.getDimension(R.styleable.NumberControlBar_btSpec, 10);
        enabled = typedArray.getBoolean(R.styleable.NumberControlBar_enabled, true);
        editable = typedArray.getBoolean(R.styleable.NumberControlBar_editable, true);
        // Returns the TypedArray to the shared pool; no attribute may be read after this.
        typedArray.recycle();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        setOrientation(HORIZONTAL);
        // The order of addView calls gives the left-to-right layout subtract, field, add.
        subtractButton = createButton(leftButtonDrawable);
        subtractButton.setId(R.id.number_control_subtract);
        subtractButton.setOnClickListener(view -> onSubtractClick(view));
        addView(subtractButton);

        editText = createEditText();
        addView(editText);

        addButton = createButton(rightButtonDrawable);
        addButton.setId(R.id.number_control_add);
        addButton.setOnClickListener(view -> onAddClick(view));
        addView(addButton);

        // Tints from defaultValue rather than the parsed text; with the defaults 1..100 and
        // default 1, subtract starts in buttonDisabledColor.
        updateButtons(defaultValue);
    }

    @SuppressLint("DefaultLocale")
    public final EditText createEditText() {
        LayoutParams params =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        // Spacing sits on the field's margins, so it appears once between each button and the
        // field.
        params.leftMargin = (int) buttonSpacing;
        params.rightMargin = (int) buttonSpacing;
        EditText editText = new EditText(context);
        editText.setPadding(0, 0, 0, 0);
        editText.setGravity(Gravity.CENTER);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTextColor(getResources().getColor(R.color.black80));
        editText.setHintTextColor(getResources().getColor(R.color.black30));
        // The hint shows the range, e.g. 支持1-100, and is visible only while the text is empty.
        editText.setHint(String.format("支持%d-%d", minValue, maxValue));
        editText.setLayoutParams(params);
        editText.setBackgroundResource(editBackground);
        editText.setMaxLines(1);
        // A non-positive default leaves the field empty so the hint shows; the text is set before
        // the watcher is attached, so this initial value is never reported.
        editText.setText(defaultValue > 0 ? String.valueOf(defaultValue) : defaultText);
        editText.setOnClickListener(this);
        if (editable) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.addTextChangedListener(this);
            editText.setOnEditorActionListener(editorActionListener);
            // These listener fields are set by their own initializers, which run before the
            // constructor body, so they are non-null here.
            editText.setOnFocusChangeListener(focusChangeListener);
        } else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        }
        // Seeds lastText with the initial text so that notifyValueChanged reports only later
        // changes; this runs after the field initializer lastText = "", so it is not overwritten.
        lastText = editText.getText() != null ? editText.getText().toString() : "";
        editText.setEnabled(enabled);
        return editText;
    }


    @Override
    public void onClick(View view) {
        // Only a non-editable field forwards taps; in editable mode editClickListener is ignored.
        if (!editable && editClickListener != null) {
            editClickListener.onEditClick(view);
        }
    }

    /**
     * The flags choose the direction; passing both as true steps up only, because parseAndStep
     * checks increased first.
     */
    public final int computeValue(boolean increased, boolean decrease) {
        Editable editable = editText.getText();
        if (editable == null) {
            // Empty text maps to minValue with no step applied, so the first add on an empty field
            // gives minValue, not minValue + step.
            return minValue;
        }
        String text = editable.toString();
        if (TextUtils.isEmpty(text)) {
            return minValue;
        }
        return parseAndStep(text, increased, decrease);
    }

    public final int parseAndStep(String text, boolean increased, boolean decrease) {
        int val;
        try {
            val = Integer.parseInt(text);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Text that is not an int, including numbers beyond int range, falls back to minValue.
            return minValue;
        }
        if (increased) {
            val += step;
        } else if (decrease) {
            val -= step;
        }
        // Example with 1..100 and step 2: "5" up gives 7, "99" up gives 101, which clamps to 100,
        // and "2" down gives 0, which maps to minValue 1.
        if (val <= 0 || val < minValue) {
            return minValue;
        }
        if (val > maxValue) {
            return maxValue;
        }
        return val;
    }

    public final void updateButtons(int current) {
        // The upper bound is checked first, so when minValue equals maxValue only the add button
        // is greyed.
        if (current >= maxValue) {
            tintAddButton(buttonDisabledColor);
            tintSubtractButton(buttonColor);
        } else if (current <= minValue) {
            tintAddButton(buttonColor);
            tintSubtractButton(buttonDisabledColor);
        } else {
            tintAddButton(buttonColor);
            tintSubtractButton(buttonColor);
        }
    }

    public final void tintSubtractButton(@ColorRes int colorRes) {
        // Skips the tint when the button does not exist yet or the resource id is zero.
        if (subtractButton != null && colorRes != 0) {
            Drawable drawable = subtractButton.getDrawable();
            // The drawable was mutated in createButton, so this tint stays on this button and does
            // not spread to other users of the same resource.
            drawable.setTintList(getResources().getColorStateList(colorRes));
            subtractButton.setImageDrawable(drawable);
        }
    }

    public final void tintAddButton(@ColorRes int colorRes) {
        if (addButton != null && colorRes != 0) {
            Drawable drawable = addButton.getDrawable();
            drawable.setTintList(getResources().getColorStateList(colorRes));
            addButton.setImageDrawable(drawable);
        }
    }

    public final void decrease() {
        // Writes the stepped, clamped value back; in editable mode the setText fires
        // afterTextChanged and so sends a change report.
        int val = computeValue(false, true);
        editText.setText(String.valueOf(val));
        updateButtons(val);
    }

    public final void increase() {
        int val = computeValue(true, false);
        editText.setText(String.valueOf(val));
        updateButtons(val);
    }

    public final ImageView createButton(int drawableId) {
        LayoutParams params = new LayoutParams((int) buttonWidth, (int) buttonHeight);
        ImageView button = new AppCompatImageView(context);
        // A non-positive id leaves the button without an image.
        if (drawableId > 0) {
            // mutate() gives this button its own drawable state so that the two buttons can be
            // tinted independently.
            Drawable drawable = getResources().getDrawable(drawableId).mutate();
            button.setImageDrawable(drawable);
        }
        button.setLayoutParams(params);
        return button;
    }

    public interface ValueChangeListener {
        void onValueChanged(String value);
    }

    /**
     * Receives the raw text, which may be empty or out of range while the user is typing; it is
     * not the clamped value.
     */
    public ValueChangeListener valueChangeListener;

    public void setOnChangeLisener(ValueChangeListener valueChangeLisener) {
        this.valueChangeListener = valueChangeLisener;
    }

    public interface EditClickListener {
        void onEditClick(View v);
    }

    public EditClickListener editClickListener;

    public void setOnEditClickLisener(EditClickListener listener) {
        this.editClickListener = listener;
    }

    /**
     * The last text reported; it starts as the initial text so that an unchanged value is not
     * reported again.
     */
    public String lastText = "";

    public final void notifyValueChanged() {
        // With no listener set, returns without updating lastText.
        if (valueChangeListener == null) {
            return;
        }
        String tmp = editText.getText() != null ?
                editText.getText().toString() : "";
        // Compares strings, so "05" after "5" counts as a change.
        if (!lastText.equals(tmp)) {
            valueChangeListener.onValueChanged(tmp);
            lastText = tmp;
        }
    }

    /**
     * Uses the same clamping as parseAndStep but applies no step; with 1..100, "" and "abc" give
     * 1, "-3" gives 1 and "250" gives 100.
     */
    public final int clampInput(String text) {
        if (TextUtils.isEmpty(text)) {
            return minValue;
        }
        int val;
        try {
            val = Integer.parseInt(text);
        } catch (Exception ex) {
            ex.printStackTrace();
            return minValue;
        }
        if (val <= 0 || val < minValue) {
            return minValue;
        }
        if (val > maxValue) {
            return maxValue;
        }
        return val;
    }

    public void setInitValue(int initValue) {
        setInputValue(String.valueOf(initValue));
    }

    public ValueChangeListener getValueChangeListener() {
        return valueChangeListener;
    }

    /**
     * Writes the clamped value, so the field and any listener see the corrected text, not the raw
     * input.
     */
    public void setInputValue(String text) {
        int val = clampInput(text);
        editText.setText(String.valueOf(val));
        updateButtons(val);
    }

    public OnFocusChangeListener focusChangeListener =
            (view, b) -> onEditFocusChanged(view, b);

    public TextView.OnEditorActionListener editorActionListener =
            (view, i, keyEvent) -> onEditorAction(view, i, keyEvent);

}
