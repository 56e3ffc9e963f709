/*
 * Segment row using layout_item_segmentvalue that supplies no value text beside the name and the
 * segment selector.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

public class SegmentValueItem extends SegmentItem {
    public SegmentValueItem(Object name, int segmentIndex, Object segments) {
        super((Object) null, name, segmentIndex, segments);
    }

    public SegmentValueItem(Object name, Object value, int segmentIndex, Object segments, int selectedColor) {
        super(name, value, null, segmentIndex, segments, selectedColor);
    }

    public SegmentValueItem(Object name, Object value, int segmentIndex, Object segments) {
        super(name, value, segmentIndex, segments);
    }

    @Override
    public int getLayoutId4() {
        return R.layout.layout_item_segmentvalue;
    }

    /**
     * Returning null gives setTextObject nothing to show as the value.
     */
    @Override
    public Object getValueText() {
        return null;
    }
}
