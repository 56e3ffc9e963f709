/*
 * Segment row using layout_item_segmentvalue_2 whose value text is the selected index itself.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

public class SegmentValueItem2 extends SegmentItem {
    public SegmentValueItem2(Object name, int segmentIndex, Object segments) {
        super((Object) null, name, segmentIndex, segments);
    }

    public SegmentValueItem2(Object icon, Object name, int segmentIndex, Object segments) {
        super(icon, name, segmentIndex, segments);
    }

    @Override
    public int getLayoutId4() {
        return R.layout.layout_item_segmentvalue_2;
    }

    /**
     * The index as a decimal string: segmentIndex 2 shows "2", and setSegmentIndex rewrites it on
     * each change.
     */
    @Override
    public Object getValueText() {
        return new StringBuilder().append(this.segmentIndex).append("").toString();
    }
}
