/*
 * Orders Long values, nulls included, either ascending or descending.
 */
package com.syrovia.common;

import java.util.Comparator;

public class LongComparator implements Comparator<Long> {

    public final boolean ascending;

    public LongComparator() {
        this(true);
    }

    public LongComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Long lhs, Long rhs) {
        // Nulls sort first when ascending and last when descending; e.g. ascending, [3, null, 1]
        // sorts to [null, 1, 3].
        if (lhs == null)
            return rhs == null ? 0 : (ascending ? -1 : 1);
        if (rhs == null)
            return ascending ? 1 : -1;

        return ascending ? Long.compare(lhs, rhs) : Long.compare(rhs, lhs);
    }

}
