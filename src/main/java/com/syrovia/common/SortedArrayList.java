/*
 * An ArrayList that can keep its elements in comparator order, plus static helpers for copying and
 * counting collections. binarySearch works on a range that must already be sorted by the same
 * comparator, and both sort and sortAdd use it to find insertion points, so the list stays ordered
 * only while callers insert through sortAdd with one comparator. setSize pads with nulls or
 * truncates.
 */
package com.syrovia.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class SortedArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs an empty list with an initial capacity of ten.
     */
    public SortedArrayList() {
        super();
    }

    /**
     * Constructs an empty list with the specified initial capacity.
     *
     * @param initialCapacity the initial capacity of the list
     */
    public SortedArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Constructs a list containing the elements of the specified collection, in the order they are
     * returned by the collection's iterator.
     *
     * @param c the collection whose elements are to be placed into this list
     */
    public SortedArrayList(Collection<? extends E> c) {
        super(c);
    }

    /**
     * Copies into a new ArrayList; a null source gives an empty list rather than null.
     */
    public static <T> List<T> getList(Iterable<T> c) {
        List<T> nlist = new ArrayList<>();
        if (c != null) {
            for (T object : c) {
                nlist.add(object);
            }
        }
        return nlist;
    }

    public static <T> List<T> getList(T[] arr) {
        List<T> nlist = new ArrayList<>();
        if (arr != null) {
            for (T object : arr) {
                nlist.add(object);
            }
        }
        return nlist;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Iterable<?> c, Class<T> clazz) {
        List<T> nlist = new ArrayList<>();
        if (c != null) {
            for (Object object : c) {
                // Null elements are dropped, and others are kept only when ClassUtils.isSubclassOf
                // accepts their class for clazz.
                if (object != null && ClassUtils.isSubclassOf(object.getClass(), clazz)) {
                    nlist.add((T) object);
                }
            }
        }
        return nlist;
    }

    /**
     * Counts by iterating, so it walks the whole source; null counts as 0.
     */
    public static int getSize(Iterable<?> c) {
        if (c == null) {
            return 0;
        }
        int size = 0;
        for (Object object : c) {
            ++size;
        }
        return size;
    }

    public static boolean isEmpty(List<?> list) {
        return (list == null) || (list.size() <= 0);
    }

    public int binarySearch(E value, Comparator<? super E> comparator) {
        return binarySearch(0, this.size(), value, comparator);
    }

    /**
     * Searches indices start to end - 1 and returns the index of a matching element or -(insertion
     * point + 1). For [1, 3, 5] and 4: mid 1 (3 < 4) sets low to 2, mid 2 (5 > 4) sets high to 1,
     * so it returns -3, insertion point 2.
     */
    public int binarySearch(int start, int end, E value,
                            Comparator<? super E> comparator) {
        int low = start;
        int high = end - 1;

        while (low <= high) {
            int mid = (low + high) / 2;

            E midVal = get(mid);
            int cmp = comparator.compare(midVal, value);

            if (cmp == 0) {
                return mid; // key found
            } else if (cmp > 0) {
                high = mid - 1; // key lies in first half
            } else {
                low = mid + 1; // key lies in second half
            }
        }
        return -(low + 1);
    }

    public SortedArrayList<E> setSize(int size) {
        int currentSize = this.size();
        if (size <= 0) {
            this.clear();
        } else if (size > currentSize) {
            while (currentSize++ < size) {
                this.add(null);
            }
        } else if (size < currentSize) {
            this.removeRange(size, currentSize);
        }
        return this;
    }

    @Override
    public void sort(Comparator<? super E> comparator) {
        if (comparator == null) {
            // Without a comparator, the elements must implement Comparable, or the cast fails with
            // ClassCastException.
            comparator = (a, b) -> ((Comparable<? super E>) a).compareTo(b);
        }
        // Insertion sort: elements 0 to i - 1 are already ordered, so each next element is
        // binary-searched into that prefix and moved there; on a match it goes just after the
        // matched element.
        for (int i = 1; i < this.size(); ++i) {
            E v = get(i);
            int position = binarySearch(0, i, v, comparator);
            if (position >= 0) {
                ++position;
            } else {
                position = -position - 1;
            }
            if (position < i) {
                remove(i);
                add(position, v);
            }
        }
    }

    public int sortAdd(E v, Comparator<? super E> comparator) {
        return sortAdd(v, comparator, false);
    }

    /**
     * Without override, an equal element is inserted after the one found: adding 3 to [1, 3, 5]
     * returns 2 and gives [1, 3, 3, 5]. With override, every element equal by the comparator is
     * removed first, so the same call gives [1, 3, 5] and returns 1.
     */
    public int sortAdd(E v, Comparator<? super E> comparator, boolean override) {
        int position = binarySearch(v, comparator);
        if (position >= 0 && override) {
            while (position >= 0) {
                remove(position);
                position = binarySearch(v, comparator);
            }
        }
        if (position >= 0) {
            ++position;
        } else {
            position = -position - 1;
        }
        add(position, v);
        return position;
    }
}
