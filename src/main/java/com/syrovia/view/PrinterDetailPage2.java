/*
 * Builds and maintains a settings page for one printer, stored in the static currentPrinter.
 * refreshDetailView turns that printer's fields into a sectioned menu: nickname, identity,
 * adjustable print settings, hardware facts and an optional debug entry. Edits in the menu items
 * call the apply* methods, which send the change through a PrinterCommands object created in
 * initMotorModeNames and, when it reports success, call updatePrinterInfo. statusHandler is
 * registered with PrinterManager.infoMessages during onPostCreate2 and unregistered in onDestroy2;
 * message 13 swaps in new printer info and rebuilds the page. The many static helpers forward to
 * instance members for the anonymous item classes.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.permission.PrinterCommands;
import callback.OnDialogItemClickListener;
import dialog.AlertView;
import app.printer.PrinterManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.DisplayUtils;
import com.syrovia.common.PrecisionFloat;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.PrinterUtils;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;
import com.syrovia.view.ios.ItemActions;
import com.syrovia.view.menu.InfoItem;
import com.syrovia.view.menu.ItemShape;
import com.syrovia.view.menu.MenuBuilder;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitchItem2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打印机详情页
 */
@SuppressLint({"MissingPermission", "HandlerLeak"})
public class PrinterDetailPage2 extends DzListViewPage {
    public PrinterDetailPage2(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    // Static flags and the current printer are shared by every instance and are set by
    // open/openWithDebug before the page is created.
    public static boolean showDebugInfo = false;
    public static DzPrinterInfo currentPrinter = null;
    // Updated by the list's scroll listener and restored by refreshDetailView after each rebuild,
    // so a refresh keeps the list where the user left it.
    public int scrollPosition = 0;
    // Eight labels built from string resources when the class loads, in this order: 5, 10, 15 and
    // 30 minutes, then 1, 2, 4 and 8 hours. minutesToLabel and the auto power-off picker both
    // depend on this order.
    public final static List<String> autoPowerOffOptions = new ArrayList<String>() {{
        int sm = R.string.DzCommon_minuteOffset;
        add(StringUtils.getFormattedString(sm, 5));
        add(StringUtils.getFormattedString(sm, 10));
        add(StringUtils.getFormattedString(sm, 15));
        add(StringUtils.getFormattedString(sm, 30));
        int sh = R.string.DzCommon_hourOffset;
        add(StringUtils.getFormattedString(sh, 1));
        add(StringUtils.getFormattedString(sh, 2));
        add(StringUtils.getFormattedString(sh, 4));
        add(StringUtils.getFormattedString(sh, 8));
    }};
    public PrinterCommands printerSettings;
    public AlertView alertDialog;
    // Runs on the main looper, so the page rebuild it triggers happens on the UI thread whichever
    // thread posts the message.
    public Handler statusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 12: //刷新打印机状态
                    PrinterDetailPage2.this.refreshPrinterStatus();
                    break;
                case 13: //打印机信息已更新，刷新页面
                    if (msg.obj instanceof DzPrinterInfo) {
                        currentPrinter = ((DzPrinterInfo) msg.obj);
                    }
                    PrinterDetailPage2.this.refreshDetailView();
                    break;
                default:
                    break;
            }
        }
    };

    public static void open(Context context, DzPrinterInfo object, DzActivity.ActivityCallback aliasCallback) {
        openWithDebug(context, false, object, aliasCallback);
    }

    public static void openWithDebug(Context context, boolean showDebugInfo, DzPrinterInfo object, DzActivity.ActivityCallback aliasCallback) {
        PrinterDetailPage2.showDebugInfo = showDebugInfo;
        currentPrinter = object;
        PrinterDetailPage2 page = new PrinterDetailPage2(aliasCallback);
        DzListViewActivity.start(context, page);
    }

    // Maps a minute count to its label index. For example, 120 maps to index 5, the two-hour
    // label. Any count with no case, such as 45, shows the 15-minute label, just as 15 does.
    public static String minutesToLabel(int minutes) {
        switch (minutes) {
            case 5:
                return autoPowerOffOptions.get(0);
            case 10:
                return autoPowerOffOptions.get(1);
            case 30:
                return autoPowerOffOptions.get(3);
            case 60:
                return autoPowerOffOptions.get(4);
            case 120:
                return autoPowerOffOptions.get(5);
            case 240:
                return autoPowerOffOptions.get(6);
            case 480:
                return autoPowerOffOptions.get(7);
            case 15:
            default:
                return autoPowerOffOptions.get(2);
        }
    }

    public AlertDialog autoPowerOffPicker;

    // Returns 15 for empty text. Text containing the minute string yields its first
    // space-separated token as an integer, and text containing the hour string yields that token
    // times 60. For example, a label whose first token is 4 and which contains the hour string
    // gives 240. Text matching neither also gives 15.
    public final int parseMinutes(String text) {
        int defaultMinutes = 15; // 默认 15 分钟
        if (StringUtils.isEmpty(text)) {
            return defaultMinutes;
        }
        if (StringUtils.containsSafe(text, ResourceUtils.getString(R.string.DzCommon_minute))) {
            String[] strs = text.split(" ");
            return Integer.parseInt(strs[0]);
        }
        if (StringUtils.containsSafe(text, ResourceUtils.getString(R.string.DzCommon_hour))) {
            String[] strs = text.split(" ");
            return Integer.parseInt(strs[0]) * 60;
        }
        return defaultMinutes;
    }


    // Returns null for a null or empty array. Otherwise it maps each mode code through
    // motorModeNames, so a code with no entry adds a null name.
    public final List<String> namesOf(int[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        for (int item : array) {
            names.add(motorModeNames.get(item));
        }
        return names;
    }

    // 按步长取整，并限制在 [min, max] 范围内
    public final int clampStep(int offset, int oldValue, int min, int max, int step) {
        // Takes a new value from the stepper (offset) and the old one. A drop adds one step and a
        // rise subtracts one unit, or one step when the value is not positive; equal values give
        // 0. The result is truncated to a multiple of step and clamped. With step 1000, offset
        // 2500 and old value 2000 give 2499, which becomes 2000; offset 1500 and old value 2000
        // give 2500, which also becomes 2000.
        int newValue;
        if (offset < oldValue) {
            newValue = offset + step;
        } else if (offset > oldValue) {
            newValue = offset > 0 ? offset - 1 : offset - step;
        } else {
            newValue = 0;
        }
        newValue = newValue / step * step;
        if (newValue < min) {
            newValue = min;
        }
        if (newValue > max) {
            newValue = max;
        }
        return newValue;
    }

    // Filled by initMotorModeNames; several codes share the same min-sound label.
    public Map<Integer, String> motorModeNames = new HashMap<>();

    public void initMotorModeNames() {
        // printerSettings is created here, so every apply* method depends on onPostCreate2 having
        // run first.
        printerSettings = new PrinterCommands();
        motorModeNames.put(0, ResourceUtils.getString(R.string.dzp_printer_motor_mode_auto));
        motorModeNames.put(12, ResourceUtils.getString(R.string.dzp_printer_motor_mode_economical));
        motorModeNames.put(22, ResourceUtils.getString(R.string.dzp_printer_motor_mode_maxpower));
        motorModeNames.put(104, ResourceUtils.getString(R.string.dzp_printer_motor_mode_minsound));
        motorModeNames.put(105, ResourceUtils.getString(R.string.dzp_printer_motor_mode_minsound));
        motorModeNames.put(108, ResourceUtils.getString(R.string.dzp_printer_motor_mode_minsound));
        motorModeNames.put(109, ResourceUtils.getString(R.string.dzp_printer_motor_mode_minsound));
        motorModeNames.put(116, ResourceUtils.getString(R.string.dzp_printer_motor_mode_minsound));
        motorModeNames.put(117, ResourceUtils.getString(R.string.dzp_printer_motor_mode_minsound));
    }

    // Sends the value through setAutoPowerOff; the auto power-off picker uses this method with the
    // parsed minute count.
    public final void applyMotorMode(int motorseting) {
        if (printerSettings.setAutoPowerOff(motorseting)) {
            printerSettings.updatePrinterInfo();
        }
    }

    public final void applyHeatLevel(int heatseting) {
        if (printerSettings.setHeatLevel(heatseting)) {
            printerSettings.updatePrinterInfo();
        }
    }

    public final void refreshPrinterStatus() {
        // Init commands are sent only while the connection state is one of the two connected
        // states; otherwise the call does nothing.
        if (PrinterManager.getConnectionState() == Printer.ConnectionState.Connected || PrinterManager.getConnectionState() == Printer.ConnectionState.Connected2) {
            BluetoothPrinter.getInstance().sendInitCommands();
        }
    }

    public final void applyOpenHintVoice(boolean isSilence) {
        if (printerSettings.setOpenHintVoice(isSilence)) {
            printerSettings.updatePrinterInfo();
        }
    }

    public final void applyAutoOutPage(boolean isSreencutter) {
        if (printerSettings.setAutoOutPage(isSreencutter)) {
            printerSettings.updatePrinterInfo();
        }
    }

    public final void applyGapLength(int gap) {
        if (printerSettings.setGapLength(gap)) {
            printerSettings.updatePrinterInfo();
        }
    }

    public final void applyGapType(int gapType) {
        if (printerSettings.setGapType(gapType)) {
            printerSettings.updatePrinterInfo();
        }
    }

    public final void applyDarkness(int density) {
        if (printerSettings.setDarkness(density)) {
            printerSettings.updatePrinterInfo();
        }
    }

    public final void applyPrintSpeed(int printSpeed) {
        if (printerSettings.setPrintSpeed(printSpeed)) {
            printerSettings.updatePrinterInfo();
        }
    }

    public void refreshDetailView() {
        // With no current printer the page is left unchanged; every later step reads
        // currentPrinter without a null check.
        if (currentPrinter == null) {
            return;
        }
        activity.setTitle(R.string.dzp_printer_detail);
        activity.setTitleOptionText(ResourceValues.getStringOr(R.string.DzCommon_refresh, null));
        // 16 and 8 are density-independent units scaled by the screen density; at density 2.0 that
        // gives 32 px horizontal and 16 px vertical padding.
        float mScale = DisplayUtils.getDensity(activity);
        int horizontal = (int) (16 * mScale);
        int vertical = (int) (8 * mScale);
        setPadding(horizontal, vertical, horizontal, vertical);

        MenuBuilder builder = new MenuBuilder(ItemShape.RoundedRectangle);
        builder.beginSection();
        // 昵称
        {
            // The nickname is stored in preferences under the device name, with "" when none is
            // saved.
            String nickName = (String) BaseApplication.PREFS.getValue(currentPrinter.mDeviceName, "");
            NickNameItem item = new NickNameItem(null, R.string.DzCommon_nick_name, nickName, true);
            builder.addItem(item);
        }
        // 设备名称，DPI，打印宽度
        builder.endSection();
        builder.beginSection();
        {
            //设备名称：
            {
                InfoItem item = new InfoItem(null, R.string.dzp_printer_device_name, currentPrinter.mDeviceName, false);
                builder.addItem(item);
            }
            {
                String value = new StringBuilder().append(currentPrinter.mPrinterDPI).append(" DPI").toString();
                InfoItem item = new InfoItem(null, R.string.dzp_printer_device_dpi, value, false);
                builder.addItem(item);
            }
            //纸宽：
            {
                int dpi = currentPrinter.mPrinterDPI;
                int width = currentPrinter.mPrintWidth;
                // Converts dots to millimetres as dots divided by dots per mm. For example, 384
                // dots at 203 DPI gives 384 / 7.99 ≈ 48 mm.
                String value = width + "pt, " + Math.round(width / (dpi / 25.4)) + " mm";
                InfoItem item = new InfoItem(null, R.string.dzp_printer_print_width, value, false);
                builder.addItem(item);
            }
        }
        builder.endSection();

        // 打印机设置（打印浓度，打印速度，间距类型，间距长度，自动出纸，语音提醒，自动关机）
        builder.beginSection();
        {
            // 打印浓度
            {
                int min = 0;
                int printDarkness = currentPrinter.mPrintDarkness;
                // The stepper works in thousandths: a level n is held as n*1000 and the upper
                // bound is (count-1)*1000. getValueText and onValueChanged divide by 1000 to get
                // the level index back.
                int maxDefalt = BluetoothPrinter.getInstance().getPrinterParam().darknessCount;
                int max = maxDefalt - 1;
                StepperItem item = new StepperItem(null, R.string.dzp_print_printDarkness, Math.round(printDarkness * 1000), Math.round(min), Math.round(max * 1000), false) {
                    @Override
                    public Object getValueText() {
                        return PrinterUtils.getDarknessName(this.value / 1000);
                    }

                    @Override
                    public void onValueChanged(View view, int value, int oldValue) {
                        value = clampStep(value, oldValue, min, max * 1000, 1000);

                        // After clamping and dividing by 1000, the level is never negative when it
                        // is sent to the printer.
                        if ((value /= 1000) <= 0) {
                            value = 0;
                        }
                        applyDarkness(value);
                    }
                };
                builder.addItem(item);
            }
            // 打印速度
            {
                // The speed stepper uses the same thousandths scale as darkness, with its bound
                // taken from the printer's speedCount.
                int maxSpeedDefalt = BluetoothPrinter.getInstanceWithSignal((short) 0).getPrinterParam().speedCount;
                int max = maxSpeedDefalt - 1;
                int min = 0;
                int printSpeed = currentPrinter.mPrintSpeed;
                StepperItem item = new StepperItem(null, R.string.dzp_print_print_speed, Math.round(printSpeed * 1000), Math.round(min), Math.round(max * 1000), false) {
                    @Override
                    public Object getValueText() {
                        return PrinterUtils.getSpeedName(this.value / 1000);
                    }

                    @Override
                    public void onValueChanged(View view, int value, int oldValue) {
                        value = clampStep(value, oldValue, min, max * 1000, 1000);

                        if ((value /= 1000) <= 0) {
                            value = 0;
                        }
                        applyPrintSpeed(value);
                    }
                };
                builder.addItem(item);
            }
        }
        {
            // 间距类型
            {
                int gapType = currentPrinter.mGapType;
                int index = 0;
                List<String> values = ResourceUtils.getStringArray(R.array.GapType, 1);
                // selecte lists every non-empty gap-type name in resource order. unselecte holds
                // those whose index, as a string, is not contained in mSupportedGapTypes. index is
                // the position of the current gap type within selecte, and stays 0 if that type
                // has no entry.
                ArrayList<String> unselecte = new ArrayList<>();
                ArrayList<String> selecte = new ArrayList<>();
                String temp = currentPrinter.mSupportedGapTypes;
                for (int i = 0; i < values.size(); i++) {
                    String item = values.get(i);
                    if (!StringUtils.isEmpty(item)) {
                        selecte.add(item);
                        if (!StringUtils.containsSafe(temp, StringUtils.toStringOrPlaceholder(i))) {
                            unselecte.add(values.get(i));
                        }
                        if (i == gapType) {
                            index = selecte.size() - 1;
                        }
                    }
                }
                SeparateValueItem separateValueItem = new SeparateValueItem(R.string.dzp_label_gaptype, index, selecte, unselecte) {
                    @Override
                    public void onSeparateChanged(View view, int oldIndex, int selIndex, ItemActions.ActionType ok) {
                        if (oldIndex == selIndex) {
                            return;
                        }
                        // Converts a list position to the value that is sent: position 0 sends 0,
                        // and any later position is shifted up by one, so position 1 sends 2.
                        int sindex = selIndex;
                        if (sindex > 0) {
                            sindex += 1;
                        }
                        applyGapTypeTo(PrinterDetailPage2.this, sindex);
                    }
                };
                builder.addItem(separateValueItem);
            }

            // 间距长度
            {
                // The gap-length row appears only when the gap type is not 0.
                if (currentPrinter.mGapType != 0) {
                    // mGapLength is in hundredths of a millimetre and is rounded to the nearest
                    // 50. For example, 137 becomes (162/50)*50 = 150, which is shown as 1.50 plus
                    // the mm unit.
                    int sp = ((currentPrinter.mGapLength + 25) / 50) * 50;

                    double val = sp * 0.01d;
                    final String temp = PrecisionFloat.formatDouble(val, 2) + ResourceUtils.getString(R.string.str_mm);
                    InfoItem sparseItem = new InfoItem(null, R.string.dzp_label_gaplength, temp, false) {
                        @Override
                        public void onClick(View view) {
                            EditText editText = new EditText(activity);
                            DisplayUtils.setupDecimalEditText(editText, "", PrecisionFloat.formatDouble(val, 2), true);
                            DisplayUtils.setCharFilter(editText, true);
                            String message = ResourceUtils.getString(R.string.dzp_unit) + ResourceUtils.getString(R.string.str_mm)
                                    + "\n" + ResourceUtils.getString(R.string.dzp_range) + "0~30";
                            alertDialog = new AlertView(ResourceUtils.getString(R.string.dzp_label_gaplength), message,
                                    ResourceUtils.getString(R.string.DzCommon_cancel),
                                    new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, null,
                                    activity, AlertView.Style.Alert, new OnDialogItemClickListener() {
                                @Override
                                public void onItemClick(Object item, int idx) {
                                    // Only indices other than -1 lead to the input being read.
                                    if (idx != -1) {
                                        String str = editText.getText().toString();
                                        // Empty input returns before dismiss() is called, so this
                                        // path does not close the dialog.
                                        if (StringUtils.isEmpty(str)) {
                                            return;
                                        }
                                        float value = PrecisionFloat.parseFloatOr(str, 0F);
                                        float lowvalue = 0;
                                        float max = 30;
                                        // The entry is clamped to 0–30 and then rounded like the
                                        // display: 1.37 becomes 137, and (137+25)/50*50 = 150,
                                        // which is sent and shown as 1.50. An unparsable entry
                                        // becomes 0.
                                        if (value < lowvalue) value = lowvalue;
                                        if (value > max) value = max;
                                        int modeValue = ((int) (value * 100) + 25) / 50 * 50;
                                        applyGapLengthTo(PrinterDetailPage2.this, modeValue);
                                        double newVal = modeValue / 100d;
                                        setValueText(PrecisionFloat.formatFloat((float) newVal, 2) + ResourceUtils.getString(R.string.str_mm));
                                        alertDialog.dismiss();
                                    }
                                }
                            });
                            alertDialog.addExtView(editText);
                            alertDialog.show();
                        }
                    };
                    builder.addItem(sparseItem);
                }
            }
            // 自动出纸
            if (currentPrinter.shownAutoOutPage()) {
                // Shown only when the printer reports support; the switch value is sent as it is.
                builder.addItem(new SwitchItem2(null, R.string.dzp_printer_auto_feed_out, currentPrinter.mAutoOutPage, true) {
                    @Override
                    public void onSwitchClick(View view, boolean value, ItemActions.ActionType actionType) {
                        setAutoOutPage(PrinterDetailPage2.this, value);
                    }
                });
            }
            // 控制语音提醒
            if (currentPrinter.shownOpenHintVoice()) {
                builder.addItem(new SwitchItem2(null, R.string.dzp_printer_open_voice, currentPrinter.mOpenHintVoice, true) {
                    @Override
                    public void onSwitchClick(View view, boolean value, ItemActions.ActionType actionType) {
                        // The switch state is inverted before it is sent, so an on switch sends
                        // false.
                        setOpenHintVoice(PrinterDetailPage2.this, !value);
                    }
                });
            }
            {
                // The row's label comes from minutesToLabel, so a stored value with no matching
                // label shows as 15 minutes.
                String timeStr = minutesToLabel(currentPrinter.mAutoPowerOffMins);
                // 自动关机
                {
                    InfoItem remoteItem = new InfoItem(null, R.string.dzp_printer_auto_power_off, timeStr, true) {
                        @Override
                        public void onClick(View view) {
                            PrinterDetailPage2 dialog = PrinterDetailPage2.this;
                            AlertDialog.Builder optionsPickerBuilder = new AlertDialog.Builder(activity);
                            optionsPickerBuilder.setItems(autoPowerOffOptions.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int options1) {
                                    // The tapped index picks a label from the same list the picker
                                    // shows. The label is parsed back to minutes, sent to the
                                    // printer, and written into the row without rebuilding the
                                    // page.
                                    String tx = getAutoPowerOffOptions().get(options1);
                                    applyMotorMode(parseMinutesOf(dialog, tx));
                                    setValueText(tx);
                                }
                            });
                            autoPowerOffPicker = setAutoPowerOffPicker(dialog, optionsPickerBuilder.create());
                            autoPowerOffPicker.show();
                        }
                    };
                    builder.addItem(remoteItem);
                }
            }
        }
        builder.endSection();
        // 生产厂商，设备类型，设备地址，软件版本，硬件版本，温度，电量
        builder.beginSection();
        {
            //生产厂商
            String shownMan = "";
            {
                String temp = currentPrinter.manufacturer;
                if (!StringUtils.isEmpty(temp)) {
                    // For the zh and tc language IDs, the first listed name is shown. Other
                    // languages get the second name, or the first when only one exists. A null
                    // split result or empty text leaves the row blank.
                    String[] s2 = StringUtils.splitListItems(temp);
                    if (s2 != null) {
                        if (StringUtils.equalsNullSafe("zh", BaseApplication.LANGUAGE.langID) ||
                                StringUtils.equalsNullSafe("tc", BaseApplication.LANGUAGE.langID)) {
                            if (s2.length > 0) {
                                shownMan = s2[0];
                            }
                        } else {
                            if (s2.length > 1) {
                                shownMan = s2[1];
                            } else if (s2.length > 0) {
                                shownMan = s2[0];
                            }
                        }
                    }
                }
            }
            {
                InfoItem item = new InfoItem(null, R.string.dzp_printer_manufacturer, shownMan, false);
                builder.addItem(item);
            }
            {
                InfoItem item = new InfoItem(null, R.string.dzp_printer_device_type, currentPrinter.getShownDeviceType(), false);
                builder.addItem(item);
            }
            {
                InfoItem item = new InfoItem(null, R.string.dzp_printer_device_address, currentPrinter.mDeviceAddress, false);
                builder.addItem(item);
            }
            {
                InfoItem item = new InfoItem(null, R.string.dzp_printer_software_version, currentPrinter.mSoftwareVersion, false);
                builder.addItem(item);
            }
            {
                InfoItem item = new InfoItem(null, R.string.dzp_printer_hardware_version, currentPrinter.mHardwareVersion, false);
                builder.addItem(item);
            }
            {
                // The print-head temperature is shown with one decimal place, for example 36.5 °C.
                DecimalFormat df = new DecimalFormat("0.0");
                InfoItem item = new InfoItem(null, R.string.dzp_printer_temperature, df.format(currentPrinter.mPrinterHeadtemp) + " °C", false);
                builder.addItem(item);
            }
            {
                int pecent = currentPrinter.getPowerPercentValue();
                InfoItem item = new InfoItem(null, R.string.dzp_printer_battery_voltage, pecent + "%", false);
                builder.addItem(item);
            }
        }
        builder.endSection();
        if (showDebugInfo) {
            builder.beginSection();
            {
                InfoItem item = new InfoItem(null, "调试信息（1级作弊）", null, false) {
                    @Override
                    public void onClick(View view) {
                        PrinterDetailPage.launch(activity, getCurrentPrinter(), null);
                    }
                };
                builder.addItem(item);
            }
            builder.endSection();
        }
        setMenu(builder);
        // Restores the scroll offset saved by the scroll listener, because setMenu replaces the
        // list content.
        listView.setSelection(scrollPosition);
    }

    public class NickNameItem extends InfoItem {

        public NickNameItem(Object icon, Object title, Object desc, boolean accessory) {
            super(icon, title, desc, accessory);
        }

        @Override
        public void onClick(View view) {
            int inputType = InputDialog.MODE_TEXT;
            // The current nickname is passed as the config message, which InputDialog places in
            // the field as editable text.
            InputDialog.show(view.getContext(), R.string.DzCommon_nick_name, null, new InputDialog.InputDialogConfig(null, value, null, inputType), new NickNameConfirmListener());
        }

        public class NickNameConfirmListener extends InputDialog.InputDialogListener {

            @Override
            public boolean onConfirm(InputDialog dialog) {
                // The method always returns true, so the dialog closes even when saving throws;
                // the exception is only printed.
                try {
                    String text = dialog.input.getText().toString();
                    if (StringUtils.isEmpty(text)) {
                        text = "";
                    }
                    NickNameItem.this.setValueText(text);
                    // Message 13 reaches statusHandler, which rebuilds the page with the saved
                    // name.
                    BaseApplication.PREFS.putValue(getCurrentPrinter().mDeviceName, text);
                    PrinterManager.infoMessages.sendEmptyMessage(13);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return true;
            }
        }
    }

    @Override
    public void onPostCreate2(DzActivity activity, Bundle bundle) {
        this.activity.setTitleBackIconOnly(R.drawable.icon_title_back);
        // Runs before the first refresh and before any menu item can call an apply* method,
        // because it creates printerSettings.
        initMotorModeNames();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                setScrollPosition(PrinterDetailPage2.this, firstVisibleItem);
            }
        });
        refreshDetailView();
        // The handler is registered after the first build. Messages that arrive before this point
        // do not trigger a rebuild on this page.
        PrinterManager.infoMessages.register(statusHandler);
        super.onPostCreate2(activity, bundle);
    }

    @Override
    public void onDestroy2(DzActivity activity) {
        super.onDestroy2(activity);
        // Unregistering stops infoMessages from delivering to a destroyed page's handler.
        PrinterManager.infoMessages.unregister(statusHandler);
    }

    @Override
    public void onResume2(DzActivity activity) {
        super.onResume2(activity);
        // Each resume asks a connected printer for fresh status; the refresh title option does the
        // same.
        refreshPrinterStatus();
    }

    @Override
    public void onTitleOptionClick(View view) {
        refreshPrinterStatus();
    }

    public static List<String> getAutoPowerOffOptions() {
        return autoPowerOffOptions;
    }

    // Static bridges used by the anonymous item classes; each one forwards to the matching
    // instance member of the page passed in.
    public static int parseMinutesOf(PrinterDetailPage2 printDA, String text) {
        return printDA.parseMinutes(text);
    }

    public static AlertDialog setAutoPowerOffPicker(PrinterDetailPage2 printDA, AlertDialog value) {
        return printDA.autoPowerOffPicker = value;
    }

    public static void applyMotorModeTo(PrinterDetailPage2 printDA, int motorseting) {
        printDA.applyMotorMode(motorseting);
    }

    public static int setScrollPosition(PrinterDetailPage2 printDA, int scrollPosition) {
        return printDA.scrollPosition = scrollPosition;
    }

    public static void refreshPrinterStatusOf(PrinterDetailPage2 printDA) {
        printDA.refreshPrinterStatus();
    }

    public static int clampStepOf(PrinterDetailPage2 printDA, int offset, int oldValue, int min, int max, int step) {
        return printDA.clampStep(offset, oldValue, min, max, step);
    }

    public static void applyDarknessTo(PrinterDetailPage2 PrinterDetailDA, int density) {
        PrinterDetailDA.applyDarkness(density);
    }

    public static void applyPrintSpeedTo(PrinterDetailPage2 PrinterDetailDA, int printSpeed) {
        PrinterDetailDA.applyPrintSpeed(printSpeed);
    }

    public static void applyGapTypeTo(PrinterDetailPage2 PrinterDetailDA, int gapType) {
        PrinterDetailDA.applyGapType(gapType);
    }

    public static AlertView getAlertDialog(PrinterDetailPage2 PrinterDetailDA) {
        return PrinterDetailDA.alertDialog;
    }

    public static AlertView setAlertDialog(PrinterDetailPage2 PrinterDetailDA, AlertView value) {
        return PrinterDetailDA.alertDialog = value;
    }

    public static void applyGapLengthTo(PrinterDetailPage2 PrinterDetailDA, int gap) {
        PrinterDetailDA.applyGapLength(gap);
    }

    public static AlertDialog getAutoPowerOffPicker(PrinterDetailPage2 PrinterDetailDA) {
        return PrinterDetailDA.autoPowerOffPicker;
    }

    public static DzPrinterInfo setCurrentPrinter(DzPrinterInfo object) {
        return currentPrinter = object;
    }

    public static DzPrinterInfo getCurrentPrinter() {
        return currentPrinter;
    }

    public static void setOpenHintVoice(PrinterDetailPage2 printDA, boolean b) {
        printDA.applyOpenHintVoice(b);
    }

    public static void setAutoOutPage(PrinterDetailPage2 printDA, boolean b) {
        printDA.applyAutoOutPage(b);
    }

}
