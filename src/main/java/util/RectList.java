/*
 * Parses and writes lists of merged-cell ranges. sRectListParser turns the ';'-separated text into
 * Rects, and toString writes them back in the same order and form. A list of well-formed entries
 * therefore survives a parse followed by a write.
 */
package util;

import android.graphics.Rect;

import app.editor.ValueConverter;
import com.syrovia.common.IntValue;

import java.util.ArrayList;

/**
 * A list of cell ranges (a table's merged cells), written as "left,top,right,bottom" entries
 * separated by ';', for example "1,1,2,3;3,2,3,3".
 */
public class RectList extends ArrayList<Rect> {
    public static final ValueConverter sRectListParser = new ValueConverter() {
        @Override
        public Object convert(Object obj) {
            if (obj instanceof RectList) return obj;
            if (!(obj instanceof String)) return null;
            RectList list = new RectList();
            // An empty string splits into one empty entry, which fails the length check below, so
            // it gives an empty list.
            for (String item : ((String) obj).split(";")) {
                String[] parts = item.split(",");
                // An entry with more or fewer than four comma-separated parts is dropped without
                // error; the other entries are still read.
                if (parts.length != 4) continue;
                list.add(new Rect(IntValue.parseIntOr(parts[0].trim(), 0), IntValue.parseIntOr(parts[1].trim(), 0),
                        IntValue.parseIntOr(parts[2].trim(), 0), IntValue.parseIntOr(parts[3].trim(), 0)));
            }
            return list;
        }
    };

    public RectList() {
    }

    public RectList(int capacity) {
        super(capacity);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Rect rect : this) {
            // The separator goes before every entry but the first, so no ';' is left at either
            // end.
            if (builder.length() > 0) builder.append(';');
            builder.append(rect.left).append(',').append(rect.top).append(',').append(rect.right).append(',').append(rect.bottom);
        }
        return builder.toString();
    }
}
