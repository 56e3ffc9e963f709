/*
 * Null-tolerant comparisons and conversion: two nulls count as equal, a null and a non-null never
 * do, and null maps to null.
 */
package com.syrovia.common;

public class ObjectUtils {
	public static <T> boolean isSame(T object, T other) {
		return (object == null) ? (other == null) : (object == other);
	}
	public static <T> boolean equals(T object, T other) {
		return (object == null) ? (other == null) : (other == null ? false : (object == other ? true : object.equals(other)));
	}

    public static String toStringOrNull(Object obj) {
        return obj == null ? null : obj.toString();
    }
}
