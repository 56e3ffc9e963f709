/*
 * Drives one printer connection at a time over BLE, classic SPP or USB: a search reports printers
 * found, connectWithCallback opens a channel, asks the printer for its parameters and then reports
 * Connected, and print calls queue PrintTask pages that pumpWrites sends block by block. Channel
 * callbacks come back through the inner channel classes into onChannelState, onPackage and
 * onWritten, which drop events from any channel other than the current one. Timers posted on the
 * main handler end a stalled connect, info request or page wait. closeChannel followed by
 * onLinkClosed is the teardown path that fails queued tasks and reports Disconnected.
 */
package printer.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syrovia.common.AppLogger;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.syrovia.data.BitmapPackage;
import com.syrovia.data.CommandBuffer;
import com.syrovia.data.DataPackage;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.PackageReader;
import com.syrovia.data.PrintSettings;
import com.syrovia.data.PrinterConnection;
import com.syrovia.data.PrinterDefaults;
import com.syrovia.printer.BitmapSource;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.DataSource;
import com.syrovia.printer.Printer;
import com.syrovia.printer.PrinterConnector;
import com.syrovia.printer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.usb.UsbDataChannel;
import app.usb.UsbDeviceManager;

/**
 * 打印机驱动：查找打印机（已配对设备、经典蓝牙搜索、BLE 扫描）、通过数据通道连接（BLE、SPP、USB）、
 * 逐页发送 BitmapPackage 生成的指令链（一页的结果回来之后才发送下一页）、读取打印机的应答，
 * 并把状态、进度和任务结果报告给 PrinterConnector.PrinterListener。
 * <p>所有状态都在主线程上改变；通道的回调都投递到主线程。</p>
 *
 * <p>打印机的应答（打印机发给应用的数据包，格式为 DataPackage：0x1F 类型 长度 数据 校验）：</p>
 * <ul>
 * <li>{@link #CMD_PRINTER_INFO}：应用发送无数据的请求，打印机以同类型的数据包回答打印机参数，
 * 数据依次为：设备类型(1)、型号(2)、DPI(2)、打印宽度点数(2)、浓度级数(1)、浓度(1)、速度级数(1)、速度(1)、
 * 纸张类型(1)、间隙长度 0.01mm(2)、软件特性标志(4)、打印机状态(1)，然后是以 0 结尾的设备名称、
 * 硬件版本、软件版本。多字节数值高位在前。</li>
 * <li>{@link #CMD_PAGE_RESULT}：每页结束指令（BitmapPackage 的 0x28）之后，打印机以同类型的数据包
 * 报告该页的结果，数据为 1 字节状态：0 表示打印成功，其它为打印机状态码（与 DzPrinterInfo 的状态码相同）。</li>
 * </ul>
 */
@SuppressLint("MissingPermission")
public abstract class BluetoothUtils implements PrinterConnector {

    /**
     * Shared logger; setLogEnabled changes its level together with the channel and package reader
     * loggers.
     */
    public static final AppLogger LOG = AppLogger.get("DzPrinter.BluetoothUtils");

    /**
     * 打印机参数的请求及应答类型
     */
    public static final byte CMD_PRINTER_INFO = (byte) 0x71;
    /**
     * 页结束指令，打印机以同类型的应答报告该页的打印结果
     */
    public static final byte CMD_PAGE_RESULT = (byte) 0x28;

    /**
     * setStateFlags/stopSearch/finishPrint 的标志：结束当前的搜索
     */
    public static final int FLAG_STOP_SEARCH = 0x20000;
    /**
     * setStateFlags/stopSearch/finishPrint 的标志：结束当前的打印任务
     */
    public static final int FLAG_FINISH_PRINT = 0x100;

    /**
     * listPairedPrinters 的标志：名称无法识别的已配对设备也列出（仍需符合名称前缀）
     */
    public static final int LIST_ANY_NAME = 0x02;

    /**
     * Length of a Bluetooth search before searchTimeout ends it with Success.
     */
    public static final long SEARCH_DURATION_MS = 12000;
    /**
     * Delay after the channel opens before infoTimeout completes the connect with the parameters
     * already known.
     */
    public static final long INFO_TIMEOUT_MS = 3000;
    /**
     * Wait for one page's result after its last block is written; onTaskSent restarts the timer
     * for each page, so every page gets the full 20 seconds.
     */
    public static final long PAGE_RESULT_TIMEOUT_MS = 20000;

    /**
     * 打印机的打印规格：型号、打印宽度（点）、分辨率（DPI）
     */
    public static class FlowControl {
        /**
         * Model number from the printer's info answer; connectWithCallback resets it to 0 until
         * that answer arrives.
         */
        public short model;
        public int width;
        public int dpi;

        public FlowControl() {
            // Defaults come from integer resources, with 384 dots at 203 DPI as the fallback; for
            // example 384 / 203 × 25.4 gives a print width of about 48 mm.
            width = ResourceValues.getIntOr(R.integer.DzCommon_printer_default_width, 384);
            dpi = ResourceValues.getIntOr(R.integer.DzCommon_printer_default_dpi, 203);
        }
    }

    /**
     * 按设备名称判断的打印机类型
     */
    public enum NameType {
        None,
        Dual,
        SPP,
        LSPP,
        BLE,
    }

    /**
     * 设备名称的解析结果
     */
    public enum ParseResult {
        None,
        Printer,
    }

    // ------------------------------------------------------------------------------------------
    // 静态工具

    public static BluetoothAdapter getAdapter() {
        try {
            // Any Throwable from the platform call yields null, so every caller treats a failing
            // lookup the same as a missing adapter.
            return BluetoothAdapter.getDefaultAdapter();
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getAdapter();
        // isEnabled can throw on some devices or without permission; that is reported as disabled.
        try {
            return adapter != null && adapter.isEnabled();
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getDeviceAddress(BluetoothDevice device) {
        return device == null ? null : device.getAddress();
    }

    /**
     * 地址对应设备的配对状态（BluetoothDevice.BOND_*，12 表示已配对）。
     */
    public static int getBondState(String address) {
        BluetoothAdapter adapter = getAdapter();
        // Malformed address text is rejected before getRemoteDevice, which throws
        // IllegalArgumentException for an invalid address.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return BluetoothDevice.BOND_NONE;
        try {
            return adapter.getRemoteDevice(address).getBondState();
        } catch (Throwable e) {
            return BluetoothDevice.BOND_NONE;
        }
    }

    /**
     * 机型名称：设备名称中最后一个 '-' 之前的部分，例如 "LP2-0001000042" 的机型为 "LP2"。
     */
    public static String getModelName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        name = name.trim();
        int p = name.lastIndexOf('-');
        // With no dash, or a dash only at index 0, the whole trimmed name is the model: "LP2"
        // stays "LP2" and "-X" stays "-X".
        return p > 0 ? name.substring(0, p) : name;
    }

    /**
     * 名称的机型部分是否以列表（用 , ; | 、 分隔）中的某一项开头（忽略大小写）。
     */
    public static boolean matchesPrinterNames(String name, String names) {
        String model = getModelName(name);
        String[] items = StringUtils.splitListItems(names);
        // A null name or a missing list never matches.
        if (model == null || items == null) return false;
        for (String item : items) {
            item = item.trim();
            // Blank items are skipped because every model starts with an empty string, so a
            // trailing separator would otherwise match any name; for example "LP2-0001" against
            // "LP,QR" gives model "LP2", which starts with "LP".
            if (!item.isEmpty() && StringUtils.startsWithIgnoreCase(model, item)) return true;
        }
        return false;
    }

    /**
     * 按设备名称判断打印机类型：旧型号只支持经典蓝牙（LSPP），支持的型号为双模（Dual），其它不是打印机。
     */
    public static NameType getDeviceType(String name) {
        if (TextUtils.isEmpty(name)) return NameType.None;
        // The legacy list is checked first, so a name found in both lists is treated as
        // classic-only LSPP.
        if (matchesPrinterNames(name, ResourceValues.getStringOr(R.string.DzPrinter_legacy_printer_names, null))) {
            return NameType.LSPP;
        }
        if (matchesPrinterNames(name, ResourceValues.getStringOr(R.string.DzPrinter_support_printer_names, null))) {
            return NameType.Dual;
        }
        return NameType.None;
    }

    public static ConnectType addressTypeOf(String name) {
        // Dual names map to DUAL; LSPP names and unrecognised names fall to SPP.
        switch (getDeviceType(name)) {
            case Dual:
                return ConnectType.DUAL;
            case BLE:
                return ConnectType.BLE;
            default:
                return ConnectType.SPP;
        }
    }

    /**
     * 由设备名称得出打印规格。名称不是打印机时返回 None；否则规格取配置的默认值。
     */
    public static ParseResult parse(String name, FlowControl flowControl) {
        if (getDeviceType(name) == NameType.None) return ParseResult.None;
        // A fresh FlowControl supplies the resource defaults for dpi and width; flowControl.model
        // is left untouched.
        FlowControl defaults = new FlowControl();
        flowControl.dpi = defaults.dpi;
        flowControl.width = defaults.width;
        return ParseResult.Printer;
    }

    public static boolean isPrinterName(String name, String prefix) {
        if (TextUtils.isEmpty(name)) return false;
        // A non-empty prefix must match the start of the full name, ignoring case, before the
        // model lists are consulted.
        if (!TextUtils.isEmpty(prefix) && !StringUtils.startsWithIgnoreCase(name, prefix)) return false;
        return getDeviceType(name) != NameType.None;
    }

    public static boolean isPrinterDevice(BluetoothDevice device, String prefix) {
        if (device == null) return false;
        try {
            // getName can throw, for example without Bluetooth permission; such a device counts as
            // no printer.
            return isPrinterName(device.getName(), prefix);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isPrinterAddress(String address, String prefix) {
        BluetoothAdapter adapter = getAdapter();
        // The address format is checked first because getRemoteDevice throws on malformed text.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return false;
        return isPrinterDevice(adapter.getRemoteDevice(address), prefix);
    }

    /**
     * 已配对的打印机列表。
     *
     * @param prefix 名称前缀，为空时不限
     * @param flags  LIST_ANY_NAME 时也列出名称无法识别的设备
     */
    public static List<Printer.PrinterAddress> listPairedPrinters(String prefix, int flags) {
        List<Printer.PrinterAddress> result = new ArrayList<>();
        BluetoothAdapter adapter = getAdapter();
        // Without an adapter, or when the bonded set cannot be read, the result is an empty list
        // rather than null.
        if (adapter == null) return result;
        Set<BluetoothDevice> devices;
        try {
            devices = adapter.getBondedDevices();
        } catch (Throwable e) {
            return result;
        }
        if (devices == null) return result;
        for (BluetoothDevice device : devices) {
            String name;
            try {
                name = device.getName();
            } catch (Throwable e) {
                // A device whose name cannot be read is skipped instead of ending the whole
                // listing.
                continue;
            }
            // With LIST_ANY_NAME any named device passing the prefix is listed even if its model
            // is unknown, e.g. prefix "LP" lists "LPX-1"; without it the name must also be a
            // recognised printer. A null or empty name is never listed in either case.
            boolean matches = (flags & LIST_ANY_NAME) != 0
                    ? !TextUtils.isEmpty(name) && (TextUtils.isEmpty(prefix) || StringUtils.startsWithIgnoreCase(name, prefix))
                    : isPrinterName(name, prefix);
            if (matches) {
                result.add(new Printer.PrinterAddress(name, device.getAddress(), addressTypeOf(name)));
            }
        }
        return result;
    }

    /**
     * 把驱动各日志输出调整为详细输出或默认级别。
     */
    public static void setLogEnabled(boolean enabled) {
        // Turning logging off returns each logger to AppLogger.defaultLevel rather than silencing
        // it.
        int level = enabled ? android.util.Log.VERBOSE : AppLogger.defaultLevel;
        LOG.level = level;
        DataChannelBle.LOG.level = level;
        DataChannelSpp.LOG.level = level;
        PackageReader.LOG.level = level;
    }

    // ------------------------------------------------------------------------------------------
    // 实例状态

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by initialize; every receiver registration and unregistration uses this context.
     */
    public Context context;
    public PrinterListener listener;

    /**
     * Changed only through setState, which also tells the listener.
     */
    public ConnectionState state = ConnectionState.Disconnected;
    public PrinterConnector.PrinterAddress address;
    /**
     * The current channel; each channel callback compares its source with this field, so replacing
     * or nulling it mutes a channel that was closed.
     */
    public PrinterConnection channel;
    /**
     * 通道已打开，可以写入
     */
    public boolean channelOpen;
    /**
     * Seeded from PrinterDefaults when a connect starts and replaced by a filled clone when the
     * printer's info answer arrives; null before the first connect.
     */
    public PrinterParam printerParam;
    public final FlowControl flowControl = new FlowControl();
    /**
     * Callback of the connect in progress; onConnected or onLinkClosed takes and clears it, so it
     * is told the outcome once.
     */
    public ProgressCallback connectCallback;
    /** 连接进行中再次请求连接同一打印机时附加的回调，连接结束时一并报告。 */
    private final List<ProgressCallback> queuedConnectCallbacks = new ArrayList<>();
    /**
     * Read when a connect starts, so setTimeoutMs affects only later connects.
     */
    public int timeoutMs = 15000;
    /**
     * RSSI from the address chosen for the connect, later updated by a BLE channel.
     */
    public Integer rssi;

    /**
     * Registered once by initialize and removed by quit.
     */
    public BroadcastReceiver adapterReceiver;

    /**
     * 连接超时：仍未连接上则断开。
     */
    public final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            // Only acts while still Connecting; once the connect has finished or failed, a
            // leftover run does nothing.
            if (state == ConnectionState.Connecting) {
                LOG.warn("connect timeout");
                closeChannel();
                onLinkClosed();
            }
        }
    };

    /**
     * 打印机没有回答参数请求时，按已知参数完成连接。
     */
    public final Runnable infoTimeout = new Runnable() {
        @Override
        public void run() {
            // Needs a channel; with none, the connect has already been torn down and must not be
            // completed.
            if (state == ConnectionState.Connecting && channel != null) {
                LOG.warn("printer info timeout");
                onConnected();
            }
        }
    };

    @Override
    public boolean initialize(Context context, final Printer.PrinterListener listener) {
        // The application context is preferred because receivers are registered on it and live as
        // long as the driver.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // 只实现基本回调的监听器，其余回调不报告
        this.listener = listener == null || listener instanceof PrinterListener ? (PrinterListener) listener : new PrinterListener() {
            @Override
            public void onStateChanged(Printer.PrinterAddress address, ConnectionState state) {
                listener.onStateChanged(address, state);
            }

            @Override
            public void onJobStatusChanged(Printer.PrinterAddress address, Object jobTag, CopyStatus state, Object result) {
                listener.onJobStatusChanged(address, jobTag, state, result);
            }

            @Override
            public void onDeviceStateChanged(Printer.PrinterAddress address, Object result) {
                listener.onDeviceStateChanged(address, result);
            }

            @Override
            public void onAdapterStateChanged(BluetoothState state, Object host) {
                listener.onAdapterStateChanged(state, host);
            }

            @Override
            public void onParamChanged(Printer.PrinterAddress target, PrinterParam oldParam, PrinterParam newParam) {
            }

            @Override
            public void onDeviceFound(CommandBuffer.CommandChain checkCanceled, ProgressEvent event) {
            }

            @Override
            public void onConnected(Printer.PrinterAddress target, ProgressEvent event) {
            }

            @Override
            public void onDisconnected(Printer.PrinterAddress target, ProgressEvent event) {
            }
        };
        // Registered only on the first initialize; quit unregisters it and clears the field, so a
        // later initialize registers again.
        if (adapterReceiver == null) {
            adapterReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onAdapterIntent(intent);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            this.context.registerReceiver(adapterReceiver, filter);
        }
        return true;
    }

    public void onAdapterIntent(Intent intent) {
        // Without a listener the intent is ignored entirely, including the adapter-off teardown
        // below.
        if (listener == null) return;
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // ERROR as the default makes a missing extra match no case.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    listener.onAdapterStateChanged(BluetoothState.AdapterEnabling, null);
                    break;
                case BluetoothAdapter.STATE_ON:
                    listener.onAdapterStateChanged(BluetoothState.AdapterEnabled, null);
                    break;
                case BluetoothAdapter.STATE_OFF:
                    // Turning Bluetooth off ends only a Bluetooth connection; a USB printer stays
                    // connected.
                    if (address != null && ConnectType.isBluetooth(address.addressType)) {
                        closeChannel();
                        onLinkClosed();
                    }
                    listener.onAdapterStateChanged(BluetoothState.AdapterDisabled, null);
                    break;
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A null device or one whose name is not a recognised printer is not reported.
            if (!isPrinterDevice(device, null)) return;
            Printer.PrinterAddress pa = new Printer.PrinterAddress(device.getName(), device.getAddress(), addressTypeOf(device.getName()));
            switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)) {
                case BluetoothDevice.BOND_BONDING:
                    listener.onAdapterStateChanged(BluetoothState.DeviceBonding, pa);
                    break;
                case BluetoothDevice.BOND_BONDED:
                    listener.onAdapterStateChanged(BluetoothState.DeviceBonded, pa);
                    break;
                case BluetoothDevice.BOND_NONE:
                    listener.onAdapterStateChanged(BluetoothState.DeviceUnbonded, pa);
                    break;
            }
        }
    }

    public boolean postRunnableDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    @Override
    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public ConnectionState getState() {
        return state;
    }

    @Override
    public boolean isConnected() {
        return state.group() == 2;
    }

    @Override
    public boolean isPrinterConnected() {
        return isConnected();
    }

    public boolean isConnecting() {
        return state == ConnectionState.Connecting;
    }

    @Override
    public boolean isBusy() {
        // Busy while connecting or while any task is queued, being written or waiting for its page
        // result.
        return isConnecting() || sendingTask != null || !pendingTasks.isEmpty() || !printedTasks.isEmpty();
    }

    @Override
    public boolean isEnabled() {
        return isBluetoothEnabled();
    }

    @Override
    public boolean isPaired(String address) {
        return getBondState(address) == BluetoothDevice.BOND_BONDED;
    }

    @Override
    public boolean isTypeSupported(ConnectType type) {
        if (type == null) return false;
        switch (type) {
            case SPP:
            case DUAL:
                // DUAL needs only an adapter because openChannel can open it over SPP; BLE also
                // needs the device's LE feature.
                return getAdapter() != null;
            case BLE:
                return getAdapter() != null && BaseApplication.hasBluetoothLowEnergy();
            case USB:
                return BaseApplication.hasUsbHost();
            default:
                return false;
        }
    }

    @Override
    public PrinterParam getPrinterParam() {
        // Before any connect this returns PrinterDefaults.DEFAULT_PRINTER_INFO, so callers need no
        // null check; onPrinterInfo clones the result before changing it.
        return printerParam != null ? printerParam : PrinterDefaults.DEFAULT_PRINTER_INFO;
    }

    @Override
    public FlowControl getPrintState() {
        return flowControl;
    }

    @Override
    public Printer.NfcPrinterInfo getPrinterInfo() {
        PrinterParam p = getPrinterParam();
        return new Printer.NfcPrinterInfo(p.deviceType, p.deviceName, p.deviceVersion, p.softwareVersion, p.deviceAddress,
                p.deviceAddrType, p.printerDPI, p.printerWidth, p.manufacturer, p.seriesName, p.devIntName,
                p.peripheralFlags, p.hardwareFlags, p.softwareFlags);
    }

    // ------------------------------------------------------------------------------------------
    // 搜索

    public ConnectType searchType;
    /**
     * A non-null searchType marks a running search; endSearch and onDeviceFound test it, and
     * searchCallback belongs to that search.
     */
    public ProgressCallback searchCallback;
    public BroadcastReceiver discoveryReceiver;
    public ScanCallback leScanCallback;

    /**
     * A search that runs its full SEARCH_DURATION_MS ends with Success; one stopped earlier ends
     * with Cancelled.
     */
    public final Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            endSearch(ProgressEvent.Success);
        }
    };

    public boolean startSearch(ConnectType type) {
        // Runs without a callback, so results reach only the listener.
        return scanByType(type, null);
    }

    public void stopSearch(int flags) {
        // stopSearch and finishPrint both forward to setStateFlags, so either flag takes effect
        // through either method.
        setStateFlags(flags);
    }

    public void finishPrint(int flags) {
        setStateFlags(flags);
    }

    /**
     * 结束标志对应的活动：FLAG_STOP_SEARCH 结束搜索（报告 Cancelled），FLAG_FINISH_PRINT 清除未完成的打印页。
     */
    public void setStateFlags(int flags) {
        if ((flags & FLAG_STOP_SEARCH) != 0) {
            endSearch(ProgressEvent.Cancelled);
        }
        if ((flags & FLAG_FINISH_PRINT) != 0) {
            // Unlike failTasks, this tells no callback or listener that the pages were dropped.
            clearTasks();
        }
    }

    @Override
    public boolean scanBluetooth(ProgressCallback callback) {
        // DUAL runs classic discovery and the BLE scan together.
        return scanByType(ConnectType.DUAL, callback);
    }

    @Override
    public boolean scanByType(ConnectType type, ProgressCallback callback) {
        // A USB search returns at once and leaves any running Bluetooth search alone.
        if (type == ConnectType.USB) return scanUsb(callback);
        // Any running search ends with Cancelled first, so only one search's receiver and scan
        // callback exist at a time.
        endSearch(ProgressEvent.Cancelled);
        final BluetoothAdapter adapter = getAdapter();
        // A refused search reports Failed to both the callback and the listener before any search
        // field changes.
        if (context == null || adapter == null || !isBluetoothEnabled() || !ConnectType.isBluetooth(type)) {
            if (callback != null) callback.onProgress(ProgressEvent.Failed, null);
            if (listener != null) listener.onDeviceStateChanged(null, ProgressEvent.Failed);
            return false;
        }
        searchType = type;
        searchCallback = callback;

        // SPP runs only classic discovery, BLE only the LE scan, and DUAL both, since each block
        // excludes just one type.
        if (type != ConnectType.BLE) {
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) return;
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) return;
                    String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    // Short.MIN_VALUE marks a missing RSSI extra and is passed on as null.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    // Devices from classic discovery are tagged SPP even when their name says
                    // Dual.
                    onDeviceFound(device, name, rssi == Short.MIN_VALUE ? null : (int) rssi, ConnectType.SPP);
                }
            };
            context.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            // A failure to start discovery is only logged; the search still runs to its timeout
            // and any BLE scan goes on.
            try {
                adapter.cancelDiscovery();
                adapter.startDiscovery();
            } catch (Throwable e) {
                LOG.warn("startDiscovery() failed: " + e.getMessage());
            }
        }
        if (type != ConnectType.SPP) {
            try {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    leScanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, final ScanResult result) {
                            // Posting keeps onDeviceFound on the main handler, whatever thread the
                            // scanner calls back on.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A result posted just before endSearch is dropped, because
                                    // endSearch nulls leScanCallback.
                                    if (leScanCallback == null) return;
                                    String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                                    onDeviceFound(result.getDevice(), name, result.getRssi(), ConnectType.BLE);
                                }
                            });
                        }
                    };
                    scanner.startScan(leScanCallback);
                }
            } catch (Throwable e) {
                LOG.warn("startScan() failed: " + e.getMessage());
                // Clearing the callback after a failed start keeps endSearch from calling stopScan
                // with it.
                leScanCallback = null;
            }
        }

        // Start is reported only after discovery and scan are running, then paired printers
        // follow.
        if (callback != null) callback.onProgress(ProgressEvent.Start, null);
        if (listener != null) listener.onDeviceStateChanged(null, ProgressEvent.Start);
        // 已配对的打印机先报告（没有信号强度），搜到的打印机随后带信号强度报告
        for (Printer.PrinterAddress paired : listPairedPrinters(null, 0)) {
            PrinterConnector.PrinterAddress pa = new PrinterConnector.PrinterAddress(paired, paired.addressType, null);
            if (listener != null) listener.onDeviceStateChanged(pa, ProgressEvent.Info);
            if (searchCallback != null) searchCallback.onProgress(ProgressEvent.Info, pa);
        }
        // Posted last; endSearch removes it, so a cancelled search never reports Success later.
        handler.postDelayed(searchTimeout, SEARCH_DURATION_MS);
        return true;
    }

    public void onDeviceFound(BluetoothDevice device, String name, Integer rssi, ConnectType kind) {
        // Results arriving after the search has ended are ignored.
        if (searchType == null || device == null) return;
        // The name from the broadcast or scan record is used first; only when it is empty is the
        // device asked, which can throw.
        if (TextUtils.isEmpty(name)) {
            try {
                name = device.getName();
            } catch (Throwable e) {
                return;
            }
        }
        // Only recognised printer names are reported; a device seen by both discovery and the LE
        // scan is reported once per kind.
        if (!isPrinterName(name, null)) return;
        PrinterConnector.PrinterAddress pa = new PrinterConnector.PrinterAddress(name, device.getAddress(), addressTypeOf(name), kind, rssi);
        if (listener != null) listener.onDeviceStateChanged(pa, ProgressEvent.Info);
        if (searchCallback != null) searchCallback.onProgress(ProgressEvent.Info, pa);
    }

    /**
     * 结束正在进行的搜索，并报告结束事件；没有搜索时什么也不做。
     */
    public void endSearch(ProgressEvent event) {
        // Without a running search nothing is reported, so repeated calls produce a single end
        // event.
        if (searchType == null) return;
        handler.removeCallbacks(searchTimeout);
        BluetoothAdapter adapter = getAdapter();
        if (discoveryReceiver != null) {
            try {
                // Unregistering can throw if the receiver is already gone; that is ignored so the
                // rest of the cleanup still runs.
                context.unregisterReceiver(discoveryReceiver);
            } catch (Throwable ignored) {
            }
            discoveryReceiver = null;
            try {
                if (adapter != null) adapter.cancelDiscovery();
            } catch (Throwable ignored) {
            }
        }
        if (leScanCallback != null) {
            try {
                BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
                if (scanner != null) scanner.stopScan(leScanCallback);
            } catch (Throwable ignored) {
            }
            leScanCallback = null;
        }
        // Search fields are cleared before the callbacks run, so a callback that starts a new
        // search is not undone by the code after it.
        ProgressCallback callback = searchCallback;
        searchType = null;
        searchCallback = null;
        if (callback != null) callback.onProgress(event, null);
        if (listener != null) listener.onDeviceStateChanged(null, event);
    }

    @Override
    public boolean scanUsb(ProgressCallback callback) {
        // A USB search is immediate: the first attached printer is reported as Start, Info and
        // Success in one call, with no timer and no searchType set.
        UsbDevice device = BaseApplication.hasUsbHost() ? BluetoothPrinter.getUsbMonitor().findFirstPrinter() : null;
        if (device == null) {
            if (callback != null) callback.onProgress(ProgressEvent.Failed, null);
            return false;
        }
        PrinterConnector.PrinterAddress pa = new PrinterConnector.PrinterAddress(new Printer.PrinterAddress(device));
        if (callback != null) {
            callback.onProgress(ProgressEvent.Start, null);
            callback.onProgress(ProgressEvent.Info, pa);
            callback.onProgress(ProgressEvent.Success, null);
        }
        if (listener != null) listener.onDeviceStateChanged(pa, ProgressEvent.Info);
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // 连接

    @Override
    public boolean connectPrinter(Printer.PrinterAddress address) {
        return connectWithCallback(address, null);
    }

    @Override
    public boolean connectWithCallback(Printer.PrinterAddress address, ProgressCallback callback) {
        // An address without an address part returns false without telling the callback anything.
        if (address == null || !address.hasAddress()) return false;
        PrinterConnector.PrinterAddress pa = address instanceof PrinterConnector.PrinterAddress
                ? (PrinterConnector.PrinterAddress) address : new PrinterConnector.PrinterAddress(address);
        // A request for the printer that is already connecting or connected does not reconnect.
        if (this.address != null && this.address.matchesAddress(pa.macAddress) && state != ConnectionState.Disconnected) {
            if (callback != null) callback.onProgress(ProgressEvent.Start, null);
            if (state == ConnectionState.Connecting) {
                // The first waiting callback takes the empty connectCallback slot; later ones are
                // queued, and all are told when the connect ends.
                if (connectCallback == null) connectCallback = callback;
                else if (callback != null) queuedConnectCallbacks.add(callback);
            } else {
                // 已连接：再次报告连接完成
                if (listener != null) listener.onStateChanged(this.address, ConnectionState.Connected2);
                if (callback != null) callback.onProgress(ProgressEvent.Success, null);
            }
            return true;
        }

        // Any other connection is torn down first, while this.address still names it, so
        // onLinkClosed reports Disconnected for the old printer and fails its tasks.
        if (channel != null) {
            closeChannel();
            onLinkClosed();
        }
        endSearch(ProgressEvent.Cancelled);

        this.address = pa;
        this.connectCallback = callback;
        this.rssi = pa.rssi;
        // Defaults for the chosen address fill printerParam and flowControl until the printer's
        // info answer replaces them.
        this.printerParam = PrinterDefaults.fromPrinterSettings(pa);
        flowControl.model = 0;
        flowControl.dpi = printerParam.printerDPI;
        flowControl.width = printerParam.printerWidth;
        // Set before openChannel because onChannelState and onUsbPermissionGranted act only while
        // Connecting.
        setState(ConnectionState.Connecting);
        if (callback != null) callback.onProgress(ProgressEvent.Start, null);
        // The timer covers the whole connect, including the wait for USB permission and for the
        // info answer.
        handler.postDelayed(connectTimeout, timeoutMs);

        boolean started = openChannel(pa);
        // A channel that could not even start is closed at once, failing the connect and its
        // callbacks.
        if (!started) {
            closeChannel();
            onLinkClosed();
        }
        return started;
    }

    public boolean openChannel(PrinterConnector.PrinterAddress pa) {
        if (context == null) return false;
        // For USB this only asks for access and leaves channel null; the channel is opened later
        // in onUsbPermissionGranted.
        if (pa.addressType == ConnectType.USB) {
            if (!BaseApplication.hasUsbHost()) return false;
            UsbDevice device = BluetoothPrinter.getUsbMonitor().findDevice(pa.macAddress);
            return device != null && BluetoothPrinter.getUsbMonitor().requestAccess(device);
        }
        if (!ConnectType.isBluetooth(pa.addressType)) return false;
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !isBluetoothEnabled() || !BluetoothAdapter.checkBluetoothAddress(pa.macAddress)) return false;
        BluetoothDevice device = adapter.getRemoteDevice(pa.macAddress);
        // BLE addresses always use BLE; DUAL uses BLE only when
        // BluetoothPrinter.isBleConnectPreferred() says so; other Bluetooth addresses use SPP.
        boolean useBle = pa.addressType == ConnectType.BLE
                || (pa.addressType == ConnectType.DUAL && BluetoothPrinter.isBleConnectPreferred());
        if (useBle) {
            BleChannel ble = new BleChannel(context);
            // The channel is stored before connect so callbacks fired during connect pass the
            // source == channel check.
            channel = ble;
            return ble.connect(device);
        } else {
            SppChannel spp = new SppChannel();
            channel = spp;
            return spp.connect(device);
        }
    }

    /**
     * USB 设备已获得访问权限：打开它的数据通道。
     */
    public void onUsbPermissionGranted(UsbManager usbManager, UsbDevice usbDevice) {
        // Ignored unless a USB connect is still pending, so a grant arriving after a timeout or
        // another connect does nothing.
        if (address == null || address.addressType != ConnectType.USB || state != ConnectionState.Connecting) return;
        if (!address.matchesAddress(UsbDeviceManager.getDevicePath(usbDevice))) return;
        UsbDeviceConnection connection = UsbDeviceManager.openConnection(usbManager, usbDevice);
        UsbDataChannel.ChannelInfo info = connection == null ? null : UsbDataChannel.findChannel(usbDevice, connection);
        if (info == null) {
            // The opened connection is closed when no usable data channel is found on the device.
            if (connection != null) UsbDeviceManager.closeConnection(connection);
            closeChannel();
            onLinkClosed();
            return;
        }
        channel = new UsbChannel(usbDevice, connection, info);
        // The new USB channel enters the same Connected path the Bluetooth channels use.
        onChannelState(channel, ConnectionState.Connected);
    }

    public void onUsbDeviceDetached(UsbDevice usbDevice) {
        // Detaching any other USB device does not affect the connection.
        if (channel instanceof UsbChannel && address != null && address.matchesAddress(UsbDeviceManager.getDevicePath(usbDevice))) {
            closeChannel();
            onLinkClosed();
        }
    }

    @Override
    public boolean connectPrinter(String pa) {
        return connectAddress(pa, null);
    }

    @Override
    public boolean connect(String deviceName) {
        return connectAddress(deviceName, null);
    }

    /**
     * 按名称（已配对的打印机）或蓝牙地址连接。
     */
    @Override
    public boolean connectAddress(String deviceName, ProgressCallback callback) {
        if (TextUtils.isEmpty(deviceName)) return false;
        // Paired printers are matched first by shown name, ignoring case, or by address; only then
        // is the text tried as a raw Bluetooth address.
        for (Printer.PrinterAddress pa : listPairedPrinters(null, 0)) {
            if (StringUtils.equalsIgnoreCase(pa.shownName, deviceName) || pa.matchesAddress(deviceName)) {
                return connectWithCallback(pa, callback);
            }
        }
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(deviceName)) {
            return connectDeviceWithCallback(adapter.getRemoteDevice(deviceName), callback);
        }
        return false;
    }

    @Override
    public boolean connectDevice(BluetoothDevice pa) {
        return connectDeviceWithCallback(pa, null);
    }

    @Override
    public boolean connectDeviceWithCallback(BluetoothDevice device, ProgressCallback callback) {
        if (device == null) return false;
        String name = device.getName();
        // A device with a null or unrecognised name gets SPP from addressTypeOf and is connected
        // over classic Bluetooth.
        return connectWithCallback(new Printer.PrinterAddress(name, device.getAddress(), addressTypeOf(name)), callback);
    }

    @Override
    public boolean connectByName(String macAddr) {
        return connectByName(macAddr, null);
    }

    /**
     * 连接首个指定连接类型的打印机（USB 或已配对的蓝牙打印机）。
     */
    @Override
    public boolean connectByAddressType(ConnectType prefType) {
        return sendCommand(prefType, null);
    }

    @Override
    public boolean sendCommand(ConnectType prefType, ProgressCallback callback) {
        // USB takes the printer PrinterHelper finds; otherwise the first paired printer of the
        // wanted type, in the adapter's set order, is used, and a null type takes the first paired
        // printer of any type.
        if (prefType == ConnectType.USB) {
            Printer.PrinterAddress usb = PrinterHelper.findUsbPrinter();
            return usb != null && connectWithCallback(usb, callback);
        }
        for (Printer.PrinterAddress pa : listPairedPrinters(null, 0)) {
            if (prefType == null || pa.addressType == prefType) {
                return connectWithCallback(pa, callback);
            }
        }
        return false;
    }

    @Override
    public boolean reconnect(Printer.PrinterAddress address) {
        disconnect();
        return connectPrinter(address);
    }

    /**
     * 把当前打印机的地址从 oldAddress 换成 newAddress。
     */
    @Override
    public boolean updateAddress(String newAddress, String oldAddress) {
        // Only the stored address changes; name, type, kind and RSSI are kept and the open channel
        // is not touched.
        if (address == null || TextUtils.isEmpty(newAddress) || !address.matchesAddress(oldAddress)) return false;
        address = new PrinterConnector.PrinterAddress(address.shownName, newAddress, address.addressType, address.addressKind, address.rssi);
        return true;
    }

    /**
     * 处理 NFC 标签的 Intent：读到的打印机信息交给监听器（由它连接）。
     */
    @Override
    public boolean handleIntent(Intent data) {
        NfcPrinterInfo info = NfcPrinterInfo.parseNfcIntent(data);
        if (info == null) return false;
        // With a listener the printer info is only reported; the driver connects by itself only
        // when there is no listener.
        if (listener != null) {
            listener.onDeviceStateChanged(info.toPrinterAddress(), info);
        } else {
            connectPrinter(info.toPrinterAddress());
        }
        return true;
    }

    @Override
    public void disconnect() {
        // Nothing to do when there is no channel and the state is already Disconnected.
        if (channel == null && state == ConnectionState.Disconnected) return;
        closeChannel();
        onLinkClosed();
    }

    @Override
    public void cancel() {
        // Ends the search and fails all queued pages with Cancelled but keeps the connection open.
        endSearch(ProgressEvent.Cancelled);
        failTasks(PrintResult.Cancelled);
    }

    @Override
    public void quit() {
        endSearch(ProgressEvent.Cancelled);
        disconnect();
        // The adapter receiver is removed so a later initialize registers a fresh one.
        if (adapterReceiver != null && context != null) {
            try {
                context.unregisterReceiver(adapterReceiver);
            } catch (Throwable ignored) {
            }
            adapterReceiver = null;
        }
    }

    /**
     * 等待连接进入指定状态（不能在主线程调用）。
     */
    @Override
    public boolean waitForState(ConnectionState target, long timeout) {
        // Polls at most every 20 ms; on the main thread it returns at once, since the state only
        // changes there and sleeping would stop it changing.
        long end = System.currentTimeMillis() + timeout;
        while (state != target) {
            long left = end - System.currentTimeMillis();
            if (left <= 0 || Looper.myLooper() == Looper.getMainLooper()) return state == target;
            try {
                Thread.sleep(Math.min(left, 20));
            } catch (InterruptedException e) {
                return state == target;
            }
        }
        return true;
    }

    /**
     * channel is cleared before disconnect is called, so any callback that disconnect triggers
     * fails the source == channel check and cannot re-enter the teardown.
     */
    public void closeChannel() {
        PrinterConnection c = channel;
        channel = null;
        channelOpen = false;
        if (c != null) {
            try {
                c.disconnect();
            } catch (Throwable e) {
                LOG.warn("disconnect() failed: " + e.getMessage());
            }
        }
    }

    /**
     * 通道已关闭（主动断开、连接失败或连接中断）：结束任务并报告断开。
     */
    public void onLinkClosed() {
        // Both connect timers are removed so neither can act on a later connection.
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(infoTimeout);
        // Reset so pumpWrites can run again once a new channel is open.
        writing = false;
        // Captured before the state changes; it decides whether the listener hears Failed or
        // Success and whether the connect callbacks are told Failed.
        boolean wasConnecting = state == ConnectionState.Connecting;
        failTasks(PrintResult.Disconnected);
        ProgressCallback callback = connectCallback;
        connectCallback = null;
        List<ProgressCallback> queued = new ArrayList<>(queuedConnectCallbacks);
        queuedConnectCallbacks.clear();
        if (state != ConnectionState.Disconnected) {
            setState(ConnectionState.Disconnected);
            if (listener != null) listener.onDisconnected(address, wasConnecting ? ProgressEvent.Failed : ProgressEvent.Success);
        }
        // Callbacks of a finished connect were already told Success, so only a connect in progress
        // reports Failed here.
        if (callback != null && wasConnecting) callback.onProgress(ProgressEvent.Failed, null);
        if (wasConnecting) for (ProgressCallback c : queued) c.onProgress(ProgressEvent.Failed, null);
    }

    public void setState(ConnectionState newState) {
        // Setting the current state again reports nothing.
        if (state == newState) return;
        state = newState;
        if (listener != null && address != null) listener.onStateChanged(address, newState);
    }

    /**
     * 通道状态的变化。
     */
    public void onChannelState(PrinterConnection source, ConnectionState channelState) {
        // Events from a channel that has been replaced or closed are ignored.
        if (source != channel) return;
        switch (channelState) {
            case Connected:
                if (state == ConnectionState.Connecting) {
                    // 通道已打开，向打印机请求参数
                    channelOpen = true;
                    // infoTimeout is armed before the request is written; if the request cannot
                    // even be queued, the connect completes at once with the parameters already
                    // known.
                    handler.postDelayed(infoTimeout, INFO_TIMEOUT_MS);
                    if (!sendInitCommands()) {
                        onConnected();
                    }
                }
                break;
            case Disconnected:
                closeChannel();
                onLinkClosed();
                break;
            default:
                break;
        }
    }

    public void onConnected() {
        // Both timers are removed so a late timeout cannot close or re-complete a connected link.
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(infoTimeout);
        setState(ConnectionState.Connected);
        if (listener != null) listener.onConnected(address, ProgressEvent.Success);
        ProgressCallback callback = connectCallback;
        connectCallback = null;
        List<ProgressCallback> queued = new ArrayList<>(queuedConnectCallbacks);
        queuedConnectCallbacks.clear();
        if (callback != null) callback.onProgress(ProgressEvent.Success, null);
        for (ProgressCallback c : queued) c.onProgress(ProgressEvent.Success, null);
        // Resumes writing whatever was queued while connecting, such as the info request itself.
        pumpWrites();
    }

    /**
     * 请求打印机参数（应答更新 getPrinterParam，并报告 onParamChanged）。
     */
    public boolean sendInitCommands() {
        // Queued as a raw task with no callback; it returns false when writeRaw refuses it, for
        // example with no channel.
        return writeRaw(new DataPackage(CMD_PRINTER_INFO).toBytes(), null);
    }

    // ------------------------------------------------------------------------------------------
    // 打印机的应答

    public void onPackage(PrinterConnection source, DataPackage p) {
        if (source != channel) return;
        if (p.type == CMD_PRINTER_INFO) {
            onPrinterInfo(p);
        } else if (p.type == CMD_PAGE_RESULT) {
            // A result packet without data counts as status 0, a printed page; & 0xFF turns a byte
            // such as 0xF3 into 243 rather than -13.
            onPageResult(p.dataLength() > 0 ? p.data[0] & 0xFF : 0);
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("unhandled package " + p);
        }
    }

    public void onText(PrinterConnection source, String text) {
        if (LOG.isInfoEnabled()) LOG.info("printer: " + text);
    }

    public void onPrinterInfo(DataPackage p) {
        PrinterParam old = getPrinterParam();
        // A clone is changed so the default or previous parameters stay intact and the listener
        // receives both old and new.
        PrinterParam param = old.clone();
        DataPackage.DataReader r = p.newReader();
        param.deviceType = r.readByte() & 0xFF;
        short model = r.readUnsignedShort();
        // Fields are read in the order the class comment lists; & 0xFFFF makes the two bytes
        // unsigned, so 0x01 0x80 gives 384.
        param.printerDPI = r.readUnsignedShort() & 0xFFFF;
        param.printerWidth = r.readUnsignedShort() & 0xFFFF;
        param.darknessCount = r.readByte() & 0xFF;
        param.printDarkness = r.readByte() & 0xFF;
        param.speedCount = r.readByte() & 0xFF;
        param.printSpeed = r.readByte() & 0xFF;
        param.gapType = r.readByte() & 0xFF;
        param.gapLength = r.readUnsignedShort() & 0xFFFF;
        param.softwareFlags = r.readInt();
        // The printer status byte is kept in reservedInt8.
        param.reservedInt8 = r.readByte() & 0xFF;
        String name = r.readString();
        // An empty name keeps the name already known.
        if (!TextUtils.isEmpty(name)) param.deviceName = name;
        param.deviceVersion = r.readString();
        param.softwareVersion = r.readString();
        // Address fields come from the connection, not from the packet.
        if (address != null) {
            param.deviceAddress = address.macAddress;
            param.deviceAddrType = ConnectType.value(address.addressType);
        }
        printerParam = param;
        flowControl.model = model;
        flowControl.dpi = param.printerDPI;
        flowControl.width = param.printerWidth;
        if (listener != null) listener.onParamChanged(address, old, param);
        // An answer during Connecting completes the connect; one arriving later only updates the
        // parameters.
        if (state == ConnectionState.Connecting) onConnected();
    }

    // ------------------------------------------------------------------------------------------
    // 打印任务：逐页发送指令链，等待每页的结果

    /**
     * 一次写入：一页打印数据（page > 0，等待打印机的页结果）或直接发送的数据。
     */
    public static class PrintTask {
        public final CommandBuffer.CommandChain chain;
        public final int page;
        public final ProgressCallback callback;
        /**
         * Only the task with lastOfJob reports the callback's Success, so a job of several pages
         * reports Success once.
         */
        public final boolean lastOfJob;

        public PrintTask(CommandBuffer.CommandChain chain, int page, ProgressCallback callback, boolean lastOfJob) {
            this.chain = chain;
            this.page = page;
            this.callback = callback;
            this.lastOfJob = lastOfJob;
        }
    }

    /**
     * Tasks not yet started, in queue order.
     */
    public final LinkedList<PrintTask> pendingTasks = new LinkedList<>();
    /**
     * Pages fully written and waiting for their result; pumpWrites starts a page only when this is
     * empty, so it holds at most one, and onPageResult takes its head.
     */
    public final LinkedList<PrintTask> printedTasks = new LinkedList<>();
    public PrintTask sendingTask;
    /**
     * The block being written or next to write; onWritten moves it to the following block.
     */
    public CommandBuffer.CommandBlock sendingBlock;
    /**
     * True while one write is outstanding; pumpWrites starts nothing else and onWritten ignores
     * callbacks while it is false.
     */
    public boolean writing;
    /** 页面结果先于这页最后一块的写完回调到达（读、写在不同线程）：留到这页发完时处理。 */
    public Integer earlyPageResult;
    /**
     * Increases for every queued copy and is never reset, so page numbers keep rising across jobs.
     */
    public int pageCounter;

    public final Runnable pageResultTimeout = new Runnable() {
        @Override
        public void run() {
            // Fails everything when a page result is still outstanding at the timeout.
            if (!printedTasks.isEmpty()) failTasks(PrintResult.Timeout);
        }
    };

    public boolean writeRaw(byte[] data, ProgressCallback callback) {
        // Checks only for a channel, not for Connected, so the info request can be sent while
        // still connecting.
        if (data == null || data.length == 0 || channel == null) return false;
        CommandBuffer.CommandChain chain = new CommandBuffer.CommandChain();
        chain.appendBytes(data);
        pendingTasks.add(new PrintTask(chain, 0, callback, true));
        pumpWrites();
        return true;
    }

    @Override
    public boolean sendData(byte[] data) {
        return sendDataWithCallback(data, null);
    }

    @Override
    public boolean sendDataWithCallback(byte[] data, ProgressCallback callback) {
        // Unlike writeRaw, application data needs a completed connection.
        if (!isConnected()) return false;
        return writeRaw(data, callback);
    }

    /**
     * 发送 Bundle 中的打印机设置（浓度、速度、纸张类型、间隙长度、走纸模式）。
     */
    @Override
    public boolean sendBundleCommand(Bundle bundle, ProgressCallback callback) {
        // The DataSource gives PrintSettings no page data, so only the Bundle's settings are
        // turned into commands.
        CommandBuffer.CommandChain commands = new PrintSettings(new DataSource() {
            @Override
            public CommandBuffer.CommandChain getPrintData() {
                return null;
            }
        }, bundle).getCommands();
        if (commands == null || !isConnected()) return false;
        // Page 0: reported done once written, without waiting for a page result.
        pendingTasks.add(new PrintTask(commands, 0, callback, true));
        pumpWrites();
        return true;
    }

    @Override
    public boolean connectWithBundle(Bundle bundle) {
        return sendBundleCommand(bundle, null);
    }

    public static int copiesOf(Bundle params) {
        // A missing bundle or key gives 1, and 0 or a negative count is raised to 1, e.g. -3 gives
        // 1.
        return params == null ? 1 : Math.max(1, params.getInt(PrinterPrefKeys.PRINT_COPIES_KEY, 1));
    }

    /**
     * 把一组页面（每页按份数重复）加入发送队列。
     */
    public boolean enqueuePages(List<CommandBuffer.CommandChain> pages, int copies, ProgressCallback callback) {
        // Not connected: the callback and the listener both hear Disconnected.
        if (!isConnected()) {
            if (callback != null) callback.onProgress(ProgressEvent.Failed, PrintResult.Disconnected);
            if (listener != null) listener.onJobStatusChanged(address, null, CopyStatus.Failed, PrintResult.Disconnected);
            return false;
        }
        // No pages, for example when building every page failed, reports Failed with Other to the
        // callback only.
        if (pages.isEmpty()) {
            if (callback != null) callback.onProgress(ProgressEvent.Failed, PrintResult.Other);
            return false;
        }
        if (callback != null) callback.onProgress(ProgressEvent.Start, null);
        for (int i = 0; i < pages.size(); i++) {
            for (int c = 0; c < copies; c++) {
                // Only the final copy of the final page gets lastOfJob: 2 pages × 3 copies queue 6
                // tasks, page 1 three times then page 2, numbered pageCounter+1 to +6, and only
                // the sixth reports Success.
                boolean last = i == pages.size() - 1 && c == copies - 1;
                pendingTasks.add(new PrintTask(pages.get(i), ++pageCounter, callback, last));
            }
        }
        pumpWrites();
        return true;
    }

    public CommandBuffer.CommandChain buildPage(Bitmap bitmap, Bundle params) {
        if (bitmap == null) return null;
        // Pages are built for the current flowControl and printer parameters, so they follow the
        // width and DPI of the connected printer.
        BitmapPackage bp = new BitmapPackage(flowControl, getPrinterParam());
        bp.print(bitmap, params);
        return bp.getBuffer();
    }

    @Override
    public boolean printBitmapNow(Bitmap bitmap, Bundle params) {
        return printBitmapAsync(bitmap, params, null);
    }

    @Override
    public boolean printBitmapAsync(Bitmap bitmap, Bundle params, ProgressCallback callback) {
        List<CommandBuffer.CommandChain> pages = new ArrayList<>();
        // When not connected no page is built, and enqueuePages reports Disconnected.
        CommandBuffer.CommandChain page = isConnected() ? buildPage(bitmap, params) : null;
        if (page != null) pages.add(page);
        return enqueuePages(pages, copiesOf(params), callback);
    }

    @Override
    public boolean printBitmaps(BitmapSource bitmapSource, Bundle params) {
        return printBitmapsWithCallback(bitmapSource, params, null);
    }

    @Override
    public boolean printBitmapsWithCallback(BitmapSource bitmapSource, Bundle params, ProgressCallback callback) {
        List<CommandBuffer.CommandChain> pages = new ArrayList<>();
        List<Bitmap> bitmaps = bitmapSource == null || !isConnected() ? null : bitmapSource.getBitmaps();
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                CommandBuffer.CommandChain page = buildPage(bitmap, params);
                if (page != null) pages.add(page);
            }
        }
        return enqueuePages(pages, copiesOf(params), callback);
    }

    @Override
    public boolean printData(DataSource dataSource, Bundle params) {
        return printDataWithCallback(dataSource, params, null);
    }

    /**
     * 打印数据源给出的指令链，Bundle 中的打印机设置在数据之前发送。
     */
    @Override
    public boolean printDataWithCallback(DataSource dataSource, Bundle params, ProgressCallback callback) {
        List<CommandBuffer.CommandChain> pages = new ArrayList<>();
        if (dataSource != null) {
            CommandBuffer.CommandChain chain = new PrintSettings(dataSource, params).getCommands();
            // A null command chain leaves the list empty, which enqueuePages reports as Failed
            // with Other.
            if (chain != null) pages.add(chain);
        }
        return enqueuePages(pages, copiesOf(params), callback);
    }

    @Override
    public boolean connectWithChain(CommandBuffer.CommandChain chain) {
        return connectWithCallback(chain, null);
    }

    /**
     * 打印一条已生成的指令链（一页）。
     */
    @Override
    public boolean connectWithCallback(CommandBuffer.CommandChain chain, ProgressCallback reporter) {
        List<CommandBuffer.CommandChain> pages = new ArrayList<>();
        // A null or empty chain fails with Other; a chain given here is printed once, whatever the
        // copy count elsewhere.
        if (chain != null && !chain.isEmpty()) pages.add(chain);
        return enqueuePages(pages, 1, reporter);
    }

    public void reportJob(CopyStatus status, Object info) {
        if (listener != null) listener.onJobStatusChanged(address, null, status, info);
    }

    /**
     * 发送下一块数据：同时只有一块在写，写完（onWritten）后再发下一块。
     */
    public void pumpWrites() {
        // Each pass starts the next task, finishes a task whose blocks are all written, or starts
        // one write and returns; it stops when a write is outstanding or the channel is missing or
        // not yet open.
        while (!writing && channel != null && channelOpen) {
            if (sendingTask == null) {
                // 打印机一次只接收一页：上一页的结果回来之后才发送下一页
                PrintTask next = pendingTasks.peek();
                // Raw tasks (page 0) may still go out while a page waits for its result.
                if (next == null || (next.page > 0 && !printedTasks.isEmpty())) return;
                sendingTask = pendingTasks.poll();
                sendingBlock = sendingTask.chain.getHead();
                // StartCopy is reported only for pages, with the page number.
                if (sendingTask.page > 0) reportJob(CopyStatus.StartCopy, sendingTask.page);
            }
            // Empty blocks are skipped, so a chain of only empty blocks finishes at once.
            while (sendingBlock != null && sendingBlock.getLength() <= 0) {
                sendingBlock = sendingBlock.getNext();
            }
            if (sendingBlock == null) {
                onTaskSent();
                // Loops so the next task can start in the same call.
                continue;
            }
            // Set before write because the channel may call back before write returns, and
            // onWritten ignores callbacks while writing is false.
            writing = true;
            // A refused write fails every queued task with Other.
            if (!channel.write(sendingBlock.getData(), 0, sendingBlock.getLength())) {
                writing = false;
                failTasks(PrintResult.Other);
                return;
            }
            return;
        }
    }

    public void onWritten(PrinterConnection source, boolean ok) {
        // Stale channels and unexpected completions are ignored.
        if (source != channel || !writing) return;
        writing = false;
        if (!ok) {
            failTasks(PrintResult.Other);
            return;
        }
        // Success advances to the next block of the same task.
        if (sendingBlock != null) sendingBlock = sendingBlock.getNext();
        pumpWrites();
    }

    public void onTaskSent() {
        PrintTask task = sendingTask;
        sendingTask = null;
        sendingBlock = null;
        if (task.page > 0) {
            printedTasks.add(task);
            handler.removeCallbacks(pageResultTimeout);
            // Restarting the timer here gives each page its own full wait for its result.
            handler.postDelayed(pageResultTimeout, PAGE_RESULT_TIMEOUT_MS);
            reportJob(CopyStatus.DataEnded, task.page);
            // A result that arrived before the last block finished is replayed now that the page
            // sits in printedTasks.
            if (earlyPageResult != null) {
                int status = earlyPageResult;
                earlyPageResult = null;
                onPageResult(status);
            }
        } else if (task.callback != null) {
            task.callback.onProgress(ProgressEvent.Success, null);
        }
    }

    public void onPageResult(int status) {
        PrintTask task = printedTasks.poll();
        // With no page waiting, a result for the page still being written is kept for onTaskSent;
        // any other stray result is dropped.
        if (task == null) {
            if (sendingTask != null && sendingTask.page > 0) earlyPageResult = status;
            return;
        }
        handler.removeCallbacks(pageResultTimeout);
        if (!printedTasks.isEmpty()) handler.postDelayed(pageResultTimeout, PAGE_RESULT_TIMEOUT_MS);
        if (status == 0) {
            reportJob(CopyStatus.Success, task.page);
            if (task.lastOfJob && task.callback != null) task.callback.onProgress(ProgressEvent.Success, null);
            // A successful page releases the next page in pumpWrites.
            pumpWrites();
        } else {
            // A nonzero status is turned into a PrintResult through DzPrinterInfo's status
            // mapping; an unmapped status becomes Other.
            DzPrinterInfo probe = new DzPrinterInfo();
            probe.mPrinterStatus = status;
            PrintResult result = probe.getPrintFailedReason();
            // The polled task is passed in because it has already left printedTasks and would
            // otherwise miss its callback.
            failTasks(result != null ? result : PrintResult.Other, task);
        }
    }

    public void failTasks(PrintResult result) {
        failTasks(result, null);
    }

    /**
     * 打印失败：报告一次失败，并丢弃尚未完成的页面。
     */
    public void failTasks(PrintResult result, PrintTask failed) {
        // A Set ensures each callback hears Failed once even if it owns several tasks.
        Set<ProgressCallback> callbacks = new HashSet<>();
        // The listener hears a job failure only when a page, not just raw data, was affected.
        boolean hadPages = failed != null;
        if (failed != null && failed.callback != null) callbacks.add(failed.callback);
        List<PrintTask> all = new ArrayList<>(printedTasks);
        if (sendingTask != null) all.add(sendingTask);
        all.addAll(pendingTasks);
        for (PrintTask t : all) {
            if (t.page > 0) hadPages = true;
            if (t.callback != null) callbacks.add(t.callback);
        }
        printedTasks.clear();
        pendingTasks.clear();
        sendingTask = null;
        sendingBlock = null;
        earlyPageResult = null;
        handler.removeCallbacks(pageResultTimeout);
        if (hadPages) reportJob(CopyStatus.Failed, result);
        for (ProgressCallback callback : callbacks) {
            callback.onProgress(ProgressEvent.Failed, result);
        }
    }

    /**
     * 清除未完成的页面，不报告结果。
     */
    public void clearTasks() {
        // Callbacks of the dropped tasks are never told the outcome.
        printedTasks.clear();
        pendingTasks.clear();
        sendingTask = null;
        sendingBlock = null;
        earlyPageResult = null;
        handler.removeCallbacks(pageResultTimeout);
    }

    // ------------------------------------------------------------------------------------------
    // 数据通道：把各通道的回调交给驱动

    public class SppChannel extends DataChannelSpp {
        /**
         * Maps the base channel's hooks onto the driver: send carries a received package,
         * setAddress a text line, setOptions a state change and onData a write completion.
         */
        @Override
        public void send(DataPackage dp) {
            onPackage(this, dp);
        }

        @Override
        public void setAddress(String text) {
            onText(this, text);
        }

        @Override
        public void setOptions(ConnectionState state) {
            onChannelState(this, state);
        }

        @Override
        public void onData(byte[] data, boolean last) {
            // The boolean is passed on as the write result.
            onWritten(this, last);
        }
    }

    public class BleChannel extends DataChannelBle {
        public BleChannel(Context context) {
            super(context);
        }

        @Override
        public void send(DataPackage dp) {
            onPackage(this, dp);
        }

        @Override
        public void setAddress(String text) {
            onText(this, text);
        }

        @Override
        public void setOptions(ConnectionState state) {
            onChannelState(this, state);
        }

        @Override
        public void onData(byte[] data, boolean last) {
            onWritten(this, last);
        }

        @Override
        public void onProgress(int state) {
        }

        @Override
        public void updateRssi(int value) {
            // Keeps the driver's rssi current while connected over BLE.
            rssi = value;
        }
    }

    /**
     * USB callbacks are posted to the main handler, because all driver state changes there.
     */
    public class UsbChannel extends UsbDataChannel {
        public UsbChannel(UsbDevice device, UsbDeviceConnection connection, ChannelInfo info) {
            super(device, connection, info);
        }

        @Override
        public void send(final DataPackage dp) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPackage(UsbChannel.this, dp);
                }
            });
        }

        @Override
        public void setAddress(final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onText(UsbChannel.this, text);
                }
            });
        }

        @Override
        public void setOptions(final ConnectionState state) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onChannelState(UsbChannel.this, state);
                }
            });
        }

        /**
         * USB 写入是同步的：写完后投递结果。
         */
        @Override
        public boolean write(final byte[] data, int offset, int count) {
            // The write runs on the caller's thread; posting the result makes onWritten run after
            // pumpWrites has returned, and true is returned even on failure so pumpWrites always
            // waits for onWritten.
            final boolean ok = super.write(data, offset, count);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onWritten(UsbChannel.this, ok);
                }
            });
            return true;
        }
    }

}
