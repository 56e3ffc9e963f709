package app.label;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.syrovia.editor.label.control.LabelControl.HorAlign;
import com.syrovia.editor.label.control.LabelControl.VerAlign;
import com.syrovia.editor.label.control.TextControl.AutoReturnMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontUtilsTest {
    static Paint paint() {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(20);
        paint.setColor(Color.BLACK);
        return paint;
    }

    static FontUtils layout(String text, AutoReturnMode wrap, HorAlign hor, VerAlign ver, float charSpace, float lineSpace, float width, float height) {
        return new FontUtils(paint(), text, 5, charSpace, lineSpace, wrap, hor, ver, width, height);
    }

    /** Left, right, top and bottom of the drawn pixels. */
    static int[] inkBounds(FontUtils text, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap), paint());
        int[] bounds = {width, -1, height, -1};
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    bounds[0] = Math.min(bounds[0], x);
                    bounds[1] = Math.max(bounds[1], x);
                    bounds[2] = Math.min(bounds[2], y);
                    bounds[3] = Math.max(bounds[3], y);
                }
            }
        }
        return bounds;
    }

    @Test
    public void wrapsByCharacterOrWordAndBreaksAtNewlines() {
        float em = paint().measureText("a");
        float box = em * 5.5f;
        assertEquals(Arrays.asList("abc def ghi"), layout("abc def ghi", AutoReturnMode.None, HorAlign.Left, VerAlign.Top, 0, 0, 0, 0).lines);
        assertEquals(Arrays.asList("abc d", "ef gh", "i"), layout("abc def ghi", AutoReturnMode.Char, HorAlign.Left, VerAlign.Top, 0, 0, box, 0).lines);
        assertEquals(Arrays.asList("abc", "def", "ghi"), layout("abc def ghi", AutoReturnMode.Word, HorAlign.Left, VerAlign.Top, 0, 0, box, 0).lines);
        // A word longer than the box is broken by character; Chinese characters break anywhere.
        assertEquals(Arrays.asList("abcde", "fgh"), layout("abcdefgh", AutoReturnMode.Word, HorAlign.Left, VerAlign.Top, 0, 0, box, 0).lines);
        assertEquals(Arrays.asList("a", "bc"), layout("a\nbc", AutoReturnMode.Word, HorAlign.Left, VerAlign.Top, 0, 0, box, 0).lines);
        // Without wrapping a line too wide for the box is drawn smaller, but not below the minimum.
        FontUtils shrunk = layout("abcdefghij", AutoReturnMode.None, HorAlign.Left, VerAlign.Top, 0, 0, box, 0);
        assertTrue(shrunk.textSize < 20 && shrunk.contentWidth <= box + 0.5f);
        assertEquals(5, layout("abcdefghij", AutoReturnMode.None, HorAlign.Left, VerAlign.Top, 0, 0, em, 0).textSize, 0.01);
    }

    @Test
    public void spacingAndSizeFollowTheTextWhereTheBoxHasNone() {
        Paint paint = paint();
        float em = paint.measureText("a");
        float lineHeight = FontUtils.getTextHeight(paint);
        FontUtils spaced = layout("abc\nde", AutoReturnMode.None, HorAlign.Left, VerAlign.Top, 4, 6, 0, 0);
        assertEquals(em * 3 + 4 * 2, spaced.width, 0.5);
        assertEquals(lineHeight * 2 + 6, spaced.height, 0.5);
        FontUtils boxed = layout("abc", AutoReturnMode.None, HorAlign.Left, VerAlign.Top, 0, 0, 200, 100);
        assertEquals(200, boxed.width, 0);
        assertEquals(100, boxed.height, 0);
        // Too many lines for the box's height shrink the text until they fit.
        FontUtils shrunk = layout("a\nb\nc\nd", AutoReturnMode.None, HorAlign.Left, VerAlign.Top, 0, 0, 200, lineHeight * 2);
        assertTrue(shrunk.textSize < 20 && shrunk.contentHeight <= lineHeight * 2 + 0.5f);
    }

    @Test
    public void alignsLinesInTheBoxBothWays() {
        float em = paint().measureText("a");
        int[] left = inkBounds(layout("ab", AutoReturnMode.None, HorAlign.Left, VerAlign.Top, 0, 0, 200, 100), 200, 100);
        int[] centre = inkBounds(layout("ab", AutoReturnMode.None, HorAlign.Center, VerAlign.Center, 0, 0, 200, 100), 200, 100);
        int[] right = inkBounds(layout("ab", AutoReturnMode.None, HorAlign.Right, VerAlign.Bottom, 0, 0, 200, 100), 200, 100);
        int[] stretch = inkBounds(layout("ab", AutoReturnMode.None, HorAlign.Stretch, VerAlign.Top, 0, 0, 200, 100), 200, 100);
        int[] scaled = inkBounds(layout("ab", AutoReturnMode.None, HorAlign.LaShen, VerAlign.LaShen, 0, 0, 200, 100), 200, 100);
        assertTrue(left[0] < em && left[2] < 20);
        assertEquals(200, centre[0] + centre[1], 6);
        assertEquals(100, centre[2] + centre[3], 10);
        assertTrue(right[1] > 200 - em && right[3] > 80);
        // Stretch puts the first letter at the left edge and the last at the right edge.
        assertTrue(stretch[0] < em && stretch[1] > 200 - em);
        // LaShen scales the line to the box's width and height.
        assertTrue(scaled[1] - scaled[0] > 150 && scaled[3] - scaled[2] > 60);
    }
}
