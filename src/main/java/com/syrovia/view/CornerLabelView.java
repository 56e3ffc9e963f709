/*
 * Draws a square corner label: a diagonal ribbon filled with a two-color linear gradient, with a
 * text string laid along it. The constructor reads XML attributes into the public fields and then
 * init builds the paints from them. onSizeChanged sets r, and onDraw works in a canvas moved to
 * (r, r) and turned by mPosition quarter-turns. onDraw may shrink mSideLength and store it back,
 * which onMeasure then reads. The setters change state and call invalidate.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CornerLabelView extends View {
    /**
     * Half the smaller view side in pixels, set by onSizeChanged; it is 0 until the first size
     * change.
     */
    public int         r;
    /**
     * Ribbon width measured along a view edge, 40dp in pixels by default; onDraw clamps it to 2r,
     * or to r when no margin is set.
     */
    public int         mSideLength       = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                                                        .getDisplayMetrics());;
    public Paint       bgPaint;
    public TextPaint   textPaint;
    public int         textSize          = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
                                                        .getDisplayMetrics());;
    public int         textColor         = Color.WHITE;
    public String      mValue;
    public int         bgColor           = Color.RED;
    /**
     * onDraw rotates by code times 90 degrees, and codes 1 and 2 also get the text flipped by
     * scale(-1, -1).
     */
    private static final int    LEFT_TOP          = 0;
    private static final int    RIGHT_TOP         = 1;
    private static final int    RIGHT_BOTTOM      = 2;
    //linear gradient
    public int         gradient_color    = Color.WHITE;
    //绘制位置
    public int                  mPosition         = LEFT_TOP;

    public Path                 path;
    /**
     * Gap in pixels between the text and the diagonal side of the ribbon; -1 means unset, and then
     * the text is centered in the band.
     */
    public int                  margin_lean_side  = -1;

    public CornerLabelView(Context context) {
        this(context, null);
    }

    public CornerLabelView(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        // Must come before init, because init copies bgColor, gradient_color, textColor and
        // textSize into the paints.
        initProerties(context, attrs);
        init();
    }

    public final void init() {
        path = new Path();
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        // Shader coordinates are those in effect when the path is drawn, with the origin at (r, r)
        // and the canvas rotated; CLAMP keeps bgColor below x 0 and gradient_color beyond x 100.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, 100, 0, bgColor,
                                                            gradient_color, Shader.TileMode.CLAMP);
        bgPaint.setShader(mLinearGradient);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

    }

    public final void initProerties(Context context,
                                    AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                                                               R.styleable.CornerLabelView, 0, 0);
        // Only attributes that are set are visited, so every other field keeps its initializer.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.CornerLabelView_position) {
                // 0 1 2 3
                mPosition = typedArray.getInt(index, LEFT_TOP);
            } else if (index == R.styleable.CornerLabelView_side_length) {
                mSideLength = typedArray.getDimensionPixelSize(index, mSideLength);
            } else if (index == R.styleable.CornerLabelView_text_size) {
                textSize = typedArray.getDimensionPixelSize(index, textSize);
            } else if (index == R.styleable.CornerLabelView_text_color) {
                textColor = typedArray.getColor(index, textColor);
            } else if (index == R.styleable.CornerLabelView_value) {
                mValue = typedArray.getString(index);
            } else if (index == R.styleable.CornerLabelView_bg_color) {
                bgColor = typedArray.getColor(index, bgColor);
            } else if (index == R.styleable.CornerLabelView_gradient_color) {
                gradient_color = typedArray.getColor(index, gradient_color);
            } else if (index == R.styleable.CornerLabelView_margin_lean_side) {
                margin_lean_side = typedArray.getDimensionPixelSize(index, margin_lean_side);
            }
        }

        typedArray.recycle();
    }

    public CornerLabelView setValue(String value) {
        mValue = value;
        invalidate();
        return this;
    }

    public CornerLabelView setValue(int value){
        mValue = getResources().getString(value);
        invalidate();
        return this;
    }

    public CornerLabelView setGradientColor(int bgColor) {
        // The argument becomes the gradient start and gradient_color stays the end; the bgColor
        // field keeps its old value.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, 100, 0, bgColor, gradient_color, Shader.TileMode.CLAMP);
        bgPaint.setShader(mLinearGradient);
        invalidate();
        return this;
    }

    public CornerLabelView setColor(int textColor) {
        textPaint.setColor(textColor);
        invalidate();
        return this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //将画布以中心点偏移
        canvas.translate(r, r);
        //按位置将画布旋转90度的倍数
        canvas.rotate(mPosition * 90);
        //三角形边长大小校正
        if (mSideLength > (r*2)) {
            mSideLength = r*2;
        }
        // The path is a band between the diagonal from (-r,-r) to (r,r) and the parallel line from
        // (mSideLength-r,-r) to (r,r-mSideLength); with mSideLength equal to 2r it fills the whole
        // triangle on the (r,-r) side.
        path.reset();
        path.moveTo(-r, -r);
        path.lineTo(mSideLength-r, -r);
        path.lineTo(r, r -mSideLength);
        path.lineTo(r, r);
        path.close();
        canvas.drawPath(path, bgPaint);
        // After this turn the x axis runs along the diagonal and negative y points into the band,
        // so every baseline below is negative.
        canvas.rotate(45);
        //两条直线距离
        int line2LineLength = (int) (Math.sqrt(2) / 2 * mSideLength);
        float mAscent = textPaint.ascent();
        int mAscentInt = (int) -(mAscent+ textPaint.descent());
        //修正文字位置，居中
        String text = mValue == null ? "" : mValue;
        int centerAscent = (int) -textPaint.measureText(text) / 2;
        // centerAscent is -textWidth/2, which centers the text on the ribbon's midpoint. A null
        // mValue is measured and drawn as empty text.
        int centerDesc = 0;

        // The baseline sits margin px off the diagonal, with the margin clamped to at least the
        // descent and at most (band width - mAscentInt)/2, both stored back; e.g. band 28 and
        // mAscentInt 9 cap it at 9.
        if (margin_lean_side >= 0 && mPosition != RIGHT_TOP && mPosition != RIGHT_BOTTOM) {
            if (margin_lean_side < textPaint.descent()) {
                margin_lean_side = (int) textPaint.descent();
            }

            if (margin_lean_side > (line2LineLength -mAscentInt)/2) {
                margin_lean_side = (line2LineLength -mAscentInt)/2;
            }
            centerDesc = -margin_lean_side;
        } else if(margin_lean_side >= 0 && (mPosition == RIGHT_TOP || mPosition == RIGHT_BOTTOM)){
            // After the shift by the band width and the flip below, a baseline at -offsetDesc
            // leaves the glyph tops margin px from the diagonal; below half the free space the
            // centered value is used instead.
            float offsetDesc = line2LineLength - (margin_lean_side - textPaint.ascent());

            if (offsetDesc < (line2LineLength -mAscentInt)/2) {
                centerDesc = -(line2LineLength -mAscentInt)/2;
            }else{
                centerDesc = (int) -(line2LineLength - (margin_lean_side - textPaint.ascent()));
            }

        }else{
            // Centers the text across the band: side 40 with ascent -13 and descent 4 gives
            // (int)(9 - 28.28) = -19, then -19/2 = -9.
            if (mSideLength > r) {
                mSideLength = r;
            }
            centerDesc = (int) (mAscentInt + -Math.sqrt(2) / 2 * mSideLength) / 2;
        }
        // Moves the origin onto the band's outer line and turns the text half a turn; x stays
        // centered because the text spans -width/2 to width/2.
        if (mPosition == RIGHT_TOP || mPosition == RIGHT_BOTTOM) {
            canvas.translate(0,(float) -(Math.sqrt(2) / 2 * mSideLength));
            canvas.scale(-1, -1);
        }
        canvas.drawText(text, centerAscent, centerDesc, textPaint);
    }


    @Override
    public void onMeasure(int widthMeasureSpec,
                          int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // e.g. 40dp at density 3 gives 240x240 px.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(mSideLength *2,mSideLength*2);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(heightSize,heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize,widthSize);
        }else if (widthSize != heightSize) {
            int defaultWH = Math.min(widthSize, heightSize);
            setMeasuredDimension(defaultWH, defaultWH);
        }
    }


    @Override
    public void onSizeChanged(int w,
                              int h,
                              int oldw,
                              int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // e.g. 100x80 gives r = 40, so onDraw uses the 80 px square at the top-left.
        r = Math.min(w, h) / 2;
    }
}
