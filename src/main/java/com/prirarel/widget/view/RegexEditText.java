package com.prirarel.widget.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An EditText that accepts an edit only when the whole resulting text matches its input regex
 * (none set: every edit is accepted). An empty result is always accepted, so the field can be
 * cleared.
 */
public class RegexEditText extends AppCompatEditText implements InputFilter {

    public Pattern inputPattern;

    public RegexEditText(Context context) {
        this(context, null);
    }

    public RegexEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RegexEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds the given InputType flags to the current ones.
     */
    public void addInputType(int type) {
        setInputType(getInputType() | type);
    }

    public String getInputRegex() {
        return inputPattern == null ? null : inputPattern.pattern();
    }

    /**
     * Sets the pattern the whole text must match; null or empty removes it.
     */
    public void setInputRegex(String regex) {
        inputPattern = regex == null || regex.isEmpty() ? null : Pattern.compile(regex);
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(getFilters()));
        filters.remove(this);
        if (inputPattern != null) {
            filters.add(this);
        }
        setFilters(filters.toArray(new InputFilter[0]));
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (inputPattern == null) {
            return null;
        }
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || inputPattern.matcher(result).matches()) {
            return null;
        }
        // Rejects the edit: the replaced part of dest stays as it was.
        return dest.subSequence(dstart, dend);
    }
}
