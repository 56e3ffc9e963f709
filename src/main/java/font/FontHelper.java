package font;

import android.graphics.Typeface;

import com.syrovia.editor.label.control.TextControl;

/** Finds the typeface a text element draws with; null keeps the paint's own typeface. */
public interface FontHelper {
    Typeface getFontTypeface(TextControl control, String fontName);
}
