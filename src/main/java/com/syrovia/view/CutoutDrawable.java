/*
 * Wraps another Drawable and draws it with the area inside path erased to transparent; with a null
 * or empty path it draws the wrapped drawable directly. The constructor starts with a square path,
 * which setPath replaces.
 */
package com.syrovia.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CutoutDrawable extends Drawable{
    public Path path = new Path();
    public Paint paint;
    public Drawable drawable;

    public CutoutDrawable(Drawable drawable) {
        this.drawable = drawable;
        // The default hole is the square from (100,100) to (200,200) in canvas coordinates.
        path.addRect(100, 100, 200, 200, Path.Direction.CW);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public void setPath(Path path) {
        this.path = path;
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        // The wrapped drawable takes this drawable's bounds on every draw.
        drawable.setBounds(getBounds());
        if (path != null && !path.isEmpty()) { // 路径需要藏的部分
            // An offscreen layer makes CLEAR erase only the wrapped drawable's pixels, not what is
            // already on the canvas beneath. The layer spans from (0,0) to the bounds' width and
            // height.
            int saveCount = canvas.saveLayer(0, 0, getBounds().width(),
                    getBounds().height(), paint, Canvas.ALL_SAVE_FLAG);
            drawable.draw(canvas);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
            // The mode is reset because the same paint is also passed to saveLayer on the next
            // draw.
            paint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        } else {
            drawable.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        if (path != null && !path.isEmpty()) {
            // Any non-empty path cuts a hole, so the result is reported as translucent whatever
            // the wrapped drawable's opacity.
            return PixelFormat.TRANSLUCENT;
        }
        return drawable.getOpacity();
    }

    @Override
    public void setAlpha(int i) {
        drawable.setAlpha(i);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }
}
