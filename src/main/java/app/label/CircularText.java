/*
 * Draws a ring label: a stroked circle border with one line of text bent along a circle inside it
 * and centred over the top. The constructor scales the geometry and text size through scaleValue
 * with the label settings, and fixes the base text block to no wrapping and centre alignment. draw
 * derives the border and text radii from the smaller of width and height, rotates the canvas so
 * the text's arc is centred on the upward direction, and draws the text with drawTextOnPath. A
 * non-zero direction runs the text counter-clockwise near the border; zero runs it clockwise on
 * the inner circle.
 */
package app.label;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import app.editor2.LabelViewSettings;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;

/**
 * 圆形标签
 */
public class CircularText extends TextControl.TextBlock {

    public float width;
    public float height;
    public float strokeWidth;
    public float textSize;
    public String text;
    public int direction;
    public boolean isAutoFlip;


    public CircularText(LabelViewSettings labelViewSettings, Paint paint, String text, float x, float y, float strokeWidth, float width, float height, float textSize, boolean isAutoFlip) {
        // Delegates with direction 0, which draw treats as the inner clockwise layout.
        this(labelViewSettings, paint, text, x, y, strokeWidth, width, height, textSize, 0, isAutoFlip);
    }

    public CircularText(LabelViewSettings labelViewSettings, Paint paint, String text, float x, float y, float strokeWidth, float width, float height, float textSize, int direction, boolean isAutoFlip) {
        super(labelViewSettings, paint, text, 0, 0, TextControl.AutoReturnMode.None, LabelControl.HorAlign.Center, LabelControl.VerAlign.Center, x, y);
        this.width = scaleValue(labelViewSettings, width);
        this.height = scaleValue(labelViewSettings, height);
        this.strokeWidth = scaleValue(labelViewSettings, strokeWidth);
        this.textSize = scaleValue(labelViewSettings, textSize);
        this.text = text;
        this.direction = direction;
        this.isAutoFlip = isAutoFlip;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float ax, float ay) {
        // The ring is fitted into the smaller side so it stays circular in a non-square box. When
        // that side is no more than two strokes there is no room for text, so only a circle of
        // radius dst/2 is drawn, in whatever style the incoming paint has.
        float dst = Math.min(width, height);
        if(dst <= strokeWidth * 2) {
            canvas.drawCircle(width / 2, height/2, dst/2, paint);
            return;
        }
        float innerRadius;
        float centerRadius;
        // Roomy case example: width 100, height 80, stroke 4 and text 10 give dst 80 > 28, a
        // centre radius of 40 - 2 = 38 (the middle of the border stroke) and an inner radius of 38
        // - 10 - 2 = 26.
        if(dst > (strokeWidth * 2 + textSize * 2)) {
            centerRadius = dst / 2 - strokeWidth / 2;
            innerRadius = centerRadius - textSize- strokeWidth / 2;
        } else {
            // Cramped case example: dst 20 and stroke 4 give r = 6, a text size of 4.8 and an
            // inner radius of 1.2. This branch writes the shrunk size back into the textSize
            // field, so later draws start from it.
            float r = (dst - strokeWidth * 2) / 2;
            textSize = (float) (r * 0.8);
            centerRadius = (dst / 2 - strokeWidth / 2);
            innerRadius = (float) (r * 0.2);
        }
        // Stroke settings go on the shared paint before the border is drawn. They are reset to
        // fill with zero stroke before the text, so the caller's paint ends in fill style.
        paint.setStrokeWidth(this.strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // 画外边框
        if(this.strokeWidth > 0) {
            canvas.drawCircle(width / 2, height / 2, centerRadius, paint);
        }
        double outArcLength = Math.PI * 2 * centerRadius;
        double innerArcLength = Math.PI * 2 * innerRadius;
        // The save/restore pair limits the rotation below to the text. Rotating 270 degrees about
        // the box centre moves the path's start, which Path.addCircle places at the rightmost
        // point, to the top.
        canvas.save();
        paint.setTextSize(this.textSize);
        float widthText = paint.measureText(text);
        Path path = new Path();
        float startAngle;
        if(direction != 0) {
            // 文字沿外圈逆时针排列
            startAngle = 270 + (float) (widthText / outArcLength * 360 / 2);
            // widthText / circumference * 360 is the text's angular span, and adding or
            // subtracting half of it centres that span on the top.
            canvas.rotate(startAngle, width / 2, height / 2);
            // The outer span is measured on the centre radius, but the text runs on a circle 1.5
            // strokes smaller, clamped at 0.
            float centerRotation = Math.max(centerRadius - strokeWidth * 1.5f, 0);
            path.addCircle(width / 2, height / 2, centerRotation, Path.Direction.CCW);
        } else {
            // 文字沿内圈顺时针排列
            startAngle = 270 - (float) (widthText / innerArcLength * 360 / 2);
            float innerRotation = Math.max(innerRadius, 0);
            canvas.rotate(startAngle, width / 2, height / 2);
            path.addCircle(width / 2, height / 2, innerRotation, Path.Direction.CW);
        }
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(this.textSize);
        // With both offsets zero, the text starts at the rotated path origin and uses the circle
        // as its baseline.
        canvas.drawTextOnPath(text, path, 0, 0, paint);
        canvas.restore();
    }

}
