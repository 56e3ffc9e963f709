/*
 * Most helpers treat a null argument as empty or absent rather than throwing, but the copy and
 * copyOfRange helpers pass their target, offsets and arrays straight to System.arraycopy and
 * Arrays.copyOfRange, so a null target or an index out of range throws from there. Item
 * comparisons go through ObjectUtils.equals, and hex text is built byte by byte by
 * IntValue.toHexByteFormatted, with HexPrefix choosing what is written around each byte.
 */
package com.syrovia.common;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe checks and copies for arrays, collections and maps. Copies into an existing array
 * take (target, targetOffset, source[, sourceStart, sourceEnd]); the end is exclusive.
 */
public class ArrayUtil {

    /** What goes before each byte in hex text: nothing, a space, or "0x". */
    public enum HexPrefix {
        None,
        Space,
        WithOx
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static <T> boolean contains(T[] array, T item) {
        // A null array holds nothing, so the answer is false, not an exception.
        if (array == null) return false;
        for (T element : array) {
            if (ObjectUtils.equals(element, item)) return true;
        }
        return false;
    }

    public static boolean contains(int[] array, int item) {
        if (array == null) return false;
        for (int element : array) {
            if (element == item) return true;
        }
        return false;
    }

    public static <T> boolean contains(Collection<T> collection, T item) {
        return collection != null && collection.contains(item);
    }

    public static boolean equalsInts(int[] a, int[] b) {
        // Arrays.equals counts two nulls as equal and a null and a non-null as unequal.
        return Arrays.equals(a, b);
    }

    /** Same size and equal items in the same order; two nulls are equal. */
    public static boolean itemsEqual(List<?> a, List<?> b) {
        // When either list is null the result is true only if both are null.
        if (a == null || b == null) return a == b;
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!ObjectUtils.equals(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    public static boolean rangeEquals(byte[] a, byte[] b, int start, int end) {
        // A null array, or one shorter than end, gives false instead of an index error; start is
        // not checked and must be 0 or more. E.g. a of length 4, b of length 6, end 5 gives false.
        if (a == null || b == null || a.length < end || b.length < end) return false;
        for (int i = start; i < end; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    /** The first item the collection yields, or null. */
    public static <T> T getFirst(Iterable<T> items) {
        if (items == null) return null;
        Iterator<T> iterator = items.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    public static void copy(byte[] target, int targetOffset, byte[] source) {
        // A null source copies nothing; the target must have room for source.length bytes from
        // targetOffset.
        if (source != null) System.arraycopy(source, 0, target, targetOffset, source.length);
    }

    public static void copy(byte[] target, int targetOffset, byte[] source, int sourceStart, int sourceEnd) {
        // An empty or reversed range copies nothing; e.g. sourceStart 2, sourceEnd 5 copies three
        // bytes into target[targetOffset] to target[targetOffset + 2].
        if (source != null && sourceEnd > sourceStart) {
            System.arraycopy(source, sourceStart, target, targetOffset, sourceEnd - sourceStart);
        }
    }

    public static void copy(Object[] target, int targetOffset, Object[] source) {
        if (source != null) System.arraycopy(source, 0, target, targetOffset, source.length);
    }

    public static byte[] copyOfRange(byte[] array, int start, int end) {
        return Arrays.copyOfRange(array, start, end);
    }

    public static int[] copyOfRange(int[] array, int start, int end) {
        return Arrays.copyOfRange(array, start, end);
    }

    /** Sets the items from start to the end of the array. */
    public static void fill(byte[] array, int start, byte value) {
        // A negative start is raised to 0, and a start at or past the length changes nothing; e.g.
        // length 8, start 5 sets indexes 5 to 7.
        if (array != null && start < array.length) Arrays.fill(array, Math.max(start, 0), array.length, value);
    }

    /** A new array of the first array's component type holding both arrays' items; null unless both are arrays. */
    public static Object concat(Object first, Object second) {
        if (first == null || second == null || !first.getClass().isArray() || !second.getClass().isArray()) return null;
        int firstLength = Array.getLength(first);
        int secondLength = Array.getLength(second);
        // The result takes the first array's component type, so the second's items must be
        // storable in it or System.arraycopy throws; e.g. int[2] with int[3] gives an int[5].
        Object result = Array.newInstance(first.getClass().getComponentType(), firstLength + secondLength);
        System.arraycopy(first, 0, result, 0, firstLength);
        System.arraycopy(second, 0, result, firstLength, secondLength);
        return result;
    }

    public static String bytesToHex(byte[] bytes, int offset, int length) {
        return toHexString(bytes, offset, length, HexPrefix.Space);
    }

    public static String toHexString(byte[] bytes, HexPrefix prefix) {
        return bytes == null ? null : toHexString(bytes, 0, bytes.length, prefix);
    }

    /** Each byte as two upper-case hex digits after the prefix; "0x" items are separated by spaces. */
    public static String toHexString(byte[] bytes, int offset, int length, HexPrefix prefix) {
        if (bytes == null) return null;
        // Capacity allows two digits and one separator character per byte.
        StringBuilder sb = new StringBuilder(length * 3);
        // The range is clipped to the array: offset 2, length 10 on 5 bytes reads indexes 2 to 4,
        // and a negative offset starts at 0.
        int end = Math.min(bytes.length, offset + length);
        for (int i = Math.max(offset, 0); i < end; i++) {
            // Only WithOx items get a space here, before every item but the first; anything else
            // written around a byte comes from IntValue.toHexByteFormatted.
            if (prefix == HexPrefix.WithOx && sb.length() > 0) sb.append(' ');
            // A null prefix is treated as None.
            sb.append(IntValue.toHexByteFormatted(bytes[i], true, prefix == null ? HexPrefix.None : prefix));
        }
        return sb.toString();
    }

    public static String toStringOrNull(Object[] array) {
        // Arrays.toString writes the items as "[a, b]".
        return array == null ? null : Arrays.toString(array);
    }
}
