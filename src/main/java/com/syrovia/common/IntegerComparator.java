/*
 * Orders Integers ascending or descending and accepts null elements. Nulls sort first when
 * ascending and last when descending, and two nulls compare equal.
 */
package com.syrovia.common;

import java.util.Comparator;

/**
 * 用于在具体的Collection比较处理
 */
public class IntegerComparator implements Comparator<Integer> {
    public final boolean ascending;

    public IntegerComparator() {
        this(true);
    }

    public IntegerComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Integer o1, Integer o2) {
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            } else {
                return ascending ? -1 : 1;
            }
        } else if (o2 == null) {
            return !ascending ? -1 : 1;
        } else {
            return ascending ? Integer.compare(o1, o2) : Integer.compare(o2, o1);
        }
    }
}
