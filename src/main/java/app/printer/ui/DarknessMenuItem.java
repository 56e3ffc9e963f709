/*
 * Stepper menu item for print darkness. The stored value is darkness plus one, with 0 meaning the
 * printer default. The range and the suggested minimum are read from the shared BluetoothPrinter's
 * parameters.
 */
package app.printer.ui;

import android.view.View;

import com.syrovia.data.PrinterUtils;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.ios.IOSStepperView;
import com.syrovia.view.menu.StepperValueItem;

import com.syrovia.printer.R;

//【打印浓度】选项
public class DarknessMenuItem extends StepperValueItem
{
    public static int getMaxDarkness()
    {
        BluetoothPrinter btPrinter = BluetoothPrinter.getInstance();
        return btPrinter.getPrinterParam().darknessCount;
    }

    public DarknessMenuItem()
    {
        super(
                R.string.dzp_print_printDarkness,
                0, // 0表示默认值
                0,
                getMaxDarkness());
    }

    /**
     * The default (0) is shown through the name for 255; any other value shows the name for value
     * - 1.
     */
    @Override
    public Object getValueText()
    {
        if (value <= 0) return PrinterUtils.getDarknessName(255);
        return PrinterUtils.getDarknessName(value - 1);
    }

    /**
     * Trace with darknessMinSuggested 3: stepping down from 3 sets the value to 4, and stepping up
     * from 2 sets it to 0. From 0, or from above 3, nothing is changed.
     */
    @Override
    public void onStepChanged(View v, int value, int fromValue, IOSStepperView.ActionType actionType)
    {
        BluetoothPrinter btPrinter = BluetoothPrinter.getInstance();
        int maxDarkness = btPrinter.getPrinterParam().darknessMinSuggested;
        if (value < fromValue) {
            if (fromValue > 0 && fromValue <= maxDarkness) {
                setValue(maxDarkness + 1);
            }
        } else {
            if (fromValue > 0 && fromValue <= maxDarkness) {
                setValue(0);
            }
        }
    }

    /**
     * 获取当前选择的浓度
     */
    public int getDarkness()
    {
        if (value <= 0) return 255;
        return value - 1;
    }

    /**
     * 设置当前选择的浓度
     */
    public void setDarkness(int darkness)
    {
        // Anything outside 0 to darknessCount - 1, such as 255, is stored as 0 (the default),
        // which getDarkness reports back as 255.
        if (darkness >= 0 && darkness < getMaxDarkness()) {
            setValue(darkness + 1);
        } else {
            setValue(0);
        }
    }
}
