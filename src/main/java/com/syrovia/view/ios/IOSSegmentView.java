/*
 * A segmented control built on LinearLayout: it keeps a list of titles in segments and one
 * IOSTextView child for each title at the same index. The constructors read colour and size
 * attributes into fields, then refreshSegments brings the child views in line with the list. It
 * adds or trims views at the end and resets each view's text, its per-position state-list
 * background and its separator margin. The selection is held in selectedIndex (-1 for none):
 * clicks and setSelectedIndex clear the old child's selected state and set the new one, and only
 * clicks notify changedListener. When no background is supplied, a rounded shape in
 * backgroundSelected sits behind the children, showing through the padding and separator gaps.
 */
package com.syrovia.view.ios;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;

import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.view.R;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StateListener;

import java.util.ArrayList;

/**
 * IOS分段控件<br>
 * 优点：自定义属性；动态配置属性；动态增加、移除段；支持横向排列，也可以纵向排列
 */
public class IOSSegmentView extends LinearLayout implements View.OnClickListener, ItemActions {

    /**
     * 分段列表
     */
    public final ArrayList<CharSequence> segments = new ArrayList<CharSequence>();
    /**
     * 当前选中的分段
     */
    public int selectedIndex = -1;
    /**
     * 状态变化监听器
     */
    public ActionListener changedListener;
    /**
     * 操作进度监听器
     */
    public StateListener progressListener;
    public IOSSegmentView(Context context) {
        // Delegates to the two-argument constructor, so attributes are read once.
        this(context, null);
    }

    public IOSSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so the padding and background already applied by the superclass from
        // the layout are visible to readAttributes.
        readAttributes(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public IOSSegmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    /**
     * 从属性表读取属性
     */
    public final void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Each value below falls back to a library resource when the attribute is absent; the
        // TypedArray must stay unrecycled until the content list is read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSSegmentView);

        Resources rr = getResources();
        int defaultSeperatorWidth = rr.getDimensionPixelSize(R.dimen.iOS_segment_seperator_width);
        seperatorWidth = a.getDimensionPixelSize(R.styleable.IOSSegmentView_segmentSeperatorWidth,
                defaultSeperatorWidth);

        int defaultTextSize = rr.getDimensionPixelSize(R.dimen.iOS_segment_text_size);
        textSize = a.getDimensionPixelSize(R.styleable.IOSSegmentView_segmentTextSize, defaultTextSize);

        int defaultForegroundNormal = rr.getColor(R.color.iOS_segmentForegroundNormal);
        foregroundNormal = a.getColor(R.styleable.IOSSegmentView_segmentForegroundNormal,
                defaultForegroundNormal);

        int defaultBackgroundNormal = rr.getColor(R.color.iOS_segmentBackgroundNormal);
        backgroundNormal = a.getColor(R.styleable.IOSSegmentView_segmentBackgroundNormal,
                defaultBackgroundNormal);

        int defaultForegroundSelected = rr.getColor(R.color.iOS_segmentForegroundSelected);
        foregroundSelected = a.getColor(R.styleable.IOSSegmentView_segmentForegroundSelected,
                defaultForegroundSelected);

        int defaultBackgroundSelected = rr.getColor(R.color.iOS_segmentBackgroundSelected);
        backgroundSelected = a.getColor(R.styleable.IOSSegmentView_segmentBackgroundSelected,
                defaultBackgroundSelected);

        int defaultBackgroundPressed = rr.getColor(R.color.iOS_segmentBackgroundPressed);
        backgroundPressed = a.getColor(R.styleable.IOSSegmentView_segmentBackgroundPressed,
                defaultBackgroundPressed);

        int defaultForegroundDisabled = rr.getColor(R.color.iOS_segmentForegroundDisabled);
        foregroundDisabled = a.getColor(R.styleable.IOSSegmentView_segmentForegroundDisabled,
                defaultForegroundDisabled);

        // Padding serves as the border width: only when the left padding is zero or less is the
        // default border applied on all four sides, so an explicit left padding leaves all padding
        // as given.
        if (getPaddingLeft() <= 0) {
            int defaultBorderWidth = rr.getDimensionPixelSize(R.dimen.iOS_segment_border_width);
            setPadding(defaultBorderWidth, defaultBorderWidth, defaultBorderWidth, defaultBorderWidth);
        }
        // A null background here means none was supplied; passing null to the overridden
        // setBackground installs the rounded default and sets defaultBackground.
        if (getBackground() == null) {
            setBackground(null);
        }

        // Comes last because refreshSegments, reached through setSegments, builds views and
        // backgrounds from the fields read above; a missing attribute gives null, which
        // setSegments(String) treats as empty.
        setSegments(a.getString(R.styleable.IOSSegmentView_segmentContentList));
        a.recycle();
    }

    /**
     * 分段标题
     */
    public void setSegments(CharSequence titles[]) {
        // Only the title list is replaced; refreshSegments then reuses the existing children from
        // index 0, so a tag or enabled state stays with a position, not with a title. Null entries
        // are skipped, which shifts the later titles down.
        segments.clear();
        if (titles != null) {
            for (CharSequence s : titles)
                if (s != null) segments.add(s);
        }
        refreshSegments();
    }

    /**
     * 分段标题
     */
    public void setSegments(Iterable<?> titles) {
        // Same as the array version, but each non-null item is stored as its toString text.
        segments.clear();
        if (titles != null) {
            for (Object s : titles)
                if (s != null) segments.add(s.toString());
        }
        refreshSegments();
    }

    /**
     * 分段标题，如“1,2,3”
     */
    public void setSegments(String titles) {
        // Null or empty text gives zero segments; anything else is split by
        // StringUtils.splitListItems.
        if (TextUtils.isEmpty(titles)) {
            setSegments(new String[0]);
        } else {
            setSegments(StringUtils.splitListItems(titles));
        }
    }

    public int getBackgroundNormal() {
        return backgroundNormal;
    }

    public int getBackgroundPressed() {
        return backgroundPressed;
    }

    public int getBackgroundSelected() {
        return backgroundSelected;
    }

    public int getForegroundDisabled() {
        return foregroundDisabled;
    }

    public int getForegroundNormal() {
        return foregroundNormal;
    }

    public int getForegroundSelected() {
        return foregroundSelected;
    }

    /**
     * Counts titles, not children; the two can differ between a list change and the next
     * refreshSegments.
     */
    public int getSegmentCount() {
        return segments.size();
    }

    /**
     * 查找指定标签所在的分段位置
     *
     * @param tag 表示找哪一个标签的页签
     * @return 返回 tag 所在分段的位置，找不到返回负值
     */
    public int indexOfTag(Object tag) {
        // Tags live only on the child views, so the lookup goes through the view tree.
        return findTagIndex(tag);
    }

    /**
     * 查找指定标题所在的分段位置
     *
     * @param title 表示找哪一个标题的页签
     * @return 返回 title 所在分段的位置，找不到返回负值
     */
    public int indexOfTitle(CharSequence title) {
        // equals is called on the stored title, so a null argument returns -1; a stored String
        // only matches a String argument, not another CharSequence with the same text.
        for (int i = 0; i < getSegmentCount(); i++)
            if (segments.get(i).equals(title)) return i;
        return -1;
    }

    /**
     * 移除指定分段
     *
     * @param index 表示要移除哪一个分段
     */
    public void removeSegment(int index) {
        // Out-of-range indexes are ignored. The title and the view at the same index are removed
        // together so other views keep their tags.
        if ((index >= 0) && (index < getSegmentCount())) {
            segments.remove(index);
            removeViewAt(index);
            // Removing the selected segment clears the selection without a deselect call, since
            // its view is gone; removing one before it shifts the index down, e.g. selected 3,
            // remove 1, becomes 2.
            if (index == selectedIndex) {
                selectedIndex = -1;
            } else if (index < selectedIndex) {
                selectedIndex--;
            }
            refreshSegments();
        }
    }

    public int findTagIndex(Object tag) {
        // findViewWithTag also matches this layout or deeper descendants; such a match is not a
        // direct child, so indexOfChild yields -1.
        View v = findViewWithTag(tag);
        return v == null ? -1 : indexOfChild(v);
    }

    @Override
    public void onClick(View v) {
        // Clicking the segment that is already selected does nothing and sends no event. Example:
        // selected 0, click child 2: child 0 is deselected, child 2 selected, listener gets (this,
        // 0, 2, UIClick).
        int i = indexOfChild(v);
        if ((i >= 0) && (i != selectedIndex)) {
            int lastSelectedIndex = selectedIndex;
            if (selectedIndex >= 0)
                setSegmentSelected(selectedIndex, false);
            selectedIndex = i;
            setSegmentSelected(selectedIndex, true);
            if (changedListener != null)
                changedListener.onAction(this, lastSelectedIndex, selectedIndex, ActionType.UIClick);
        }
    }

    /**
     * 读取指定分段控件
     *
     * @param index 表示要读取哪一个分段
     * @return 一个文本控件
     */
    public IOSTextView getSegmentView(int index) {
        // Bounded by the child count; the cast holds for children created by createSegmentView.
        if ((index >= 0) && (index < getChildCount()))
            return (IOSTextView) getChildAt(index);
        return null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * An index at or past the segment count is ignored; any negative index becomes -1 and is a
     * no-op when nothing is selected. Unlike onClick, changedListener is not notified. Example: 3
     * segments, selected 1: set(5) changes nothing, set(-7) deselects 1 and stores -1.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex >= getSegmentCount()) {
            return;
        } else if (selectedIndex < 0) {
            if (this.selectedIndex < 0) return;
            selectedIndex = -1;
        } else if (this.selectedIndex == selectedIndex) {
            return;
        }

        int lastSelectedIndex = this.selectedIndex;
        if (lastSelectedIndex >= 0)
            setSegmentSelected(lastSelectedIndex, false);
        this.selectedIndex = selectedIndex;
        if (selectedIndex >= 0)
            setSegmentSelected(selectedIndex, true);
    }

    /**
     * 选定指定分段
     *
     * @param title 表示要选定哪一个分段
     */
    public void selectSegment(CharSequence title) {
        // An unknown title gives -1, which clears the current selection.
        setSelectedIndex(indexOfTitle(title));
    }

    /**
     * 选定指定分段
     *
     * @param tag 表示要选定哪一个标签的页签
     */
    public void selectSegmentByTag(Object tag) {
        // A tag not found on a direct child gives -1, which clears the selection.
        setSelectedIndex(findTagIndex(tag));
    }

    /**
     * 读取被选定的分段标题
     *
     * @return 当前选中的分段，小于0表示没有选中，返回空
     */
    public CharSequence getSelectedTitle() {
        if (selectedIndex < 0)
            return null;
        return segments.get(selectedIndex);
    }

    /**
     * 修改Segment的选中状态
     *
     * @param index    表示修改哪一个分段
     * @param selected 表示修改为选中或非选中状态
     */
    public void setSegmentSelected(int index, boolean selected) {
        // The index is checked against the title list but applied to the child view, relying on
        // both being the same length.
        if ((index < 0) || (index >= getSegmentCount()))
            return;
        getChildAt(index).setSelected(selected);
    }

    public int getSeperatorWidth() {
        return seperatorWidth;
    }

    @Override
    public void setBackground(Drawable background) {
        // Routed through setBackgroundDrawable so that null always means the generated default.
        setBackgroundDrawable(background);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundColor(int color) {
        // A plain colour counts as an explicit background, so later refreshes and orientation
        // changes no longer replace it.
        defaultBackground = false;
        super.setBackgroundColor(color);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (background == null) {
            defaultBackground = true;
            background = createDefaultBackground();
        } else {
            defaultBackground = false;
        }
        super.setBackgroundDrawable(background);
    }

    /**
     * 设置非选中的背景颜色
     */
    public void setBackgroundNormal(int backgroundNormal) {
        // refreshSegments rebuilds every segment background and, when in use, the default
        // container background, so it runs only on a real change.
        if (this.backgroundNormal != backgroundNormal) {
            this.backgroundNormal = backgroundNormal;
            refreshSegments();
        }
    }

    /**
     * 设置按下时的背景颜色
     */
    public void setBackgroundPressed(int backgroundPressed) {
        // Only the pressed layer of each segment background changes, but all are rebuilt.
        if (this.backgroundPressed != backgroundPressed) {
            this.backgroundPressed = backgroundPressed;
            refreshSegments();
        }
    }

    /**
     * 设置选中时的背景颜色
     */
    public void setBackgroundSelected(int backgroundSelected) {
        // backgroundSelected feeds both the selected segment layer and the default container
        // background.
        if (this.backgroundSelected != backgroundSelected) {
            this.backgroundSelected = backgroundSelected;
            refreshSegments();
        }
    }

    /**
     * 外边框粗细
     */
    public void setBorderWidth(int borderWidth) {
        // The border is only padding; whatever background the layout has shows in it.
        setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    }

    /**
     * 禁用时的前景颜色
     */
    public void setForegroundDisabled(int foregroundDisabled) {
        // Foreground colours are pushed straight into each child's lighting setter instead of
        // refreshing, since backgrounds do not use them; new children read the field in
        // createSegmentView.
        if (this.foregroundDisabled != foregroundDisabled) {
            this.foregroundDisabled = foregroundDisabled;
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                ((IOSTextView) getChildAt(i)).setLightingColorDisabled(foregroundDisabled);
            }
        }
    }

    /**
     * 设置未选中的文本颜色
     */
    public void setForegroundNormal(int foregroundNormal) {
        if (this.foregroundNormal != foregroundNormal) {
            this.foregroundNormal = foregroundNormal;
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                ((IOSTextView) getChildAt(i)).setLightingColorNormal(foregroundNormal);
            }
        }
    }

    /**
     * 设置选中后的文本颜色(加批性属性)
     */
    public void setForegroundSelected(int foregroundSelected) {
        if (this.foregroundSelected != foregroundSelected) {
            this.foregroundSelected = foregroundSelected;
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                ((IOSTextView) getChildAt(i)).setLightingColorSelected(foregroundSelected);
            }
        }
    }

    /**
     * 设置事件响应
     */
    public void setOnChangedListener(ActionListener l) {
        // Receives click-driven changes only; setSelectedIndex and the select methods stay silent.
        changedListener = l;
    }

    public void setOpeProgressListener(StateListener l) {
        progressListener = l;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setOrientation(int orientation) {
        // Called first so createSegmentView below reads the new orientation.
        super.setOrientation(orientation);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setLayoutParams(createSegmentView(i).getLayoutParams());
        refreshSegments();
        if (defaultBackground) {
            setBackground(null);
        }
        invalidate();
    }

    public void setSegmentCount(int segmentCount) {
        // Zero or negative removes everything. Otherwise titles are trimmed from the end or padded
        // with empty ones, e.g. 2 to 4 adds two "" titles, and refreshSegments adds or drops views
        // at the end.
        if (segmentCount <= 0) {
            clearSegments();
        } else if (getSegmentCount() != segmentCount) {
            while (getSegmentCount() > segmentCount)
                segments.remove(getSegmentCount() - 1);
            while (getSegmentCount() < segmentCount)
                segments.add("");
            refreshSegments();
        }
    }

    /**
     * 设置某个段是否可用
     *
     * @param index  段序号
     * @param enable true：可用；false：不可用
     */
    public void setSegmentEnabled(int index, boolean enable) {
        IOSTextView v = getSegmentView(index);
        if (v != null) {
            v.setEnabled(enable);
            // Disabling the selected segment also clears the selection, without a listener event;
            // invalid indexes are ignored.
            if (!enable && (index == getSelectedIndex())) {
                setSelectedIndex(-1);
            }
        }
    }

    /**
     * 分段标题
     */
    public void setSegments(Object titles) {
        // String is tested before the array types; an Integer goes to
        // ResourceUtils.getStringArray, an IntValue's value to ResourceUtils.getTextArray, and
        // anything else, null included, gives zero segments.
        if (titles instanceof String) {
            setSegments((String) titles);
        } else if (titles instanceof Integer) {
            setSegments(ResourceUtils.getStringArray((Integer) titles));
        } else if (titles instanceof IntValue) {
            setSegments(ResourceUtils.getTextArray(((IntValue) titles).value));
        } else if (titles instanceof CharSequence[]) {
            setSegments((CharSequence[]) titles);
        } else if (titles instanceof Iterable) {
            setSegments((Iterable<?>) titles);
        } else {
            setSegments("");
        }
    }

    public void setSeperatorWidth(int seperatorWidth) {
        if (this.seperatorWidth != seperatorWidth) {
            this.seperatorWidth = seperatorWidth;
            int n = getChildCount();
            // Starts at 1 because the first segment never carries a separator margin; the
            // orientation picks which margin holds the gap.
            for (int i = 1; i < n; i++) {
                View view = getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (getOrientation() == LinearLayout.VERTICAL) {
                    params.topMargin = seperatorWidth;
                } else {
                    params.leftMargin = seperatorWidth;
                }
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * 在指定位置增加一段分段
     *
     * @param index 表示在哪个位置增加一个分段
     * @param title 表示设置成什么
     * @return 返回生成的分段控件，一般可以再设置tag等属性
     */
    public IOSTextView addSegmentAt(int index, CharSequence title) {
        // A null title returns null; an index outside 0..count makes the list insert throw.
        return insertSegment(index, title, null);
    }

    /**
     * 增加一段分段
     *
     * @param title 表示设置成什么
     * @return 返回生成的分段控件，一般可以再设置tag等属性
     */
    public IOSTextView addSegment(CharSequence title) {
        return addSegmentWithTag(title, null);
    }

    /**
     * 增加一段分段
     *
     * @param title 表示设置成什么
     * @param tag   表示设置成什么标签
     * @return 返回生成的分段控件，一般可以再设置title等属性
     */
    public IOSTextView addSegmentWithTag(CharSequence title, Object tag) {
        // Appends after the last segment.
        return insertSegment(getSegmentCount(), title, tag);
    }

    /**
     * 清除所有分段内容
     */
    public void clearSegments() {
        // With zero titles, refreshSegments removes every child and clears a selection that is now
        // past the end.
        segments.clear();
        refreshSegments();
    }

    /**
     * 读取指定分段是否可用
     *
     * @param index 表示要读取哪一个分段
     * @return 如果指定分段有效并且可用，则返回 true，否则返回 false
     */
    public boolean isSegmentEnabled(int index) {
        IOSTextView v = getSegmentView(index);
        return (v == null) ? false : v.isEnabled();
    }

    /**
     * 刷新分段
     */
    public void refreshSegments() {
        // 添加所有的分段
        int n = getSegmentCount();
        // m can differ from n after setSegments, setSegmentCount or clearSegments; insertSegment
        // adds the view itself, so there they match.
        int m = getChildCount();

        if (n != m) {
            // 可以从后面移除或添加分段
            for (int i = m; i < n; i++) {
                addView(createSegmentView(i));
            }
            for (int i = m; i > n; i--) {
                removeView(getChildAt(i - 1));
            }
        }
        // Every background is rebuilt because its corner shape depends on position and count: a
        // segment that becomes first or last needs new rounding.
        for (int i = 0; i < n; i++) {
            IOSTextView v = (IOSTextView) getChildAt(i);
            v.setText(segments.get(i));
            v.setBackgroundDrawable(createSegmentBackground(i));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            if (getOrientation() == VERTICAL) {
                params.topMargin = (i > 0) ? seperatorWidth : 0;
            } else {
                params.leftMargin = (i > 0) ? seperatorWidth : 0;
            }
            v.setLayoutParams(params);
        }
        // After shrinking, setSelectedIndex(-1) finds the old index out of range for
        // setSegmentSelected, so only the field is reset.
        if (selectedIndex >= getSegmentCount()) {
            setSelectedIndex(-1);
        }
        // Rebuilds the default background, when it is in use, as a fresh shape so it uses the
        // current backgroundSelected colour.
        if (defaultBackground) {
            setBackground(null);
        }

    }

    /**
     * 在指定位置插入一个分段
     *
     * @param index 表示插入到哪一个分段之前
     * @param title 表示设置成什么标题
     * @param tag   表示设置成什么标签
     * @return 返回生成的分段控件，一般可以再设置title等属性
     */
    public IOSTextView insertSegment(int index, CharSequence title, Object tag) {
        // A null title adds nothing and returns null.
        if (title == null) return null;
        // 加入本地列表中
        segments.add(index, title);
        // Keeps the selection on the same title: selected 2, insert at 1 gives 3; insert at 3
        // leaves 2; -1 stays -1.
        if (selectedIndex >= index) selectedIndex++;

        // The view is inserted at the same index before refreshing, so refreshSegments finds equal
        // counts and only restyles.
        IOSTextView v = createSegmentView(index);
        v.setTag(tag);
        addView(v, index);
        refreshSegments();
        return v;
    }

    /**
     * 建立新的上面的视图（文本视图）
     */
    public IOSTextView createSegmentView(int index) {
        // Zero size along the axis with weight 1 shares the length equally; only segments after
        // the first get the separator margin.
        IOSTextView v = new IOSTextView(getContext());
        if (getOrientation() == VERTICAL) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
            params.gravity = Gravity.CENTER;
            if (index > 0)
                params.topMargin = seperatorWidth;
            v.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.gravity = Gravity.CENTER;
            if (index > 0)
                params.leftMargin = seperatorWidth;
            v.setLayoutParams(params);
        }

        // A text size of zero or less keeps the IOSTextView default.
        if (textSize > 0)
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        v.setTextColor(Color.WHITE);
        // Pressed lighting is transparent and the rest come from the fields, so the setForeground*
        // setters must update existing children themselves.
        v.setLightingColorNormal(foregroundNormal);
        v.setLightingColorPressed(Color.TRANSPARENT);
        v.setLightingColorSelected(foregroundSelected);
        v.setLightingColorDisabled(foregroundDisabled);
        v.setGravity(Gravity.CENTER);
        v.setSelected(false);

        // Every segment reports clicks here, and onClick finds it with indexOfChild.
        v.setOnClickListener(this);
        v.setSingleLine(true);
        v.setVisibility(VISIBLE);
        return v;
    }

    public Drawable createDefaultBackground() {
        // RoundRectShape takes eight radii, an x/y pair per corner clockwise from top-left; all
        // eight equal rounds every corner.
        int radius = getResources().getDimensionPixelSize(R.dimen.iOS_segment_corner_radius);

        // 创建默认背景
        float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape r = new RoundRectShape(outerR, null, null);
        Drawable selectedDrawable = new ShapeDrawable(r);
        ((ShapeDrawable) selectedDrawable).getPaint().setColor(backgroundSelected);
        return selectedDrawable;
    }

    /**
     * 建立分段的背景
     *
     * @param index 要建立哪一个分段
     * @return 分段背景
     */
    public Drawable createSegmentBackground(int index) {
        // 第0个，表示最左边，或最上边，取左半部分圆角（或上半部分圆角）
        // 最后一个，表示最右边，或最下边，取右半部分圆角（或下半部分圆角）
        // 中间的，不需要圆角
        Drawable d1, d2, d3;
        // Type 0 is the first segment, 2 the last, 1 any middle one. Example with 3 segments:
        // index 0 gives 0, 1 gives 1, 2 gives 2; with one segment, index 0 gives 0 and is fully
        // rounded below.
        int type = (index <= 0) ? 0 : ((index + 1 >= getSegmentCount()) ? 2 : 1);
        if (type == 1) {
            // 中间的，不需要圆角
            d1 = new ColorDrawable(backgroundSelected);
            d2 = new ColorDrawable(backgroundPressed);
            d3 = new ColorDrawable(backgroundNormal);

        } else {
            // 最左边或最右边
            int radius = getResources().getDimensionPixelSize(R.dimen.iOS_segment_corner_radius);
            ShapeDrawable selectedDrawable = null;
            ShapeDrawable pressedDrawable = null;
            ShapeDrawable normalDrawable = null;
            float[] outerR = null;
            // Vertical layouts round the first segment's two top corners and the last one's two
            // bottom corners; horizontal layouts round the left pair and the right pair.
            if ((type == 0) && (getSegmentCount() <= 1)) {
                //----------------------------------------------------------------------------------------
                // -- 集合分段，表示只有一个分段，此时为圆角
                outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            } else if (type == 0) {
                //----------------------------------------------------------------------------------------
                // -- 分段控件左部边界部分
                if (getOrientation() == LinearLayout.VERTICAL) {
                    // 上半部分圆角
                    outerR = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
                } else {
                    // 左半部分圆角
                    outerR = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                }
            } else {
                //----------------------------------------------------------------------------------------
                // -- 分段控件右部边界部分
                if (getOrientation() == LinearLayout.VERTICAL) {
                    // 下半部分圆角
                    outerR = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
                } else {
                    // 右半部分圆角
                    outerR = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                }
            }
            // One shape is shared by three drawables that differ only in fill colour.
            RoundRectShape r = new RoundRectShape(outerR, null, null);
            selectedDrawable = new ShapeDrawable(r);
            selectedDrawable.getPaint().setColor(backgroundSelected);
            pressedDrawable = new ShapeDrawable(r);
            pressedDrawable.getPaint().setColor(backgroundPressed);
            normalDrawable = new ShapeDrawable(r);
            normalDrawable.getPaint().setColor(backgroundNormal);
            d1 = selectedDrawable;
            d2 = pressedDrawable;
            d3 = normalDrawable;
        }
        // A StateListDrawable uses the first state that matches, so selected outranks pressed, and
        // the empty set, which matches anything, must be added last.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(LinearLayout.SELECTED_STATE_SET, d1);
        drawable.addState(LinearLayout.PRESSED_STATE_SET, d2);
        drawable.addState(LinearLayout.EMPTY_STATE_SET, d3);
        return drawable;
    }

    // 属性
    public int textSize;
    /**
     * Filled by readAttributes from attributes or library defaults; the foreground colours reach
     * children only as lighting colours.
     */
    public int foregroundNormal;
    public int foregroundSelected;
    public int foregroundDisabled;
    /**
     * Pixels, applied as leftMargin or topMargin to every segment after the first.
     */
    public int seperatorWidth;
    /**
     * These three background colours go into each segment's state-list background in
     * createSegmentBackground.
     */
    public int backgroundNormal;
    public int backgroundPressed;
    public int backgroundSelected;
    /**
     * True while the generated rounded background is shown; refreshSegments and setOrientation
     * then rebuild it so it follows backgroundSelected, and any explicit background or colour
     * clears it.
     */
    public boolean defaultBackground;
}
