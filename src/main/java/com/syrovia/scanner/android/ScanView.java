/*
 * Draws an animated scan overlay across the whole view: a mask colour, a scan-line image that
 * moves down and back up, and four L-shaped corner marks in the corner colour. Each onDraw
 * advances the line one step and posts a delayed redraw, so the animation continues for as long as
 * the view keeps being drawn.
 */
package com.syrovia.scanner.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.syrovia.common.BitmapUtils;

import scanner.R;

/**
 * <p>
 * 扫描效果界面。
 * </p>
 *
 */
public class ScanView extends View {
    public final int maskColor;
    public final int cornerColor;

    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Vertical offset of the scan line from the top of the frame, changed by scanLineStep each
     * frame; scanLineDown holds the direction.
     */
    public int scanLineOffset = 0;
    public boolean scanLineDown = true;

    public static final int scanLineStep = 5;
    public static final int scanLineMargin = 5;
    public static final long invalidateDelayMs = 2;

    public static final int frameOutset = 7;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize these once for performance rather than calling them every time in onDraw().
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        cornerColor = resources.getColor(R.color.viewfinder_line);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw the exterior (i.e. outside the framing rect) darkened
        int width = getWidth();
        int height = getHeight();

        // The frame is the view's own bounds, so the scan line and corner marks are placed
        // relative to the whole view.
        Rect frame = new Rect(0, 0, width, height);

        maskPaint.setColor(maskColor);

        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, maskPaint);
        canvas.drawRect(0, frame.bottom + 1, width, height, maskPaint);

        Bitmap scanLineBmp = BitmapUtils.loadBitmap(R.drawable.scan_line);

        // 移动范围按原图的高度计算
        canvas.drawBitmap(BitmapUtils.scaleBitmap(scanLineBmp, frame.width(), 30, false), frame.left, frame.top + scanLineOffset, null);

        // The line bounces between 0 and the frame height minus twice scanLineMargin minus the
        // bitmap height. With a 400 px view and a 30 px bitmap the limit is 400 − 10 − 30 = 360,
        // reached after 72 steps of 5, after which the line moves back up.
        if (scanLineDown) {
            scanLineOffset += scanLineStep;
            if (scanLineOffset >= frame.height() - 2 * scanLineMargin - scanLineBmp.getHeight()) {
                scanLineOffset = frame.height() - 2 * scanLineMargin - scanLineBmp.getHeight();
                scanLineDown = false;
            }
        } else {
            scanLineOffset -= scanLineStep;
            if (scanLineOffset <= 0) {
                scanLineOffset = 0;
                scanLineDown = true;
            }
        }

        // 绘制四个角的标记
        maskPaint.setColor(cornerColor);

        float left = frame.left, right = frame.right, top = frame.top, bottom = frame.bottom;

        // Each corner is made of two 16 px thick bars 60 px long, one horizontal and one vertical,
        // drawn inside the frame edges.
        final int topLen = 16;
        canvas.drawRect(left, top, left + 60, top + topLen, maskPaint);
        canvas.drawRect(right - 60, top, right, top + topLen, maskPaint);
        canvas.drawRect(left, bottom - topLen, left + 60, bottom, maskPaint);
        canvas.drawRect(right - 60, bottom - topLen, right, bottom, maskPaint);

        final int sideLen = 16;
        canvas.drawRect(left, top, left + sideLen, top + 60, maskPaint);
        canvas.drawRect(right - sideLen, top, right, top + 60, maskPaint);
        canvas.drawRect(left, bottom - 60, left + sideLen, bottom, maskPaint);
        canvas.drawRect(right - sideLen, bottom - 60, right, bottom, maskPaint);

        // 按动画间隔请求重绘扫描框区域
        int invalidateLeft = frame.left - frameOutset;
        int invalidateTop = frame.top - frameOutset;
        int invalidateRight = frame.right + frameOutset;
        int invalidateBottom = frame.bottom + frameOutset;
        postInvalidateDelayed(invalidateDelayMs, invalidateLeft, invalidateTop, invalidateRight, invalidateBottom);
    }
}
