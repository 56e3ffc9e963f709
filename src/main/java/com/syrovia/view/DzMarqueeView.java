/*
 * Text view that runs a marquee and, after each layout, adds padding on the side opposite the
 * text's gravity so that compound drawables sit next to the text instead of at the view's edges.
 * onLayout finds drawable space by comparing compound padding with plain padding. It gets the
 * wrap_content size of the content from measureContent and turns the leftover width and height
 * into extra padding. onTextChanged and setAdjustDrawablePadding request a new layout so the
 * padding is worked out again.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;

public class DzMarqueeView extends DzTextView {

    public boolean adjustPadding;

    public DzMarqueeView(Context context) {
        this(context, null);
    }

    public DzMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        adjustPadding = true;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DzMarqueeView);
        // A TextView marquee scrolls only while the view is selected or focused, so the attribute
        // value, true by default, is applied as the selected state.
        setSelected(a.getBoolean(R.styleable.DzMarqueeView_marqueeEnabled, true));
        adjustPadding = a.getBoolean(R.styleable.DzMarqueeView_adjustDrawablePadding, true);
        a.recycle();
    }

    /**
     * @return 如果自动调整文本与绘制的内间距，那么就返回 “真”
     */
    public boolean isAdjustPadding() {
        return adjustPadding;
    }

    /**
     * 测量当前视图文本与图片的大小
     */
    @SuppressLint("NewApi")
    public Point measureContent() {
        // The current measured size, state bits included, is saved so it can be put back after the
        // probe measure below.
        int w = getMeasuredWidthAndState();
        int h = getMeasuredHeightAndState();
        measure(-2, -2);
        Point p = new Point(getMeasuredWidth(), getMeasuredHeight());
        // Puts back the earlier size so the probe does not change the size the parent gave this
        // view.
        setMeasuredDimension(w, h);
        return p;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Nothing is changed when adjustment is off or when the view reports that no padding
        // offset is needed.
        if (!adjustPadding || !isPaddingOffsetRequired()) {
            return;
        }
        try {
            // Each difference is the space a compound drawable and its drawable padding take on
            // that side; zero means that side has no drawable.
            int l_t = getCompoundPaddingLeft() - getPaddingLeft();
            int r_b = getCompoundPaddingRight() - getPaddingRight();
            int t_t = getCompoundPaddingTop() - getPaddingTop();
            int b_b = getCompoundPaddingBottom() - getPaddingBottom();

            if (l_t == 0 && r_b == 0 && t_t == 0 && b_b == 0) {
                // 不需要自动调整左右与上下内间距
                return;
            }

            // 获取文本左右上下的空余长度
            Point tp = measureContent();
            // Free space around the content; for example a width of 300 with content 180 wide
            // gives w = 120.
            int w = getWidth() - tp.x;
            int h = getHeight() - tp.y;

            // 获取文本左右上下的内间距需要增加的长度
            int l = 0, r = 0;
            switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    if (r_b != 0) {
                        // 内容靠左显示，且右侧存在绘制且挤占了空间，调整右侧的内间距
                        r = w;
                    }
                    break;
                case Gravity.RIGHT:
                    if (l_t != 0) {
                        // 内容靠右显示，且左侧存在绘制且挤占了空间，调整左侧的内间距
                        l = w;
                    }
                    break;
                default:
                    // For centred gravity the space is split between both sides: w = 121 gives r =
                    // 60 and l = 61, so an odd pixel goes to the left.
                    if (l_t != 0 || r_b != 0) {
                        // 内容中间显示，且左右两侧其中某个存在绘制且挤占空间，调整两侧的内间距
                        r = w / 2;
                        l = w - r;
                    }
                    break;
            }

            int u = 0, d = 0;
            switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    if (b_b != 0) {
                        // 内容靠上显示，且下侧存在绘制且挤占了空间，调整下侧的内间距
                        d = h;
                    }
                    break;
                case Gravity.BOTTOM:
                    if (t_t != 0) {
                        // 内容靠下显示，且上侧存在绘制且挤占了空间，调整上侧的内间距
                        u = h;
                    }
                    break;
                default:
                    if (t_t != 0 || b_b != 0) {
                        // 内容中间显示，且上下两侧其中某个存在绘制且挤占空间，调整两侧的内间距
                        d = h / 2;
                        u = h - d;
                    }
                    break;
            }

            // 调整左右与上下的内间距
            if (l != 0 || u != 0 || r != 0 || d != 0) {
                // Math.max keeps each value at zero or above when the content is larger than the
                // view and the leftover space is negative.
                setPadding(Math.max(0, l + getPaddingLeft()), Math.max(0, u + getPaddingTop()), Math.max(0, r + getPaddingRight()), Math.max(0, d + getPaddingBottom()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // New text changes the content size, so the padding must be worked out again in the next
        // layout.
        if (adjustPadding && isPaddingOffsetRequired()) {
            // 文本有变化，重新布局
            requestLayout();
        }
    }

    /**
     * 设置是否自动调整文本与绘制的内间距
     *
     * @param adjustPadding 设置为“真”后，当使用了绘制时，会自动调整文本的内间距，使得绘制内容紧贴文本
     */
    public void setAdjustDrawablePadding(boolean adjustPadding) {
        // Requests a layout only when the value really changes.
        if (this.adjustPadding != adjustPadding) {
            this.adjustPadding = adjustPadding;
            requestLayout();
        }
    }
}
