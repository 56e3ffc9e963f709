/*
 * Describes one named, flagged property of an owner class, with a default value and a converter
 * used for parsing and formatting. The main constructor splits the name string into unique tags.
 * It takes the first tag as the name and its upper-cased form as the key, and it registers the
 * property in ElementRegistry under every tag. Typed constructors wrap primitives in value objects
 * and pick a converter, and copy constructors reuse another property's names, flags or converter.
 * Name and property comparisons use the key, with registry lookups letting other tags match. The
 * value getters try the argument first, then fall back to the default.
 */
package app.editor;

import android.annotation.SuppressLint;

import com.syrovia.common.BoolValue;
import com.syrovia.common.ClassUtils;
import com.syrovia.common.ColorArray;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.PrecisionFloat;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class Property {
	public final Class<?> ownerClass;
	public final String name;
	public final Object value;
	public final int flags;
	public final String key;
	public final ValueConverter converter;
	/**
	 * Raw, unsplit name string, kept so that copies register again under every tag of the source.
	 */
	private final String names;

	/**
	 * Every construction, copies included, registers in ElementRegistry. All fields are assigned
	 * before the loop, so the registered object already has its name, key and converter. A null
	 * converter becomes IDENTITY, and a name that yields no tags gives the name "".
	 */
	public Property(Class<?> ownerClass, String name, Object value, int flags, ValueConverter converter) {
		this.ownerClass = ownerClass;
		this.value = value;
		this.flags = flags;
		this.converter = converter != null ? converter : ValueConverter.IDENTITY;
		this.names = name;
		ArrayList<String> tags = StringUtils.splitUniqueItems(name);
		this.name = tags.size() > 0 ? tags.get(0) : "";
		this.key = StringUtils.toUpperOrEmpty(this.name);
		for (String tag : tags) {
			ElementRegistry.registerProperty(tag, this);
		}
	}

	public Property(Class<?> ownerClass, String name, int value, int flags) {
		// The LAZY bit selects hexadecimal integer formatting; without it, plain INTEGER is used.
		this(ownerClass, name, new IntValue(value), flags, (flags & LAZY) != 0 ? ValueConverter.HEX_INTEGER : ValueConverter.INTEGER);
	}

	public Property(Class<?> ownerClass, String name, float value, int flags) {
		// Floats and doubles are both stored as PrecisionFloat with the FLOAT converter.
		this(ownerClass, name, new PrecisionFloat(value), flags, ValueConverter.FLOAT);
	}

	public Property(Class<?> ownerClass, String name, double value, int flags) {
		this(ownerClass, name, new PrecisionFloat(value), flags, ValueConverter.FLOAT);
	}

	public Property(Class<?> ownerClass, String name, String value, int flags) {
		this(ownerClass, name, value, flags, ValueConverter.STRING);
	}

	public Property(Class<?> ownerClass, String name, boolean value, int flags) {
		this(ownerClass, name, new BoolValue(value), flags, ValueConverter.BOOLEAN);
	}

	public Property(Class<?> ownerClass, String name, Object value, int flags) {
		this(ownerClass, name, value, flags, ValueConverter.IDENTITY);
	}

	public <T extends Enum<T>> Property(Class<?> ownerClass, String name, T[] values, T value, int flags) {
		// The LAZY bit picks EnumConverter, otherwise EnumValueConverter; both are built from the
		// given constant array, and the default is kept as the enum constant itself.
		this(ownerClass, name, value, flags,
				(flags & LAZY) != 0 ? new ValueConverter.EnumConverter<T>(values) : new ValueConverter.EnumValueConverter<T>(values));
	}

	public Property(Class<?> ownerClass, int flags, Property src) {
		// Same names, default and converter under a new owner and flags, so every tag is
		// registered again for this owner.
		this(ownerClass, src.names, src.value, flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, Object value) {
		// These overloads replace only the default. They wrap primitives as the main constructors
		// do but keep src's converter, rather than choosing one from the new value's type.
		this(ownerClass, src.names, value, src.flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, int value) {
		this(ownerClass, src.names, new IntValue(value), src.flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, float value) {
		this(ownerClass, src.names, new PrecisionFloat(value), src.flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, double value) {
		this(ownerClass, src.names, new PrecisionFloat(value), src.flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, boolean value) {
		this(ownerClass, src.names, new BoolValue(value), src.flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, String value) {
		this(ownerClass, src.names, value, src.flags, src.converter);
	}

	public <T extends Enum<T>> Property(Class<?> ownerClass, Property src, T value) {
		this(ownerClass, src.names, value, src.flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, String name, Object value) {
		// Rename variants: src supplies flags and converter, and only the tags of the new name are
		// registered.
		this(ownerClass, name, value, src.flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, String name, int value) {
		this(ownerClass, name, new IntValue(value), src.flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, String name, float value) {
		this(ownerClass, name, new PrecisionFloat(value), src.flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, String name, double value) {
		this(ownerClass, name, new PrecisionFloat(value), src.flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, String name, boolean value) {
		this(ownerClass, name, new BoolValue(value), src.flags, src.converter);
	}

	public Property(Class<?> ownerClass, Property src, String name, String value) {
		this(ownerClass, name, value, src.flags, src.converter);
	}

	public <T extends Enum<T>> Property(Class<?> ownerClass, Property src, String name, T value) {
		this(ownerClass, name, value, src.flags, src.converter);
	}

	/**
	 * Bit values are not in numeric order, since LIST and ENUM fall below OPTIONAL and REQUIRED.
	 * DEFAULT_VALUE is the same bit as LAZY, so setting either one sets both.
	 */
	public static final int NONE           = 0x0000;
	public static final int READ           = 0x0001;
	public static final int WRITE          = 0x0002;
	public static final int ATTRIBUTE      = 0x0004;
	public static final int ELEMENT        = 0x0008;
	public static final int OPTIONAL       = 0x0100;
	public static final int REQUIRED       = 0x0200;
	public static final int LIST           = 0x0010;
	public static final int ENUM           = 0x0020;
	public static final int READ_ONLY      = 0x0040;
	public static final int HIDDEN         = 0x0080;
	public static final int LAZY           = 0x0800;
	public static final int DEFAULT_VALUE  = LAZY;
	public static final int COMPUTED       = 0x1000;
	public static final int VIRTUAL        = 0x2000;

	/**
	 * Combines READ, WRITE, ENUM and COMPUTED, which is 0x1023.
	 */
	public static final int ALL_MASK       = READ | WRITE | ENUM | COMPUTED;

	public static boolean isEnumFlag(int flags)                { return (flags & ENUM     ) != 0; }
	/**
	 * True when READ or WRITE is set; either bit alone suffices.
	 */
	public static boolean hasReadOrWrite(int flags)            { return (flags & (READ | WRITE)) != 0; }
	public static boolean isWritableOrComputed(int flags)      { return (flags & WRITE    ) != 0 || (flags & COMPUTED) != 0; }
	public static boolean isElement(int flags)                 { return (flags & ELEMENT  ) != 0; }
	public static boolean isOptional(int flags)                { return (flags & OPTIONAL ) != 0; }
	public static boolean isList(int flags)                    { return (flags & LIST     ) != 0; }
	public static boolean isAttribute(int flags)               { return (flags & ATTRIBUTE) != 0; }
	public static boolean isElementOrAttribute(int flags)      { return (flags & (ATTRIBUTE | ELEMENT)) != 0; }

	public boolean isEnum()                                    { return  hasFlag(ENUM); }
	/**
	 * Uses hasFlag's any-bit test, so either READ or WRITE alone makes this true.
	 */
	public boolean isReadWrite()                               { return  hasFlag(READ | WRITE); }
	public boolean isVirtual()                                 { return  hasFlag(VIRTUAL); }
	/**
	 * Null-safe: a null default equals only null.
	 */
	public boolean valueEquals(Object value)                   { return  this.value == null ? value == null : this.value.equals(value); }
	public boolean isComputed()                                { return  hasFlag(COMPUTED); }
	public boolean isHidden()                                  { return  hasFlag(HIDDEN); }

	public Object convert(Object value) {
		return converter.convert(value);
	}

	/**
	 * Accepts the owner class itself or, by way of ClassUtils.isSubclassOf, a subclass of it.
	 */
	public boolean matchesClass(Class<?> cls) {
		if (cls == null) return false;
		if (cls == ownerClass) return true;
		return ClassUtils.isSubclassOf(cls, ownerClass);
	}

	public boolean matchesObject(Object obj) {
		if (obj == null) return false;
		return matchesClass(obj.getClass());
	}

	/**
	 * First compares the name against the key ignoring case. Otherwise the name matches when the
	 * registry, asked for that name under this owner, returns this very property, which lets other
	 * registered tags match.
	 */
	public boolean matchesName(String name) {
		if (StringUtils.equalsIgnoreCase(key, name)) return true;
		Property another = ElementRegistry.getProperty(ownerClass, name);
		return another == this;
	}

	/**
	 * Checks in order: the same instance, then equal keys. Properties of one owner with different
	 * keys never match. Across owners, they match when either owner's registry maps the other's
	 * key back to that property.
	 */
	public boolean sameKey(Property another) {
		if (this == another) return true;
		if (another == null) return false;
		if (StringUtils.equalsNullSafe(key, another.key)) return true;
		if (ownerClass == another.ownerClass) return false;
		if (ElementRegistry.getProperty(ownerClass, another.key) == this) return true;
		return ElementRegistry.getProperty(another.ownerClass, key) == another;
	}

	/**
	 * Falls back to the default when the argument cannot be read as a BoolValue, and to false when
	 * neither can.
	 */
	public boolean getBool(Object value) {
		BoolValue bv;
		bv = BoolValue.fromObject(value);
		if (bv != null) return bv.value;
		bv = BoolValue.fromObject(this.value);
		return bv != null ? bv.value : false;
	}

	// A property also equals a string naming it.
	@Override public boolean equals(Object obj) {
		// Other Property objects compare through sameKey; any other type is unequal.
		if (obj == null) return false;
		if (obj instanceof String) return matchesName((String) obj);
		if (obj instanceof Property) return sameKey((Property) obj);
		return false;
	}

	/**
	 * Returns null when neither the argument nor the default parses as a ColorArray.
	 */
	public int[] getIntArray(Object value) {
		ColorArray cl;
		cl = ColorArray.parse(value);
		if (cl != null) return cl.values;
		cl = ColorArray.parse(this.value);
		return cl != null ? cl.values : null;
	}

	/**
	 * There is no fixed fallback constant: the result is null when neither the argument nor the
	 * default parses.
	 */
	public <T extends Enum<T>> T getEnum(Class<T> enumClass, Object value) {
		T t;
		t = EnumUtils.parseEnum(enumClass, value, null);
		if (t != null) return t;
		t = EnumUtils.parseEnum(enumClass, this.value, null);
		return t;
	}

	public <T extends Enum<T>> T getEnumFrom(T[] values, Object value) {
		T t;
		t = EnumUtils.parseEnumFrom(values, value, null);
		if (t != null) return t;
		t = EnumUtils.parseEnumFrom(values, this.value, null);
		return t;
	}

	@Override public int hashCode() {
		// Hashes only the key, matching the key comparison in sameKey.
		return key.hashCode();
	}

	/**
	 * The final fallback is 0 when neither the argument nor the default yields a PrecisionFloat.
	 */
	public float getFloat(Object value) {
		PrecisionFloat pf;
		pf = PrecisionFloat.fromObject(value);
		if (pf != null) return pf.value;
		pf = PrecisionFloat.fromObject(this.value);
		return pf != null ? pf.value : 0;
	}

	/**
	 * Same order as getFloat: the argument, then the default, then 0.
	 */
	public int getInt(Object value) {
		IntValue iv;
		iv = IntValue.parseValue(value);
		if (iv != null) return iv.value;
		iv = IntValue.parseValue(this.value);
		return iv != null ? iv.value : 0;
	}

	/**
	 * A null argument, or one the converter cannot format, falls through to the default. The
	 * result is never null, because "" is the last resort.
	 */
	public String getString(Object value) {
		String stringValue;
		if (value != null) {
			stringValue = converter.format(value);
			if (stringValue != null) return stringValue;
		}
		value = this.value;
		if (value != null) {
			stringValue = converter.format(value);
			if (stringValue != null) return stringValue;
		}
		return "";
	}

	/**
	 * Unlike getString, this can return null: when the default is null, or when stringify returns
	 * null for it.
	 */
	public String getAltString(Object value) {
		String stringValue;
		if (value != null) {
			stringValue = converter.stringify(value);
			if (stringValue != null) return stringValue;
		}
		value = this.value;
		if (value != null) {
			return converter.stringify(value);
		}
		return null;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public boolean isWritableOrComputedOnly() { return hasFlag(WRITE | COMPUTED); }
	public boolean isElementFlag()            { return hasFlag(ELEMENT); }
	public boolean isReadOnly()               { return hasFlag(READ_ONLY); }
	public boolean isOptionalFlag()           { return hasFlag(OPTIONAL); }
	public boolean isListFlag()               { return hasFlag(LIST); }
	public boolean isAttributeFlag()          { return hasFlag(ATTRIBUTE); }
	public boolean isElementOrAttributeFlag() { return hasFlag(ATTRIBUTE | ELEMENT); }

	@Override public String toString() {
		// For example, flags READ | WRITE print as 0x00000003.
		return String.format("%s(%s, 0x%08X)", name, ownerClass.getSimpleName(), flags);
	}
}
