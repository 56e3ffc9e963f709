package com.syrovia.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.BoolValue;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.DisplayUtils;
import com.syrovia.common.DrawableUtils2;
import com.syrovia.common.FileUtils;
import com.syrovia.common.PermissionUtil;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.LocationUtils;
import com.syrovia.common.LoadingDialogManager;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.PrinterInfo;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;
import com.syrovia.printer.Printer.ConnectType;
import com.syrovia.printer.Printer.ConnectionState;
import com.syrovia.printer.PrinterConnector.PrinterAddress;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.ItemShape;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.MenuBuilder;
import com.syrovia.view.menu.MenuItem2;
import printer.ble.BluetoothUtils;
import callback.OnDialogItemClickListener;
import dialog.AlertView;
import app.printer.ui.CommonPrinterItem;
import app.printer.ui.ConnectedPrinterItem;
import app.printer.ui.PrinterInfoItem;
import app.printer.PrinterManager;
import app.net.RequestConfig;
import util.UrlUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Several methods, updateStateText among them, use tabLayout, operationView and listView without
 * null checks, so handler messages and permission results are expected only after onPostCreate2
 * has built the views.
 */
public class PrinterSearchFragment extends DzListViewPage implements AdapterView.OnItemClickListener {

    public PrinterSearchFragment(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    /**
     * Builds the extra title-bar views, wires their clicks, installs the menu adapter, shows a
     * first list, then subscribes to printer messages and starts the permission chain. The
     * permission request comes last because its result goes to updateStateText, which writes to
     * tabLayout and operationView and rebuilds the list.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onPostCreate2(DzActivity dzActivity, Bundle savedInstanceState) {
        LayoutInflater factory = LayoutInflater.from(PrinterSearchFragment.this.activity);

        // Only the tabLayout child of the inflated bar is kept, and it is attached at the bottom
        // of the title bar's list area; it holds the tip line and the operation button.
        tabLayout = (LinearLayout) factory.inflate(R.layout.tabbar_printer, null).findViewById(R.id.tabLayout);
        LinearLayout mSelectLayout = (LinearLayout) PrinterSearchFragment.this.activity.getTitleBar().findViewById(R.id.listviewLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        mSelectLayout.addView(tabLayout, params);
        // 自定义界面
        bluetoothSwitcherView =  (RelativeLayout) factory.inflate(R.layout.option_bluetooth_switcher, null).findViewById(R.id.bluetooth_switcher_view);
        FrameLayout title_layout = (FrameLayout)PrinterSearchFragment.this.activity.getTitleBar().findViewById(R.id.title_main);
        LinearLayout.LayoutParams params_switcher = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_switcher.gravity = Gravity.RIGHT;
        // The switcher sits at the right of the title strip; refreshSwitcherIcon is called only
        // after switcherIcon has been looked up, because it returns early while the icon is null.
        title_layout.addView(bluetoothSwitcherView, params_switcher);
        switcherIcon = (ImageView) bluetoothSwitcherView.findViewById(R.id.img_switcher);
        refreshSwitcherIcon();
        switcherLayout = bluetoothSwitcherView.findViewById(R.id.ll_switcher_layout);
        // Toggles the BLE preference. Any connection is dropped and the list rebuilt first,
        // whether or not the save then succeeds. The value written is the inverse of the current
        // flag: with BLE preferred, 1 is saved and saveBluetoothType sets the flag to false;
        // otherwise 0 is saved and the flag becomes true. The icon is redrawn only when the file
        // write succeeded.
        switcherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //断开连接的打印机
                BluetoothPrinter.getInstance().disconnect();
                refreshDeviceList();
                boolean currentType = BluetoothPrinter.connectPreferBle;
                int saveBluetoothType = currentType ? 1 : 0;
                if (saveBluetoothType(saveBluetoothType)) {
                    refreshSwitcherIcon();
                }
            }
        });

        // The tip line starts hidden; refreshDeviceList shows it for an empty list when the
        // genuine-check string resource parses as true, and tapping it opens the genuine-check
        // dialog.
        tipView = tabLayout.findViewById(R.id.view_tip_content);
        tipView.setText(ResourceUtils.getString(R.string.dzp_printer_genuine_no_printer));
        tipView.setVisibility(View.GONE);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenuineDialog();
            }
        });

        operationView = tabLayout.findViewById(R.id.operation);
        operationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the last key passed to updateStateText. With every
                // permission granted, the button toggles a manual scan and relabels itself;
                // otherwise it opens the system screen for the missing step, and each of those
                // screens' results reruns the whole permission chain so that the label and the
                // list follow the new state.
                switch (state) {
                    case PermissionHelper.HAS_PERMISSION_KEY:
                        if (isDiscovering()) {
                            // A manual stop passes immediate=true, so the search is halted through
                            // stopSearch rather than left to end by itself, and no finish toast is
                            // shown.
                            stopDiscovery(true);  //停止扫描
                            String mText = ResourceValues.getStringOr(R.string.DzCommon_printer_btn_search_again, null);
                            operationView.setText(mText);
                        } else {
                            // startDiscovery(true) clears earlier results, shows a toast and marks
                            // the scan as manual, so no stateTimer is armed and the scan runs
                            // until it is stopped or reports an end.
                            startDiscovery(true); //开始扫描
                            String mText = ResourceUtils.getString(R.string.dzp_printer_stop_discovery);
                            operationView.setText(mText);
                        }
                        break;
                    case PermissionHelper.LOCATION_FUNCTION_KEY:
                        //没开位置开关，跳转到系统设置开启
                        Intent mILocation = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivityWithCallback(mILocation, new BaseActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int resultCode, int requestCode, Intent data) {
                                requestBluetoothPermissions();
                            }
                        });
                        break;
                    case PermissionHelper.BLUETOOTH_PERMISSION_KEY:
                    case PermissionHelper.BLUETOOTH_SCAN_PERMISSION_KEY:
                    case PermissionHelper.LOCATION_PERMISSION_KEY:
                        //没有权限,跳转到权限设置页面
                        PermissionUtil.openAppSettings(activity, new BaseActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int resultCode, int requestCode, Intent data) {
                                requestBluetoothPermissions();
                            }
                        });
                        break;
                    case PermissionHelper.BLUETOOTH_FUNCTION_KEY:
                        //没开蓝牙开关，请求开启蓝牙
                        Intent mIBlueTooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        activity.startActivityWithCallback(mIBlueTooth, new BaseActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int resultCode, int requestCode, Intent data) {
                                requestBluetoothPermissions();
                            }
                        });
                        break;
                }
            }
        });

        activity.setTitle("");
        listView.setOnItemClickListener(this);

        // One adapter serves the page's whole lifetime; each refreshDeviceList hands it a new
        // MenuBuilder instead of replacing the adapter.
        actionMenu = new MenuAdapter();
        setMenuAdapter(actionMenu);

        // This first build has no scan results yet, so it shows the connected printer, if any, or
        // the empty-state row for the first unmet permission or switch condition.
        refreshDeviceList();

        // The handlers are registered only after the views and the adapter exist, because their
        // callbacks rebuild the list; onDestroy2 unregisters the same three.
        PrinterManager.infoMessages.register(stateHandler);
        PrinterManager.dataMessages.register(printerHandler);
        PrinterManager.bondMessages.register(listHandler);

        // The helper is created once and reused by later calls; it must exist before
        // requestBluetoothPermissions, which dereferences it without a check.
        if(permissionHelper == null){
            permissionHelper = new PermissionHelper();
        }
        requestBluetoothPermissions();

    }
    /**
     * 请求蓝牙相关权限
     */
    public final void requestBluetoothPermissions() {
        // Every outcome, success or the first failing step, arrives as one key for
        // updateStateText. This method is therefore the single entry point that brings the button
        // label, the tab bar and automatic scanning back in line after any permission or switch
        // change.
        permissionHelper.requestPermissions(new PermissionResultCallback() {
            @Override
            public void onPermissionResult(String key, String message) {
                updateStateText(key);
            }
        });
    }

    /**
     * 切换连接模式图标
     */
    public final void refreshSwitcherIcon() {
        // Returns quietly when called before onPostCreate2 has looked up the icon. The icon
        // mirrors BluetoothPrinter.connectPreferBle, which saveBluetoothType changes.
        if (switcherIcon == null) return;

        boolean connectPreferBle = BluetoothPrinter.connectPreferBle;
        if (connectPreferBle) {
            switcherIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_switcher_on));
        } else {
            switcherIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_switcher_off));
        }
    }

    /**
     * View references filled in by onPostCreate2. They are null until then; refreshDeviceList
     * checks tipView for null, but updateStateText uses tabLayout and operationView directly.
     */
    public LinearLayout tabLayout;
    public TextView tipView;
    public TextView operationView;
    /**
     * Last result key from the permission chain, one of the PermissionHelper constants; the
     * operation button's click handler switches on it to choose its action.
     */
    public String state;
    public MenuAdapter actionMenu;
    public RelativeLayout bluetoothSwitcherView;
    public ImageView switcherIcon;
    public LinearLayout switcherLayout;

    /**
     * Handles PrinterManager info messages. Message 12 carries the previous and new
     * connection-state ordinals in arg1 and arg2, then falls through, so 12, 11 and 13 all
     * schedule a list update. The scheduled flag coalesces bursts: messages that arrive inside the
     * 100 ms window add no second post. Returning false lets the Handler's own handleMessage run
     * as well, as Handler.Callback defines.
     */
    public Handler stateHandler = HandlerUtils.createHandler(new Handler.Callback() {
        boolean scheduled = false;

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 12:
                    onConnectStateChanged(Printer.ConnectionState.valuesOfOrdinal(msg.arg1), Printer.ConnectionState.valuesOfOrdinal(msg.arg2));
                case 11:
                case 13:
                    if (!scheduled) {
                        scheduled = true;
                        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With no current printer, or with one still Connecting or
                                // Disconnected, only the list is rebuilt; in any connected state
                                // resetState also sends the init commands before rebuilding.
                                if (PrinterManager.getCurrentPrinter() == null) {
                                    refreshList();
                                } else {
                                    switch (PrinterManager.getConnectionState()) {
                                        case Connecting:
                                        case Disconnected:
                                            refreshList();
                                            break;
                                        default:
                                            resetState();
                                            break;
                                    }
                                }
                                // Cleared only after the work has run, so a message arriving
                                // during the run cannot queue a second post for the same window.
                                scheduled = false;
                            }
                        }, 100);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Handles scan events from PrinterManager. Message 82 adds or updates a found printer, 85
     * removes one, 83 ends discovery without calling stopSearch, and 84 ends it on a Timeout or
     * Failed progress event. A Cancelled event takes the detail path, so discoveryState returns to
     * savedState rather than STATE_STOPPED, and that decides whether an automatic scan may start
     * again.
     */
    public Handler printerHandler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 82:
                    PrinterAddress newPrinter = (PrinterAddress) msg.obj;
                    onPrinterFound(newPrinter);
                    break;
                case 85:
                    PrinterAddress oldPrinter = (PrinterAddress) msg.obj;
                    onPrinterRemoved(oldPrinter);
                    break;
                case 83:
                    stopDiscovery(false);
                    break;
                case 84:
                    if (msg.obj instanceof Printer.ProgressEvent) {
                        Printer.ProgressEvent pe = (Printer.ProgressEvent) msg.obj;
                        switch (pe) {
                            case Timeout:
                            case Failed:
                                stopDiscovery(false);
                                break;
                            case Cancelled:
                                stopDiscoveryWith(false, true);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Handles bond messages: 92 arms the 10 s connect timeout, and 93 cancels it and closes the
     * loading dialog.
     */
    public Handler listHandler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 92:
                    scheduleConnectTimeout();
                    break;
                case 93:
                    cancelConnectTimer();
                    dismissProgress();
                    break;
            }
            return true;
        }
    });

    /**
     * Time after an automatic scan starts at which stateTimer marks savedState as STATE_STOPPED.
     */
    public static final long SCAN_INTERVAL_MS = 1000; // ms
    /**
     * These are static, so the values set by openPrinterList are shared by every instance and stay
     * until the next open call. autoConnect is handed to the connected-printer row, and
     * sPrinterCallback receives that row's more-info action.
     */
    public static boolean autoConnect = false;
    public static OnPrinterChosenListener sPrinterCallback = null;

    /**
     * Opens the list with autoConnect off and no chosen-printer callback.
     */
    public static void open(Context context, DzActivity.ActivityCallback callback) {
        openPrinterList(context, false, null, callback);
    }

    /**
     * 打开打印机列表
     *
     * @param context           上下文
     * @param autoConnect       传给已连接打印机项目的标志
     * @param callback          用户选择某个打印机之后的回调
     * @param activityCallback
     */
    public static void openPrinterList(Context context, boolean autoConnect, OnPrinterChosenListener callback, DzActivity.ActivityCallback activityCallback) {
        // The statics are set before the page starts because refreshDeviceList reads them while it
        // builds the connected row.
        PrinterSearchFragment.autoConnect = autoConnect;
        sPrinterCallback = callback;
        DzListViewActivity.start(context, new PrinterSearchFragment(activityCallback));
    }

    /**
     * 打开打印机列表，选中打印机后进入详情页面
     *
     * @param context
     * @param autoConnect
     * @param provideDebug
     */
    public static void openGenuineCheck(Context context, boolean autoConnect, final boolean provideDebug, DzActivity.ActivityCallback activityCallback) {
        // The chosen printer opens PrinterDetailPage2 with the debug flag. The listener is invoked
        // from the connected row's more-info action.
        openPrinterList(context, autoConnect, new PrinterSearchFragment.OnPrinterChosenListener() {
            @Override
            public void onPrinterChosen(DzPrinterInfo printer) {
                PrinterDetailPage2.openWithDebug(context, provideDebug, printer, null);
            }
        }, activityCallback);
    }

    // 连接超时：未连接成功则断开，并关闭等待框
    public final Runnable stopDiscoveryRunnable = new Runnable() {
        // Runs 10 s after scheduleConnectTimeout, through connectTimer. onConnectStateChanged and
        // listHandler cancel it first when Connected, Connected2, Disconnected or message 93
        // arrives, so it runs when none of these came in time.
        @Override
        public void run() {
            if (PrinterManager.getConnectionState() != Printer.ConnectionState.Connected && PrinterManager.getConnectionState() != Printer.ConnectionState.Connected2) {
                BluetoothPrinter.getInstance().disconnect();
            }
            dismissProgress();
        }
    };

    /**
     * Timer behind scheduleConnectTimeout and cancelConnectTimer.
     */
    public final DelayedTask connectTimer = new DelayedTask(stopDiscoveryRunnable);

    /**
     * 打印机来源
     */
    public enum PrinterSource {
        /**
         * 当前已连接
         */
        Connected,
        /**
         * 曾经已连接
         */
        History,
        /**
         * 系统蓝牙配对
         */
        Bonded,
        /**
         * 新搜索到的
         */
        Searched
    }

    /**
     * Pairs a printer's info with its source. refreshDeviceList creates Connected entries for the
     * current printer and Searched entries for scan results, and updateDeviceFlags reads their
     * address types.
     */
    public class PrinterEntry {
        public PrinterEntry(DzPrinterInfo printer, PrinterSource source) {
            this.info = printer;
            this.source = source;
        }

        public final DzPrinterInfo info;

        public final PrinterSource source;
    }

    // 当前已连接的打印机信息
    public DzPrinterInfo connectedPrinter = null;

    // 当前连接的打印机和搜到，历史列表
    public final Map<String, PrinterEntry> connectedEntries = new HashMap<String, PrinterEntry>();

    // 曾经搜到的，但信号为0，可能已经不在列表中的设备
    public final Map<String, PrinterEntry> hiddenEntries = new HashMap<String, PrinterEntry>();

    // 当前列表的打印信息项目对象
    public final Map<String, PrinterListItem> itemMap = new HashMap<String, PrinterListItem>();

    /**
     * 打印机信息项目
     */
    public class PrinterListItem extends PrinterInfoItem {
        /**
         * Rows are built per key in refreshDeviceList and kept in itemMap, so onPrinterFound can
         * redraw a single row without rebuilding the list.
         */
        public PrinterListItem(DzPrinterInfo printer) {
            this(printer, false);
        }

        /**
         * Reads the signal from searchResultsByName by device name at draw time, so a refreshView
         * after a newer scan report shows the newer RSSI; it is null when the name is not in that
         * map.
         */
        @Override
        public Integer getSignalLevel() {
            return PrinterSearchFragment.this.getRssi(printer.mDeviceName);
        }

        public PrinterListItem(DzPrinterInfo printer, boolean resetAdapter) {
            super(printer, resetAdapter);
        }
    }

    // 信号强度变化超过此值时刷新列表项
    public int rssiThreshold = 20;

    /**
     * 正在进行的搜索类型：0 停滞，1 自动掠过模式，2 手动触发模式
     */
    public int discoveryMode = 0;

    /**
     * Counts printers first seen since the last startDiscovery. stopDiscoveryWith puts it in the
     * finish toast and shows that toast for an automatic scan only when the count is above zero.
     */
    public int foundCount = 0;
    /**
     * Both maps are keyed by upper-cased shownName. searchResults holds only printers listed as
     * new finds, while searchResultsByName also stores updated addresses for printers already on
     * screen, such as the connected one, which lets getRssi find their signal.
     */
    public final Map<String, PrinterAddress> searchResults = new HashMap<String, PrinterAddress>();
    public final Map<String, PrinterAddress> searchResultsByName = new HashMap<String, PrinterAddress>();

    /**
     * 安排启动一次自动搜索
     *
     * @param delay 延迟毫秒数，小于0时立即启动
     */
    public final void stopDiscoveryAfter(long delay) {
        // Acts only from STATE_IDLE; any other state, such as STATE_STOPPED after a finished scan,
        // makes the call do nothing. A delay of 0 or more posts the start on listView and first
        // removes any earlier post; a negative delay starts at once. The posted runnable checks
        // that the state is still STATE_STOP_PENDING, so a stop in between cancels it. While
        // pending, isDiscovering already reports true.
        if (!isIdle()) return;

        discoveryState = STATE_STOP_PENDING;
        stateTimer.cancel();
        savedState = STATE_IDLE;

        if (delayedStopRunnable != null) {
            // listView can be null before the page's views exist; the runnable reference is
            // dropped either way.
            if (listView != null) listView.removeCallbacks(delayedStopRunnable);
        }
        delayedStopRunnable = null;
        if (delay >= 0) {
            delayedStopRunnable = new Runnable() {
                @Override
                public void run() {
                    if (discoveryState == STATE_STOP_PENDING) {
                        startDiscovery(false);
                    }
                }
            };
            if (listView != null) listView.postDelayed(delayedStopRunnable, delay);
        } else {
            startDiscovery(false);
        }
    }

    /**
     * 刷新打印机列表
     */
    public final void refreshDeviceList() {
        // Rebuilds the whole menu from current data: the connected printer first, then scan
        // results in sortPrinters order, or one empty-state row when nothing was found.
        // connectedEntries and itemMap are cleared and refilled here, so after the call they
        // describe exactly the rows this build created.
        if (tipView != null) tipView.setVisibility(View.GONE);
        ConnectionState cs = PrinterManager.getConnectionState();
        // Connecting and Disconnected both count as no printer, so a connection that is still
        // opening is not shown as the connected row.
        switch (cs) {
            case Connecting:
            case Disconnected:
                connectedPrinter = null;
                break;
            default:
                connectedPrinter = PrinterManager.getCurrentPrinter();
                break;
        }

        connectedEntries.clear();
        itemMap.clear();

        MenuBuilder menu = new MenuBuilder();

        if (connectedPrinter != null) {
            // The connected printer is keyed by its upper-cased device name and removed from both
            // search maps so that it is not listed twice; a later scan report for it still goes
            // down the known-printer branch of onPrinterFound, because the key stays in
            // connectedEntries.
            String key = StringUtils.toUpperOrEmpty(connectedPrinter.mDeviceName);
            PrinterListItem connectedItem = new PrinterListItem(connectedPrinter, false);
            connectedEntries.put(key, new PrinterEntry(connectedPrinter, PrinterSource.Connected));
            itemMap.put(key, connectedItem);

            searchResults.remove(key);
            searchResultsByName.remove(key);
        }

        /**
         * 新搜索到的
         */
        List<CommonPrinterItem> searchedPrinters = new LinkedList<CommonPrinterItem>();
        // The map values are copied because sortPrinters groups them into new lists. sortPrinters
        // returns only bands 3, 2 and 1, strongest first, so only those get a row.
        List<PrinterAddress> printerList = sortPrinters(new ArrayList<PrinterAddress>(searchResults.values()));
        for (PrinterAddress address : printerList) {
            DzPrinterInfo info = new DzPrinterInfo(address);
            // A connect time saved from an earlier connection, matched by MAC address, is copied
            // onto the new info so that the row can show it.
            String mConnectTimeString = getConnectTime(address.macAddress);
            if (!StringUtils.isEmpty(mConnectTimeString)) {
                info.mConnectTime = mConnectTimeString;
            }
            String key = StringUtils.toUpperOrEmpty(address.shownName);
            PrinterListItem item = new PrinterListItem(info, false);
            // The anonymous subclass takes the signal from searchResultsByName, looked up by the
            // info's device name, each time it is asked.
            CommonPrinterItem printerItem = new CommonPrinterItem(info) {
                @Override
                public Integer getRssi(DzPrinterInfo info) {
                    return PrinterSearchFragment.this.getRssi(info.mDeviceName);
                }
            };
            searchedPrinters.add(printerItem);
            // Putting each result into connectedEntries is what sends its later reports down the
            // update branch of onPrinterFound instead of counting it as a new find.
            connectedEntries.put(key, new PrinterEntry(info, PrinterSource.Searched));
            itemMap.put(key, item);
        }

        /**
         * 已连接
         */
        if (connectedPrinter != null) {
            menu.beginSection();

            // 已连接的打印机
            ConnectedPrinterItem connectedPrinterItem = new ConnectedPrinterItem(connectedPrinter, autoConnect) {
                @Override
                public void onDisconnect() {
                    BluetoothPrinter.getInstance().disconnect();
                    refreshDeviceList();
                }

                @Override
                public void onMoreInfo(DzPrinterInfo printer) {
                    if (sPrinterCallback != null) {
                        sPrinterCallback.onPrinterChosen(printer);
                    }
                }
            };
            menu.addItem(connectedPrinterItem, ItemShape.Customize);
            menu.endSection();
        }

        // When nothing was found, one empty row names the first unmet condition. On Android 12 and
        // later the checks are nearby-device permission, BLUETOOTH permission, Bluetooth switch,
        // then a plain no-printer row; earlier versions check the switch, Bluetooth permissions,
        // the location switch and location permissions. With a connected printer and every
        // condition met, no empty row is added.
        if (!ArrayUtil.isEmpty(searchedPrinters)) {
            for (CommonPrinterItem item : searchedPrinters) {
                menu.addItem(item, ItemShape.Customize);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})) {
                // refreshView is called both before and after iconColor is set, so the transparent
                // icon colour takes effect through the second call.
                EmptyItem h2 = new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_nearby_device_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                h2.textSize = R.dimen.textsize_normal;
                h2.refreshView();
                h2.iconColor = Color.TRANSPARENT;
                h2.refreshView();
                menu.add(h2);
            } else if (!PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.BLUETOOTH})) {
                EmptyItem h = new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                h.textSize = R.dimen.textsize_normal;
                h.refreshView();
                h.iconColor = Color.TRANSPARENT;
                h.refreshView();
                menu.add(h);
            } else if (!BluetoothUtils.isBluetoothEnabled()) {
                // The tip line appears only when the string resource parses as true; a value that
                // cannot be parsed falls back to false and leaves the tip hidden.
                boolean monitor = BoolValue.parseBooleanOr(ResourceUtils.getString(R.string.DzPrinterView_fang_wei_ren_zheng), false);
                if (monitor && tipView != null) {
                    tipView.setVisibility(View.VISIBLE);
                }
                EmptyItem h = new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_bluetooth_for_use_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                h.textSize = R.dimen.textsize_normal;
                h.refreshView();
                h.iconColor = Color.TRANSPARENT;
                h.refreshView();
                menu.add(h);
            } else if (connectedPrinter == null) {
                boolean monitor = BoolValue.parseBooleanOr(ResourceUtils.getString(R.string.DzPrinterView_fang_wei_ren_zheng), false);
                if (monitor && tipView != null) {
                    tipView.setVisibility(View.VISIBLE);
                }
                // 存放空的布局样式
                EmptyItem h = new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_printer_empty_no_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                h.textSize = R.dimen.textsize_normal;
                h.refreshView();
                h.iconColor = Color.TRANSPARENT;
                h.refreshView();
                menu.add(h);
            }
        } else {
            if (!BluetoothUtils.isBluetoothEnabled()) {
                EmptyItem h = new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_bluetooth_for_use_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                h.textSize = R.dimen.textsize_normal;
                h.refreshView();
                h.iconColor = Color.TRANSPARENT;
                h.refreshView();
                menu.add(h);
            } else if (!PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})) {
                EmptyItem h = new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter), ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                h.textSize = R.dimen.textsize_normal;
                h.refreshView();
                h.iconColor = Color.TRANSPARENT;
                h.refreshView();
                menu.add(h);
            } else if (!LocationUtils.isLocationEnabled(activity)) {
                EmptyItem h = new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_location_for_search_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                h.textSize = R.dimen.textsize_normal;
                h.refreshView();
                h.iconColor = Color.TRANSPARENT;
                h.refreshView();
                menu.add(h);
            } else if (!PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                EmptyItem h = new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_search_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                h.textSize = R.dimen.textsize_normal;
                h.refreshView();
                h.iconColor = Color.TRANSPARENT;
                h.refreshView();
                menu.add(h);
            } else if (connectedPrinter == null) {
                boolean monitor = BoolValue.parseBooleanOr(ResourceUtils.getString(R.string.DzPrinterView_fang_wei_ren_zheng), false);
                if (monitor && tipView != null)  {
                    tipView.setVisibility(View.VISIBLE);
                }
                EmptyItem h = new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.DzCommon_printer_empty_no_printer), ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                h.textSize = R.dimen.textsize_normal;
                h.refreshView();
                h.iconColor = Color.TRANSPARENT;
                h.refreshView();
                menu.add(h);
            }
        }

        // setMenu followed by refreshData redraws the list. updateDeviceFlags runs last because it
        // reads the connectedEntries just rebuilt; its change result is not used here.
        actionMenu.setMenu(menu);
        listView.refreshData();
        updateDeviceFlags();
    }

    /**
     * 设置各列的开关
     *
     * @return 开关是否有变化
     */
    public final boolean updateDeviceFlags() {
        // Sets one bit per distinct address type among the listed entries, for types 16, 20, 31
        // and 240; other types add nothing. Addresses are shown when at least two bits are set:
        // one entry of type 16 and one of 20 give 0x3, two bits, so showAddress becomes true,
        // while three entries all of type 31 give 0x4, one bit, and false.
        byte flags = 0;
        for (PrinterEntry entry : connectedEntries.values()) {
            switch (entry.info.mDeviceAddrType) {
                case 16:
                    flags |= 0x1;
                    break;
                case 20:
                    flags |= 0x2;
                    break;
                case 31:
                    flags |= 0x4;
                    break;
                case 240:
                    flags |= 0x40;
                    break;
            }
        }

        boolean oldAddress = PrinterInfoItem.showAddress;
        if (DrawableUtils2.countBits(flags) >= 2) {
            PrinterInfoItem.showAddress = true;
        } else {
            PrinterInfoItem.showAddress = false;
        }

        // The signal column is shown when at least one listed entry has an RSSI that
        // PrinterAddress.rssiGrade grades 0 or higher; the loop stops at the first such entry.
        boolean oldSignal = PrinterInfoItem.showSignal;
        PrinterInfoItem.showSignal = false;
        for (PrinterEntry entry : connectedEntries.values()) {
            Integer rssi = getRssi(entry.info.mDeviceName);
            if (PrinterAddress.rssiGrade(rssi) >= 0) {
                PrinterInfoItem.showSignal = true;
                break;
            }
        }

        // Both flags are static on PrinterInfoItem, so a change affects every row; onPrinterFound
        // reacts to a true result with a full rebuild.
        return oldAddress != PrinterInfoItem.showAddress || oldSignal != PrinterInfoItem.showSignal;
    }

    public final void cancelConnectTimer() {
        connectTimer.cancel();
    }

    /**
     * Run by stateTimer SCAN_INTERVAL_MS after an automatic start. From then on, a Cancelled event
     * restores STATE_STOPPED instead of idle, so no further automatic scan is scheduled: a cancel
     * at 400 ms restores STATE_IDLE, a cancel at 1500 ms restores STATE_STOPPED.
     */
    public final Runnable stateResetRunnable = new Runnable() {
        @Override
        public void run() {
            savedState = STATE_STOPPED;
        }
    };

    public final DelayedTask stateTimer = new DelayedTask(stateResetRunnable);

    /**
     * 正在进行的搜索状态
     */
    public int discoveryState = STATE_IDLE;
    /**
     * isIdle, isScanning, isDiscovering and isStopped classify these values. Only STATE_IDLE lets
     * stopDiscoveryAfter schedule a start, and isStopped is also true for any value outside 0 to
     * 3.
     */
    public static final int STATE_IDLE = 0;           // 停滞
    public static final int STATE_SCAN_TIMED = 1;          // 掠过搜索
    public static final int STATE_SCAN_MANUAL = 2;         // 手动搜索
    public static final int STATE_STOP_PENDING = 3;       // 等待启动搜索
    public static final int STATE_STOPPED = 4;        // 已停止

    /**
     * State that stopDiscoveryWith restores when a scan ends by cancellation; startDiscovery sets
     * it to idle for automatic scans, and stateResetRunnable later sets it to stopped.
     */
    public int savedState = STATE_IDLE;

    /**
     * Merges one scan report into the maps, all keyed by upper-cased shownName. Non-WiFi addresses
     * get a connect type from the device name, and names of unknown type are dropped. A printer
     * already listed has its stored address refreshed and is redrawn only as far as needed, while
     * a new one is stored, counted and shown through a full rebuild.
     */
    public final void onPrinterFound(PrinterAddress printer) {
        if (printer == null) return;

        String collectPrinterName = StringUtils.toUpperOrEmpty(printer.shownName);

        // Band 0 means out of range: a listed new find leaves every map except hiddenEntries and
        // the list is rebuilt. The report itself is discarded in both cases.
        if (printer.getSignalBand() == 0) {
            // 不在范围之内的机器，要远离
            if (searchResults.containsKey(collectPrinterName)) {
                hiddenEntries.put(collectPrinterName, connectedEntries.get(collectPrinterName));
                searchResults.remove(collectPrinterName);
                connectedEntries.remove(collectPrinterName);
                searchResultsByName.remove(collectPrinterName);
                refreshDeviceList();
            }
            return;
        }

        // A printer hidden earlier comes back only with band 2 or higher; for example, a band 1
        // report for it is dropped.
        if (hiddenEntries.containsKey(collectPrinterName) && printer.getSignalBand() < 2) {
            // 隐藏之后，就显示最高和次级这两个等级
            return;
        }

        // 非WiFi设备根据名称确定连接类型
        PrinterAddress mInnerPrinterAddress = printer;
        // Dual, SPP (including LSPP) and BLE names get a copy tagged with that connect type; any
        // other result ends the handling, so such printers are not listed.
        if (!(printer.addressType == ConnectType.WiFi)) {
            switch (BluetoothUtils.getDeviceType(printer.shownName)) {
                case Dual:
                    mInnerPrinterAddress = new PrinterAddress(printer, ConnectType.DUAL);
                    break;
                case SPP:
                case LSPP:
                    mInnerPrinterAddress = new PrinterAddress(printer, ConnectType.SPP);
                    break;
                case BLE:
                    mInnerPrinterAddress = new PrinterAddress(printer, ConnectType.BLE);
                    break;
                default:
                    return;
            }
        }

        if (connectedEntries.containsKey(collectPrinterName)) {
            PrinterAddress other = searchResultsByName.get(collectPrinterName);

            // When a BLE report arrives for a printer already stored with a non-BLE address, the
            // stored non-BLE address is kept and only its RSSI is updated, from the report or, if
            // the report has none, from the last known value. A dual-mode printer therefore keeps
            // its non-BLE address in the list.
            if (mInnerPrinterAddress.addressKind == ConnectType.BLE && other != null && other.addressKind != ConnectType.BLE) {
                Integer mRssi = printer.rssi;
                if (mRssi == null) {
                    mRssi = getRssi(mInnerPrinterAddress.shownName);
                }
                mInnerPrinterAddress = new PrinterAddress(other, mRssi);
            } else if (mInnerPrinterAddress.rssi == null) {
                Integer mRssi = getRssi(mInnerPrinterAddress.shownName);
                if (mRssi != null) {
                    mInnerPrinterAddress = new PrinterAddress(mInnerPrinterAddress, mInnerPrinterAddress.addressKind, mRssi);
                }
            }

            // searchResults is updated only for printers already listed there, so the connected
            // printer is not put back as a new find.
            if (searchResults.containsKey(collectPrinterName)) {
                searchResults.put(collectPrinterName, mInnerPrinterAddress);
            }

            searchResultsByName.put(collectPrinterName, mInnerPrinterAddress);

            // When isSameDevice(other, true) holds for the previously stored address, nothing more
            // is done. Otherwise a change in the static address or signal flags forces a full
            // rebuild, and a large enough signal change redraws just this row.
            if (mInnerPrinterAddress.isSameDevice(other, true)) {
                return;

            } else if (updateDeviceFlags()) {
                refreshDeviceList();
            } else if (isSignalChanged(printer)) {
                PrinterListItem old = itemMap.get(collectPrinterName);
                if (old != null) {
                    old.refreshView();
                }
                // The raw report becomes the baseline for the next isSignalChanged comparison of
                // this key.
                pendingUpdates.put(collectPrinterName, printer);
            }
        } else {
            // New printer: counted for the stop toast, stored in both maps, recorded as the signal
            // baseline and shown by a full rebuild.
            foundCount++;
            searchResults.put(collectPrinterName, mInnerPrinterAddress);
            searchResultsByName.put(collectPrinterName, mInnerPrinterAddress);

            pendingUpdates.put(collectPrinterName, mInnerPrinterAddress);

            refreshDeviceList();
        }
    }

    /**
     * Last recorded address per key, which isSignalChanged uses as its baseline; onPrinterFound
     * writes the entries.
     */
    public final Map<String, PrinterAddress> pendingUpdates = new HashMap<String, PrinterAddress>();

    /**
     * 重置界面信息
     */
    public final void resetState() {
        // The state handler's delayed runnable calls this when a printer is connected, so the
        // printer gets its init commands before the list is rebuilt.
        disconnectPrinter();
        //刷新列表
        refreshDeviceList();
    }

    /**
     * 已连接时向打印机发送初始化指令
     */
    public final void disconnectPrinter() {
        // Also run every 5 s by refreshTimer while the page is started; in any state other than
        // Connected or Connected2 it does nothing.
        if (PrinterManager.getConnectionState() == Printer.ConnectionState.Connected ||
                PrinterManager.getConnectionState() == Printer.ConnectionState.Connected2) {
            BluetoothPrinter mBluetoothPrinter = BluetoothPrinter.getInstance();
            mBluetoothPrinter.sendInitCommands();
        }
    }

    /**
     * Delegates to refreshDeviceList; the state handler's delayed runnable calls it.
     */
    public final void refreshList() {
        refreshDeviceList();
    }

    /**
     * Compares a report with the recorded baseline for the same key. It is true when the band
     * moves by more than one step, or when both RSSIs are present and differ by more than
     * rssiThreshold. Band 3 to band 1 differs by 2 and counts; RSSI -40 to -65 differs by 25,
     * above 20, and counts; -40 to -55, or band 3 to 2, does not. A null report, an empty map or a
     * missing baseline gives false.
     */
    public final boolean isSignalChanged(PrinterAddress newPrinter) {
        if (newPrinter == null) return false;
        if (!ArrayUtil.isEmpty(pendingUpdates)) {
            String key = StringUtils.toUpperOrEmpty(newPrinter.shownName);
            PrinterAddress old = pendingUpdates.get(key);
            if (old == null) return false;

            return Math.abs(old.getSignalBand() - newPrinter.getSignalBand()) > 1
                    || (old.rssi != null && newPrinter.rssi != null && Math.abs(old.rssi - newPrinter.rssi) > rssiThreshold);
        }
        return false;
    }

    /**
     * Returns the RSSI last stored under the upper-cased name, or null when the name is absent or
     * the stored address has no RSSI.
     */
    public final Integer getRssi(String deviceName) {
        PrinterAddress ret = searchResultsByName.get(StringUtils.toUpperOrEmpty(deviceName));
        return ret == null ? null : ret.rssi;
    }

    /**
     * Pending start posted by stopDiscoveryAfter; both stopDiscoveryAfter and stopDiscoveryWith
     * remove it from listView before clearing the reference.
     */
    public Runnable delayedStopRunnable = null;
    /**
     * Created on the first onStart2 and reused by later starts.
     */
    public DelayedTask refreshTimer;
    /**
     * Kept so that the verification paths can dismiss the input dialog once they show a result.
     */
    public AlertView genuineDialog;

    public final boolean isIdle() {
        return discoveryState == STATE_IDLE;
    }

    /**
     * Only STATE_STOPPED, or a value outside the defined set, counts as stopped.
     */
    public final boolean isStopped() {
        switch (discoveryState) {
            case STATE_IDLE:
            case STATE_SCAN_TIMED:
            case STATE_SCAN_MANUAL:
            case STATE_STOP_PENDING:
                return false;
        }
        return true;
    }

    public final boolean isScanning() {
        return discoveryState == STATE_SCAN_TIMED || discoveryState == STATE_SCAN_MANUAL;
    }

    /**
     * A pending start counts as discovering, so the operation button offers to stop while an
     * automatic scan is only scheduled, and stopDiscoveryWith still acts on it.
     */
    public final boolean isDiscovering() {
        switch (discoveryState) {
            case STATE_SCAN_TIMED:
            case STATE_SCAN_MANUAL:
            case STATE_STOP_PENDING:
                return true;
        }
        return false;
    }

    /**
     * 定时刷新已连接打印机的状态
     */
    @Override
    public void onStart2() {
        super.onStart2();
        // The task re-posts itself on refreshTimer every 5000 ms, sending init commands while a
        // printer is connected; schedule(0) starts the first run without delay. The reference is
        // read into a local so that the re-post is skipped if the field is null.
        if (refreshTimer == null) {
            refreshTimer = new DelayedTask(new Runnable() {
                @Override
                public void run() {
                    disconnectPrinter();
                    Handler timer = refreshTimer;
                    if (timer != null) {
                        timer.postDelayed(this, 5000);
                    }
                }
            });
        }
        refreshTimer.schedule(0);
    }

    /**
     * Ends any discovery immediately. If that leaves the state stopped, state and savedState go
     * back to idle, so the next permission result after the page returns can schedule a new
     * automatic scan. The refresh task is cancelled last.
     */
    @Override
    public void onStop2() {
        stopDiscovery(true);
        if (isStopped()) {
            stateTimer.cancel();
            savedState = STATE_IDLE;
            discoveryState = STATE_IDLE;
        }

        refreshTimer.cancel();
        super.onStop2();
    }

    /**
     * Unsubscribes the three handlers from onPostCreate2 before anything else, cancels stateTimer,
     * and stops a scan that discoveryMode still marks as running, then resets both state fields to
     * idle.
     */
    @Override
    public void onDestroy2(DzActivity activity) {
        PrinterManager.infoMessages.unregister(stateHandler);
        PrinterManager.dataMessages.unregister(printerHandler);
        PrinterManager.bondMessages.unregister(listHandler);

        stateTimer.cancel();

        if (discoveryMode != 0) stopDiscovery(true);

        savedState = STATE_IDLE;
        discoveryState = STATE_IDLE;

        super.onDestroy2(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose data is a CommonPrinterItem start a connection. onOk runs 50 ms later
        // through listView's queue instead of inside the click callback.
        MenuItem2 it = MenuItem2.getData(view);
        if (it instanceof CommonPrinterItem) {
            final DzPrinterInfo printer = ((CommonPrinterItem) it).printer;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onOk(activity, printer);
                }
            }, 50);
        }
    }

    /**
     * Moves the matching new find into hiddenEntries, removes it from the other maps and rebuilds;
     * printers not in searchResults, such as the connected one, are ignored. The loop iterates
     * over a copy because it removes from searchResults while it runs.
     */
    public final void onPrinterRemoved(PrinterAddress printer) {
        if (printer == null) return;
        String collectPrinterName = StringUtils.toUpperOrEmpty(printer.shownName);
        if (searchResults.containsKey(collectPrinterName)) {
            for (Map.Entry<String, PrinterAddress> entry : new HashMap<String, PrinterAddress>(searchResults).entrySet()) {
                if (StringUtils.equalsNullSafe(entry.getKey(), collectPrinterName)) {
                    hiddenEntries.put(entry.getKey(), connectedEntries.get(entry.getKey()));
                    searchResults.remove(entry.getKey());
                    connectedEntries.remove(entry.getKey());
                    searchResultsByName.remove(entry.getKey());
                    break;
                }
            }
            refreshDeviceList();
        }
    }

    @Override
    public void onOk(Activity activity2, Object cmd) {

        // Stops a running scan, stamps the connect time, starts a manual connect and shows the
        // connecting dialog. Connect type 20 arms the 10 s timeout at once; type 16 arms it only
        // when getBondState returns 12; type 31 arms it when that holds or when BLE connection is
        // preferred. In the other cases the timeout can still be armed later by message 92 on
        // listHandler.
        super.onOk(activity2, cmd);
        if (discoveryMode != 0) stopDiscovery(true);
        if (cmd instanceof DzPrinterInfo) {
            DzPrinterInfo printer = (DzPrinterInfo) cmd;
            printer.setConnectTimeToNow();
            PrinterManager.connectWithMode((DzPrinterInfo) cmd, PrinterManager.ConnectMode.Manual);
            LoadingDialogManager.getInstance().showWithOptions(activity, ResourceUtils.getString(R.string.dzp_printer_state_connecting), false);
            switch (printer.mConnectType) {
                case 20:
                    scheduleConnectTimeout();
                    break;
                case 16:
                    if (BluetoothUtils.getBondState(printer.mDeviceAddress) == 12) {
                        scheduleConnectTimeout();
                    }
                    break;
                case 31:
                    if (BluetoothUtils.getBondState(printer.mDeviceAddress) == 12) {
                        scheduleConnectTimeout();
                    } else if (BluetoothPrinter.isBleConnectPreferred()) {
                        scheduleConnectTimeout();
                    }
                    break;
            }
        }
    }

    /**
     * Returns while a scan is already running, but a pending start does not block it. Results and
     * the count are cleared before the first rebuild so the list starts empty, then
     * BluetoothPrinter is asked to search with type DUAL. Only automatic scans arm stateTimer,
     * which marks savedState stopped after SCAN_INTERVAL_MS.
     */
    public final void startDiscovery(boolean manual) {
        if (isScanning()) return;
        discoveryMode = manual ? 2 : 1;

        discoveryState = manual ? STATE_SCAN_MANUAL : STATE_SCAN_TIMED;
        if (manual) ToastUtils.showResId(R.string.dzp_toast_discovery_started);
        foundCount = 0;
        searchResults.clear();
        searchResultsByName.clear();
        refreshDeviceList();

        BluetoothPrinter.getInstance().startSearch(ConnectType.DUAL);

        if (!manual) {
            savedState = STATE_IDLE;
            stateTimer.schedule(SCAN_INTERVAL_MS);
        }
    }

    /**
     * Stop variant that always ends in STATE_STOPPED.
     */
    public final void stopDiscovery(boolean immediate) {
        stopDiscoveryWith(immediate, false);
    }

    /**
     * Does nothing unless a scan is running or a start is pending. An immediate stop calls
     * stopSearch and shows no toast; otherwise a toast with foundCount appears for manual scans or
     * when something was found, so an automatic scan with 0 finds ends silently. With detail set,
     * savedState is restored instead of STATE_STOPPED; it is idle within SCAN_INTERVAL_MS of an
     * automatic start.
     */
    public final void stopDiscoveryWith(boolean immediate, boolean detail) {
        if (!isDiscovering()) return;

        if (delayedStopRunnable != null) {
            if (listView != null) listView.removeCallbacks(delayedStopRunnable);
        }
        delayedStopRunnable = null;

        if (immediate) {
            BluetoothPrinter.getInstance().stopSearch(131072);
        } else if (discoveryMode == 2 || foundCount > 0) {
            ToastUtils.showTextAnywhere(StringUtils.getFormattedString(R.string.dzp_toast_discovery_stoped, foundCount));
        }
        discoveryMode = 0;
        if (detail) {
            discoveryState = savedState;
        } else {
            discoveryState = STATE_STOPPED;
        }

        if (discoveryState == STATE_STOPPED) {
            stateTimer.cancel();
            savedState = STATE_STOPPED;
        }
        // Rerunning the permission chain is what schedules the next automatic scan: on success
        // updateStateText calls stopDiscoveryAfter(50), which starts a scan only if the state set
        // above is STATE_IDLE.
        requestBluetoothPermissions();
    }

    public Comparator<PrinterAddress> printerComparator = new Comparator<PrinterAddress>() {
        /**
         * 排序打印机
         */
        @Override
        public int compare(PrinterAddress lhs, PrinterAddress rhs) {
            // Sorts by shownName and then by MAC address, both compared without regard to case, so
            // printers with the same name still come in a fixed order.
            int compare = StringUtils.compareIgnoreCaseNullSafe(lhs.shownName, rhs.shownName);
            if (compare != 0) return compare;
            return StringUtils.compareIgnoreCaseNullSafe(lhs.macAddress, rhs.macAddress);
        }
    };

    /**
     * Groups the printers by signal band and returns bands 3, 2 and 1 in that order, each sorted
     * with printerComparator; printers in any other band are left out. For example, B in band 3, A
     * in band 1 and C in band 3 come back as B, C, A.
     */
    public final List<PrinterAddress> sortPrinters(List<PrinterAddress> printers) {
        List<PrinterAddress> results = new LinkedList<PrinterAddress>();
        if (ArrayUtil.isEmpty(printers)) return results;

        Map<Integer, List<PrinterAddress>> map = new HashMap<Integer, List<PrinterAddress>>();
        for (PrinterAddress printer : printers) {
            Integer band = printer.getSignalBand();
            // The list already stored for a band is appended to in place, since the map holds a
            // reference to it.
            if (map.containsKey(band)) {
                List<PrinterAddress> bandList = map.get(band);
                if (ArrayUtil.isEmpty(bandList)) {
                    bandList = new ArrayList<PrinterAddress>();
                }
                bandList.add(printer);
            } else {
                List<PrinterAddress> bandList = new ArrayList<PrinterAddress>();
                bandList.add(printer);
                map.put(band, bandList);
            }
        }

        if (map.containsKey(3)) {
            List<PrinterAddress> bandList = map.get(3);
            if (bandList != null) {
                Collections.sort(bandList, printerComparator);
                results.addAll(bandList);
            }
        }
        if (map.containsKey(2)) {
            List<PrinterAddress> bandList = map.get(2);
            if (bandList != null) {
                Collections.sort(bandList, printerComparator);
                results.addAll(bandList);
            }
        }
        if (map.containsKey(1)) {
            List<PrinterAddress> bandList = map.get(1);
            if (bandList != null) {
                Collections.sort(bandList, printerComparator);
                results.addAll(bandList);
            }
        }
        return results;
    }

    public final void scheduleConnectTimeout() {
        // Ten seconds; if no connected or disconnected state and no message 93 cancels the timer
        // first, stopDiscoveryRunnable disconnects and closes the dialog.
        connectTimer.schedule(10000);
    }

    public final void dismissProgress() {
        LoadingDialogManager.getInstance().dismissDialog();
    }

    // 查询某个蓝牙地址的连接时间记录
    public final String getConnectTime(String deviceAddress) {
        // Walks the stored printer infos and returns the connect time of the first one whose
        // address equals the given address; an empty address, a null list or no match gives null.
        if (StringUtils.isEmpty(deviceAddress)) return null;

        List<DzPrinterInfo> mPrinterList = DzPrinterInfo.getAllPrinterInfos();
        if (mPrinterList != null) {
            for (DzPrinterInfo printer : mPrinterList) {
                if (printer != null && StringUtils.equalsNullSafe(deviceAddress, printer.mDeviceAddress)) {
                    return printer.mConnectTime;
                }
            }
        }
        return null;
    }

    public final void onConnectStateChanged(ConnectionState prevState, ConnectionState newState) {
        // A null state from the ordinal lookup ends handling. Connected or Connected2 reached from
        // Connecting closes the activity. After that, Disconnected to Connected and Connecting to
        // Connected or Disconnected schedule an automatic scan 100 ms later, which takes effect
        // only if discoveryState is idle by then.
        if (prevState == null || newState == null) return;
        switch (newState) {
            case Connected:
            case Connected2:
                // 连接成功，取消连接超时并关闭等待框
                cancelConnectTimer();
                dismissProgress();
                if (prevState == ConnectionState.Connecting) {
                    // 连接成功，立即返回上一层
                    activity.finish();
                }
                break;

            case Disconnected:
                // 连接断开，取消连接超时并关闭等待框
                cancelConnectTimer();
                dismissProgress();
                break;
        }
        // 状态变化后，稍后启动一次自动搜索
        switch (prevState) {
            case Disconnected:
                switch (newState) {
                    case Connected:
                        stopDiscoveryAfter(100);
                        break;
                }
                break;
            case Connecting:
                switch (newState) {
                    case Connected:
                    case Disconnected:
                        stopDiscoveryAfter(100);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses override onPrinterChosen; the default does nothing, so a listener that does not
     * override it ignores the choice.
     */
    public static abstract class OnPrinterChosenListener {
        /**
         * 连接选中的打印机
         *
         * @param printer 选中的打印机
         */
        public void onPrinterChosen(DzPrinterInfo printer) {
        }
    }


    /**
     * 权限管理类
     */
    public PermissionHelper permissionHelper;

    /**
     * 权限步骤回调接口
     */
    public interface PermissionStepListener {
        /**
         * 步骤失败
         * @param stepKey 步骤标识
         * @param message 错误信息
         */
        void onStepFailed(String stepKey, String message);

        /**
         * 全部完成
         */
        void onSuccess();
    }

    /**
     * 权限结果回调接口
     */
    public interface PermissionResultCallback {
        /**
         * 权限结果
         * @param resultKey 结果标识
         * @param message 错误信息
         */
        void onPermissionResult(String resultKey, String message);
    }

    /**
     * 权限请求管理器
     */
    public class PermissionHelper {
        // 蓝牙权限
        public static final String BLUETOOTH_PERMISSION_KEY = "Permission_Bluetooth";
        // 蓝牙扫描权限
        public static final String BLUETOOTH_SCAN_PERMISSION_KEY = "Permission_Bluetooth_Scan";
        // 位置权限
        public static final String LOCATION_PERMISSION_KEY = "Permission_Location";
        // 蓝牙功能
        public static final String BLUETOOTH_FUNCTION_KEY = "Function_Bluetooth";
        // 位置功能
        public static final String LOCATION_FUNCTION_KEY = "Function_Location";
        // 所有需要的权限均已具备
        public static final String HAS_PERMISSION_KEY = "HasPermission";

        /**
         * 请求所有权限
         * @param callback 权限结果回调
         */
        public void requestPermissions(final PermissionResultCallback callback) {
            // Turns the step listener into one result key: the failing step's key with its
            // message, or HAS_PERMISSION_KEY with a null message on success. A null callback makes
            // the whole chain run with no visible result.
            checkPermissions(new PermissionStepListener() {
                @Override
                public void onStepFailed(String stepKey, String message) {
                    if (callback != null) {
                        callback.onPermissionResult(stepKey, message);
                    }
                }

                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onPermissionResult(HAS_PERMISSION_KEY, null);
                    }
                }
            });
        }

        /**
         * 检查并请求权限
         */
        public void checkPermissions(final PermissionStepListener listener) {
            // Steps run one after another, each starting only on the previous step's success, and
            // the first failure ends the chain with that step's key. On Android 12 and later the
            // steps are nearby-device permission, Bluetooth permission and the Bluetooth switch,
            // with no location check. Earlier versions check the Bluetooth switch, Bluetooth
            // permission, the location switch and then location permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12及以上版本的权限处理
                PermissionUtils.requestNearbyDevicePermission(activity, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onFailure(String message) {
                        if (listener != null) {
                            listener.onStepFailed(BLUETOOTH_SCAN_PERMISSION_KEY, message);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        PermissionUtils.requestBluetoothPermission(activity, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onFailure(String message) {
                                if (listener != null) {
                                    listener.onStepFailed(BLUETOOTH_PERMISSION_KEY, message);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                PermissionUtils.checkBluetoothEnabled(new PermissionUtils.PermissionCallback() {
                                    @Override
                                    public void onFailure(String message) {
                                        if (listener != null) {
                                            listener.onStepFailed(BLUETOOTH_FUNCTION_KEY, message);
                                        }
                                    }

                                    @Override
                                    public void onSuccess() {
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // Android 12以下版本的权限处理
                PermissionUtils.checkBluetoothEnabled(new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onFailure(String message) {
                        if (listener != null) {
                            listener.onStepFailed(BLUETOOTH_FUNCTION_KEY, message);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        PermissionUtils.requestBluetoothPermission(activity, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onFailure(String message) {
                                if (listener != null) {
                                    listener.onStepFailed(BLUETOOTH_PERMISSION_KEY, message);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                PermissionUtils.checkLocationForSearchPrinter(activity, new PermissionUtils.PermissionCallback() {
                                    @Override
                                    public void onFailure(String message) {
                                        if (listener != null) {
                                            listener.onStepFailed(LOCATION_FUNCTION_KEY, message);
                                        }
                                    }

                                    @Override
                                    public void onSuccess() {
                                        PermissionUtils.requestLocationForSearchPrinter(activity, new PermissionUtils.PermissionCallback() {
                                            @Override
                                            public void onFailure(String message) {
                                                if (listener != null) {
                                                    listener.onStepFailed(LOCATION_PERMISSION_KEY, message);
                                                }
                                            }

                                            @Override
                                            public void onSuccess() {
                                                if (listener != null) {
                                                    listener.onSuccess();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 根据权限结果更新UI状态
     * @param stateKey 状态标识
     */
    public final void updateStateText(String stateKey) {
        // Stores the key for the operation button, stops an active search whenever the key is not
        // HAS_PERMISSION_KEY, and chooses the button label. With every permission granted it first
        // schedules an automatic start in 50 ms; if the state was idle, that pending start counts
        // as discovering, so the label offers to stop. A non-empty label shows the tab bar and
        // rebuilds the list; an unrecognised key leaves the label empty and hides the tab bar.
        String text = "";
        this.state = stateKey;

        if (!StringUtils.equalsNullSafe(stateKey, PermissionHelper.HAS_PERMISSION_KEY)) {
            if (isScanning()) {
                BluetoothPrinter.getInstance().stopSearch(131072);
            }
        }

        switch (stateKey) {
            case PermissionHelper.BLUETOOTH_SCAN_PERMISSION_KEY:
                // 蓝牙扫描权限
                text = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_scan_permission);
                break;
            case PermissionHelper.BLUETOOTH_FUNCTION_KEY:
                // 蓝牙功能
                text = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_function);
                break;
            case PermissionHelper.LOCATION_PERMISSION_KEY:
                // 位置权限
                text = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_location_permission);
                break;
            case PermissionHelper.LOCATION_FUNCTION_KEY:
                // 位置功能
                text = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_location_function);
                break;
            case PermissionHelper.BLUETOOTH_PERMISSION_KEY:
                // 蓝牙权限
                text = ResourceUtils.getString(R.string.DzCommon_privacy_btn_open_bluetooth_permission);
                break;
            case PermissionHelper.HAS_PERMISSION_KEY:
                // 所有需要的权限都已具备
                stopDiscoveryAfter(50);
                if (isDiscovering()) {
                    text = ResourceUtils.getString(R.string.dzp_printer_stop_discovery);
                } else {
                    text = ResourceValues.getStringOr(R.string.DzCommon_printer_btn_search_again, null);
                }
                break;
        }

        // 如果当前可以显示机器列表，则刷新列表
        if (!StringUtils.isEmpty(text)) {
            tabLayout.setVisibility(View.VISIBLE);
            operationView.setText(text);
            refreshDeviceList();
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示认证对话框
     */
    public final void showGenuineDialog() {
        // Two input fields, model and serial number, are attached to the alert. On confirm,
        // whitespace is stripped from both and the two-dash sequence in the model becomes a single
        // hyphen before verifyGenuinePrinter runs; index -1, the cancel button, does nothing.
        EditText editText = new EditText(activity);
        DisplayUtils.setupDecimalEditText(editText, ResourceUtils.getString(R.string.dzp_printer_genuine_input_xinghao), null, false);

        EditText editText3 = new EditText(activity);
        DisplayUtils.setupDecimalEditText(editText3, ResourceUtils.getString(R.string.dzp_printer_genuine_input_sno), null, false);

        genuineDialog = new AlertView(ResourceUtils.getString(R.string.dzp_printer_genuine_fang_wei_title), ResourceUtils.getString(R.string.dzp_printer_genuine_fang_wei_message),
                ResourceUtils.getString(R.string.DzCommon_cancel), new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, null, activity, AlertView.Style.Alert, new OnDialogItemClickListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onItemClick(Object parent, int which) {
                // -1 为取消按钮
                if (which != -1) {
                    String phone = StringUtils.removeWhitespace(editText.getText().toString());
                    if (!StringUtils.isEmpty(phone) && phone.contains("——")) {
                        phone = phone.replace("——", "-");
                    }
                    String pass = StringUtils.removeWhitespace(editText3.getText().toString());
                    verifyGenuinePrinter(phone, pass);
                }
            }
        });
        genuineDialog.addExtView(editText);
        genuineDialog.addExtView(editText3);
        genuineDialog.show();
    }

    /**
     * 验证打印机正品
     *
     * @param name
     * @param serialNumber
     */
    public final void verifyGenuinePrinter(String name, String serialNumber) {
        // Both fields must be non-empty, each with its own toast. The model and serial are joined
        // as model-serial and matched against the legacy and supported name lists from resources.
        // A match in either list sends the joined string for the online check; otherwise the input
        // dialog closes and a not-supported alert appears.
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.dzp_printer_genuine_input_xinghao_null));
            return;
        }
        if (StringUtils.isEmpty(serialNumber)) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.dzp_printer_genuine_input_sno_null));
            return;
        }
        String legacyNames = ResourceUtils.getString(R.string.DzPrinter_legacy_printer_names);
        String supportNames = ResourceUtils.getString(R.string.DzPrinter_support_printer_names);
        String mDecodedString1 = UrlUtils.join(name, "-", serialNumber);
        boolean validPrinter = BluetoothUtils.matchesPrinterNames(mDecodedString1, legacyNames)
                || BluetoothUtils.matchesPrinterNames(mDecodedString1, supportNames);


        if (!validPrinter) {
            // 不支持认证的型号
            if (genuineDialog.isShowing()) genuineDialog.dismiss();
            AlertView alert = new AlertView(null, ResourceUtils.getString(R.string.dzp_printer_genuine_no_support_printer), ResourceUtils.getString(R.string.str_close),
                    null, null, activity, AlertView.Style.Alert, null);
            alert.show();

        } else {
            verifyGenuineOnline(mDecodedString1);
        }

    }

    /**
     * 验证打印机正品网络请求
     *
     * @param sno
     */
    public final void verifyGenuineOnline(String sno) {
        //请求参数
        HashMap<String, String> paramsMap = new HashMap<>();
        // Sends the joined name as the sno parameter in a network-only GET on a one-thread queue,
        // which is stopped in onFinish. An alert appears only for an HTTP 200 body that parses as
        // JSON with a statusCode key: wrong printer when resultInfo is missing, genuine otherwise.
        // Other codes or bodies show nothing, and onFailed only dismisses the input dialog.
        paramsMap.put("sno", sno);
        try {
            String url = "https://printer-check.example:3643/api/pinfo";
            Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
            RequestConfig.applyDefaultConfig(request, true);
            if (paramsMap.size() > 0) {
                request.add(paramsMap);
            }
            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            final RequestQueue queue = NoHttp.newRequestQueue(1);
            int what = 1;
            queue.add(what, request, new OnResponseListener<String>() {

                @Override
                public void onStart(int what) {
                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    if (response != null) {
                        final int responseCode = response.responseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            try {
                                // Parsing or mapping errors are caught and printed, which leaves
                                // the input dialog open with no result shown.
                                JSONObject json = JSON.parseObject(response.get());

                                if (json != null && json.containsKey("statusCode")) {
                                    PrinterInfo resultPrinter = json.getObject("resultInfo", PrinterInfo.class);
                                    if (resultPrinter == null) {
                                        if (genuineDialog != null && genuineDialog.isShowing()) genuineDialog.dismiss();
                                        AlertView alert = new AlertView(null, ResourceUtils.getString(R.string.dzp_printer_genuine_wrong_printer), ResourceUtils.getString(R.string.str_close),
                                                null, null, activity, AlertView.Style.Alert, null);
                                        alert.show();

                                    } else {
                                        if (genuineDialog != null && genuineDialog.isShowing()) genuineDialog.dismiss();
                                        AlertView alert = new AlertView(null, ResourceUtils.getString(R.string.dzp_printer_genuine_right_printer), ResourceUtils.getString(R.string.str_close),
                                                null, null, activity, AlertView.Style.Alert, null);
                                        alert.show();
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    if (genuineDialog != null && genuineDialog.isShowing()) genuineDialog.dismiss();

                }

                @Override
                public void onFinish(int what) {
                    queue.stop();
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存蓝牙连接方式
     * @param type 写入文件的值，0 表示优先使用BLE
     */
    public final boolean saveBluetoothType(int type) {
        // Writes the value as text to BluetoothType/BluetoothConnectType.bin under the app's
        // external files directory for the configured path. connectPreferBle changes only after
        // the directory exists and the write returns true; 1, for example, sets it to false. Any
        // other outcome returns false and leaves the flag as it was.
        boolean changeSuccess = false;

        String path = ResourceUtils.getString(R.string.DzCommon_app_path);
        String root = activity.getExternalFilesDir(path).getAbsolutePath();
        String saveFolder = FileUtils.ensureTrailingSeparator(root) + "BluetoothType";

        if (FileUtils.ensureDirectoryExists(saveFolder)) {
            String saveFile = FileUtils.ensureTrailingSeparator(saveFolder) + "BluetoothConnectType.bin";
            String content = String.valueOf(type);
            if (FileUtils.writeString(saveFile, content, true)) {
                BluetoothPrinter.connectPreferBle = type == 0;
                changeSuccess = true;
            }
        }

        return changeSuccess;
    }
}
