/*
 * Color filter that draws one color over painted pixels in SRC_ATOP mode, keeping their alpha, so
 * shapes come out tinted.
 */
package app.graphics;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.ColorInt;

public class SrcAtopColorFilter extends PorterDuffColorFilter {
    public SrcAtopColorFilter(@ColorInt int srcColor) {
        super(srcColor, PorterDuff.Mode.SRC_ATOP);
    }
}
