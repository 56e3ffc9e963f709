/*
 * Menu switch for collated copies built on SwitchItem. The no-argument and one-argument
 * constructors chain down to the three-argument one, with value and disableBackground both
 * defaulting to true. That constructor passes the title to the superclass and replaces values with
 * the two-entry off/on label array.
 */
package app.printer.ui;

import com.syrovia.view.menu.SwitchItem;

import com.syrovia.printer.R;

/**
 * @ClassName: CollateCopiesItem
 * @Description:【逐份打印】选项
 */
public class CollateCopiesItem extends SwitchItem
{
    public static final Object[] options = new Object[] {
            R.string.dzp_print_collateCopies_off,
            R.string.dzp_print_collateCopies_on,
    };
    
    public CollateCopiesItem()
    {
        this(true);
    }
    
    @Override
    public boolean isClickable()
    {
        return false;
    }
    
    public CollateCopiesItem(boolean value)
    {
        this(value, true);
    }
    
    public CollateCopiesItem(boolean value, boolean disableBackground)
    {
        super(R.string.dzp_print_collateCopies, value, disableBackground);
        values = options;
    }
}
