package com.syrovia.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the application's resources from code that has no Context at hand. Every reader returns a
 * plain default ("", null, 0) when there is no application yet or the id is not a resource.
 */
public class ResourceUtils {

    public static Resources getResources() {
        android.app.Application app = BaseApplication.resolveApplication();
        return app == null ? null : app.getResources();
    }

    public static String getString(int id) {
        CharSequence text = getTextOrDefault(id, StringUtils.EMPTY);
        return text == null ? null : text.toString();
    }

    /** A resource id (Integer or IntValue) gives its text, text stays as is, anything else null. */
    public static CharSequence getText(Object value) {
        return StringUtils.toCharSequenceOrDefault(value, null);
    }

    public static String toTextOrNull(Object value) {
        CharSequence text = getText(value);
        return text == null ? null : text.toString();
    }

    public static CharSequence getTextOrDefault(int id, String defaultValue) {
        Resources resources = getResources();
        if (resources == null || id == 0) return defaultValue;
        try {
            return resources.getText(id);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static String getFormattedString(int id, Object... args) {
        return StringUtils.formatResource(BaseApplication.getContext(), id, args);
    }

    public static int getColor(int id) {
        Resources resources = getResources();
        if (resources == null || id == 0) return 0;
        try {
            return resources.getColor(id, null);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static Drawable getDrawable(int id) {
        Resources resources = getResources();
        if (resources == null || id == 0) return null;
        try {
            return resources.getDrawable(id, null);
        } catch (Throwable e) {
            return null;
        }
    }

    /** A dimension in pixels. */
    public static float getDimension(int id) {
        return getFloat(id, 0);
    }

    /** A dimension in pixels, or defaultValue when it cannot be read. */
    public static float getFloat(int id, float defaultValue) {
        Resources resources = getResources();
        if (resources == null || id == 0) return defaultValue;
        try {
            return resources.getDimension(id);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    /** A dimension in scaled pixels (sp), for TextView.setTextSize(float). */
    public static float getTextSize(int id) {
        Resources resources = getResources();
        float px = getFloat(id, 0);
        return resources == null ? px : px / resources.getDisplayMetrics().scaledDensity;
    }

    public static String[] getStringArray(int id) {
        Resources resources = getResources();
        if (resources == null || id == 0) return new String[0];
        try {
            return resources.getStringArray(id);
        } catch (Throwable e) {
            return new String[0];
        }
    }

    /** The array's items from index start on. */
    public static List<String> getStringArray(int id, int start) {
        String[] items = getStringArray(id);
        return start >= items.length ? new ArrayList<String>()
                : new ArrayList<>(Arrays.asList(items).subList(Math.max(start, 0), items.length));
    }

    public static CharSequence[] getTextArray(int id) {
        Resources resources = getResources();
        if (resources == null || id == 0) return new CharSequence[0];
        try {
            return resources.getTextArray(id);
        } catch (Throwable e) {
            return new CharSequence[0];
        }
    }

    /** The text of a string resource given by id. */
    public static String intToString(int id) {
        return getString(id);
    }
}
