package com.syrovia.common;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Typed settings read from resources by id. A setting may be held in a string, bool, integer or
 * dimen resource; each reader converts what it finds and returns the default when there is no
 * application yet, the id is not a resource, or the value does not convert. StringUtils reads
 * these during class initialization, so nothing here may need more than BaseApplication.
 */
public class ResourceValues {

    public enum TriState {
        Yes,
        No,
        Triple
    }

    public static TypedValue getTypedValue(int id) {
        android.app.Application application = BaseApplication.resolveApplication();
        if (application == null || id == 0) return null;
        try {
            TypedValue value = new TypedValue();
            application.getResources().getValue(id, value, true);
            return value;
        } catch (Resources.NotFoundException e) {
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getStringOr(int id, String defaultValue) {
        return toStringOr(getTypedValue(id), defaultValue);
    }

    private static String toStringOr(TypedValue value, String defaultValue) {
        if (value == null) return defaultValue;
        if (value.type == TypedValue.TYPE_STRING) {
            return value.string == null ? defaultValue : value.string.toString();
        }
        CharSequence text = value.coerceToString();
        return text == null ? defaultValue : text.toString();
    }

    public static int getIntOr(int id, int defaultValue) {
        TypedValue value = getTypedValue(id);
        if (value == null) return defaultValue;
        if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
            return value.data;
        } else if (value.type == TypedValue.TYPE_DIMENSION) {
            return (int) TypedValue.complexToFloat(value.data);
        } else if (value.type == TypedValue.TYPE_FLOAT) {
            return (int) value.getFloat();
        }
        return IntValue.parseIntOr(toStringOr(value, null), defaultValue);
    }

    /** A dimension gives its number without unit conversion ("203px" and "203dp" both give 203). */
    public static float getFloatOr(int id, float defaultValue) {
        TypedValue value = getTypedValue(id);
        if (value == null) return defaultValue;
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return TypedValue.complexToFloat(value.data);
        } else if (value.type == TypedValue.TYPE_FLOAT) {
            return value.getFloat();
        } else if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
            return value.data;
        }
        return StringUtils.parseFloatOrDefault(StringUtils.trimOrEmpty(toStringOr(value, null)), defaultValue);
    }

    /** Reads a bool resource, or a string resource holding "true"/"false" (or 1/0, yes/no). */
    public static boolean getBooleanOr(int id, boolean defaultValue) {
        TypedValue value = getTypedValue(id);
        if (value == null) return defaultValue;
        if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
            return value.data != 0;
        }
        return BoolValue.parseBooleanOr(StringUtils.trimOrEmpty(toStringOr(value, null)), defaultValue);
    }

    public static boolean getBoolean(int id) {
        return getBooleanOr(id, false);
    }

    /** The constant whose name the resource holds (case ignored), else defaultValue. */
    public static <E extends Enum<E>> E getEnumOr(E[] values, int id, E defaultValue) {
        return EnumUtils.parseEnumFrom(values, StringUtils.trimOrEmpty(getStringOr(id, null)), defaultValue);
    }

    /** "triple" gives Triple; otherwise the value reads as a boolean: Yes or No. */
    public static TriState getTriStateOr(int id, TriState defaultValue) {
        String text = StringUtils.trimOrEmpty(getStringOr(id, null));
        if (StringUtils.isEmpty(text)) return defaultValue;
        if (StringUtils.equalsIgnoreCase(text, TriState.Triple.name())) return TriState.Triple;
        BoolValue value = BoolValue.fromObject(text);
        return value == null ? defaultValue : (value.value ? TriState.Yes : TriState.No);
    }
}
