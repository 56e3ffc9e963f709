/*
 * Keeps one process-wide current printer and its connection state in static fields guarded by the
 * class lock. It starts connections, asking for Bluetooth permissions through the visible
 * activity, and turns listener callbacks from BluetoothPrinter into state changes. Those changes
 * and events fan out to six EventHub channels by message code. initialize must run first: it
 * creates the Handler and clears the hubs through initManager, prepares DzPrinterInfo storage,
 * installs the listener and registers a SaveScheduler on infoMessages. The SaveScheduler batches
 * printer-info changes into one delayed save on the main handler.
 */
package app.printer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.AppLogger;
import com.syrovia.common.EventHub;
import com.syrovia.common.PermissionUtil;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.data.CommandBuffer;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;
import com.syrovia.printer.PrinterConnector;
import com.syrovia.printer.PrinterConnector.PrinterParam;
import com.syrovia.view.BaseActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.WindowHelper;
import com.syrovia.printer.R;
import printer.ble.BluetoothUtils;

/**
 * 打印机管理类。
 */
public abstract class PrinterManager implements Module {

    /**
     * 日志对象。
     */
    public final static AppLogger LOG = AppLogger.get("DzPrinterManager");

    /**
     * 创建连接模式。
     */
    @SuppressWarnings("WeakerAccess")
    public enum ConnectMode {
        /**
         * Auto is set only by autoConnect; in setConnectionState it hides the status toast for
         * changes that neither enter nor leave the connected group.
         */
        Auto, Manual, Refresh,
    }

    // 回调信息标识值。
    public final static int MSG_INFO_SET = 11;                      // 当前打印机信息变更。
    public final static int MSG_STATE_CHANGED = 12;                 // 当前打印机连接状态变更。
    public final static int MSG_INFO_UPDATED = 13;                  // 当前打印机信息修改。
    /**
     * Carries MSG_INFO_SET, MSG_INFO_UPDATED and MSG_STATE_CHANGED, and also MSG_CONNECTED_STATE.
     * The state messages put the old and new ConnectionState ordinals in the two int arguments and
     * the current printer as the object.
     */
    public final static EventHub infoMessages = new EventHub();
    /**
     * Posted on eventMessages, not infoMessages, by onParamChanged for every parameter change,
     * whether or not the printer is the current one.
     */
    public static class InfoEvent {
        @SuppressWarnings("WeakerAccess")
        public final Printer.PrinterAddress connection;
        @SuppressWarnings("WeakerAccess")
        public final PrinterParam oldInfo;
        @SuppressWarnings({"unused", "WeakerAccess"})
        public final PrinterParam newInfo;

        public InfoEvent(Printer.PrinterAddress connection, PrinterParam oldInfo, PrinterParam newInfo) {
            this.connection = connection;
            this.oldInfo = oldInfo;
            this.newInfo = newInfo;
        }
    }

    // 打印任务回调标识值。
    public final static int MSG_CONNECTED_STATE = 14;               // 打印机已连接时再次收到连接完成状态。
    public final static int MSG_CONNECTED = 21;                     // 已连接状态改变。
    public final static int MSG_COPY_STARTED = 22;                  // 已开始打印。
    public final static int MSG_DATA_ENDED = 23;                    // 已发送完打印数据。
    public final static int MSG_COPY_SUCCESS = 24;                  // 已打印成功。
    public final static int MSG_COPY_FAILED = 25;                   // 打印失败。
    /**
     * Fed only by onJobStatusChanged: copy codes carry the Integer info from the job, and
     * MSG_COPY_FAILED carries a PrintResult object.
     */
    public final static EventHub connectMessages = new EventHub();

    @SuppressWarnings("WeakerAccess")
    public final static int MSG_PENDING_TASK = 61;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public final static int MSG_PENDING_DONE = 62;
    /**
     * Receives whole objects through sendObject: a StateEvent on disconnect and an InfoEvent on a
     * parameter change.
     */
    public final static EventHub eventMessages = new EventHub();

    // 进度回调标识值。
    public final static int MSG_PROGRESS_START = 71;                // 进度开始。
    public final static int MSG_PROGRESS_SUCCESS = 72;              // 进度完成。
    public final static int MSG_PROGRESS_FAILURE = 73;              // 进度失败。
    /**
     * Fed by onDeviceFound: Start and both success events map to fixed codes, and every other
     * progress event goes out as MSG_PROGRESS_FAILURE with the event attached.
     */
    public final static EventHub progressMessages = new EventHub();

    // 回调数据值。
    public final static int MSG_DATA_EVENT = 80;                        // 收到打印机信息。
    public final static int MSG_TASK_START = 81;                        // 状态改变：开始打印任务。
    public final static int MSG_TASK_INFO = 82;                         // 状态改变：传送打印机连接信息。
    public final static int MSG_TASK_SUCCESS = 83;                      // 状态改变：打印任务成功。
    public final static int MSG_TASK_OTHER = 84;                        // 状态改变：其他状态。
    public final static int MSG_TASK_TIMEOUT = 85;                      // 状态改变：连接超时。
    /**
     * Fed by onDeviceStateChanged with NFC printer info, task progress, and the connection address
     * for the Info and Timeout events.
     */
    public final static EventHub dataMessages = new EventHub();
    /**
     * Wraps the address and progress event passed to onDisconnected so both reach eventMessages in
     * one object.
     */
    public static class StateEvent {
        @SuppressWarnings({"unused", "WeakerAccess"})
        public final Printer.PrinterAddress connection;
        @SuppressWarnings({"unused", "WeakerAccess"})
        public final Printer.ProgressEvent state;

        /**
         * 事件参数。
         */
        public StateEvent(Printer.PrinterAddress connection, Printer.ProgressEvent state) {
            this.connection = connection;
            this.state = state;
        }
    }

    // 配对回调标识值。
    public final static int BOND_BONDING = 91;
    public final static int BOND_BONDED = 92;
    public final static int BOND_UNBONDED = 93;
    /**
     * Each bond code is sent from onAdapterStateChanged next to a toast built from the same
     * event's user object.
     */
    public final static EventHub bondMessages = new EventHub();

    /**
     * 在管理器的Handler上执行操作。
     * @param r 要执行的操作。
     */
    public static boolean postTask(Runnable r) {
        // handler is only assigned in initManager, so initialize or initManager must have run
        // before this is called. The Runnable runs on the looper of the thread that created the
        // handler.
        return handler.post(r);
    }

    /**
     * 在管理器的Handler上延时执行操作。
     * @param r 要执行的操作。
     * @param delayMillis 操作等待的时长。
     */
    @SuppressWarnings("unused")
    public static boolean postTaskDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    /**
     * 连接打印机。
     * @param dzInfo 打印机信息。
     */
    @SuppressWarnings("WeakerAccess")
    public static void connect(DzPrinterInfo dzInfo) {
        // Manual mode keeps every connection-state toast, unlike Auto.
        connectWithMode(dzInfo, ConnectMode.Manual);
    }

    /**
     * 连接打印机。
     * @param dzInfo 打印机信息。
     * @param mode 是否自动连接。
     */
    @SuppressWarnings("WeakerAccess")
    public static void connectWithMode(DzPrinterInfo dzInfo, ConnectMode mode) {
        Printer.PrinterAddress connection = null; boolean needDisconnect = false;
        // The mode, current printer and state change together under the class lock. The disconnect
        // and connect calls below run only after the lock is released.
        synchronized(PrinterManager.class) {
            connectMode = mode;
            if (dzInfo == null) {
                // A null target clears the current printer. needDisconnect becomes true whenever
                // one was set, because updateCurrentPrinter returns true for that change.
                // connection stays null, so the final else passes null to connectPrinter.
                needDisconnect = (currentPrinter != null) && updateCurrentPrinter(null, Printer.ConnectionState.Disconnected);
            } else if (currentPrinter == null) {
                updateCurrentPrinter(dzInfo, Printer.ConnectionState.Disconnected);
                // The first printer is built from the address type field, mDeviceAddrType.
                connection = connectionInfoFromAddrType(dzInfo);
            } else if (currentPrinter == dzInfo) {
                // Reconnecting the same object uses mConnectType instead of the address type, and
                // leaves the current printer and state as they are.
                connection = connectionInfoFromType(dzInfo);
            } else if (!StringUtils.equalsIgnoreCase(currentPrinter.mDeviceName, dzInfo.mDeviceName)) {
                // A printer with a different name, compared case-insensitively, replaces the old
                // one. The state is forced to Disconnected before the call so that
                // updateCurrentPrinter sees no state change and shows no failure toast. The old
                // link is dropped after the lock is released.
                currentPrinter = null; needDisconnect = true;
                updateCurrentPrinter(dzInfo, connectionState = Printer.ConnectionState.Disconnected);
                connection = connectionInfoFromAddrType(dzInfo);
            } else {
                // Same device name but a different object: the object is swapped in place, keeping
                // the connection state, and MSG_INFO_UPDATED is sent instead of MSG_INFO_SET.
                currentPrinter = dzInfo;
                infoMessages.sendMessage(MSG_INFO_UPDATED, dzInfo);
                connection = connectionInfoFromAddrType(dzInfo);
            }
        }

        if (needDisconnect) {
            BluetoothPrinter.getInstance().disconnect();
        }

        // Permissions are requested only when the visible activity is a BaseActivity; otherwise
        // the connect call goes out directly.
        Activity activity = WindowHelper.getVisibleActivity(); final Printer.PrinterAddress finalConnection;
        if (connection != null && activity instanceof BaseActivity) {
            String[] permissions;
            // BLUETOOTH_CONNECT exists as a runtime permission only from Android 12 (S), so it is
            // added only on those versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                permissions = new String[] {
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                };
            } else {
                permissions = new String[] {
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                };
            }
            // connection is assigned in several branches, so it is not effectively final. The
            // inner class needs this final copy.
            finalConnection = connection;
            // The connection starts only from onSuccess, after the user has granted the
            // permissions.
            PermissionUtil.requestPermissions((BaseActivity) activity, permissions, new PermissionUtil.PermissionCallback() {
                @Override
                public void onSuccess(String[] permissions) {
                    BluetoothPrinter.getInstance().connectPrinter(finalConnection);
                }
            });
        } else {
            // Reached when there is no BaseActivity or no connection, including the null
            // connection left by a disconnect request.
            BluetoothPrinter.getInstance().connectPrinter(connection);
        }
    }

    /**
     * 更新当前打印机设置。
     * @param dzInfo 新的当前打印机，可为null。
     * @param state 打印机连接状态。
     */
    public static synchronized boolean updateCurrentPrinter(DzPrinterInfo dzInfo, Printer.ConnectionState state) {
        // A null printer can only be Disconnected, whatever state the caller passed.
        if (dzInfo == null) {
            state = Printer.ConnectionState.Disconnected;
        }
        // The same object, including both being null, is only a state change. setConnectionState
        // returns false when there is no printer or the state is unchanged.
        if (dzInfo == currentPrinter) {
            return setConnectionState(state);
        }
        if (state == Printer.ConnectionState.Disconnected) {
            // Adopting a new printer as Disconnected toasts only if the stored state actually
            // changes, for example from Connected.
            if (connectionState != state) {
                connectionState = state;
                showStatusMessage(false);
            }
            currentPrinter = dzInfo;
        } else {
            // Any state in the connected resource group, which is everything except Disconnected
            // and Connecting, stamps the connect time. The state is stored as given, so Connected2
            // is kept here, whereas setConnectionState folds it into Connected.
            if (getStateResId(state) == R.string.dzp_printer_state_connected) {
                dzInfo.setConnectTimeToNow();
            }
            currentPrinter = dzInfo;
            connectionState = state;
            showStatusMessage(false);
        }

        // Sent for every change of printer object, with the new printer as the object, which may
        // be null. The SaveScheduler listens for this.
        infoMessages.sendMessage(MSG_INFO_SET, currentPrinter);
        return true;
    }

    /**
     * 设置打印机连接状态信息。
     * @param state 打印机状态。
     */
    public static synchronized boolean setConnectionState(Printer.ConnectionState state) {
        // With no current printer, no state is kept, so nothing changes and no event is sent.
        if (currentPrinter == null) {
            return false;
        } else if (state == Printer.ConnectionState.Connected2) {
            // Connected2 arriving while already Connected only sends MSG_CONNECTED_STATE and
            // leaves the state alone. From any other state it is treated as Connected.
            if (connectionState == Printer.ConnectionState.Connected) {
                infoMessages.sendMessage(MSG_CONNECTED_STATE, connectionState.ordinal(), state.ordinal(), currentPrinter);
                return true;
            }
            state = Printer.ConnectionState.Connected;
        } else if (state == connectionState) {
            // A repeated state is a no-op and returns false. onJobStatusChanged relies on this,
            // because it reports Connected for every non-failed job status.
            return false;
        }

        // Toasts depend on the coarse resource group, not on the exact state. Two distinct states
        // in the same group still update the field and send MSG_STATE_CHANGED, but show no toast.
        final int oldStatus = getStateResId(connectionState);
        final int newStatus = getStateResId(state);
        final Printer.ConnectionState oldState = connectionState;
        connectionState = state;

        if (oldStatus != newStatus) {
            if (oldStatus == R.string.dzp_printer_state_connected) {
                // Leaving the connected group passes changed=true, so the toast shows the new
                // state's text with duration 0. Example: Connected to Disconnected shows the
                // disconnected text plus the printer name.
                showStatusMessage(true);
            } else if (newStatus == R.string.dzp_printer_state_connected
                    || connectMode != ConnectMode.Auto) {
                // Example: Connecting to Disconnected in Manual mode reaches
                // showStatusMessage(false) and shows the connect-failed text with duration 1. In
                // Auto mode that toast is skipped, but Connecting to Connected is still shown.
                showStatusMessage(false);
            }

            if (state == Printer.ConnectionState.Connected) {
                // Stamping the time changes the printer info, so MSG_INFO_UPDATED is sent. The
                // SaveScheduler then persists it.
                currentPrinter.setConnectTimeToNow();
                infoMessages.sendMessage(MSG_INFO_UPDATED, currentPrinter);
            }
        }

        // Sent for every accepted change, after the toast and the optional info update.
        infoMessages.sendMessage(MSG_STATE_CHANGED, oldState.ordinal(), state.ordinal(), currentPrinter);
        return true;
    }

    /**
     * 显示打印机连接状态。
     * @param changed 实时连接状态。
     */
    public static void showStatusMessage(boolean changed) {
        int duration = 0; String message = null;
        // With no printer the plain disconnected text is shown, without a name.
        if (currentPrinter == null) {
            message = ResourceUtils.getString(R.string.dzp_printer_state_disconnected);
        } else if (connectionState == Printer.ConnectionState.Disconnected && !changed) {
            // Only this failure case uses duration 1. The other cases pass 0.
            duration = 1;
            message = buildStatusText(R.string.dzp_message_printer_connect_failed, currentPrinter);
        } else {
            message = buildStatusText(getStateResId(connectionState), currentPrinter);
        }

        // An empty text is never shown.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showTextAnywhereWithDuration(message, duration);
        }
    }

    /**
     * 获取连接文本描述。
     * @param resId 连接字符串资源编号。
     * @param printer 连接信息。
     */
    public static String buildStatusText(int resId, Object printer) {
        // The printer argument may be a PrinterAddress, a DzPrinterInfo or anything else. Any
        // other type, including null, yields the resource text alone; otherwise the name goes on a
        // second line.
        String text = ResourceUtils.getString(resId);
        String name = null;
        if (printer instanceof Printer.PrinterAddress) {
            name = ((Printer.PrinterAddress) printer).shownName;
        } else if (printer instanceof DzPrinterInfo) {
            name = ((DzPrinterInfo) printer).getShownName();
        }
        if (!TextUtils.isEmpty(name)) {
            return text + "\n" + name;
        }
        return text;
    }

    /**
     * 将打印机参数合并到打印机信息中。
     * @param newInfo 打印机参数。
     * @param updatedInfo 目标打印机信息。
     * @return 信息是否有变更。
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean mergePrinterInfo(PrinterParam newInfo, DzPrinterInfo updatedInfo) {
        // Copies each field of the parameters into the info one by one. A field that differs is
        // overwritten and sets the flag. Both arguments are dereferenced, so neither may be null.
        // The return value tells callers whether to send MSG_INFO_UPDATED.
        boolean changed = false;
        if (updatedInfo.mDeviceType != newInfo.deviceType) {
            updatedInfo.mDeviceType = newInfo.deviceType;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mDeviceName, newInfo.deviceName)) {
            updatedInfo.mDeviceName = newInfo.deviceName;
            changed = true;
        }

        // The address and its type are taken only when the new address is non-empty and the type
        // is nonzero. Parameters without an address therefore leave the stored one intact.
        if (!TextUtils.isEmpty(newInfo.deviceAddress) && newInfo.deviceAddrType != 0) {
            if (!StringUtils.equalsNullSafe(updatedInfo.mDeviceAddress, newInfo.deviceAddress)) {
                updatedInfo.mDeviceAddress = newInfo.deviceAddress;
                changed = true;
            }
            if (updatedInfo.mDeviceAddrType != newInfo.deviceAddrType) {
                updatedInfo.mDeviceAddrType = newInfo.deviceAddrType;
                changed = true;
            }
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mSoftwareVersion, newInfo.softwareVersion)) {
            updatedInfo.mSoftwareVersion = newInfo.softwareVersion;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mHardwareVersion, newInfo.deviceVersion)) {
            updatedInfo.mHardwareVersion = newInfo.deviceVersion;
            changed = true;
        }

        if (updatedInfo.mPrinterDPI != newInfo.printerDPI) {
            updatedInfo.mPrinterDPI = newInfo.printerDPI;
            changed = true;
        }

        if (updatedInfo.mPrintWidth != newInfo.printerWidth) {
            updatedInfo.mPrintWidth = newInfo.printerWidth;
            changed = true;
        }

        // The gap types are converted to the stored string form first, so the comparison is string
        // against string rather than array against string.
        String supportedGapTypes = StringUtils.joinIntsWithSemicolon(newInfo.supportedGapTypes);
        if (!StringUtils.equalsNullSafe(updatedInfo.mSupportedGapTypes, supportedGapTypes)) {
            updatedInfo.mSupportedGapTypes = supportedGapTypes;
            changed = true;
        }

        // The name is encoded before comparing because the encoded form is what is stored.
        // Comparing the raw value would report a change on every merge.
        String seriesName = StringUtils.encodeText(newInfo.seriesName);
        if (!StringUtils.equalsNullSafe(updatedInfo.mSeriesName, seriesName)) {
            updatedInfo.mSeriesName = seriesName;
            changed = true;
        }

        String devIntName = StringUtils.encodeText(newInfo.devIntName);
        if (!StringUtils.equalsNullSafe(updatedInfo.mDevIntName, devIntName)) {
            updatedInfo.mDevIntName = devIntName;
            changed = true;
        }

        if (updatedInfo.mPeripheralFlags != newInfo.peripheralFlags) {
            updatedInfo.mPeripheralFlags = newInfo.peripheralFlags;
            changed = true;
        }

        if (updatedInfo.mHardwareFlags != newInfo.hardwareFlags) {
            updatedInfo.mHardwareFlags = newInfo.hardwareFlags;
            changed = true;
        }

        if (updatedInfo.mSoftwareFlags != newInfo.softwareFlags) {
            updatedInfo.mSoftwareFlags = newInfo.softwareFlags;
            changed = true;
        }

        if (updatedInfo.motorMode != newInfo.motorMode) {
            updatedInfo.motorMode = newInfo.motorMode;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.manufacturer, newInfo.manufacturer)) {
            updatedInfo.manufacturer = newInfo.manufacturer;
            changed = true;
        }

        // From here, the generic reserved fields of the parameters are stored under specific named
        // fields of the info. The pairing is fixed only by these assignments.
        if (updatedInfo.mAutoOutPage != newInfo.reservedFlag1) {
            updatedInfo.mAutoOutPage = newInfo.reservedFlag1;
            changed = true;
        }

        if (updatedInfo.mPrintDarkness != newInfo.printDarkness) {
            updatedInfo.mPrintDarkness = newInfo.printDarkness;
            changed = true;
        }

        if (updatedInfo.mPrintSpeed != newInfo.printSpeed) {
            updatedInfo.mPrintSpeed = newInfo.printSpeed;
            changed = true;
        }

        if (updatedInfo.mGapType != newInfo.gapType) {
            updatedInfo.mGapType = newInfo.gapType;
            changed = true;
        }

        if (updatedInfo.mGapLength != newInfo.gapLength) {
            updatedInfo.mGapLength = newInfo.gapLength;
            changed = true;
        }

        if (updatedInfo.mOpenHintVoice != newInfo.reservedFlag2) {
            updatedInfo.mOpenHintVoice = newInfo.reservedFlag2;
            changed = true;
        }

        if (updatedInfo.mPrinterHeadtemp != newInfo.reservedValue1) {
            updatedInfo.mPrinterHeadtemp = newInfo.reservedValue1;
            changed = true;
        }

        if (updatedInfo.mBatteryVoltage != newInfo.reservedValue2) {
            updatedInfo.mBatteryVoltage = newInfo.reservedValue2;
            changed = true;
        }

        if (updatedInfo.mAutoPowerOffMins != newInfo.autoPowerOffMins) {
            updatedInfo.mAutoPowerOffMins = newInfo.autoPowerOffMins;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mManuShipTime, newInfo.reservedText1)) {
            updatedInfo.mManuShipTime = newInfo.reservedText1;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mMcuId, newInfo.reservedText2)) {
            updatedInfo.mMcuId = newInfo.reservedText2;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mStackHead, newInfo.reservedText3)) {
            updatedInfo.mStackHead = newInfo.reservedText3;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mStackTail, newInfo.reservedText4)) {
            updatedInfo.mStackTail = newInfo.reservedText4;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mHeapHead, newInfo.reservedText5)) {
            updatedInfo.mHeapHead = newInfo.reservedText5;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mHeapTail, newInfo.reservedText6)) {
            updatedInfo.mHeapTail = newInfo.reservedText6;
            changed = true;
        }

        if (updatedInfo.mMaxStack != newInfo.reservedInt1) {
            updatedInfo.mMaxStack = newInfo.reservedInt1;
            changed = true;
        }

        if (updatedInfo.mHeapUnused != newInfo.reservedInt2) {
            updatedInfo.mHeapUnused = newInfo.reservedInt2;
            changed = true;
        }

        if (updatedInfo.mHeapMinUnused != newInfo.reservedInt3) {
            updatedInfo.mHeapMinUnused = newInfo.reservedInt3;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mDebug1, newInfo.reservedText7)) {
            updatedInfo.mDebug1 = newInfo.reservedText7;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mDebug2, newInfo.reservedText8)) {
            updatedInfo.mDebug2 = newInfo.reservedText8;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mDebug3, newInfo.reservedText9)) {
            updatedInfo.mDebug3 = newInfo.reservedText9;
            changed = true;
        }

        if (!StringUtils.equalsNullSafe(updatedInfo.mDebug4, newInfo.reservedText10)) {
            updatedInfo.mDebug4 = newInfo.reservedText10;
            changed = true;
        }

        if (updatedInfo.mWorkLines != newInfo.reservedInt4) {
            updatedInfo.mWorkLines = newInfo.reservedInt4;
            changed = true;
        }

        if (updatedInfo.mPrintLines != newInfo.reservedInt5) {
            updatedInfo.mPrintLines = newInfo.reservedInt5;
            changed = true;
        }

        if (updatedInfo.mNullLines != newInfo.reservedInt6) {
            updatedInfo.mNullLines = newInfo.reservedInt6;
            changed = true;
        }

        if (updatedInfo.mPrintPages != newInfo.reservedInt7) {
            updatedInfo.mPrintPages = newInfo.reservedInt7;
            changed = true;
        }

        // Only the listed status codes are accepted. Any other value, for example 32, keeps the
        // old status and does not count as a change.
        if (updatedInfo.mPrinterStatus != newInfo.reservedInt8) {
            // 仅接受已知的打印机状态值。
            switch (newInfo.reservedInt8) {
                case 30:
                case 31:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 50:
                case 0:
                    updatedInfo.mPrinterStatus = newInfo.reservedInt8;
                    changed = true;
                    break;
                default:
                    break;
            }
        }

        if (updatedInfo.mChargeStatus != newInfo.reservedInt9) {
            updatedInfo.mChargeStatus = newInfo.reservedInt9;
            changed = true;
        }

        if (updatedInfo.mBatteryCount != newInfo.reservedInt10) {
            updatedInfo.mBatteryCount = newInfo.reservedInt10;
            changed = true;
        }

        // A null array in the parameters keeps the stored one. When nothing was stored, the new
        // array is taken without setting the flag. The array reference is shared, not copied.
        if (newInfo.supportedMotorModes != null) {
            if (updatedInfo.mSupportedMotorModes != null) {
                if (!ArrayUtil.equalsInts(newInfo.supportedMotorModes, updatedInfo.mSupportedMotorModes)) {
                    updatedInfo.mSupportedMotorModes = newInfo.supportedMotorModes;
                    changed = true;
                }
            } else {
                updatedInfo.mSupportedMotorModes = newInfo.supportedMotorModes;
            }
        }
        return changed;
    }

    /**
     * Clears the hubs first, then creates a Handler bound to the calling thread, which must have a
     * Looper. Finally it resets the current printer to none.
     */
    public static void initManager() {
        infoMessages.clear();
        connectMessages.clear();
        eventMessages.clear();
        progressMessages.clear();
        dataMessages.clear();
        bondMessages.clear();

        handler = new Handler();
        updateCurrentPrinter(null, Printer.ConnectionState.Disconnected);
    }

    /**
     * 利用上次连接的打印机信息进行自动连接。
     */
    public static void autoConnect(Activity activity) {
        // 读取最后使用过的打印机。
        DzPrinterInfo dzInfo = DzPrinterInfo.getLastPrinterInfo();

        // A nested Intent in the launch extras takes priority over the last saved printer: it is
        // handed to BluetoothPrinter, and the saved printer is then dropped.
        if (activity != null) {
            // 检查起动Activity是否需要连接打印机。若有则优先连接。
            Intent intent = activity.getIntent();
            try {
                Parcelable intentExtra = intent.getParcelableExtra("com.syrovia.manager.EXTRA_NDEF_INTENT");
                if (intentExtra instanceof Intent) {
                    LOG.info("DzPrinterManager.init() with EXTRA_NDEF_INTENT");
                    BluetoothPrinter.getInstance().handleIntent((Intent) intentExtra);
                    dzInfo = null;
                }
            } catch (Throwable e) {
                // do nothing.
            }
        }

        // The saved printer is skipped when its connect type is 248 or when a USB printer is
        // reported present.
        if (dzInfo != null && (dzInfo.mConnectType == 248 || Printer.PrinterHelper.hasUsbPrinterNamed(null))) {
            dzInfo = null;
        }

        if (dzInfo != null) {
            // Address types other than SPP go ahead. An SPP printer goes ahead only when the bond
            // state for its address reads 12.
            if (dzInfo.getAddressType() != Printer.ConnectType.SPP
                    || BluetoothUtils.getBondState(dzInfo.mDeviceAddress) == 12) {
                if (BluetoothUtils.getDeviceType(dzInfo.mDeviceName) != BluetoothUtils.NameType.None) {
                    // 仅在设备名称可识别时才自动连接。
                    connectWithMode(dzInfo, ConnectMode.Auto);
                } else {
                    // An unrecognised name still becomes the current printer, but as Disconnected
                    // and with no connection attempt.
                    updateCurrentPrinter(dzInfo, Printer.ConnectionState.Disconnected);
                }
            } else {
                // The same applies to an SPP printer whose bond check failed.
                updateCurrentPrinter(dzInfo, Printer.ConnectionState.Disconnected);
            }
        }
    }

    /**
     * 获取数据连接的打印机信息。
     * @param dzInfo 打印机连接信息。
     */
    @SuppressWarnings("WeakerAccess")
    public static Printer.PrinterAddress connectionInfoFromType(DzPrinterInfo dzInfo) {
        // Uses mConnectType; connectWithMode calls this only when reconnecting the current object
        // itself.
        return new Printer.PrinterAddress(dzInfo.mDeviceName, dzInfo.mDeviceAddress, Printer.ConnectType.valueOf(dzInfo.mConnectType));
    }

    /**
     * 获取数据连接的打印机信息。
     * @param dzInfo 打印机连接信息。
     */
    public static Printer.PrinterAddress connectionInfoFromAddrType(DzPrinterInfo dzInfo) {
        // Uses mDeviceAddrType, which mergePrinterInfo updates only when valid address data
        // arrives.
        return new Printer.PrinterAddress(dzInfo.mDeviceName, dzInfo.mDeviceAddress, Printer.ConnectType.valueOf(dzInfo.mDeviceAddrType));
    }

    /**
     * 获取数据连接的打印机信息。
     * @param connection 打印机连接信息。
     * @param printerParam 打印机参数设置。
     */
    @SuppressWarnings("WeakerAccess")
    public static DzPrinterInfo createPrinterInfo(Printer.PrinterAddress connection, PrinterParam printerParam) {
        // The connect time is stamped before the merge, and the merge fills in device details only
        // when parameters are given.
        DzPrinterInfo dzInfo = new DzPrinterInfo(connection);
        dzInfo.setConnectTimeToNow();
        if (printerParam != null) {
            mergePrinterInfo(printerParam, dzInfo);
        }
        return dzInfo;
    }

    /**
     * 释放打印机管理器。
     */
    public static void release() {
        // Resetting comes before quit. This also clears the hubs and creates a fresh handler.
        initManager();
        BluetoothPrinter.getInstance().quit();
    }

    public static synchronized DzPrinterInfo getCurrentPrinter() {
        return currentPrinter;
    }

    public static String getCurrentPrinterName() {
        // The printer and the state are read under two separate lock acquisitions.
        DzPrinterInfo dzInfo = getCurrentPrinter();
        Printer.ConnectionState state = getConnectionState();
        if (dzInfo != null && state != null && state != Printer.ConnectionState.Disconnected) {
            return dzInfo.getShownName();
        } else {
            // Shown when there is no printer or it is Disconnected; Connecting still returns the
            // printer's name.
            return ResourceUtils.getString(R.string.dzp_printer_not_connected);
        }
    }

    public static synchronized Printer.ConnectionState getConnectionState() {
        if (currentPrinter == null) {
            // The stored state is ignored while no printer is set, so callers never see a
            // connected state without a printer.
            return Printer.ConnectionState.Disconnected;
        } else {
            return connectionState;
        }
    }

    public static int getStateResId(Printer.ConnectionState state) {
        // Groups the states coarsely: every state other than Disconnected and Connecting, such as
        // Connected2, maps to the connected string. A null state would throw at the switch.
        switch (state) {
            case Disconnected:
                return R.string.dzp_printer_state_disconnected;
            case Connecting:
                return R.string.dzp_printer_state_connecting;
            default:
                return R.string.dzp_printer_state_connected;
        }
    }

    @SuppressWarnings("unused")
    public static synchronized boolean isDisconnected() {
        // Only Connected counts as connected here, so Connecting and Connected2 both report true.
        return currentPrinter == null || connectionState != Printer.ConnectionState.Connected;
    }

    /**
     * Set only by initManager; it is null until that has run.
     */
    public static Handler handler;
    /**
     * Written by connectWithMode and updateCurrentPrinter while holding the class lock, and read
     * through the synchronized getters.
     */
    public static DzPrinterInfo currentPrinter = null;
    public static ConnectMode connectMode = ConnectMode.Manual;
    public static Printer.ConnectionState connectionState = Printer.ConnectionState.Disconnected;

    /**
     * 打印机信息存储类。
     */
    public static class SaveScheduler implements Handler.Callback {

        /**
         * The last printer seen in a message. It is used only when no current printer exists at
         * save time.
         */
        public DzPrinterInfo pendingInfo;
        /**
         * True while a SaveTask is waiting, which stops a second one being posted.
         */
        public boolean scheduled = false;

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Every other message code is consumed without action.
            switch (msg.what) {
                default:
                    return true;
                case MSG_INFO_SET:
                case MSG_INFO_UPDATED:
                    // MSG_INFO_SET with a null object, sent when the printer is cleared, leaves
                    // pendingInfo unchanged.
                    if (msg.obj instanceof DzPrinterInfo) {
                        pendingInfo = (DzPrinterInfo) msg.obj;
                    }

                    // Example: three updates within 100 ms post one task, and that task saves
                    // once.
                    if (!this.scheduled) {
                        this.scheduled = true;
                        HandlerUtils.getMainHandler().postDelayed(new SaveTask(this), 100);
                    }
                    return true;
            }
        }

        public class SaveTask implements Runnable {
            public final SaveScheduler scheduler;

            public SaveTask(SaveScheduler saver) {
                scheduler = saver;
            }

            @Override
            public void run() {
                // The current printer at run time wins over the pending one, so the saved data is
                // the latest state, not the first message's snapshot.
                DzPrinterInfo dzInfo = getCurrentPrinter();
                if (dzInfo == null) {
                    // 当前没有打印机时，保存最后收到的打印机信息。
                    dzInfo = scheduler.pendingInfo;
                }

                if (dzInfo != null) {
                    if (LOG.isInfoEnabled()) {
                        LOG.infoFormat("", "DzPrinterManager save current printer info: %s", dzInfo);
                    }
                    dzInfo.savePrinterInfo();
                }

                // Resetting both fields lets the next info message schedule a fresh save.
                scheduler.scheduled = false;
                scheduler.pendingInfo = null;
            }
        }
    }

    public static void initialize(final Activity activity, final String cacheDirectory) {
        // initManager must come first: it creates the handler and clears the hubs before anything
        // is registered.
        initManager();
        // Storage is set up before autoConnect can read the last printer through
        // getLastPrinterInfo.
        DzPrinterInfo.init(activity, cacheDirectory);

        BluetoothPrinter.getInstance().initialize(activity, new PrinterConnector.PrinterListener() {

            @Override
            public void onConnected(Printer.PrinterAddress connection, Printer.ProgressEvent event) {
            }

            @Override
            public void onDisconnected(Printer.PrinterAddress connection, Printer.ProgressEvent event) {
                // Disconnections are reported only as this event object. Connection state changes
                // themselves arrive through onStateChanged.
                eventMessages.sendObject(new StateEvent(connection, event));
            }

            /**
             * 打印机连接结果。
             *
             * @param connection 打印机连接地址。
             * @param state 打印机连接状态。
             */
            @Override
            public void onStateChanged(Printer.PrinterAddress connection, Printer.ConnectionState state) {
                DzPrinterInfo dzInfo = getCurrentPrinter();
                // The current printer is matched by name, case-insensitively, against the
                // address's shown name.
                if (dzInfo != null && connection != null
                        && StringUtils.equalsIgnoreCase(connection.shownName, dzInfo.mDeviceName)) {

                    // 当前连接打印机的状态变更。
                    setConnectionState(state);

                } else if (state != Printer.ConnectionState.Disconnected) {

                    // 非当前连接打印机发生连接变更。
                    updateCurrentPrinter(createPrinterInfo(connection, BluetoothPrinter.getInstance().getPrinterParam()), state);
                }
            }

            @Override
            public void onJobStatusChanged(Printer.PrinterAddress connection, Object job, Printer.CopyStatus state, Object info) {
                // Any job status except Failed implies a live link. Repeats send nothing, because
                // setConnectionState ignores an unchanged state.
                if (state != Printer.CopyStatus.Failed) {
                    onStateChanged(connection, Printer.ConnectionState.Connected);
                }

                switch (state) {
                    case Connected:
                        connectMessages.sendEmptyMessage(MSG_CONNECTED);
                        break;
                    case StartCopy:
                        // The copy messages are sent only when the info is an Integer; otherwise
                        // the status is dropped.
                        if (info instanceof Integer) {
                            connectMessages.sendMessage(MSG_COPY_STARTED, (int) info);
                        }
                        break;
                    case DataEnded:
                        if (info instanceof Integer) {
                            connectMessages.sendMessage(MSG_DATA_ENDED, (int) info);
                        }
                        break;
                    case Success:
                        if (info instanceof Integer) {
                            connectMessages.sendMessage(MSG_COPY_SUCCESS, (int) info);
                        }
                        break;
                    case Failed:
                        // A failure is forwarded only with a PrintResult object.
                        if (info instanceof Printer.PrintResult) {
                            connectMessages.sendMessage(MSG_COPY_FAILED, info);
                        }
                        break;
                }
            }

            @Override
            public void onParamChanged(Printer.PrinterAddress connection, PrinterParam oldInfo, PrinterParam newInfo) {
                DzPrinterInfo dzInfo = getCurrentPrinter();
                if (dzInfo != null && connection != null
                        && StringUtils.equalsIgnoreCase(connection.shownName, dzInfo.mDeviceName)) {
                    // The merge mutates the shared current printer, so it runs under the class
                    // lock, like the other writers.
                    synchronized (PrinterManager.class) {
                        if (mergePrinterInfo(newInfo, dzInfo)) {
                            infoMessages.sendMessage(MSG_INFO_UPDATED, dzInfo);
                        }
                    }
                }
                // Sent for every parameter change, whether or not the printer is the current one.
                eventMessages.sendObject(new InfoEvent(connection, oldInfo, newInfo));
            }

            /**
             * 蓝牙硬件状态。
             *
             * @param state 状态事件。
             * @param userObj 用户信息。
             */
            @Override
            public void onAdapterStateChanged(Printer.BluetoothState state, Object userObj) {
                switch (state) {
                    case AdapterEnabling:
                        ToastUtils.showResId(R.string.dzp_progress_info_enabling);
                        break;
                    case AdapterEnabled:
                        ToastUtils.showResId(R.string.dzp_progress_info_enabled);
                        // Re-enabling the adapter triggers autoConnect with the activity captured
                        // at initialize, unless BluetoothPrinter already reports Connected.
                        if (BluetoothPrinter.getInstance().getState() != Printer.ConnectionState.Connected) {
                            autoConnect(activity);
                        }
                        break;
                    case AdapterDisabled:
                        ToastUtils.showResId(R.string.dzp_progress_info_disabled);
                        break;
                    case DeviceBonding:
                        bondMessages.sendEmptyMessage(BOND_BONDING);
                        // userObj supplies the device name when it is a PrinterAddress or a
                        // DzPrinterInfo.
                        ToastUtils.showTextAnywhere(buildStatusText(R.string.dzp_progress_info_bonding, userObj));
                        break;
                    case DeviceBonded:
                        bondMessages.sendEmptyMessage(BOND_BONDED);
                        ToastUtils.showTextAnywhere(buildStatusText(R.string.dzp_progress_info_bonded, userObj));
                        break;
                    case DeviceUnbonded:
                        bondMessages.sendEmptyMessage(BOND_UNBONDED);
                        ToastUtils.showTextAnywhere(buildStatusText(R.string.dzp_progress_info_unbonded, userObj));
                        break;
                }
            }

            /**
             * 进度事件，转发给进度回调。
             *
             * @param commandChain 指令链。
             * @param event 进度事件。
             */
            @Override
            public void onDeviceFound(CommandBuffer.CommandChain commandChain, Printer.ProgressEvent event) {
                switch (event) {
                    case Start:
                        progressMessages.sendEmptyMessage(MSG_PROGRESS_START);
                        break;
                    case Success:
                    // Both success events map to the same progress code.
                    case Success2:
                        progressMessages.sendEmptyMessage(MSG_PROGRESS_SUCCESS);
                        break;
                    default:
                        // Every other event is treated as a failure, with the event attached as
                        // the object.
                        progressMessages.sendMessage(MSG_PROGRESS_FAILURE, event);
                        break;
                }
            }

            /**
             * 打印机状态。
             *
             * @param connection 打印机连接地址。
             * @param state 状态事件。
             */
            @Override
            public void onDeviceStateChanged(Printer.PrinterAddress connection, Object state) {
                if (state instanceof Printer.NfcPrinterInfo) {
                    // NFC-read printer info starts a connection right away, without the permission
                    // request in connectWithMode, and is then forwarded.
                    BluetoothPrinter.getInstance().connectPrinter(connection);
                    dataMessages.sendMessage(MSG_DATA_EVENT, state);
                    return;
                }

                // Any other object type is ignored.
                if (!(state instanceof Printer.ProgressEvent)) {
                    return;
                }

                switch ((Printer.ProgressEvent) state) {
                    case Start:
                        dataMessages.sendEmptyMessage(MSG_TASK_START);
                        break;
                    case Success:
                    case Success2:
                        dataMessages.sendEmptyMessage(MSG_TASK_SUCCESS);
                        break;
                    case Info:
                        // Listeners always get a PrinterConnector.PrinterAddress, so any other
                        // subtype is wrapped first.
                        if (connection instanceof PrinterConnector.PrinterAddress) {
                            dataMessages.sendMessage(MSG_TASK_INFO, connection);
                        } else {
                            dataMessages.sendMessage(MSG_TASK_INFO, new PrinterConnector.PrinterAddress(connection));
                        }
                        break;
                    case Timeout:
                        // Timeouts are wrapped the same way as Info.
                        if (connection instanceof PrinterConnector.PrinterAddress) {
                            dataMessages.sendMessage(MSG_TASK_TIMEOUT, connection);
                        } else {
                            dataMessages.sendMessage(MSG_TASK_TIMEOUT, new PrinterConnector.PrinterAddress(connection));
                        }
                        break;
                    default:
                        dataMessages.sendMessage(MSG_TASK_OTHER, state);
                        break;
                }
            }
        });

        // Registered after initManager has cleared the hubs, so every change to the printer info
        // reaches the save batching.
        infoMessages.register(HandlerUtils.createHandler(new SaveScheduler()));
    }
}
