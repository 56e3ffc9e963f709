package app.cache;

import android.graphics.Typeface;

import app.editor2.EditorListener;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.editor.label.control.TextControl;

/**
 * The font provider the label previews are given (LabelView.setGlobalManager): a text element's
 * font is the one the font manager has installed under that name. CacheManager.globalManager and
 * GlobalManagerHolder.INSTANCE are this same object.
 */
public final class GlobalManagerCache {
    public static final EditorListener instance = new EditorListener() {
        @Override
        public Typeface getFontTypeface(TextControl control, String fontName) {
            return FontManager.getFontTypeface(fontName);
        }
    };

    private GlobalManagerCache() {
    }
}
