/*
 * The constructors never leave values null, since the int[] one swaps null for an empty array.
 * parse accepts several input kinds and always returns a fresh array, and toString writes the
 * plain decimal comma form that parse reads back.
 */
package com.syrovia.common;

import java.util.ArrayList;
import java.util.List;

/** A list of ints (colours or other numbers) as one property value, written "1,2,3". */
public class ColorArray {
    public int[] values;

    public ColorArray(int value) {
        this.values = new int[]{value};
    }

    public ColorArray(int[] values) {
        this.values = values == null ? new int[0] : values;
    }

    /**
     * A ColorArray, int[], number or IntValue, or text of numbers separated by ',', ';' or spaces
     * (decimal, "0x" hex or "#" hex); null when it holds none.
     */
    public static ColorArray parse(Object obj) {
        if (obj == null) return null;
        // Cloning keeps the new ColorArray from sharing its array with the source.
        if (obj instanceof ColorArray) return new ColorArray(((ColorArray) obj).values.clone());
        if (obj instanceof int[]) return new ColorArray(((int[]) obj).clone());
        if (obj instanceof Number) return new ColorArray(((Number) obj).intValue());
        if (obj instanceof IntValue) return new ColorArray(((IntValue) obj).value);
        List<Integer> items = new ArrayList<>();
        for (String item : obj.toString().split("[,;\\s]+")) {
            if (item.isEmpty()) continue;
            try {
                if (item.startsWith("#")) {
                    // Parsing as long and then casting lets an 8-digit hex value such as #FF000000
                    // fit, becoming a negative int; anything wider than 32 bits keeps only its low
                    // 32 bits.
                    items.add((int) Long.parseLong(item.substring(1), 16));
                } else if (item.startsWith("0x") || item.startsWith("0X")) {
                    items.add((int) Long.parseLong(item.substring(2), 16));
                } else {
                    items.add((int) Long.parseLong(item));
                }
            } catch (NumberFormatException e) {
                // One unparsable item rejects the whole text, not just that item.
                return null;
            }
        }
        // Text made only of separators yields no items and so gives null.
        if (items.isEmpty()) return null;
        int[] values = new int[items.size()];
        for (int i = 0; i < values.length; i++) values[i] = items.get(i);
        return new ColorArray(values);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
