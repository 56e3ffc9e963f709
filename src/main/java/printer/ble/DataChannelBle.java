/*
 * Runs a printer link over Bluetooth LE as a state machine. It opens a GATT connection, discovers
 * services, picks one write and one notify characteristic, reads the model string, enables
 * notifications one descriptor at a time, negotiates an MTU, and then feeds incoming notification
 * bytes to a PackageReader. Outgoing buffers are cut into packetSize chunks, each sent without
 * response and paced by tickDelay, and one more buffer can wait in a single queue slot.
 * GattCallback turns each Bluetooth callback into a posted state-machine event and drops any that
 * come from a gatt that is no longer current. Fields swapped by connect and disconnect are guarded
 * by synchronized(this).
 */
package printer.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.syrovia.common.AppLogger;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.IntValue;
import com.syrovia.common.StateMachine;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;
import com.syrovia.data.PrinterConnection;
import com.syrovia.printer.Printer;
import com.syrovia.printer.PrinterConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE 打印包通道
 */
@SuppressLint("MissingPermission")
public abstract class DataChannelBle extends StateMachine implements PrinterConnection,
        PrinterConnection.StatusListener, PrinterConnection.DataListener {

    /**
     * 默认 MTU 与默认传输间隔
     */
    public static final int DEFAULT_MTU = 23;
    /**
     * Delay in milliseconds that handleWriteWait waits after a successful chunk write before it
     * sends the next chunk; handleMtuEvent replaces it with a value from delayTable.
     */
    public static final int DEFAULT_TICK_DELAY = 5;

    /**
     * State keys that stateEvent switches on and that are passed to changeState; their numeric
     * values are only identifiers to compare against.
     */
    public static final int STATE_IDLE = 16777216;
    public static final int STATE_CONNECTING = 268435456;
    public static final int STATE_CONNECT_GATT = 269484032;
    public static final int STATE_DISCOVER_SERVICES = 270532608;
    public static final int STATE_READ_DEVICE_INFO = 270598144;
    public static final int STATE_SETUP_NOTIFY = 271581184;
    public static final int STATE_REQUEST_MTU = 272629760;
    public static final int STATE_OPEN = 536870912;
    public static final int STATE_CHANNEL_WAIT = 537919488;
    public static final int STATE_READY = 537919744;
    public static final int STATE_IDLE_POLL = 537920512;
    public static final int STATE_WRITING = 538968064;
    public static final int STATE_WRITE_LOOP = 538968320;
    public static final int STATE_WRITE_WAIT = 538968576;

    /**
     * Event codes passed to treatEvent: the GATT ones come from GattCallback, EVENT_WRITE_REQUEST
     * comes from write() and EVENT_WRITE_DONE comes from onFlag().
     */
    public static final int EVENT_CONNECTION_STATE = 1;
    public static final int EVENT_SERVICES_DISCOVERED = 2;
    public static final int EVENT_DESCRIPTOR_WRITE = 3;
    public static final int EVENT_MTU_CHANGED = 4;
    public static final int EVENT_RSSI_READ = 5;
    public static final int EVENT_CHARACTERISTIC_READ = 6;
    public static final int EVENT_CHARACTERISTIC_WRITE = 257;
    public static final int EVENT_CHARACTERISTIC_CHANGED = 258;
    public static final int EVENT_WRITE_REQUEST = 513;
    public static final int EVENT_WRITE_DONE = 514;

    // Client Characteristic Configuration descriptor UUID
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /**
     * Shared logger; the debug and verbose calls in this class are wrapped in level checks so
     * their strings are only built when that level is on.
     */
    public static final AppLogger LOG = AppLogger.get("Printer.DataChannelBLE");

    /**
     * Expands a 16-bit UUID into the Bluetooth base UUID, for example "180A" becomes
     * "0000180A-0000-1000-8000-00805F9B34FB"; null, empty and any string whose length is not 4
     * come back unchanged.
     */
    public static String toFullUuid(String uuid) {
        // uuid.length() 等于 4 时表示该 UUID 是 16 位 UUID，否则为完整 UUID
        return StringUtils.isEmpty(uuid) || uuid.length() != 4 ? uuid
                : "0000" + uuid + "-0000-1000-8000-00805F9B34FB";
    }

    /**
     * Inverse of toFullUuid, used on UUID.toString() output, which is lower case.
     */
    public static String toShortUuid(String uuid) {
        if (StringUtils.isEmpty(uuid)) return uuid;

        // UUID 如果为 16 位，那么肯定是以 0000 开头以 -0000-1000-8000-00805F9B34FB 结尾
        uuid = StringUtils.toUpperSafe(uuid);
        // The string is upper-cased first so the suffix test matches lower-case input:
        // "0000ffe0-0000-1000-8000-00805f9b34fb" gives "FFE0" from characters 4 to 8. Any other
        // UUID comes back upper-cased but otherwise whole.
        return uuid.startsWith("0000") && uuid.endsWith("-0000-1000-8000-00805F9B34FB")
                ? StringUtils.substringSafe(uuid, 4, 8) : uuid;
    }

    /**
     * Returns the value already held by the characteristic object at offset 0, without starting a
     * read, so it only holds text after an earlier readCharacteristic has completed;
     * selectDeviceProfile relies on the read made in handleDeviceInfoEvent.
     */
    public static String readCharacteristicString(BluetoothGatt gatt, String serviceUUID, String characUUID) {
        String str = null;
        if (gatt != null && !StringUtils.isEmpty(serviceUUID) && !StringUtils.isEmpty(characUUID)) {
            BluetoothGattService service = gatt.getService(UUID.fromString(toFullUuid(serviceUUID)));
            if (service != null) {
                BluetoothGattCharacteristic charac = service.getCharacteristic(UUID.fromString(toFullUuid(characUUID)));
                if (charac != null) {
                    // Either UUID is accepted in short or full form because each goes through
                    // toFullUuid; a missing service or characteristic leaves the result null.
                    str = charac.getStringValue(0);
                }
            }
        }
        return str;
    }

    /**
     * Never null after construction: a null argument falls back to the application context.
     */
    public final Context context;
    /**
     * Non-null only while STATE_OPEN is active, since handleOpenEvent creates it on entry and
     * clears it on exit; isConnected() reports exactly that.
     */
    public PackageReader packetChannel;

    // 已打开蓝牙设备
    public BluetoothDevice device;
    /**
     * Compared by identity in isCurrentGatt so that callbacks from a closed connection are
     * dropped; connect sets it inside a posted runnable and disconnect clears it.
     */
    public BluetoothGatt gatt;
    public BluetoothGattService service;
    /**
     * Both characteristics are chosen by selectCharacteristics and cleared by disconnect, so every
     * connection chooses them again.
     */
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristic;

    /**
     * 请求的 MTU
     */
    public int mtu = DEFAULT_MTU;

    /**
     * 打印包的传输字节数
     */
    public int packetSize = mtu - 3;

    // 每包写入成功后的传输间隔
    public int tickDelay = DEFAULT_TICK_DELAY;

    /**
     * The state machine starts in STATE_IDLE; entering it calls disconnect(), which does nothing
     * here because gatt is still null.
     */
    public DataChannelBle(Context context) {
        super("DzPrinter.DataChannelBLE");
        this.context = context != null ? context : BaseApplication.getContext();
        changeState(STATE_IDLE);
    }

    /**
     * 连接中读到的信号强度（RSSI 轮询的结果）
     */
    public abstract void updateRssi(int rssi);

    @Override
    public boolean setConfig(PrinterConnector.PrinterParam config) {
        // Reports whether bit 0 of attributeFlags is set; the config itself is not stored, and a
        // null config throws.
        return (config.attributeFlags & 1) != 0;
    }

    @Override
    public boolean isConnected() {
        // Locked because packetChannel is replaced on the state-machine side while callers may
        // query it from other threads.
        synchronized (this) {
            return packetChannel != null;
        }
    }

    @Override
    public String getAddress() {
        synchronized (this) {
            return BluetoothUtils.getDeviceAddress(device);
        }
    }

    @Override
    public void setListener(PackageReader.PackageDecoder l) {
        // packetChannel exists only while the channel is open, so the decoder can only be attached
        // after reaching STATE_OPEN and has to be set again for each new connection.
        packetChannel.setDecoder(l);
    }

    /**
     * Returns true once a GATT connection attempt has started; the outcome is reported later
     * through setOptions and the state changes. Requires Bluetooth to be enabled and a non-null
     * device.
     */
    public boolean connect(final BluetoothDevice device){
        if (device == null) return false;
        if (!BluetoothUtils.isBluetoothEnabled()) return false;

        try {
            // The handler must exist before disconnect() and the code below post runnables.
            createHandler();

            // Closes any previous gatt and posts its idle step before the new runnable, so the two
            // steps run in that order.
            disconnect();
            // autoConnect is false, so this is a direct connection attempt; on API 26 and later
            // the LE 1M PHY is also requested.
            final BluetoothGatt gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    device.connectGatt(context, false, new GattCallback(),
                            BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK) :
                    device.connectGatt(context, false, new GattCallback(),
                            BluetoothDevice.TRANSPORT_LE);
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    // connectGatt can return null; that path reports Disconnected without storing
                    // anything.
                    if (gatt == null) {
                        changeState(STATE_IDLE);
                        setOptions(Printer.ConnectionState.Disconnected);
                    } else {
                        synchronized (DataChannelBle.this) {
                            DataChannelBle.this.device = device;
                            DataChannelBle.this.gatt = gatt;
                            // Transfer settings go back to the defaults for each connection:
                            // packetSize = 23 - 3 = 20 bytes, the 3 being the ATT write header,
                            // until onMtuChanged raises it.
                            mtu = DEFAULT_MTU;
                            packetSize = mtu - 3;
                            tickDelay = DEFAULT_TICK_DELAY;
                        }
                        // Entered here, after the idle step that disconnect posts, so that step
                        // can't undo it.
                        changeState(STATE_CONNECT_GATT);
                    }
                }
            });
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            // Any exception from creating the handler or connecting, including a security
            // exception, is printed and turned into false.
            return false;
        }
    }

    public boolean connectByAddress(String address){
        if (StringUtils.isEmpty(address)) return false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws for an address that is not a valid Bluetooth address, and that
        // exception is not caught here.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        return connect(device);
    }
    
    @Override
    public void disconnect() {
        // Nothing happens when no gatt is open, so entering STATE_IDLE (which calls this method)
        // posts no further idle step and the two cannot loop.
        BluetoothGatt oldGatt = gatt;
        if (oldGatt != null) {
            // The fields are cleared before close() so that isCurrentGatt drops any callback the
            // old gatt still delivers.
            synchronized (this) {
                device = null;
                gatt = null;
                service = null;

                writeCharacteristic = null;
                notifyCharacteristic = null;
            }
            try {
                oldGatt.close();
            } catch(Throwable e) {
                e.printStackTrace();
            }
            // Posted rather than run directly because this method is also called from callbacks
            // and from connect() outside the state machine's own steps.
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    changeState(STATE_IDLE);
                    setOptions(Printer.ConnectionState.Disconnected);
                }
            });
        }
    }

    @Override
    public boolean write(byte[] buffer, int index, int length) {
        if (buffer == null || index < 0 || length <= 0) return false;
        if (index + length > buffer.length) return false;
        if (!isConnected()) return false;
        if (pendingWriteData != null) {
            // The queued buffer is not sent through treatEvent; handleWriteLoop picks it up when
            // the current buffer finishes.
            if (queuedData != null) return false;

            queuedData = buffer;
            queuedOffset = index;
            queuedLength = length;
            if (LOG.isInfoEnabled()) {
                LOG.info("DataChannelBLE.write(" + length + ") is pending successfully");
            }
        } else {
            pendingWriteData = buffer;
            writeOffset = index;
            writeRemaining = length;
            // treatEvent returns 0 when the current state does not handle the request, for example
            // before the channel is ready; the buffer is released so a later write can try again.
            if (treatEvent(EVENT_WRITE_REQUEST) == 0) {
                pendingWriteData = null;
                return false;
            }
            if (LOG.isInfoEnabled()) {
                LOG.info("DataChannelBLE.write(" + length + ") is submitted successfully");
            }
        }
        return true;
    }

    @Override
    public boolean onFlag(boolean receiveFlagOrSendPackage) {
        if (!isConnected()) return false;
        return treatEvent(EVENT_WRITE_DONE, receiveFlagOrSendPackage ? 1 : 0) != 0;
    }

    @Override
    public int stateEvent(int currentState, int event, int arg0, Object arg1) {
        switch (currentState) {
            case STATE_IDLE: return handleIdleEvent(currentState, event, arg0, arg1);
            case STATE_CONNECTING: return handleConnectingEvent(currentState, event, arg0, arg1);
            case STATE_CONNECT_GATT: return handleConnectGattEvent(currentState, event, arg0, arg1);
            case STATE_DISCOVER_SERVICES: return handleServicesEvent(currentState, event, arg0, arg1);
            case STATE_READ_DEVICE_INFO: return handleDeviceInfoEvent(currentState, event, arg0, arg1);
            case STATE_SETUP_NOTIFY: return handleNotifyEvent(currentState, event, arg0, arg1);
            case STATE_REQUEST_MTU: return handleMtuEvent(currentState, event, arg0, arg1);
            case STATE_OPEN: return handleOpenEvent(currentState, event, arg0, arg1);
            case STATE_CHANNEL_WAIT: return handleWriteRequestEvent(currentState, event, arg0, arg1);
            case STATE_IDLE_POLL: return handleRssiEvent(currentState, event, arg0, arg1);
            case STATE_WRITING: return handleWritingEvent(currentState, event, arg0, arg1);
            case STATE_WRITE_LOOP: return handleWriteLoop(currentState, event, arg0, arg1);
            case STATE_WRITE_WAIT: return handleWriteWait(currentState, event, arg0, arg1);
            default: break;
        }
        return 0;
    }

    /**
     * Reports Connecting on entry and falls back to STATE_IDLE if the state is still active after
     * 10 seconds.
     */
    public int handleConnectingEvent(int currentState, int event, int arg0, Object arg1) {
        switch (event)
        {
            case 2130706673: // 进入状态
                setOptions(Printer.ConnectionState.Connecting);
                startTick3(10000);
                break;
            case 2130706674: // 退出状态
                stopTick3();
                break;
            case 2130706678: // 定时器 3
                changeState(STATE_IDLE);
                return 1;
        }
        return 0;
    }

    /**
     * Waits up to 10 seconds for the link to come up. On STATE_CONNECTED it asks for high
     * connection priority, where a failure is ignored, and then starts service discovery; if
     * discovery cannot start, it goes back to idle.
     */
    public int handleConnectGattEvent(int currentState, int event, int arg0, Object arg1) {
        switch (event)
        {
            case 2130706673: // 进入状态
                // 10 秒超时
                startTick0(10000);
                break;
            case 2130706674: // 退出状态
                stopTick0();
                break;
            case 2130706675: // 定时器 0
                changeState(STATE_IDLE);
                return 1;
            case EVENT_CONNECTION_STATE:
                if (arg0 == BluetoothProfile.STATE_CONNECTED) {
                    try {
                        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    try {
                        if (gatt.discoverServices()) {
                            changeState(STATE_DISCOVER_SERVICES);
                            return 1;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    changeState(STATE_IDLE);
                }

                // Other connection states are consumed without a state change here; for a
                // disconnect, the callback itself then calls disconnect().
                return 1;
        }
        return 0;
    }

    public int handleServicesEvent(int currentState, int event, int arg0, Object arg1) {
        switch (event)
        {
            case 2130706673: // 进入状态
                // Connected2 is reported as soon as service discovery starts, which is before the
                // channel is usable.
                setOptions(Printer.ConnectionState.Connected2);
                // 10 秒超时
                startTick0(10000);
                break;
            case 2130706674: // 退出状态
                stopTick0();
                break;
            case 2130706675: // 定时器 0
                changeState(STATE_IDLE);
                return 1;
            case EVENT_SERVICES_DISCOVERED:
                boolean success = false;
                try {
                    // Succeeds only if discovery returned GATT_SUCCESS and both a write and a
                    // notify characteristic were found; an exception while choosing counts as
                    // failure.
                    success = arg0 == BluetoothGatt.GATT_SUCCESS && selectCharacteristics(gatt.getServices());
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (success) {
                    changeState(STATE_READ_DEVICE_INFO);
                    return 1;
                } else {
                    changeState(STATE_IDLE);
                    return 1;
                }
        }
        return 0;
    }

    /**
     * Every path ends in STATE_SETUP_NOTIFY: a missing Device Information service (0x180A) or
     * Model Number characteristic (0x2A24), a read callback with any status, or the 1-second
     * timer. The value is only read here; selectDeviceProfile uses it later.
     */
    public int handleDeviceInfoEvent(int currentState, int event, int arg0, Object arg1) {
        switch (event) {
            case 2130706675: // 定时器 0
                changeState(STATE_SETUP_NOTIFY);
                return 1;
            case 2130706673: // 进入状态
                BluetoothGattService service = gatt.getService(UUID.fromString(toFullUuid("180A")));
                if (service == null) {
                    changeState(STATE_SETUP_NOTIFY);
                    return 1;
                }
                BluetoothGattCharacteristic charact = service.getCharacteristic(UUID.fromString(toFullUuid("2A24")));
                if (charact == null) {
                    changeState(STATE_SETUP_NOTIFY);
                    return 1;
                }
                // The return value is ignored, so a read that never starts is covered by the
                // 1-second timer.
                gatt.readCharacteristic(charact);
                startTick0(1000);
                break;
            case EVENT_CHARACTERISTIC_READ:
                changeState(STATE_SETUP_NOTIFY);
                return 1;
            case 2130706674: // 退出状态
                stopTick0();
                break;
        }
        return 0;
    }

    /**
     * Android GATT allows one outstanding operation at a time, so descriptors are written one by
     * one: each descriptor-write callback, whatever its status, or each tick of timer 1 takes the
     * next descriptor from the list.
     */
    public int handleNotifyEvent(int currentState, int event, int arg0, Object arg1) {
        switch (event)
        {
            case 2130706673: // 进入状态
                // This enables local delivery of notifications; the peer only starts sending them
                // after the descriptor writes below.
                gatt.setCharacteristicNotification(notifyCharacteristic, true);

                List<BluetoothGattDescriptor> list2 = new ArrayList<>(), list = notifyCharacteristic.getDescriptors();
                mPendingDescriptors = new ArrayList<>();

                // CCC 描述符排在最前面
                BluetoothGattDescriptor cccDesc = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                // The Client Characteristic Configuration descriptor (0x2902) is taken out of the
                // list and put first so that it is written before any other descriptor.
                if (cccDesc != null) {
                    mPendingDescriptors.add(cccDesc);
                    list2.addAll(list);
                    list2.remove(cccDesc);
                } else {
                    list2.addAll(list);
                }
                mPendingDescriptors.addAll(list2);

                // 3 秒超时
                startTick0(3000);
                // The first write happens on this 10 ms tick, not directly on entry.
                startTick1(10);
                break;
            case 2130706674: // 退出状态
                mPendingDescriptors = null;
                stopTick0();
                stopTick1();
                break;
            case 2130706675: // 定时器 0
                changeState(STATE_IDLE);
                return 1;
            case EVENT_DESCRIPTOR_WRITE:
            case 2130706676: // 定时器 1
                if (mPendingDescriptors != null && ! mPendingDescriptors.isEmpty()) {
                    BluetoothGattDescriptor desc = mPendingDescriptors.get(0);
                    mPendingDescriptors.remove(0);

                    try {
                        // Every descriptor gets ENABLE_NOTIFICATION_VALUE written to it. Each
                        // write accepted by the stack resets the 3-second timeout, so the whole
                        // step fails only if a single write gets no callback within 3 seconds.
                        if (desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) &&
                                gatt.writeDescriptor(desc)) {
                            startTick0(3000); // 3 秒内没有回调则连接失败
                            return 1;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // 写失败，下一条
                    startTick1(10);
                } else {
                    // Once the list is empty, notification setup is done, and the MTU step runs
                    // only if needsMtuRequest() allows it.
                    changeState(needsMtuRequest() ? STATE_REQUEST_MTU : STATE_READY);
                }
                return 1;
        }
        return 0;
    }

    /**
     * Subclasses can return false to skip MTU negotiation and keep the default 20-byte packets.
     */
    public boolean needsMtuRequest() {
        return true;
    }

    /**
     * Tries mtuCandidates from the index returned by selectDeviceProfile, stepping to the next
     * index after each failure or each 3-second timeout. For example, with the default list, if
     * 183 fails and 153 succeeds, mFlag ends at 1 and tickDelay becomes 15. When every candidate
     * fails, mFlag equals the list length and the default delay applies.
     */
    public int handleMtuEvent(int currentState, int event, int arg0, Object arg1) {
        switch (event)
        {
            case EVENT_MTU_CHANGED:
            case 2130706675: // 定时器 0
                // A failed callback arrives with GATT_FAILURE in arg0 (see onMtuChanged), so it
                // takes the retry branch just like the timeout does.
                if (event == EVENT_MTU_CHANGED && arg0 == BluetoothGatt.GATT_SUCCESS) {
                    // MTU 设置成功
                    changeState(STATE_READY);
                } else {
                    if (++mFlag < mtuCandidates.length) {
                        // 下一个
                        startTick1(1);
                    } else {
                        // 请求失败
                        changeState(STATE_READY);
                    }
                }
                return 1;

            case 2130706673: // 进入状态
                // The index selects both the first MTU to try and, on exit, the matching entry of
                // delayTable, so the two arrays must have the same length.
                mFlag = selectDeviceProfile();
                startTick1(1);
                return 0;
            case 2130706674: // 退出状态
                // mFlag is the index of the candidate that succeeded, or the one that was being
                // tried when the step ended; both arrays are set again by selectDeviceProfile on
                // the next entry.
                if (mFlag < delayTable.length) {
                    // 根据设备提升或降低传输速度
                    tickDelay = delayTable[mFlag];
                } else {
                    // 标准传速
                    tickDelay = DEFAULT_TICK_DELAY;
                }
                // 立即释放这两个数组，它们都只是临时使用。
                mtuCandidates = null;
                delayTable = null;

                stopTick0();
                stopTick1();
                return 0;
            case 2130706676: // 定时器 1
                try {
                    // The value asked for is kept in mtu so that onMtuChanged can limit packetSize
                    // to it.
                    mtu = mtuCandidates[mFlag];
                    if (gatt.requestMtu(mtu)) {
                        // 3 秒超时
                        startTick0(3000);
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // If requestMtu cannot be started, the step ends at once and keeps the delay for
                // the current index.
                changeState(STATE_READY);
                return 1;
        }
        return 0;
    }
    /**
     * Sets the default candidate and delay tables and returns the starting index. For one
     * manufacturer it starts at index 3 of the default list. Otherwise it reads the model string
     * cached in handleDeviceInfoEvent, keeps the text after its last '-', and matches it
     * case-insensitively against four names, each with its own three-entry tables. An unknown or
     * empty model keeps the defaults and starts at 0.
     */
    public int selectDeviceProfile() {
        mtuCandidates = DEFAULT_MTU_CANDIDATES;
        delayTable = DEFAULT_DELAY_TABLE;

        String model;
        if (StringUtils.equalsIgnoreCase(Build.MANUFACTURER, "LeMobile")) {
            // 此手机较特殊，直接从 MTU 63 开始请求
            return 3;
        } else if (!StringUtils.isEmpty(model = readCharacteristicString(gatt, "180A", "2A24"))) {
            // For example, a model ending in "-DF2" is cut to "DF2" and gets candidates 123, 63,
            // 23 with delays 6, 4, 0.
            int p = model.lastIndexOf('-');
            if (p >= 0) {
                model = model.substring(p + 1);
            }

            if ("MT_DF1".equalsIgnoreCase(model)) {
                mtuCandidates = new int[]{ 123, 63, 23 };
                delayTable = new int[]{ 10, 7, 4 };
            } else if ("DF1".equalsIgnoreCase(model)) {
                mtuCandidates = new int[]{ 183, 63, 23 };
                delayTable = new int[]{ 10, 7, 4 };
            } else if ("DF2".equalsIgnoreCase(model)) {
                mtuCandidates = new int[]{ 123, 63, 23 };
                delayTable = new int[]{ 6, 4, 0 };
            } else if ("DF4".equalsIgnoreCase(model)) {
                mtuCandidates = new int[]{ 183, 63, 23 };
                delayTable = new int[]{ 0, 0, 0 };
            }
        }
        return 0;
    }

    /**
     * 发送缓冲区当前位置
     */
    public int writeOffset;

    /**
     * 发送数据剩余字节数
     */
    public int writeRemaining;

    /**
     * 当前发送的数据缓冲区
     */
    public byte[] pendingWriteData;
    /**
     * Single-slot queue for the next buffer, filled by write() while another buffer is being sent
     * and moved into pendingWriteData by handleWriteLoop.
     */
    public byte[] queuedData;
    public int queuedOffset;
    public int queuedLength;
    /**
     * Both tables exist only while the MTU step is running: selectDeviceProfile sets them and
     * handleMtuEvent clears them on exit.
     */
    public int[] mtuCandidates;
    /**
     * Descriptors still to be written during notification setup, with the configuration descriptor
     * first; it exists only while STATE_SETUP_NOTIFY is active.
     */
    public List<BluetoothGattDescriptor> mPendingDescriptors;
    public int[] delayTable;

    /**
     * A write request always starts the write loop. EVENT_WRITE_DONE with argument 0 is consumed
     * without change, and a non-zero argument starts RSSI polling.
     */
    public int handleWriteRequestEvent(int currentState, int event, int arg0, Object arg1) {
        switch (event)
        {
            case EVENT_WRITE_DONE:
                if (arg0 == 0) return 1;

                // 进入 RSSI 轮询状态
                changeState(STATE_IDLE_POLL);
                return 1;
            case EVENT_WRITE_REQUEST:
                changeState(STATE_WRITE_LOOP);
                return 1;
        }
        return 0;
    }

    /**
     * Each entry schedules timer 0 with no delay, and each tick sends one chunk and moves to
     * STATE_WRITE_WAIT, which comes back here for the next chunk. For example, 50 bytes with
     * packetSize 20 go out as 20, 20 and 10 bytes, and the fourth tick finds nothing remaining and
     * reports success.
     */
    public int handleWriteLoop(int currentState, int event, int arg0, Object arg1) {
        switch (event)
        {
            case 2130706673: // 进入状态
                startTick0(0);
                break;
            case 2130706674: // 退出状态
                stopTick0();
                break;
            case 2130706675: // 定时器 0
                if (writeRemaining <= 0) {
                    onWriteFinished(true);

                    // The queued buffer is taken only after onWriteFinished has posted the result
                    // for the finished one, so each buffer gets its own onData call.
                    if (queuedData != null) {
                        pendingWriteData = queuedData;
                        writeOffset = queuedOffset;
                        writeRemaining = queuedLength;
                        queuedData = null;
                        if (LOG.isInfoEnabled()) {
                            LOG.info("DataChannelBLE.write(" + writeRemaining + ") for pending data");
                        }
                        startTick0(0);
                    } else {
                        changeState(STATE_READY);
                    }
                    return 1;
                }

                try {
                    // Chunks are copies of the caller's buffer because the characteristic keeps
                    // the array it is given.
                    int count = Math.min(writeRemaining, packetSize);
                    byte[] buffer = ArrayUtil.copyOfRange(pendingWriteData, writeOffset, writeOffset + count);
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("mBluetoothGatt.writeCharacteristic() count = " + count);
                    }

                    // Without-response writes are used, so pacing relies on the local write
                    // callback plus tickDelay, not on the printer acknowledging each chunk.
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    if (writeCharacteristic.setValue(buffer) &&
                            gatt.writeCharacteristic(writeCharacteristic)) {
                        // The position moves forward only after the stack accepts the chunk; a
                        // chunk that is refused fails the whole buffer.
                        writeOffset += count;
                        writeRemaining -= count;
                        changeState(STATE_WRITE_WAIT);
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                onWriteFinished(false);
                return 1;
        }
        return 0;
    }

    /**
     * Timeout is 2000 ms plus 3 ms per packet byte, for example 2060 ms at 20 bytes. After that,
     * or tickDelay after a successful write callback, control goes back to STATE_WRITE_LOOP with
     * the position already moved forward, so the next chunk follows.
     */
    public int handleWriteWait(int currentState, int event, int arg0, Object arg1) {
        switch (event)
        {
            case 2130706673: // 进入状态
                startTick0(2000 + packetSize * 3);
                break;
            case 2130706674: // 退出状态
                stopTick0();
                break;
            case 2130706675: // 定时器 0
                changeState(STATE_WRITE_LOOP);
                return 1;
            case EVENT_CHARACTERISTIC_WRITE:
                // A callback with a non-zero status does not restart the timer here; that case is
                // left to handleWritingEvent, which fails the buffer.
                if (pendingWriteData != null && arg0 == 0) {
                    startTick0(tickDelay);
                }
                break;
        }
        return 0;
    }

    /**
     * Entering idle tears down any open gatt; every other event is ignored in this state.
     */
    public int handleIdleEvent(int currentState, int event, int i, Object obj) {
        if (event == 2130706673) { // 进入状态
            disconnect();
        }
        return 0;
    }

    public int handleOpenEvent(int currentState, int event, int i, Object obj) {
        int ret = 0;
        switch (event)
        {
            case 2130706673: // 进入状态
                synchronized (this) {
                    // Decoded packages go to send() and command paths go to setAddress(); a new
                    // reader per connection means no bytes left over from an earlier link.
                    packetChannel = new PackageReader() {
                        @Override
                        public void onPackage(DataPackage p) {
                            DataChannelBle.this.send(p);
                        }

                        @Override
                        public void onCommand(String path) {
                            DataChannelBle.this.setAddress(path);
                        }
                    };
                }
                setOptions(Printer.ConnectionState.Connected);
                break;
            case 2130706674: // 退出状态
                synchronized (this) {
                    // Clearing this on exit makes isConnected() false as soon as the channel
                    // leaves the open state.
                    packetChannel = null;
                }
                break;
            case EVENT_CHARACTERISTIC_CHANGED:
                // Notification bytes reach here only after GattCallback has checked that they
                // belong to the current gatt.
                packetChannel.receive((byte[]) obj);
                ret = 1;
                break;
        }
        return ret;
    }

    /**
     * Polls RSSI while the printer is idle: the first read comes after 10 ms, then 300 ms after
     * each answer, or 3 seconds after a read that could not start. Only negative readings with
     * status 0 are passed to updateRssi.
     */
    public int handleRssiEvent(int currentState, int event, int i, Object obj) {
        int ret = 0;
        switch (event)
        {
            case 2130706673: // 进入状态
                // 很快读取第一次 RSSI
                startTick0(10);
                break;
            case 2130706674: // 退出状态
                stopTick0();
                break;
            case EVENT_RSSI_READ:
                // The RSSI value arrives boxed in arg1 from onReadRemoteRssi.
                if (i == 0 && (obj instanceof Integer)) {
                    int rssi = (Integer)obj;
                    if (rssi < 0) {
                        updateRssi(rssi);
                    }
                }
                startTick0(300);
                ret = 1;
                break;
            case 2130706675: // 定时器 0
                try {
                    if (gatt.readRemoteRssi()) {
                        // 正常返回，无延时，等收到 onReadRemoteRssi() 回调后再延时
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // 读 RSSI 失败，延时 3 秒后重试
                startTick0(3000);
                return 1;
            case EVENT_WRITE_DONE:
                // onFlag(false) ends polling and returns to STATE_READY; onFlag(true) in this
                // state is ignored.
                if (i == 0) changeState(STATE_READY);
                break;
        }
        return ret;
    }

    /**
     * Sets an overall limit for the buffer of 3000 ms plus 3 ms per remaining byte, for example
     * 6000 ms for 1000 bytes, and fails the buffer on that timeout or on any chunk write callback
     * with a non-zero status.
     */
    public int handleWritingEvent(int currentState, int event, int i, Object obj) {
        int ret = 0;
        switch (event)
        {
            case 2130706673: // 进入状态
                if (LOG.isDebugEnabled()) {
                    LOG.debug("mBluetoothGatt.writeCharacteristic() start " + writeRemaining +
                            (writeRemaining >= 2 ? ", command " + IntValue.toHexByte(pendingWriteData[writeOffset + 1]) : ""));
                }

                // 超时则认为写入失败
                startTick3(3000 + writeRemaining * 3);
                break;
            case 2130706674: // 退出状态
                if (LOG.isDebugEnabled()) {
                    LOG.debug("mBluetoothGatt.writeCharacteristic() finished.");
                }

                // Leaving the write states drops both buffers, including a queued one that was
                // never sent and gets no onData call.
                queuedData = null;
                pendingWriteData = null;
                stopTick3();
                break;
            case EVENT_CHARACTERISTIC_WRITE:
                if (pendingWriteData != null && i != 0) {
                    onWriteFinished(false);
                }
                ret = 1;
                break;
            case 2130706678: // 定时器 3
                onWriteFinished(false);
                ret = 1;
                break;
        }
        return ret;
    }

    /**
     * pendingWriteData is cleared before the result is posted, so write() can accept a new buffer
     * straight away. On failure it returns to STATE_READY; on success the caller, handleWriteLoop,
     * picks the next state.
     */
    public void onWriteFinished(final boolean result) {
        final byte[] data = pendingWriteData;
        pendingWriteData = null;
        if (result) {
            LOG.info("DataChannelBLE.writeFinished() success.");
        } else {
            LOG.warn("DataChannelBLE.writeFinished() failed.");
        }
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // onData receives the same array the caller passed to write(), together with the
                // result.
                onData(data, result);
            }
        });

        if (! result) changeState(STATE_READY);
    }

    /**
     * Compares by identity under the same lock that connect and disconnect use when they swap
     * gatt.
     */
    public boolean isCurrentGatt(BluetoothGatt gatt) {
        synchronized (DataChannelBle.this) {
            return gatt == DataChannelBle.this.gatt;
        }
    }

    /**
     * Bluetooth callbacks run outside the state machine, so each method checks the gatt and posts
     * an event. It checks again inside the runnable because disconnect may have replaced the gatt
     * in between.
     */
    public class GattCallback extends BluetoothGattCallback {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (isCurrentGatt(gatt)) {
                // The value is taken on the callback thread before posting, because the
                // characteristic can be overwritten by the next notification; empty notifications
                // are dropped.
                final byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    if (LOG.isVerboseEnabled()) {
                        LOG.verbose("MyBluetoothGattCallback.onCharacteristicChanged(" + gatt.getDevice() + ", " + data.length + ")");
                    }
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (isCurrentGatt(gatt)) {
                                treatEvent(EVENT_CHARACTERISTIC_CHANGED, 0, data);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (isCurrentGatt(gatt)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("MyBluetoothGattCallback.onCharacteristicRead(" + gatt.getDevice() + ", " + status + ")");
                }
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrentGatt(gatt)) {
                            // The read status is passed on but handleDeviceInfoEvent moves on
                            // whatever it is.
                            treatEvent(EVENT_CHARACTERISTIC_READ, status);
                        }
                    }
                });
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (isCurrentGatt(gatt)) {
                if (LOG.isVerboseEnabled()) {
                    LOG.verbose("MyBluetoothGattCallback.onCharacteristicWrite(" + gatt.getDevice() + ", " + status + ")");
                }
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrentGatt(gatt)) {
                            treatEvent(EVENT_CHARACTERISTIC_WRITE, status);
                        }
                    }
                });
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (isCurrentGatt(gatt)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("MyBluetoothGattCallback.onConnectionStateChange(" + gatt.getDevice() + ", " + status + ", " + newState + ")");
                }
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCurrentGatt(gatt)) return;

                        // A failed status skips the event and tears the link down directly; a
                        // clean disconnect is first passed as an event and then closed.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            treatEvent(EVENT_CONNECTION_STATE, newState);
                            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                disconnect();
                            }
                        } else {
                            disconnect();
                        }
                    }
                });
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (isCurrentGatt(gatt)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("MyBluetoothGattCallback.onDescriptorWrite(" + gatt.getDevice() + ", " + status + ")");
                }
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrentGatt(gatt)) {
                            treatEvent(EVENT_DESCRIPTOR_WRITE, status);
                        }
                    }
                });
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (isCurrentGatt(gatt)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("MyBluetoothGattCallback.onMtuChanged(" + gatt.getDevice() + ", " + mtu + ", " + status + ")");
                }
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrentGatt(gatt)) {
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                // The usable payload is the smaller of the granted and requested
                                // MTU minus the 3-byte header: requesting 183 and being granted
                                // 247 gives 180, while being granted 100 gives 97.
                                packetSize = Math.min(mtu, DataChannelBle.this.mtu) - 3;
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("MyBluetoothGattCallback mPackageMTU is changed to " + packetSize);
                                }
                                treatEvent(EVENT_MTU_CHANGED, 0, mtu);
                            } else {
                                // Any non-success status is turned into GATT_FAILURE so that
                                // handleMtuEvent only has to test for GATT_SUCCESS.
                                treatEvent(EVENT_MTU_CHANGED, BluetoothGatt.GATT_FAILURE, mtu);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (isCurrentGatt(gatt)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("MyBluetoothGattCallback.onReadRemoteRssi(" + gatt.getDevice() + ", " + rssi + ", " + status + ")");
                }
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrentGatt(gatt)) {
                            // The RSSI is passed as arg1 and boxed to Integer, which
                            // handleRssiEvent checks for.
                            treatEvent(EVENT_RSSI_READ, status, rssi);
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (isCurrentGatt(gatt)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("MyBluetoothGattCallback.onServicesDiscovered(" + gatt.getDevice() + ", " + status + ")");
                    LOG.debug("MyBluetoothGattCallback.onServicesDiscovered(" + gatt.getServices() + ", " + status + ")");
                }
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrentGatt(gatt)) {
                            treatEvent(EVENT_SERVICES_DISCOVERED, status);
                        }
                    }
                });
            }
        }
    }

    // 候选 MTU，顺序从高到低
    public static final int[] DEFAULT_MTU_CANDIDATES = new int[] { 183, 153, 123, 63, DEFAULT_MTU };

    // 对应上面各个 MTU 的传输间隔
    public static final int[] DEFAULT_DELAY_TABLE = new int[] { 15, 15, 15, 15, DEFAULT_TICK_DELAY };

    /**
     * Takes the first writable characteristic (write or write-without-response) and the first
     * characteristic that notifies but does not indicate, searching services in order. The two may
     * come from different services, and the search stops at the next service once both are found.
     * Returns true only if both were found; the fields start null because disconnect clears them.
     */
    public boolean selectCharacteristics(List<BluetoothGattService> list) {
        if (list == null || list.size() <= 0) return false;
        if (gatt == null) return false;

        for (BluetoothGattService service : list) {
            if (writeCharacteristic != null && notifyCharacteristic != null) {
                // 都选择好了
                return true;
            }

            List<BluetoothGattCharacteristic> characteristics = getUsableCharacteristics(service);
            if (characteristics == null) continue;

            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (writeCharacteristic == null) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0 ||
                            (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {

                        // Inside the FFE0 service only FFE1 can be the write characteristic,
                        // although another characteristic there can still be chosen for notify.
                        if ("FFE0".equalsIgnoreCase(toShortUuid(service.getUuid().toString()))) {
                            // FFE0 服务下只使用 FFE1 作为写特征值
                            if ("FFE1".equalsIgnoreCase(toShortUuid(characteristic.getUuid().toString()))) {
                                writeCharacteristic = characteristic;
                            }
                        } else {
                            writeCharacteristic = characteristic;
                        }
                    }
                }

                if (notifyCharacteristic == null) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0 &&
                            (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notifyCharacteristic = characteristic;
                    }
                }
            }
        }

        return writeCharacteristic != null && notifyCharacteristic != null;
    }

    /**
     * Returns null to make selectCharacteristics skip a service: standard 16-bit services, FFC0,
     * one listed 128-bit service, or a service with no characteristics.
     */
    public List<BluetoothGattCharacteristic> getUsableCharacteristics(BluetoothGattService service) {
        String _uuid = toShortUuid(service.getUuid().toString());
        if (_uuid.length() <= 4) {
            // Plain string comparison works as a numeric range test here because both sides are
            // 4-character upper-case hex and '0'-'9' sort before 'A'-'F'; for example "180A" is
            // skipped and "FFE0" is kept.
            if (_uuid.compareTo("1800") >= 0 && _uuid.compareTo("2AFF") <= 0) {
                // 跳过标准定义的 16 位 UUID 服务
                return null;
            }

            if ("FFC0".equals(_uuid)) {
                return null;
            }
        } else {
            if ("E7810A71-73AE-499D-8C15-FAA9AEF0C3F2".equalsIgnoreCase(_uuid)) {
                return null;
            }
        }

        List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
        return chars != null && chars.size() > 0 ? chars : null;
    }
}
