package com.syrovia.common;

/**
 * Finds an enum constant from a stored value: the constant itself, its name (case ignored), or a
 * number, which is matched against {@link ValueEnum#value()} when the enum has one, else against
 * the ordinal.
 */
public class EnumUtils {

    /** An enum constant that is stored and sent as its own number. */
    public interface ValueEnum {
        int value();
    }

    public static <E extends Enum<E>> E parseEnum(Class<E> enumClass, Object value, E defaultValue) {
        if (enumClass == null) return defaultValue;
        return parseEnumFrom(enumClass.getEnumConstants(), value, defaultValue);
    }

    public static <E extends Enum<E>> E parseEnumFrom(E[] values, Object value, E defaultValue) {
        if (values == null || value == null) return defaultValue;
        for (E item : values) {
            if (item == value) return item;
        }
        String text = StringUtils.trimOrEmpty(value.toString());
        if (text.isEmpty()) return defaultValue;
        for (E item : values) {
            if (item.name().equalsIgnoreCase(text)) return item;
        }
        Integer number = null;
        if (value instanceof Number) {
            number = ((Number) value).intValue();
        } else if (value instanceof IntValue) {
            number = ((IntValue) value).value;
        } else if (text.matches("[-+]?\\d+")) {
            number = IntValue.parseIntOr(text, 0);
        }
        if (number == null) return defaultValue;
        for (E item : values) {
            int itemValue = (item instanceof ValueEnum) ? ((ValueEnum) item).value() : item.ordinal();
            if (itemValue == number) return item;
        }
        return defaultValue;
    }
}
