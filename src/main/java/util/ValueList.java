package util;

import app.editor.ValueConverter;
import app.label.LengthValue;

import java.util.ArrayList;

/**
 * A list of lengths in millimetres, written as "8.000,8.000,5.500" (a table's column widths or row
 * heights).
 */
public class ValueList extends ArrayList<LengthValue> {
    public static final ValueConverter sFloatListParser = new ValueConverter() {
        @Override
        public Object convert(Object obj) {
            if (obj instanceof ValueList) return obj;
            if (!(obj instanceof String)) return null;
            ValueList list = new ValueList();
            for (String item : ((String) obj).split(",")) {
                if (!item.trim().isEmpty()) list.add(new LengthValue(item.trim()));
            }
            return list;
        }
    };

    /** Drops entries from the end, or adds zero lengths, until the list holds count entries. */
    public void setSize(int count) {
        while (size() > count) remove(size() - 1);
        while (size() < count) add(new LengthValue());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (LengthValue value : this) {
            if (builder.length() > 0) builder.append(',');
            builder.append(value);
        }
        return builder.toString();
    }
}
