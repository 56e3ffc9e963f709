package com.syrovia.editor.label.control;

import app.editor2.LabelViewSettings;

/**
 * A control that holds other controls and lays them out: the page (LabelPage) and the table
 * (TableControl); every concrete GroupItem is one, so a group is its children's parent. The
 * children's edit locks come from its type code.
 */
public abstract class ControlParent extends GroupItem {

    public ControlParent(LabelViewSettings settings, String itemsTag, int initCount) {
        super(settings, itemsTag, initCount);
    }

    /**
     * Style flags for the children: 4 locks their attributes and position, 8 their elements and
     * size, 0x100 and 0x200 change how text children draw. A child notifies this parent only of
     * changes to properties whose flags overlap these.
     */
    public int getTypeCode() {
        return 0;
    }

    /**
     * Whether selecting another of its children turns the first selected one into one of the
     * others; a table keeps all its selected cells first.
     */
    public boolean hasContent() {
        return true;
    }
}
