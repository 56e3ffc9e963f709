/*
 * Shows a read-only list of diagnostics for one printer, taken from the static printerInfo that
 * launch stores just before starting the page. On creation the page sends init commands to a
 * connected printer, sets up the title bar, renders the list and registers its main-thread handler
 * with PrinterManager.infoMessages, and destroy unregisters it. The list is rebuilt from
 * printerInfo in onPostCreate2 and whenever a message with what equal to 13 arrives. The title
 * option button resends the init commands.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import app.printer.PrinterManager;

import com.syrovia.common.DecimalUtils;
import com.syrovia.common.DisplayUtils;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;
import com.syrovia.view.menu.InfoItem;
import com.syrovia.view.menu.ItemShape;
import com.syrovia.view.menu.MenuBuilder;


@SuppressLint({"MissingPermission", "HandlerLeak"})
public class PrinterDetailPage extends DzListViewPage {
    // Shared by all instances and set by launch. When it is null, showPrinterInfo draws nothing
    // and toPrinterUnit returns its input.
    public static DzPrinterInfo printerInfo;

    public PrinterDetailPage(DzActivity.ActivityCallback p) {
        super(p);
    }

    @Override
    public void onDestroy2(DzActivity activity) {
        super.onDestroy2(activity);

        // Pairs with the register call in onPostCreate2, so the handler stops receiving messages
        // once the page is gone.
        PrinterManager.infoMessages.unregister(handler);
    }

    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        // Init commands go out first, the first render uses whatever printerInfo holds now, and
        // the handler is registered afterwards so later messages redraw an already built list.
        disconnectIfConnected();

        initTitleBar();
        showPrinterInfo();

        PrinterManager.infoMessages.register(handler);

        super.onPostCreate2(activity, savedInstanceState);
    }

    @Override
    public void onTitleOptionClick(View v) {
        disconnectIfConnected();
    }

    public static void launch(Context from, DzPrinterInfo data, DzActivity.ActivityCallback p) {
        // A second launch overwrites this value for every detail page, since showPrinterInfo
        // always reads the static field.
        printerInfo = data;

        DzListViewActivity.start(from, new PrinterDetailPage(p));
    }

    // Bound to the main Looper, so the list is rebuilt on the UI thread whichever thread sends the
    // message. Other what codes are ignored.
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 13:
                    showPrinterInfo();
                    break;
            }
        }
    };

    // Converts a dot-line count to meters: DPI / 25.4 gives dots per millimeter, times 1000 gives
    // dots per meter, and the lines are divided by that. At 203 DPI that is about 7992 dots per
    // meter, so 8000 lines gives roughly 1.001. Without printerInfo, or with a DPI of zero or
    // less, the raw count comes back unconverted.
    public final double toPrinterUnit(int lines) {
        if (printerInfo == null) {
            return lines;
        }

        // 公制长度转换为自定义单位： 1M = 1000mm
        int printerDPI = printerInfo.mPrinterDPI;
        if (printerDPI <= 0) {
            return lines;
        }

        // mm转换为公制长度：每米dpi数 = 每毫米dpi数 * 1000
        double dpiPerMilliMeter = printerDPI / 25.4 * 1000.0;

        // lines转换为m
        return DecimalUtils.divide(lines, dpiPerMilliMeter, 3);
    }

    public final void initTitleBar() {
        activity.setTitleBackIconOnly(R.drawable.icon_title_back);
        activity.setTitle(R.string.dzp_printer_detail);
        activity.setTitleOptionText(ResourceValues.getStringOr(R.string.DzCommon_refresh, null));
    }

    public final void disconnectIfConnected() {
        // Both Connected and Connected2 count as connected; in any other state nothing is sent.
        if (PrinterManager.getConnectionState() == Printer.ConnectionState.Connected ||
                PrinterManager.getConnectionState() == Printer.ConnectionState.Connected2) {
            BluetoothPrinter.getInstance().sendInitCommands();
        }
    }

    public void showPrinterInfo() {
        if (printerInfo == null) {
            return;
        }

        // The padding is 16 by 8 density-independent units, converted to pixels and truncated. At
        // density 2.0 that is 32 px left and right and 16 px top and bottom.
        float density = DisplayUtils.getDensity(activity);
        int p1 = (int) (16 * density);
        int p2 = (int) (8 * density);

        setPadding(p1, p2, p1, p2);

        MenuBuilder builder = new MenuBuilder(ItemShape.RoundedRectangle);

        // Four groups follow: chip ID and production date, lengths and page count, four debug
        // values, then stack and heap figures. Every row overrides isEnabled to report itself
        // disabled.
        builder.beginGroup();
        builder.add(new InfoItem(null, "MCU ID", printerInfo.mMcuId, false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "量产日期", printerInfo.mManuShipTime, false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.endGroup();

        builder.beginGroup();
        // Length fields are converted to meters and given a unit suffix, while plain counters go
        // through toStringOrPlaceholder.
        builder.add(new InfoItem(null, "走纸长度", toPrinterUnit(printerInfo.mWorkLines) + " m", false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "打印长度", toPrinterUnit(printerInfo.mPrintLines) + " m", false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "空行长度", toPrinterUnit(printerInfo.mNullLines) + " m", false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "打印页数", StringUtils.toStringOrPlaceholder(printerInfo.mPrintPages), false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.endGroup();

        builder.beginGroup();
        builder.add(new InfoItem(null, "调试信息1", printerInfo.mDebug1, false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "调试信息2", printerInfo.mDebug2, false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "调试信息3", printerInfo.mDebug3, false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "调试信息4", printerInfo.mDebug4, false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.endGroup();

        builder.beginGroup();
        builder.add(new InfoItem(null, "StackHead", printerInfo.mStackHead, false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "StackTail", printerInfo.mStackTail, false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "HeapHead", printerInfo.mHeapHead, false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "HeapTail", printerInfo.mHeapTail, false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "MaxStack", StringUtils.toStringOrPlaceholder(printerInfo.mMaxStack), false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "HeapUnused", StringUtils.toStringOrPlaceholder(printerInfo.mHeapUnused), false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.add(new InfoItem(null, "HeapMinUnused", StringUtils.toStringOrPlaceholder(printerInfo.mHeapMinUnused), false) {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        builder.endGroup();

        // The whole menu is rebuilt on each call, so a refresh message replaces every row rather
        // than updating single values.
        setMenu(builder);
    }
}
