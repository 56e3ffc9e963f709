package text;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a text out inside a box and draws it. The text size starts at the paint's size and shrinks,
 * down to minTextSize, until the text fits the box width; if it still does not fit and wrap is on,
 * the text breaks into lines as wide as the box. Horizontal alignment: 0 left, 1 centre, 2 right;
 * vertical: 0 top, 1 centre, 2 bottom. A box width of 0 or less keeps the size and one line.
 */
public class FitText {
    public final float textSize;
    public final List<String> lines = new ArrayList<>();
    public final int lineSpacing;
    public final int horAlignment;
    public final int verAlignment;
    public final float width;
    public final float height;

    /**
     * @param lineSpacing extra pixels between lines
     * @param maxLines    the most lines drawn when wrapping (0: no limit)
     */
    public FitText(Paint paint, String text, float minTextSize, int lineSpacing, int maxLines, boolean wrap,
                   int horAlignment, int verAlignment, float width, float height) {
        this.lineSpacing = lineSpacing;
        this.horAlignment = horAlignment;
        this.verAlignment = verAlignment;
        this.width = width;
        this.height = height;
        if (text == null) {
            text = "";
        }
        Paint measure = new Paint(paint);
        float size = paint.getTextSize();
        if (width > 0) {
            while (size > minTextSize && measure.measureText(text) > width) {
                size = Math.max(minTextSize, size - 1);
                measure.setTextSize(size);
            }
        }
        this.textSize = size;
        if (width > 0 && wrap && measure.measureText(text) > width) {
            int start = 0;
            while (start < text.length() && (maxLines <= 0 || lines.size() < maxLines)) {
                int count = measure.breakText(text, start, text.length(), true, width, null);
                // At least one character per line, so a box narrower than a character still ends.
                count = Math.max(count, 1);
                lines.add(text.substring(start, start + count));
                start += count;
            }
        } else {
            lines.add(text);
        }
    }

    /**
     * Draws the lines with paint (its text size is set to the fitted size) in the box whose top
     * left corner is (left, top).
     */
    public void draw(Canvas canvas, Paint paint, int left, int top) {
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float total = lines.size() * lineHeight + (lines.size() - 1) * lineSpacing;
        float y = top;
        if (verAlignment == 1) {
            y += (height - total) / 2;
        } else if (verAlignment == 2) {
            y += height - total;
        }
        for (String line : lines) {
            float x = left;
            float lineWidth = paint.measureText(line);
            if (horAlignment == 1) {
                x += (width - lineWidth) / 2;
            } else if (horAlignment == 2) {
                x += width - lineWidth;
            }
            canvas.drawText(line, x, y - metrics.ascent, paint);
            y += lineHeight + lineSpacing;
        }
    }
}
