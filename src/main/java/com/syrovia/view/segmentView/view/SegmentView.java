/*
 * A custom-drawn tab bar that splits its width into equal tabs, highlights the selected one and
 * reports selections to an OnTabSelectedListener. Defaults are set first, then overridden by any
 * XML attributes. onLayout derives width, height, tabWidth and the drawing rect that onDraw
 * depends on, so drawing needs a prior layout pass. A touch or setSelectTab changes selectedIndex,
 * notifies the listener and invalidates, and onDraw repaints the highlight and every label from
 * that index.
 */
package com.syrovia.view.segmentView.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrovia.common.DimenUtils;
import com.syrovia.common.DisplayUtils;
import com.syrovia.view.R;

import androidx.core.content.ContextCompat;

import callback.OnTabSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义选项卡
 */
public class SegmentView extends View {
    /**
     * Called with the new index on each touch selection and on each accepted setSelectTab call.
     */
    public OnTabSelectedListener listener;
    // 默认高度。测量模式不是确切值的时候使用，单位px
    public int defaultSize = 120;
    // 选中第几个tab
    public int selectedIndex = 0;
    //选中第几个tab的颜色
    public int selectBackgroundColor;
    //未选中部分的tab栏颜色
    public int backgroundColor;
    // tab字体的颜色
    public int textColor;
    // 选中的tab字体的颜色
    public int selectTextColor;
    //tab栏中每个tab的宽度
    public float tabWidth;
    //tab栏中每个tab的高度
    public int height;
    //tab上字体大小
    public float textSize;
    //tab栏中每个tab上的文字
    public List<String> tabTexts;

    public Paint backgroundPaint;//控制tab栏的背景色
    public Paint textPaint;//控制tab栏上的字体

    public int width;//控件的总宽度
    public int tabCount;//tab的总个数
    /**
     * Raw integer radius for the highlight's top corners; the XML value is read with getInt, so it
     * is not scaled by density.
     */
    public int arcControlX = 20;//控制选中的tab区域的圆角半径
    public float cornerRadius;//控制未选中的tab区域的圆角半径
    public RectF rect;
    public Context context;

    public SegmentView(Context context) {
        this(context, null);
    }

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public SegmentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initDefaults();

        // Get the typed array
        initAttributes(attrs, defStyleAttr);
    }

    /***
     * 解析自定义属性
     * @param attrs
     * @param defStyleAttr
     */
    public final void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // Only attributes actually present are visited by getIndex, so each one overrides its
        // default from initDefaults and the rest keep them.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SegmentView, defStyleAttr, 0);
        int indexCount =  typedArray.getIndexCount();
        for (int i=0 ;i<indexCount ;i++){

            int index = typedArray.getIndex(i);
            if (index == R.styleable.SegmentView_arcControlX){
                arcControlX =  typedArray.getInt(index,arcControlX);
            }else if(index == R.styleable.SegmentView_segmentViewSelectBackground){
                selectBackgroundColor = typedArray.getColor(index, selectBackgroundColor);
            }else if(index == R.styleable.SegmentView_segmentViewBackground){
                backgroundColor = typedArray.getColor(index, backgroundColor);
            }else if(index == R.styleable.SegmentView_segmentViewTextColor){
                textColor = typedArray.getColor(index, textColor);
            }else if(index == R.styleable.SegmentView_segmentViewSelectTextColor){
                selectTextColor = typedArray.getColor(index, selectTextColor);
            }else if(index == R.styleable.SegmentView_segmentViewTextSize){
                textSize = typedArray.getDimension(index, textSize);
            }else if(index == R.styleable.SegmentView_segmentViewBackgroundCorners){
                cornerRadius = typedArray.getDimension(index, cornerRadius);
            }
        }
        // The TypedArray must be recycled after reading; nothing reads from it after this line.
        typedArray.recycle();
    }

    /***
     * 设置默认属性
     */
    public final void initDefaults() {
        // Starts with 5dp outer corners and 14sp text, both converted to pixels for the current
        // display.
        cornerRadius= DisplayUtils.dpToPx(context, 5.0f);
        backgroundColor = ContextCompat.getColor(context, R.color.iOS_list_back);
        selectBackgroundColor = context.getColor(R.color.white);
        textColor = context.getColor(R.color.iOS_dark_color);
        selectTextColor = context.getColor(R.color.black);
        // 文字大小的默认值为 14sp
        textSize = DimenUtils.spToPx(context, 14f);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);

        // 设置文字的字体样式
        Typeface bold_type_face = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        textPaint.setTypeface(bold_type_face);

        // Three placeholder labels keep tabCount positive until setTabTextList supplies real ones.
        tabTexts = new ArrayList<>();
        tabTexts.add("tab01");
        tabTexts.add("tab02");
        tabTexts.add("tab03");
        tabCount = tabTexts.size();
    }

    /**
     * 设置 View 大小
     * @param mode 测量规格
     * @return View 长或宽的最终数值
     */
    public final int measureSize(int mode) {
        int result = 0;
        int specMode = MeasureSpec.getMode(mode);//取出测量模式
        int specSize = MeasureSpec.getSize(mode);//取出测量数值
        // EXACTLY uses the given size; AT_MOST caps defaultSize at the limit (limit 80 gives 80,
        // limit 300 gives 120); UNSPECIFIED uses defaultSize.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(defaultSize, specSize);
            } else if (specMode == MeasureSpec.UNSPECIFIED) {
                result = defaultSize;
            }
        }
        return result;

    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        backgroundPaint.setColor(backgroundColor);
        Path path1 = new Path();
        path1.addRoundRect(rect,cornerRadius,cornerRadius, Path.Direction.CW);
        // Clipping to the rounded outline rounds the outer corners of both the background and the
        // highlight, so the highlight paths only round their inner top corners.
        canvas.clipPath(path1);

        // 绘制基本相关view
        canvas.drawRect(rect, backgroundPaint);
        if (selectedIndex == 0) {
            //取最左边的tab的时候,设置tab右上角为圆弧
            Path path = new Path();
            RectF rectF = new RectF(0, 0, tabWidth, height);
            // Radii go in pairs for top-left, top-right, bottom-right and bottom-left, so only the
            // top-right corner is rounded here.
            path.addRoundRect(rectF,new float[]{0, 0, arcControlX, arcControlX,0,0,0,0,}, Path.Direction.CW);

            backgroundPaint.setColor(selectBackgroundColor);
            canvas.drawPath(path,backgroundPaint);
        } else if (selectedIndex == tabCount - 1) {
            //取最右边的tab的时候,设置tab的左上角为圆弧
            Path path = new Path();
            // The last tab's highlight runs to the full width, so it absorbs pixels lost when
            // tabWidth was rounded down: width 1000 with 3 tabs gives 666 to 1000.
            RectF oval = new RectF(selectedIndex * tabWidth, 0, width, height);
            path.addRoundRect(oval,new float[]{arcControlX, arcControlX, 0,0,0,0,0, 0}, Path.Direction.CW);
            backgroundPaint.setColor(selectBackgroundColor);
            canvas.drawPath(path,backgroundPaint);
        }else {
            //取中间的tab的时候,设置tab的左上角和右上角为圆弧
            Path path = new Path();
            RectF oval = new RectF(selectedIndex * tabWidth, 0, tabWidth * (selectedIndex + 1), height);
            path.addRoundRect(oval,new float[]{arcControlX, arcControlX, arcControlX,arcControlX,0,0,0, 0}, Path.Direction.CW);
            backgroundPaint.setColor(selectBackgroundColor);
            canvas.drawPath(path,backgroundPaint);
        }
        //绘制每个tab上的字体,并设置字体颜色
        for (int i = 0; i < tabTexts.size(); i++) {
            String text = tabTexts.get(i);
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            int textWidth = bounds.width();
            int textHeight = bounds.height();
            if (i == selectedIndex) {
                textPaint.setColor(selectTextColor);
            } else {
                textPaint.setColor(textColor);
            }
            if (i == 0) {
                float x = tabWidth / 2 - textWidth / 2;
                canvas.drawText(text, x, (height / 2 + textHeight / 2), textPaint);
                continue;
            }
            if (i == tabTexts.size() - 1) {
                // The last label is centred in the last tabWidth measured back from the full
                // width, matching the widened last highlight.
                float x = width - tabWidth / 2 - textWidth / 2;
                canvas.drawText(text, x, (height / 2 + textHeight / 2), textPaint);
                continue;
            }
            float x = i * tabWidth + tabWidth / 2 - textWidth / 2;
            canvas.drawText(text, x, (height / 2 + textHeight / 2), textPaint);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = right - left;
        height = bottom - top;
        // tabCount must be positive here, since integer division by zero throws; the quotient is
        // truncated before becoming a float, so width 1000 with 3 tabs gives 333.
        tabWidth = width / tabCount;
        rect = new RectF(0, 0, width, height);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is resolved through measureSize; the width spec is passed on as received.
        setMeasuredDimension(widthMeasureSpec, measureSize(heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN selects; the first tab whose right edge is at or beyond x wins.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            for (int i = 0; i < tabCount; i++) {
                if (x <= (i + 1) * tabWidth) {
                    this.selectedIndex = i;
                    if (listener != null) listener.onTabSelected(i);
                    invalidate();
                    return true;
                }
            }
            // A touch in the leftover strip past tabCount * tabWidth matches no tab, for example x
            // of 999.5 when width is 1000, so the event is not consumed.
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setSelectTab(int tab) {
        // Indexes at or above tabCount are ignored; a valid index notifies the listener even when
        // it is already selected.
        if (tab < tabCount) {
            this.selectedIndex = tab;
            invalidate();
            if (listener != null) listener.onTabSelected(tab);
        }
    }

    public void setTabTextList(List<String> tabTexts) {
        // tabWidth keeps its old value until the next onLayout, and nothing here triggers a
        // redraw.
        this.tabTexts = tabTexts;
        tabCount = tabTexts.size();
    }

    public void setTabTextStyle(int style) {
        // The style argument takes Typeface style constants such as Typeface.BOLD and is applied
        // to the sans-serif family.
        Typeface bold_type_face = Typeface.create(Typeface.SANS_SERIF, style);
        textPaint.setTypeface(bold_type_face);
        invalidate();
    }
}
