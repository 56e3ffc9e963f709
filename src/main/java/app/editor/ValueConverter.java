/*
 * Turns raw values, often XML text, into the wrapper types that PropertyHolder stores, and turns
 * them back into text. convert normalises an input or returns null when it cannot, in which case
 * setPropertyValue keeps the raw value. stringify yields the text used for serialization, and
 * format is stringify with null mapped to "". The static instances are shared per type, while enum
 * converters are built for each enum.
 */
package app.editor;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.BoolValue;
import com.syrovia.common.ColorArray;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.PrecisionFloat;

public abstract class ValueConverter {
    public static final IntegerConverter INTEGER = new IntegerConverter();
    /**
     * Declared as IntegerConverter because it converts the same way; only its stringify differs.
     */
    public static final IntegerConverter HEX_INTEGER = new HexIntegerConverter();
    public static final FloatConverter FLOAT = new FloatConverter();
    public static final StringConverter STRING = new StringConverter();
    public static final IntConverter INT = new IntConverter();
    public static final BooleanConverter BOOLEAN = new BooleanConverter();
    public static final IdentityConverter IDENTITY = new IdentityConverter();

    public static class IntegerConverter extends ValueConverter {

        @Override
        public Object convert(Object obj) {
            return IntValue.parseValue(obj);
        }
    }

    public static class HexIntegerConverter extends IntegerConverter {

        @Override
        public String stringify(Object obj) {
            // Values that parse as IntValue are written in hex with the WithOx prefix; anything
            // else falls back to toString.
            IntValue v = IntValue.parseValue(obj);
            if (v != null) {
                return IntValue.formatHex(v.value, true, ArrayUtil.HexPrefix.WithOx);
            }
            return super.stringify(obj);
        }
    }

    public static class FloatConverter extends ValueConverter {

        @Override
        public Object convert(Object obj) {
            return PrecisionFloat.fromObject(obj);
        }

        @Override
        public String stringify(Object obj) {
            PrecisionFloat v = PrecisionFloat.fromObject(obj);
            if (v != null) {
                return v.format(3);
            }
            return super.stringify(obj);
        }

        /**
         * Skips this class's stringify and uses the base toString, so displayed text can differ
         * from serialized text.
         */
        @Override
        public String format(Object obj) {
            String s = super.stringify(obj);
            return s == null ? "" : s;
        }
    }

    public static class StringConverter extends ValueConverter {

        @Override
        public Object convert(Object obj) {
            return obj == null ? null : obj.toString();
        }
    }

    public static class IntConverter extends ValueConverter {

        /**
         * Produces ColorArray, the type that setIntOf and setIntArrayOf store.
         */
        @Override
        public Object convert(Object obj) {
            return ColorArray.parse(obj);
        }

        @Override
        public String stringify(Object obj) {
            ColorArray v = ColorArray.parse(obj);
            if (v != null) {
                return v.toString();
            }
            return super.stringify(obj);
        }
    }

    public static class BooleanConverter extends ValueConverter {

        @Override
        public Object convert(Object obj) {
            return BoolValue.fromObject(obj);
        }

        @Override
        public String stringify(Object obj) {
            BoolValue v = BoolValue.fromObject(obj);
            if (v != null) {
                return v.toString();
            }
            return super.stringify(obj);
        }
    }

    public static class EnumConverter<T extends Enum<T>> extends ValueConverter {
        public final Class<T> enumClass;
        public final T[] values;

        @SuppressWarnings("unchecked")
        public EnumConverter(T[] values) {
            this.values = values;
            if (values == null || values.length <= 0) {
                this.enumClass = null;
            } else {
                this.enumClass = values[0].getDeclaringClass();
            }
        }

        public EnumConverter(Class<T> e) {
            this.values = null;
            this.enumClass = e;
        }

        @Override
        public Object convert(Object obj) {
            T o;
            T[] values = this.values;
            // Without an array, matching runs against the class, and its constants are then
            // fetched for the boolean fallback below.
            if (values == null) {
                o = EnumUtils.parseEnum(enumClass, obj, null);
                if (o != null) return o;
                // With neither array nor class there is nothing to match against, so null is
                // returned.
                if (enumClass == null) {
                    return o;
                }
                values = enumClass.getEnumConstants();
            } else {
                o = EnumUtils.parseEnumFrom(values, obj, null);
                if (o != null) return o;
            }
            // 无法按名称或数值匹配时，按布尔值映射到前两个枚举项
            if (values != null && values.length >= 2) {
                BoolValue v = BoolValue.fromObject(obj);
                // Example: for constants {OFF, ON}, input that BoolValue reads as true gives ON
                // (index 1) and false gives OFF (index 0).
                if (v != null) return values[v.value ? 1 : 0];
            }
            return null;
        }
    }

    public static class EnumValueConverter<T extends Enum<T>> extends EnumConverter<T> {

        public EnumValueConverter(T[] values) {
            super(values);
        }

        @Override
        public String stringify(Object obj) {
            // Serializes as a number: value() when the constant implements ValueEnum, otherwise
            // its ordinal, so the third constant of a plain enum gives "2". Unparsed input falls
            // back to toString.
            T o = EnumUtils.parseEnumFrom(values, obj, null);
            if (o != null) {
                if (o instanceof EnumUtils.ValueEnum) return Integer.toString(((EnumUtils.ValueEnum) o).value());
                return Integer.toString(o.ordinal());
            }
            return super.stringify(obj);
        }

        @Override
        public String format(Object obj) {
            String s = super.stringify(obj);
            return s == null ? "" : s;
        }
    }

    public static class IdentityConverter extends ValueConverter {

        @Override
        public Object convert(Object obj) {
            return obj;
        }
    }

    /**
     * Returning null signals that the input could not be converted.
     */
    public abstract Object convert(Object obj);

    public String stringify(Object obj) {
        return obj == null ? null : obj.toString();
    }

    public String format(Object obj) {
        String s = stringify(obj);
        return s == null ? "" : s;
    }
}
