/*
 * Separate-selector row using layout_item_separatevalue that supplies no value text; the
 * three-argument constructor passes null for notSupportSeparates.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

public class SeparateValueItem extends SeparateItem {
    public SeparateValueItem(Object name, int separateIndex, Object separates) {
        super(name, separateIndex, separates, null);
    }

    public SeparateValueItem(Object name, int separateIndex, Object separates, Object notSupportSeparates ) {
        super(name, separateIndex, separates, notSupportSeparates);
    }

    @Override
    public int getLayoutId5() {
        return R.layout.layout_item_separatevalue;
    }

    /**
     * Returns null, so setTextObject gets no value text to show.
     */
    @Override
    public Object getValueText() {
        return null;
    }

}
