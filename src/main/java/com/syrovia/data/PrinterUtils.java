/*
 * Turns printer settings into display text: a string resource id for the printer type, and strings
 * for the gap type, darkness and speed, each falling back to the unknown entry at index 0 of its
 * array. Two helpers step an index forward or back through a cycle that passes through 0xFF.
 */
package com.syrovia.data;

import com.syrovia.common.IntValue;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.printer.R;

public abstract class PrinterUtils {

    /**
     * 根据打印机类型获取类型名称
     * <ul>
     * <li>1：热转印
     * <li>2：热敏
     * <li>240：OTP 写入器
     * <li>其它
     * </ul>
     *
     * @param type 打印机类型
     * @return 打印机类型名称
     */
    public static int getPrinterTypeName(int type) {
        // Returns a string resource id rather than the text itself.
        int resStringId;
        switch (type) {
            case 1:
                resStringId = R.string.dzp_printer_type_thermal_transfer;
                break;
            case 2:
                resStringId = R.string.dzp_printer_type_thermal_sensitive;
                break;
            case 240:
                resStringId = R.string.dzp_printer_type_otp_writer;
                break;
            default:
                resStringId = R.string.dzp_printer_type_other_device;
                break;
        }

        return resStringId;
    }

    /**
     * 根据纸张类型获取相应的字符串
     *
     * @param pFlagIndex 索引值
     * @return 字符串
     */
    public static String getGapTypeName(int pFlagIndex) {
        String pFlags[] = ResourceUtils.getResources().getStringArray(R.array.GapType);
        // Indexes 0 to 3 map to array entries 1 to 4, so the GapType array needs at least five
        // entries; index 2 gives pFlags[3].
        if (pFlagIndex >= 0 && pFlagIndex < 4) {
            return pFlags[pFlagIndex + 1];
        }
        return pFlags[0];// 未知
    }

    /**
     * 获取下一个值
     *
     * @param srcVal 当前值
     * @param maxVal 最大可能值
     */
    public static int nextIndex(int srcVal, int maxVal) {
        // With maxVal 3 the sequence runs 2, 3, 255, 0, 1: the maximum steps to 0xFF, and anything
        // above the maximum, 0xFF included, wraps to 0.
        if (srcVal > maxVal) return 0;
        else if (srcVal == maxVal) return 0xFF;
        else return (srcVal + 1);
    }

    /**
     * 获取上一个值
     *
     * @param srcVal 当前值
     * @param maxVal 最大可能值
     */
    public static int previousIndex(int srcVal, int maxVal) {
        // Runs the same cycle backwards: with maxVal 3, 1 gives 0, 0 gives 255, and 255, being
        // above the maximum, gives 3; negative inputs also give 255.
        if (srcVal <= 0) return 0xFF;
        else if (srcVal > maxVal) return maxVal;
        else return (srcVal - 1);
    }

    /**
     * 获取打印浓度值的描述
     *
     * @param darkness 浓度值(0 ≤ darkness < darknessCount)
     * @return 浓度描述
     */
    public static String getDarknessName(int darkness) {
        // Reads the count from the current BluetoothPrinter parameters on every call.
        int darknessCount = BluetoothPrinter.getInstance().getPrinterParam().darknessCount;
        String[] darknessNames = ResourceUtils.getResources().getStringArray(R.array.PrintDarkness);
        if (darkness >= 0 && darkness < darknessCount) {
            // Named entries are used only when the array holds exactly one entry per level plus
            // the unknown entry at 0. With darknessCount 5 and six names, darkness 2 gives
            // darknessNames[3]; otherwise the 1-based level darkness + 1 is formatted as a number.
            if (darknessCount + 1 == darknessNames.length) {
                return darknessNames[darkness + 1];
            } else {
                return IntValue.formatIntWidth(darkness + 1, 0);
            }
        }
        return darknessNames[0];// 未知
    }

    /**
     * 获取打印速度值的描述
     *
     * @param speed 打印速度(0 ≤ speed < speedCount)
     * @return 速度描述
     */
    public static String getSpeedName(int speed) {
        // Same lookup as getDarknessName, using speedCount and the PrintSpeed array.
        int speedCount = BluetoothPrinter.getInstance().getPrinterParam().speedCount;
        String[] speedNames = ResourceUtils.getResources().getStringArray(R.array.PrintSpeed);
        if (speed >= 0 && speed < speedCount) {
            if (speedCount + 1 == speedNames.length) {
                return speedNames[speed + 1];
            } else {
                return IntValue.formatIntWidth(speed + 1, 0);
            }
        }
        return speedNames[0];// 未知
    }
}
