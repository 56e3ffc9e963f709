/*
 * Draws the view's text itself instead of relying on TextView's own text drawing, which is skipped
 * because onDraw never calls super. Attributes are read once during construction, onMeasure
 * records the width, and each onDraw builds a fresh Paint from the stored color and the current
 * text size and typeface. The trimmed text and the padded content box go to FitText, which lays
 * out and draws the text at the padding offset, with minTextSize as the lower size bound and
 * autoReturn, horAlignment and verAlignment as its options.
 */
package com.syrovia.view.autoScaleTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import text.FitText;

import com.syrovia.view.R;
import com.syrovia.common.BaseApplication;
import com.syrovia.view.ResourceUtils;

/**
 * TextView的扩展子类，对显示在其中的文字进行自动缩放（在指定的范围内）<br>
 * 当文字长度超出视图的绘制宽度时，对文字进行缩放以适应视图
 *
 */
public class AutoScaleTextView extends AppCompatTextView {
    public static final String TAG = "CustomFitViewTextView";

    /**
     * Holds the final measured width from the last onMeasure. It stays 0 until
     * the first onMeasure, so the text width goes negative before then.
     */
    public int measuredWidth;
    public float minTextSize = 10f; // 文字缩放的最小字体，默认10个像素
    public boolean autoReturn = true; // 文字缩放最小后，是否自动换行，默认换行
    public int horAlignment = 0;
    public int verAlignment = 1;
    public int textColor = ResourceUtils.getColor(R.color.foreground_on_light);

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(context, attrs);
    }

    /**
     * Each read falls back to the field's current value, so an attribute missing from XML keeps
     * the initializer; for example, with no minTextSize attribute it stays 10f. The array is
     * recycled only after all five reads.
     */
    public final void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.AutoScaleTextView);
        minTextSize = ta.getDimension(R.styleable.AutoScaleTextView_minTextSize_autoScale, minTextSize);
        autoReturn = ta.getBoolean(R.styleable.AutoScaleTextView_autoReturn_autoScale, autoReturn);
        horAlignment = ta.getInteger(R.styleable.AutoScaleTextView_horAlignment_autoScale, horAlignment);
        verAlignment = ta.getInteger(R.styleable.AutoScaleTextView_verAlignment_autoScale, verAlignment);
        textColor = ta.getColor(R.styleable.AutoScaleTextView_textColor_autoScale, textColor);
        ta.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A new Paint on every draw, so nothing FitText does to the paint carries over to the next
        // frame.
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(getTextSize()); // 初始值为setText()之前设置的字体大小，也可以自行设置一个初始字体大小
        textPaint.setTypeface(getTypeface());

        // Trimming keeps leading and trailing whitespace from taking up width.
        String text = getText().toString().trim();

        // Width comes from the stored measuredWidth while height comes from getHeight; for
        // example, 200 measured with 16 padding on each side leaves 168.
        float width = measuredWidth - getPaddingLeft() - getPaddingRight(); // 文本的宽度为视图的测量宽度减去前后间距
        float height = getHeight() - getPaddingTop() - getPaddingBottom();      // 文本的高度为视图的高度减去上下间距
        FitText fixText = new FitText(textPaint, text, minTextSize, 0, 0, autoReturn,
                horAlignment, verAlignment, width, height);
        textPaint.setTextLocale(BaseApplication.getAppLocale());
        fixText.draw(canvas, textPaint, getPaddingLeft(), getPaddingTop());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width the view settles on, which under AT_MOST may be below the spec's bound.
        measuredWidth = getMeasuredWidth();
    }

    /**
     * Super is not called, so TextView's own text color is left as it was; only the field read by
     * onDraw changes, and invalidate schedules a redraw.
     */
    @Override
    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }
}
