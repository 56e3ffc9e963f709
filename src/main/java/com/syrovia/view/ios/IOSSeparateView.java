/*
 * Shows a row or column of tappable text segments, one IOSTextView child per entry of the
 * separates list, with the container background showing through separatorWidth-wide gaps between
 * them. Most mutators change the list or a style field first and then call refreshSeparates. That
 * method adds or removes children at the end until the counts match, then restyles each child with
 * its text, a state-list background and its leading margin. selectedIndex holds the selection, and
 * setSelectedIndex mirrors it onto the children's selected state; clicks on supported segments are
 * only reported to onChangedListener. Entries listed in notSupportSeparates get a flat
 * notSupportColor background and ignore clicks.
 */
package com.syrovia.view.ios;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.TextViewCompat;

import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.view.R;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StateListener;

import java.util.ArrayList;

public class IOSSeparateView extends LinearLayout implements View.OnClickListener, ItemActions {

    /**
     * Receives this view, the old selected index, the clicked index and ActionType.UIClick from
     * onClick; it may be null.
     */
    public ActionListener onChangedListener;
    /**
     * Segment texts in display order; after refreshSeparates, child i shows entry i.
     */
    public final ArrayList<CharSequence> separates = new ArrayList<CharSequence>();
    /**
     * Matched by contains, using equals, against each segment's String text in refreshSeparates
     * and against its stored entry in onClick; a match gets the notSupportColor background and
     * ignores clicks.
     */
    public final ArrayList<CharSequence> notSupportSeparates = new ArrayList<CharSequence>();
    /**
     * Gap in pixels before every child except the first, applied as a top margin in vertical
     * orientation and as a left margin otherwise.
     */
    public int separatorWidth;
    public int foregroundNormal;
    public int backgroundNormal;
    public int foregroundSelected;
    public int backgroundSelected;
    public int separateTextSize;
    public int notSupportColor;
    /**
     * -1 means no selection; otherwise it is the index of the child whose selected state is on,
     * shifted on insert and remove so it follows the same child.
     */
    public int selectedIndex = -1;
    public StateListener opeProgressListener;
    public boolean backgroundColorSet;

    public IOSSeparateView(Context context) {
        this(context, (AttributeSet) null);
    }

    public IOSSeparateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public IOSSeparateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Selects the first segment whose text equals clickString; with no match the index is -1,
     * which clears the selection.
     */
    public void selectText(CharSequence clickString) {
        int i = indexOfText(clickString);
        setSelectedIndex(i);
    }

    /**
     * Selects the direct child carrying tag; an unmatched tag clears the selection.
     */
    public void selectTag(Object tag) {
        int i = findIndexOfTag(tag);
        setSelectedIndex(i);
    }

    /**
     * Only flips the child's selected state, which switches its background and lighting color;
     * selectedIndex is not touched, so this is the low-level step that setSelectedIndex builds on.
     */
    public void setSegmentSelected(int i, boolean selected) {
        if (i < 0 || i >= getSeparateCount()) {
            return;
        }
        View v = getChildAt(i);
        v.setSelected(selected);
    }

    /**
     * Must run after any change to the list, to the not-supported list or to the background
     * colors, because the background drawables are built from those values here. Example: 3
     * children and 5 entries adds children 3 and 4, while 5 children and 2 entries removes
     * children 4, 3 and 2 from the end.
     */
    public void refreshSeparates() {
        int count = getSeparateCount();
        int childCount = getChildCount();
        if (count != childCount) {
            for (int i = childCount; i < count; ++i) {
                addView(createSeparateView(i));
            }
            for (int i = childCount; i > count; --i) {
                removeView(getChildAt(i - 1));
            }
        }

        for (int i = 0; i < count; ++i) {
            IOSTextView v = (IOSTextView) getChildAt(i);
            String text = separates.get(i).toString();
            v.setText(text);
            // Backgrounds are rebuilt on every pass, so a new color or a new not-supported list
            // also reaches existing children.
            Drawable bgDrawable = createSegmentBackground(!notSupportSeparates.contains(text));
            v.setBackgroundDrawable(bgDrawable);
            // Only the first child has no gap before it, also after an insert or remove at 0.
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            if (getOrientation() == VERTICAL) {
                lp.topMargin = i > 0 ? separatorWidth : 0;
            } else {
                lp.leftMargin = i > 0 ? separatorWidth : 0;
            }
            v.setLayoutParams(lp);
        }
        // A shrink can leave the selection past the end; clearing it keeps getSelectedText from
        // indexing out of range.
        if (selectedIndex >= getSeparateCount()) {
            setSelectedIndex(-1);
        }
        if (backgroundColorSet) {
            setBackground(null);
        }
    }

    /**
     * Reads every style value with a resource default, then builds the segments from the
     * separateContentList string, so the first backgrounds already use the styled colors. The
     * string is read before a.recycle, after which the TypedArray must not be used.
     */
    public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSSeparateView);
        Resources resources = getResources();
        int defValue;

        defValue = resources.getDimensionPixelSize(R.dimen.iOS_segment_seperator_width);
        separatorWidth = a.getDimensionPixelSize(R.styleable.IOSSeparateView_separatorWidth, defValue);

        defValue = resources.getDimensionPixelSize(R.dimen.iOS_segment_text_size);
        separateTextSize = a.getDimensionPixelSize(R.styleable.IOSSeparateView_separateTextSize, defValue);

        defValue = resources.getColor(R.color.iOS_separateForegroundNormal);
        foregroundNormal = a.getColor(R.styleable.IOSSeparateView_separateForegroundNormal, defValue);

        defValue = resources.getColor(R.color.iOS_separateBackgroundNormal);
        backgroundNormal = a.getColor(R.styleable.IOSSeparateView_separateBackgroundNormal, defValue);

        defValue = resources.getColor(R.color.iOS_separateForegroundSelected);
        foregroundSelected = a.getColor(R.styleable.IOSSeparateView_separateForegroundSelected, defValue);

        defValue = resources.getColor(R.color.iOS_separateBackgroundSelected);
        backgroundSelected = a.getColor(R.styleable.IOSSeparateView_separateBackgroundSelected, defValue);

        defValue = resources.getColor(R.color.MY_HIG_BACKGROUND_COLOR);
        notSupportColor = a.getColor(R.styleable.IOSSeparateView_separateNotSupport, defValue);

        // A left padding of zero or less sets all four paddings to the default border width; a
        // positive left padding from XML keeps the padding as given.
        if (getPaddingLeft() <= 0) {
            defValue = resources.getDimensionPixelSize(R.dimen.iOS_segment_border_width);
            setPadding(defValue, defValue, defValue, defValue);
        }

        if (getBackground() == null) {
            setBackground(null);
        }

        String sep = a.getString(R.styleable.IOSSeparateView_separateContentList);
        setSeparates(sep);
        a.recycle();
    }

    public IOSTextView addSeparate(CharSequence name) {
        return addSeparateWithTag(name, null);
    }

    /**
     * Appends at the end, using the current count as the index.
     */
    public IOSTextView addSeparateWithTag(CharSequence name, Object tag) {
        return insertSeparateWithTag(getSeparateCount(), name, tag);
    }

    /**
     * Clears only separates and keeps the not-supported list; refreshSeparates then removes every
     * child and clears the selection.
     */
    public void clearSeparates() {
        separates.clear();
        refreshSeparates();
    }

    public int indexOfTag(Object tag) {
        return findIndexOfTag(tag);
    }

    public int getBackgroundNormal() {
        return backgroundNormal;
    }

    public int getBackgroundSelected() {
        return backgroundSelected;
    }

    public int getForegroundNormal() {
        return foregroundNormal;
    }

    public int getForegroundSelected() {
        return foregroundSelected;
    }

    public CharSequence getSelectedText() {
        // Returns null when nothing is selected.
        if (selectedIndex < 0) return null;
        return separates.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getSeparateCount() {
        return separates.size();
    }

    /**
     * Linear search with equals on the stored entries; the first match wins, and -1 is returned
     * when there is none or the list is empty.
     */
    public int indexOfText(CharSequence name) {
        int count = getSeparateCount();
        for (int i = 0; i < count; ++i) {
            CharSequence n = separates.get(i);
            if (n.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * findViewWithTag searches this container and all its descendants, so a tag found on the
     * container itself or deeper than a direct child yields -1 from indexOfChild.
     */
    public int findIndexOfTag(Object tag) {
        View v = findViewWithTag(tag);
        if (v == null) return -1;
        return indexOfChild(v);
    }

    @Override
    public void onClick(View view) {
        int i = indexOfChild(view);
        CharSequence text = separates.get(i);
        if (notSupportSeparates.contains(text)) return;
        int oldIndex = selectedIndex;
        if (null != onChangedListener) {
            onChangedListener.onAction(this, oldIndex, i, ActionType.UIClick);
        }
    }

    public int getSeparateTextSize() {
        return separateTextSize;
    }

    public IOSTextView getSeparateView(int i) {
        // Bounds-checked against the child count, returning null out of range.
        return i < 0 || i >= getChildCount() ? null : (IOSTextView) getChildAt(i);
    }

    public int getSeparatorWidth() {
        return separatorWidth;
    }

    public IOSTextView insertSeparate(int index, CharSequence name) {
        return insertSeparateWithTag(index, name, null);
    }

    @Override
    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColorSet = false;
        super.setBackgroundColor(color);
    }

    /**
     * An equal value returns early to skip the rebuild; otherwise refreshSeparates rebuilds every
     * child's background so the new color shows.
     */
    public void setBackgroundNormal(int backgroundNormal) {
        if (this.backgroundNormal == backgroundNormal) {
            return;
        }
        this.backgroundNormal = backgroundNormal;
        refreshSeparates();
    }

    public void setBackgroundSelected(int backgroundSelected) {
        if (this.backgroundSelected == backgroundSelected) {
            return;
        }
        this.backgroundSelected = backgroundSelected;
        refreshSeparates();
    }

    public void setBorderWidth(int borderWidth) {
        // The border is the container padding, so the container background shows as a frame of
        // this width around the segments.
        setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    }

    public void setForegroundNormal(int foregroundNormal) {
        if (this.foregroundNormal == foregroundNormal) {
            return;
        }
        this.foregroundNormal = foregroundNormal;
        // The color is pushed straight into each child, which re-tints itself; backgrounds do not
        // depend on it, so no refresh is needed.
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            IOSTextView v = (IOSTextView) getChildAt(i);
            v.setLightingColorNormal(foregroundNormal);
        }
    }

    public void setForegroundSelected(int foregroundSelected) {
        if (this.foregroundSelected == foregroundSelected) {
            return;
        }

        this.foregroundSelected = foregroundSelected;
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            IOSTextView v = (IOSTextView) getChildAt(i);
            v.setLightingColorSelected(foregroundSelected);
        }
    }

    public void setNotSupportSeparates(String slist) {
        // A null or empty string clears the list; otherwise StringUtils.splitListItems supplies
        // the entries.
        if (TextUtils.isEmpty(slist)) {
            setNotSupportSeparates(new String[0]);
        } else {
            setNotSupportSeparates(StringUtils.splitListItems(slist));
        }
    }

    public void setOnChangedListener(ActionListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    public void setOpeProgressListener(StateListener opeProgressListener) {
        this.opeProgressListener = opeProgressListener;
    }

    @Override
    public void setOrientation(int orientation) {
        // Layout params are re-applied from a fresh view for each index, so the zero size and the
        // full size swap axes and the margin left over from the old axis is dropped;
        // refreshSeparates then puts each gap on the new axis.
        super.setOrientation(orientation);
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).setLayoutParams(createSeparateView(i).getLayoutParams());
        }
        refreshSeparates();
        if (backgroundColorSet) {
            setBackground(null);
        }
        invalidate();
    }

    public void setSeparateCount(int count) {
        // Zero or a negative count clears; otherwise entries are trimmed from the end or padded
        // with empty strings, e.g. 2 entries and count 4 add two blank segments at 2 and 3.
        if (count <= 0) {
            clearSeparates();
        } else if (getSeparateCount() != count) {
            while (getSeparateCount() > count) {
                separates.remove(getSeparateCount() - 1);
            }
            while (getSeparateCount() < count) {
                separates.add("");
            }
            refreshSeparates();
        }
    }

    /**
     * Disabling the selected segment clears the selection; an out-of-range index does nothing.
     */
    public void setSeparateEnabled(int i, boolean enabled) {
        View v = getSeparateView(i);
        if (v != null) {
            v.setEnabled(enabled);
            if (!enabled && i == getSelectedIndex()) {
                setSelectedIndex(-1);
            }
        }
    }

    public void setSeparateTextSize(int separateTextSize) {
        if (this.separateTextSize == separateTextSize) {
            return;
        }
        this.separateTextSize = separateTextSize;
        // Text size is applied to each existing child here, because refreshSeparates does not
        // touch it.
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            applySeparateTextSize((IOSTextView) getChildAt(i));
        }
        refreshSeparates();
    }

    private void applySeparateTextSize(IOSTextView v) {
        // On API 27 and later a positive size turns on uniform autosizing between 1 px and
        // separateTextSize px, keeping the view's current step granularity; otherwise the size is
        // fixed in pixels.
        if (separateTextSize > 0 && (Build.VERSION.SDK_INT >= 27)) {
            // text shrinks automatically, with the configured size as the upper limit
            TextViewCompat.setAutoSizeTextTypeWithDefaults(v, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(v, 1, separateTextSize, v.getAutoSizeStepGranularity(), TypedValue.COMPLEX_UNIT_PX);
        } else {
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, separateTextSize);
        }
    }

    public void setSeparates(String slist) {
        if (TextUtils.isEmpty(slist)) {
            setSeparates(new String[0]);
        } else {
            setSeparates(StringUtils.splitListItems(slist));
        }
    }

    public void setSeperatorWidth(int separatorWidth) {
        if (this.separatorWidth == separatorWidth) {
            return;
        }
        this.separatorWidth = separatorWidth;
        int count = getChildCount();
        // The loop starts at 1 because the first child never gets a gap.
        for (int i = 1; i < count; ++i) {
            View v = getChildAt(i);
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            if (getOrientation() == VERTICAL) {
                lp.topMargin = separatorWidth;
            } else {
                lp.leftMargin = separatorWidth;
            }
            v.setLayoutParams(lp);
        }
    }

    public IOSTextView insertSeparateWithTag(int index, CharSequence name, Object tag) {
        // A null name inserts nothing and returns null; index must lie in 0..count or
        // ArrayList.add throws. The view is added at index before refreshSeparates, so the counts
        // already match and the refresh only restyles. Example: with selection 2, inserting at 1
        // moves the selection to 3, the same child pushed along by addView.
        if (name == null) return null;
        separates.add(index, name);
        if (selectedIndex >= index) {
            ++selectedIndex;
        }
        IOSTextView v = createSeparateView(index);
        v.setTag(tag);
        addView(v, index);
        refreshSeparates();
        return v;
    }

    public boolean isSeparateEnabled(int i) {
        View v = getSeparateView(i);
        return v == null ? false : v.isEnabled();
    }

    public IOSTextView createSeparateView(int i) {
        IOSTextView v = new IOSTextView(getContext());
        // Children share the main axis equally through weight 1 with zero size on that axis, and
        // fill the cross axis.
        if (getOrientation() == VERTICAL) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            lp.gravity = Gravity.CENTER;
            if (i > 0) {
                lp.topMargin = separatorWidth;
            }
            v.setLayoutParams(lp);
        } else {
            LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
            lp.gravity = Gravity.CENTER;
            if (i > 0) {
                lp.leftMargin = separatorWidth;
            }
            v.setLayoutParams(lp);
        }
        // Text is drawn white and then tinted by IOSTextView's lighting colors; a pressed color of
        // 0 makes IOSTextView skip the pressed state.
        v.setTextColor(0xFFFFFFFF);
        v.setLightingColorNormal(foregroundNormal);
        v.setLightingColorPressed(0);
        v.setLightingColorSelected(foregroundSelected);
        v.setGravity(Gravity.CENTER);
        v.setSelected(false);
        v.setOnClickListener(this);
        v.setSingleLine(false);
        applySeparateTextSize(v);
        v.setVisibility(View.VISIBLE);
        return v;
    }

    public Drawable createSegmentBackground(boolean supported) {
        int r = getResources().getDimensionPixelSize(R.dimen.iOS_segment_corner_radius);
        // Eight equal values round both the x and the y radius of all four corners.
        float[] radiuses = new float[]{r, r, r, r, r, r, r, r};

        RoundRectShape selected = new RoundRectShape(radiuses, null, null);
        ShapeDrawable selectedDrawable = new ShapeDrawable(selected);
        Paint selectedPaint = selectedDrawable.getPaint();
        selectedPaint.setColor(backgroundSelected);

        RoundRectShape normal = new RoundRectShape(radiuses, null, null);
        ShapeDrawable normalDrawable = new ShapeDrawable(normal);
        Paint normalPaint = normalDrawable.getPaint();
        normalPaint.setColor(backgroundNormal);

        RoundRectShape not_support = new RoundRectShape(radiuses, null, null);
        ShapeDrawable not_supportDrawable = new ShapeDrawable(not_support);
        Paint not_supportPaint = not_supportDrawable.getPaint();
        not_supportPaint.setColor(notSupportColor);

        StateListDrawable result = new StateListDrawable();
        // StateListDrawable takes the first entry whose state set matches, and EMPTY_STATE_SET
        // matches every state, so the selected entry must come first. An unsupported segment uses
        // notSupportColor for both states, so its selection never shows.
        if (supported) {
            result.addState(LinearLayout.SELECTED_STATE_SET, selectedDrawable);
            result.addState(LinearLayout.EMPTY_STATE_SET, normalDrawable);
        } else {
            result.addState(LinearLayout.SELECTED_STATE_SET, not_supportDrawable);
            result.addState(LinearLayout.EMPTY_STATE_SET, not_supportDrawable);
        }
        return result;
    }

    public void removeSeparate(int index) {
        // An out-of-range index does nothing. Removing the selected segment only resets
        // selectedIndex, since its view is already gone; removing one before it shifts the index
        // down, e.g. selection 3, remove 1, selection 2.
        if (index < 0 || index >= getSeparateCount()) return;
        separates.remove(index);
        removeViewAt(index);
        if (index == selectedIndex) {
            selectedIndex = -1;
        } else if (index < selectedIndex) {
            --selectedIndex;
        }
        refreshSeparates();
    }

    public void setSelectedIndex(int selectedIndex) {
        // Indexes at or past the count are ignored, any negative value clears, and an unchanged
        // value returns early. The old child is deselected before the new one is selected, so at
        // most one child is selected through this method.
        if (selectedIndex >= getSeparateCount()) {
            return;
        }
        if (selectedIndex < 0) {
            if (this.selectedIndex < 0) {
                return;
            }
            // any negative index means "nothing selected"
            selectedIndex = -1;
        } else {
            if (this.selectedIndex == selectedIndex) {
                return;
            }
        }
        int oldSelected = this.selectedIndex;
        if (oldSelected >= 0) {
            setSegmentSelected(oldSelected, false);
        }
        this.selectedIndex = selectedIndex;
        if (selectedIndex >= 0) {
            setSegmentSelected(selectedIndex, true);
        }
    }

    public void setNotSupportSeparates(CharSequence[] list) {
        // The whole list is replaced; a null array and null entries are skipped.
        notSupportSeparates.clear();
        if (list != null)
            for (CharSequence text : list) {
                if (text == null) continue;
                notSupportSeparates.add(text);
            }
        refreshSeparates();
    }

    public void setSeparates(CharSequence[] list) {
        separates.clear();
        if (list != null)
            for (CharSequence text : list) {
                if (text == null) continue;
                separates.add(text);
            }
        refreshSeparates();
    }

    public void setNotSupportSeparates(Iterable<?> list) {
        notSupportSeparates.clear();
        if (list != null)
            for (Object text : list) {
                if (text == null) continue;
                notSupportSeparates.add(text.toString());
            }
        refreshSeparates();
    }

    public void setSeparates(Iterable<?> list) {
        // Entries are stored as toString results, so they compare equal to the String texts used
        // in refreshSeparates.
        separates.clear();
        if (list != null)
            for (Object text : list) {
                if (text == null) continue;
                separates.add(text.toString());
            }
        refreshSeparates();
    }

    public void setNotSupportSeparates(Object slist) {
        if (slist instanceof String) {
            setNotSupportSeparates((String) slist);
        } else if (slist instanceof Integer) {
            setNotSupportSeparates(ResourceUtils.intToString((Integer) slist));
        } else if (slist instanceof IntValue) {
            setNotSupportSeparates(ResourceUtils.intToString(((IntValue) slist).value));
        } else if (slist instanceof CharSequence[]) {
            setNotSupportSeparates((CharSequence[]) slist);
        } else if (slist instanceof Iterable<?>) {
            setNotSupportSeparates((Iterable<?>) slist);
        } else {
            setNotSupportSeparates("");
        }
    }

    public void setSeparates(Object slist) {
        // Dispatches on the runtime type. Strings are split, and Integer and IntValue go through
        // ResourceUtils.intToString and then the string path. Arrays and iterables are copied, and
        // anything else, null included, clears the list.
        if (slist instanceof String) {
            setSeparates((String) slist);
        } else if (slist instanceof Integer) {
            setSeparates(ResourceUtils.intToString((Integer) slist));
        } else if (slist instanceof IntValue) {
            setSeparates(ResourceUtils.intToString(((IntValue) slist).value));
        } else if (slist instanceof CharSequence[]) {
            setSeparates((CharSequence[]) slist);
        } else if (slist instanceof Iterable<?>) {
            setSeparates((Iterable<?>) slist);
        } else {
            setSeparates("");
        }
    }
}
