/*
 * Stepper menu item for print speed that stores speed plus one, so 0 stands for the printer
 * default. Its upper bound is speedCount from the shared BluetoothPrinter's parameters, read at
 * construction and again in setSpeed.
 */
package app.printer.ui;

import android.view.View;

import com.syrovia.data.PrinterUtils;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.ios.IOSStepperView;
import com.syrovia.view.menu.StepperValueItem;

import com.syrovia.printer.R;

//【打印速度】选项
public class PrintSpeedMenuItem extends StepperValueItem
{
    public static int getMaxSpeed()
    {
        BluetoothPrinter btPrinter = BluetoothPrinter.getInstance();
        return btPrinter.getPrinterParam().speedCount;
    }

    public PrintSpeedMenuItem()
    {
        super(R.string.dzp_print_print_speed,
              0, // 0表示默认值
              0,
              getMaxSpeed());
    }

    @Override
    public Object getValueText()
    {
        if (value <= 0) return PrinterUtils.getSpeedName(255);
        else return PrinterUtils.getSpeedName(value - 1);
    }

    @Override
    public void onStepChanged(View v, int value, int fromValue, IOSStepperView.ActionType actionType)
    {
    }

    /**
     * 获取当前选择的速度
     */
    public int getSpeed()
    {
        // Maps the stored value back to a speed: 0 gives 255 for the default, and 3 gives speed 2.
        if (value <= 0) return 255;

        return value - 1;
    }

    /**
     * 设置当前选择的速度
     */
    public void setSpeed(int speed)
    {
        // Out-of-range speeds, such as 255, fall back to 0, the default.
        if (speed >= 0 && speed < getMaxSpeed()) setValue(speed + 1);
        else setValue(0);
    }
}
