/*
 * Segment row using layout_item_segmentvalue_3 that shows the selected index as its value text;
 * SegmentItem.initView hides listview_item_line1 only for this class. Its extra constructors
 * accept a center object and a selected color.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

public class SegmentValueItem3 extends SegmentItem {
    public SegmentValueItem3(Object name, int segmentIndex, Object segments) {
        super((Object) null, name, segmentIndex, segments);
    }

    public SegmentValueItem3(Object name, Object value, Object center, int segmentIndex, Object segments) {
        super(name, value, center, segmentIndex, segments);
    }

    public SegmentValueItem3(Object name, Object value, Object center, int segmentIndex, Object segments, int selectedColor) {
        super(name, value, center, segmentIndex, segments, selectedColor);
    }

    /**
     * icon and name land in the superclass's first and second slots; selectedColor stays 0, which
     * keeps the segment view's own colors.
     */
    public SegmentValueItem3(Object icon, Object name, int segmentIndex, Object segments) {
        super(icon, name, segmentIndex, segments);
    }

    public SegmentValueItem3(Object icon, Object name, int segmentIndex, Object segments, int selectedColor) {
        super(icon, name, null, segmentIndex, segments, selectedColor);
    }

    @Override
    public int getLayoutId4() {
        return R.layout.layout_item_segmentvalue_3;
    }

    /**
     * Same as SegmentValueItem2: index 0 shows "0".
     */
    @Override
    public Object getValueText() {
        return new StringBuilder().append(this.segmentIndex).append("").toString();
    }
}
