/*
 * Defines the contract a printer driver fulfils, covering scanning, connecting, state queries, raw
 * sends and printing of command chains or bitmaps, together with the value types those calls
 * exchange. ConnectType maps between link-type codes and enum values. PrinterAddress is an
 * immutable name/address/type triple whose equality ignores the name. NfcPrinterInfo decodes a
 * framed NFC tag payload and can become a PrinterAddress. PrinterHelper is a static front door: it
 * lists paired Bluetooth printers through BluetoothUtils, finds USB printers through
 * BluetoothPrinter's monitor, and sends single setting packets through the BluetoothPrinter
 * singleton. Progress, state and job results travel back through ProgressCallback, Reporter and
 * PrinterListener.
 */
package com.syrovia.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import app.usb.UsbDeviceManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DataPackage;
import printer.ble.BluetoothUtils;

import java.util.List;

/**
 * 打印机驱动需要实现的接口。
 */
@SuppressLint({"MissingPermission", "DefaultLocale"})
public interface Printer {

    // Each constant carries a one-byte code. valueOf(int) maps codes back to constants: the high
    // range decides WiFi and USB, and the low four bits decide the Bluetooth kind.
    enum ConnectType implements EnumUtils.ValueEnum {
        SPP(0x10),
        BLE(0x14),
        DUAL(0x1F),     // dual mode
        WiFi(0xF0),
        USB(0xF8);

        private final int mValue;

        ConnectType(int value) {
            this.mValue = value;
        }

        /**
         * 返回给定的类型是否蓝牙类型
         */
        public static boolean isBluetooth(ConnectType type) {
            // A null type counts as not Bluetooth instead of failing in the switch.
            if (type == null) return false;
            switch (type) {
            case SPP:
            case BLE:
            case DUAL:
                return true;
            default:
                return false;
            }
        }

        /**
         * 返回给定的类型是否USB类型
         */
        public static boolean isUSB(ConnectType type) {
            if (type == null) return false;
            return type == USB;
        }

        /**
         * 返回给定的类型是否WiFi类型
         */
        public static boolean isWiFi(ConnectType type) {
            if (type == null) return false;
            return type == WiFi;
        }

        @Override
        public int value() {
            return this.mValue;
        }

        public static int value(ConnectType ct) {
            // Null maps to 0. Because valueOf(0) yields SPP, a null type written with this method
            // reads back as SPP.
            return ct == null ? 0 : ct.value();
        }

        public static ConnectType valueOf(byte value) {
            // Masking first turns the signed byte into 0..255. For example, byte 0xF8 is -8 as a
            // signed byte, becomes 248 and maps to USB instead of being read as negative.
            return valueOf(value & 0xFF);
        }

        public static ConnectType valueOf(int value) {
            // 0xF0~0xF7 为 WiFi，0xF8 为 USB，其它按低4位区分蓝牙类型
            if (value >= 0xF0) {
                // 0xF0 to 0xF7 all give WiFi; for example, 0xF4 gives WiFi even though its low
                // nibble alone would mean BLE.
                if (value < 0xF8) return WiFi;
                if (value == 0xF8) return USB;
            }
            // Codes above 0xF8 and all codes below 0xF0 fall through to here. Examples: 0x14 gives
            // BLE, 0x1F gives DUAL, 0x10 gives SPP, 0xFF gives DUAL and 0xF9 gives SPP.
            int mode = value & 0x0F;
            if (mode == 0x04) return BLE;
            if (mode == 0x0F) return DUAL;
            // Every unmatched nibble, 0 included, falls back to SPP, so this method never returns
            // null.
            return SPP;
        }

    } // enum ConnectType

    /**
     * \~chinese
     * 打印机地址信息
     *
     */
    class PrinterAddress  implements Cloneable {

        /**
         * \~chinese
         * 默认的USB打印机地址信息
         */
        public static PrinterAddress DEFAULT_USB_PRINTER = new PrinterAddress("USB Label Printer", "/dev/usb", ConnectType.USB);

        /**
         *\~chinese 地址是否蓝牙类型。
         *
         * @param address   打印机地址信息。
         * @return 地址为null时返回false。
         *
         */
        public static boolean isBluetoothAddress(PrinterAddress address) {
            // Decided by addressType alone; an address with an empty MAC still counts as Bluetooth
            // if its type is SPP, BLE or DUAL.
            return address == null ? false : ConnectType.isBluetooth(address.addressType);
        }

        /**
         *\~chinese 地址是否USB类型。
         *
         * @param address   打印机地址信息。
         * @return 地址为null时返回false。
         *
         */
        public static boolean isUsbAddress(PrinterAddress address) {
            return address == null ? false : ConnectType.isUSB(address.addressType);
        }

        /**
         *\~chinese 地址是否WiFi类型。
         *
         * @param address   打印机地址信息。
         * @return 地址为null时返回false。
         *
         */
        public static boolean isWiFiAddress(PrinterAddress address) {
            return address == null ? false : ConnectType.isWiFi(address.addressType);
        }

        /**
         *\~chinese 复制打印机地址信息。
         *
         * @param address   打印机地址信息。
         *
         */
        public PrinterAddress(PrinterAddress address) {
            // Dereferences the argument, so a null address throws NullPointerException.
            this(address.shownName, address.macAddress, address.addressType);
        }

        /**
         *\~chinese 使用地址和连接类型创建地址信息。
         *
         * @param macAddress   打印机地址。
         * @param addressType  连接类型。
         *
         */
        public PrinterAddress(String macAddress, ConnectType addressType) {
            // The shown name stays null, so getDisplayName has no name to show for such an
            // address.
            this(null, macAddress, addressType);
        }

        /**
         *\~chinese 使用已有地址信息的名称和类型，以及新的地址创建地址信息。
         *
         * @param address   打印机地址信息。
         * @param macAddress  打印机地址。
         *
         */
        public PrinterAddress(PrinterAddress address, String macAddress) {
            // Keeps the shown name and type but replaces the address; like the copy constructor,
            // this throws on a null source.
            this(address.shownName, macAddress, address.addressType);
        }

        /**
         *\~chinese 创建地址信息。
         *
         * @param shownName   打印机显示名称。
         * @param macAddress  打印机地址。
         * @param addressType 连接类型。
         *
         */
        public PrinterAddress(String shownName, String macAddress, ConnectType addressType) {
            this.macAddress = macAddress;
            this.addressType = addressType;
            this.shownName = shownName;
        }

        /**
         *\~chinese 使用USB设备创建地址信息。
         *
         * @param usbDevice   USB设备对象。
         *
         */
        public PrinterAddress(UsbDevice usbDevice) {
            // The USB device path serves as the address, and the shown name is always the default
            // USB printer's name.
            this.macAddress = UsbDeviceManager.getDevicePath(usbDevice);
            this.addressType = ConnectType.USB;
            this.shownName = DEFAULT_USB_PRINTER.shownName;
        }

        /**
         *\~chinese 使用USB设备创建地址信息。
         *
         * @param usbDevice   USB设备对象。
         * @param shownName   打印机显示名称，为空时使用设备的产品名称。
         *
         */
        public PrinterAddress(UsbDevice usbDevice, String shownName) {
            this.macAddress = UsbDeviceManager.getDevicePath(usbDevice);
            this.addressType = ConnectType.USB;
            // An empty or null name falls back to the product name the device reports.
            this.shownName = TextUtils.isEmpty(shownName) ? usbDevice.getProductName() : shownName;
        }

        @Override
        public PrinterAddress clone() {
            try {
                // Because the class implements Cloneable, Object.clone does not throw here; the
                // copy shares the same strings and enum, which are never reassigned since the
                // fields are final.
                return (PrinterAddress) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         *\~chinese 给定地址是否与当前地址相同（忽略大小写）。
         *
         * @param  address
         * @return 地址为空时返回false。
         *
         */
        public boolean matchesAddress(String address) {
            // The argument must be non-empty; the stored MAC is compared ignoring case, so "AA:bb"
            // matches "aa:BB". A null stored MAC never matches a non-empty argument.
            return TextUtils.isEmpty(address) ? false : address.equalsIgnoreCase(this.macAddress);
        }

        /**
         *\~chinese 是否包含地址。
         *
         */
        public boolean hasAddress() {
            // Null and empty count alike as no address.
            return !TextUtils.isEmpty(macAddress);
        }

        @Override
        public boolean equals(Object obj) {
            // if both are the same, they must be equal
            if (this == obj) return true;

            // the other object must not be null.
            if (obj == null) return false;

            try {
                if (obj instanceof PrinterAddress) {
                    PrinterAddress o = (PrinterAddress) obj;
                    // Both the type and a case-insensitive MAC must agree; the shown name plays no
                    // part. Two distinct addresses whose MAC is null or empty are never equal.
                    if (this.addressType != o.addressType) return false;
                    return this.matchesAddress(o.macAddress);
                } else if (obj instanceof String) {
                    // A plain String is compared as a MAC only, with no type check.
                    return this.matchesAddress((String) obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         *\~chinese 显示名称。
         *
         */
        public String getDisplayName() {
            return StringUtils.toUpperOrEmpty(shownName);
        }

        @Override
        public String toString() {
            // Debug text shows the raw fields, so a null name prints as "null" here while
            // getDisplayName returns its own form.
            return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType=" + addressType + "]";
        }

        /**
         * Set by every constructor and final, so an address never changes after creation; a new
         * address must be built for a different MAC.
         */
        public final String shownName;
        public final String macAddress;
        public final ConnectType addressType;
    }

    /**
     * \~chinese
     * 通过NFC读取的打印机信息
     *
     */
    class NfcPrinterInfo implements Cloneable {

        /**
         * Holds each value as given; parseNfcIntent fills only the fields it decodes and leaves
         * the rest null or 0.
         */
        public NfcPrinterInfo(int deviceType, String deviceName, String deviceVersion, String softwareVersion, String deviceAddress, int deviceAddrType, int deviceDPI, int deviceWidth, String manufacturer, String seriesName, String devIntName, int peripheralFlags, int hardwareFlags, int softwareFlags) {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.deviceVersion = deviceVersion;
            this.softwareVersion = softwareVersion;
            this.deviceAddress = deviceAddress;
            this.deviceAddrType = deviceAddrType;
            this.deviceDPI = deviceDPI;
            this.deviceWidth = deviceWidth;
            this.manufacturer = manufacturer;
            this.seriesName = seriesName;
            this.devIntName = devIntName;
            this.peripheralFlags = peripheralFlags;
            this.hardwareFlags = hardwareFlags;
            this.softwareFlags = softwareFlags;
        }

        public static NfcPrinterInfo parseNfcIntent(Intent intent) {
            if (intent == null) return null;
            // Reads the NDEF message array that Android's NFC dispatch places in the intent; a
            // null intent or missing extra yields null.
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // only the first message is used
            if (rawMsgs == null || rawMsgs.length < 1) return null;

            if (rawMsgs[0] == null) return null;
            // The cast assumes the first entry is an NdefMessage; only its first record's payload
            // is read further down.
            NdefMessage msg = (NdefMessage) rawMsgs[0];

            byte[] payload = msg.getRecords()[0].getPayload();
            // The frame check needs at least 9 bytes, 0xAA first, 0xBB last, and byte 1 (unsigned)
            // equal to the total length minus 3. For example, a 30-byte payload must carry 27
            // (0x1B) in byte 1.
            if (payload == null || payload.length < 9 || payload[0] != (byte) 0xAA || payload[payload.length - 1] != (byte) 0xBB ||
                    (payload[1] & 0xFF) != payload.length - 3) {
                return null;
            }

            String devSN = "";
            // Payloads that pass the frame check but have 25 bytes or fewer are rejected as well,
            // so a valid result always has more than 25 bytes.
            if (payload.length > 25) {
                // The string starts at offset 24, and payload.length - 1 is passed as the bound,
                // which is the trailing 0xBB marker's position. It becomes deviceName and hence
                // the shown name in toPrinterAddress.
                devSN = StringUtils.fromBytesAt(payload, 24, payload.length - 1);
            } else {
                return null;
            }

            // Bytes 2 through 7 form the address in reverse order: stored bytes 01 02 03 04 05 06
            // produce "06:05:04:03:02:01".
            String deviceAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                    payload[7] & 0xFF,
                    payload[6] & 0xFF,
                    payload[5] & 0xFF,
                    payload[4] & 0xFF,
                    payload[3] & 0xFF,
                    payload[2] & 0xFF);
            // Byte 10 gives the device type and byte 15 the address type. Bytes 11-12 and 13-14
            // are combined by IntValue.bytesToInt16 into DPI and width. The version, vendor,
            // series and name strings stay null, and all three flag sets are 0.
            return new NfcPrinterInfo(
                    payload[10] & 0xFF,
                    devSN,
                    null,
                    null,
                    deviceAddress,
                    payload[15] & 0xFF,
                    IntValue.bytesToInt16(payload[11], payload[12]),
                    IntValue.bytesToInt16(payload[13], payload[14]),
                    null,
                    null,
                    null,
                    0,
                    0,
                    0);
        }

        @Override
        public NfcPrinterInfo clone() {
            try {
                // Cloneable makes this a shallow field copy; because every field is final, the
                // copy cannot drift from the original.
                return (NfcPrinterInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }

        public Printer.ConnectType getConnectType() {
            // The stored byte is mapped by ConnectType.valueOf(int): for example, 0x14 gives BLE
            // and 0xF8 gives USB.
            return Printer.ConnectType.valueOf(deviceAddrType);
        }

        public PrinterAddress toPrinterAddress() {
            // The serial-like deviceName becomes the shown name, and the address type is converted
            // the same way as in getConnectType.
            return new PrinterAddress(deviceName, deviceAddress, Printer.ConnectType.valueOf(deviceAddrType));
        }

        @Override
        public boolean equals(Object obj) {
            // if both are the same, they must be equal
            if (this == obj) return true;

            // the other object must not be null.
            if (obj == null) return false;

            try {
                // A non-NfcPrinterInfo argument makes this cast throw ClassCastException, which
                // the catch below turns into false.
                NfcPrinterInfo o = (NfcPrinterInfo) obj;
                if (this.deviceAddrType != o.deviceAddrType) return false;
                // String fields compare ignoring case through StringUtils, and the numeric fields
                // must match exactly; every one of the fourteen fields takes part.
                if (!StringUtils.equalsIgnoreCase(this.deviceName, o.deviceName)) return false;
                if (!StringUtils.equalsIgnoreCase(this.deviceVersion, o.deviceVersion)) return false;
                if (!StringUtils.equalsIgnoreCase(this.softwareVersion, o.softwareVersion)) return false;
                if (!StringUtils.equalsIgnoreCase(this.deviceAddress, o.deviceAddress)) return false;
                if (this.deviceDPI != o.deviceDPI) return false;
                if (this.deviceType != o.deviceType) return false;
                if (this.deviceWidth != o.deviceWidth) return false;
                if (!StringUtils.equalsIgnoreCase(this.manufacturer, o.manufacturer)) return false;
                if (!StringUtils.equalsIgnoreCase(this.seriesName, o.seriesName)) return false;
                if (!StringUtils.equalsIgnoreCase(this.devIntName, o.devIntName)) return false;
                if (this.peripheralFlags != o.peripheralFlags) return false;
                if (this.hardwareFlags != o.hardwareFlags) return false;
                if (this.softwareFlags != o.softwareFlags) return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        public String toString() {
            return "PrinterNfcInfo [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" + deviceVersion + ", softwareVersion=" + softwareVersion + ", deviceAddress=" + deviceAddress + ", deviceAddrType=" + deviceAddrType + ", deviceDPI=" + deviceDPI + ", deviceWidth=" + deviceWidth + ", manufacturer=" + manufacturer + ", seriesName=" + seriesName + ", devIntName=" + devIntName + ", peripheralFlags=" + peripheralFlags + ", hardwareFlags=" + hardwareFlags + ", softwareFlags=" + softwareFlags + "]";
        }

        /**
         * Every field is final and set once by the constructor; parsed instances carry null or 0
         * in the fields the tag does not provide.
         */
        public final int deviceType;
        public final String deviceName;
        public final String deviceVersion;
        public final String softwareVersion;
        public final String deviceAddress;
        public final int deviceAddrType;
        public final int deviceDPI;
        public final int deviceWidth;
        public final String manufacturer;
        public final String seriesName;
        public final String devIntName;
        public final int peripheralFlags;
        public final int hardwareFlags;
        public final int softwareFlags;
    }

    /**
     * \~chinese
     * 蓝牙状态。
     *
     */
    public enum BluetoothState {
        AdapterEnabling,
        AdapterEnabled,
        AdapterDisabled,
        DeviceBonding,
        DeviceBonded,
        DeviceUnbonded,
    }

    /**
     * \~chinese
     * 连接状态。
     *
     */
    public enum ConnectionState {
        /**
         * The number passed in is a group ID returned by group(): Disconnected is group 0,
         * Connecting group 1, and the other four connected-like states all share group 2.
         */
        Connecting(1),
        Connected(2),
        Connected2(2),
        Printing(2),
        Working(2),
        Disconnected(0);

        private final int mGroup;

        ConnectionState(int group) {
            this.mGroup = group;
        }

        /**
         * \~chinese
         * 状态序号对应的枚举变量。
         *
         * @param ordinal  序号。
         * @return 对应的枚举变量，序号无效时返回null。
         */
        public static ConnectionState valuesOfOrdinal(int ordinal) {
            // Negative ordinals return null instead of throwing an index exception.
            if (ordinal < 0)
                return null;

            ConnectionState[] states = values();
            // values() follows declaration order, so 0 is Connecting and 5 is Disconnected; 6 and
            // above return null.
            return !(states == null || ordinal >= states.length)
                    ? states[ordinal] : null;
        }

        /**
         * \~chinese
         * 状态组ID。
         *
         * @return 状态组ID。
         */
        public int group() {
            // Lets callers test for any connected-like state with one comparison: Connected,
            // Connected2, Printing and Working all return 2.
            return this.mGroup;
        }
    }

    /**
     * 打印任务进度。
     */
    public enum CopyStatus {
        Connected,          // 已连接
        StartCopy,          // 开始传输数据
        DataEnded,          // 数据传输已结束
        Success,            // 成功
        Failed,             // 失败
    }

    /**
     * 结果。
     */
    public enum PrintResult {
        OK,
        IsPrinting,     // 正在打印
        IsRotating,     // 正在旋转
        VolTooLow,      // 电压过低
        VolTooHigh,     // 电压过高
        TphNotFound,    // 未检测到打印头
        TphTooHot,      // 打印头温度过高
        TphTooCold,     // 打印头温度过低
        TphOpened,      // 打印头未关闭
        LabelCanOpend,
        CoverOpened,    // 上盖未关闭
        No_Paper,       // 缺纸
        No_Ribbon,      // 缺碳带
        Unmatched_Ribbon, // 碳带不匹配
        Usedup_Ribbon,  // 碳带用完
        Usedup_Ribbon2, // 碳带用完
        Cancelled,      // 主动取消任务
        Disconnected,   // 与设备断开连接
        Timeout,        // 超时
        Other,
    }

    /**
     * \~chinese
     * 打印命令执行状态回调事件。
     *
     */
    public enum ProgressEvent {
        /**
         * ConnectCallback in BluetoothPrinter acts on Start, Info, Timeout and Cancelled; it
         * ignores Success, Success2 and Failed.
         */
        Start,
        Success,
        Success2,
        Failed,
        Cancelled,
        Timeout,
        Info,
    }

    // Interface fields are implicitly public static final, so each value here is a compile-time
    // constant inlined where it is used.
    public interface PrinterFlags {

        static final int TIMEOUT_SECONDS = 5;
        static final int FLAG_MASK = 0x0E;
        static final int STATE_IDLE = 0;
        static final int FLAG_NONE = 0;
        static final int FLAG_ZERO = 0;
        static final int MODE_TWO = 2;
        static final int FLAG_ZERO_ALT = 0;
        static final int MODE_TWO_ALT = 2;
        static final int MODE_THREE = 3;
        static final int MODE_FOUR = 4;
        static final int FLAG_ONE = 1;
        static final int BUFFER_512 = 512;
        static final int BUFFER_1024 = 1024;

    }

    /**
     * \~chinese
     * 打印机配置参数的关键字。
     *
     */
    public interface PrinterPrefKeys {

        /**
         * \~chinese 打印浓度关键字。
         */
        static final String PRINT_DENSITY_KEY = "PRINT_DENSITY";

        /**
         * \~chinese 打印浓度关键字。
         */
        static final String PRINT_DENSITY_ALT_KEY = "PRINT_DENSITY";

        /**
         * \~chinese 打印速度关键字。
         */
        static final String PRINT_SPEED_KEY = "PRINT_SPEED";

        /**
         * \~chinese 打印方向关键字。
         */
        static final String PRINT_DIRECTION_KEY = "PRINT_DIRECTION";

        /**
         * \~chinese 打印份数关键字。
         */
        static final String PRINT_COPIES_KEY = "PRINT_COPIES";

        /**
         * \~chinese 分隔类型关键字。
         */
        static final String GAP_TYPE_KEY = "GAP_TYPE";

        /**
         * \~chinese 分隔长度关键字。
         */
        static final String GAP_LENGTH_01MM_KEY = "GAP_LENGTH_01MM";

        /**
         * \~chinese 分隔长度关键字。
         */
        static final String GAP_LENGTH_PX_KEY = "GAP_LENGTH_PX";

        /**
         * \~chinese 分隔长度关键字。
         */
        static final String GAP_LENGTH_01MM_ALT_KEY = "GAP_LENGTH_01MM";

        /**
         * \~chinese 打印对齐方式关键字。
         */
        static final String PRINT_ALIGNMENT_KEY = "PRINT_ALIGNMENT";

        /**
         * \~chinese 是否反色打印关键字。
         */
        static final String ANTI_COLOR_KEY = "ANTI_COLOR";

        /**
         * \~chinese 是否水平翻转打印关键字。
         */
        static final String HOR_FLIP_KEY = "HOR_FLIP";

        /**
         * \~chinese 水平偏移量关键字。
         */
        static final String HORIZONTAL_OFFSET_01MM_KEY = "HORIZONTAL_OFFSET_01MM";

        /**
         * \~chinese 水平偏移量关键字。
         */
        static final String HORIZONTAL_OFFSET_PX_KEY = "HORIZONTAL_OFFSET_PX";

        /**
         * \~chinese 垂直偏移量关键字。
         */
        static final String VERTICAL_OFFSET_01MM_KEY = "VERTICAL_OFFSET_01MM";

        /**
         * \~chinese 垂直偏移量关键字。
         */
        static final String VERTICAL_OFFSET_PX_KEY = "VERTICAL_OFFSET_PX";

        /**
         * \~chinese 左边距关键字。
         */
        static final String LEFT_MARGIN_01MM_KEY = "LEFT_MARGIN_01MM";

        /**
         * \~chinese 左边距关键字。
         */
        static final String LEFT_MARGIN_PX_KEY = "LEFT_MARGIN_PX";

        /**
         * \~chinese 右边距关键字。
         */
        static final String RIGHT_MARGIN_01MM_KEY = "RIGHT_MARGIN_01MM";

        /**
         * \~chinese 右边距关键字。
         */
        static final String RIGHT_MARGIN_PX_KEY = "RIGHT_MARGIN_PX";

        /**
         * \~chinese 上边距关键字。
         */
        static final String TOP_MARGIN_01MM_KEY = "TOP_MARGIN_01MM";

        /**
         * \~chinese 上边距关键字。
         */
        static final String TOP_MARGIN_PX_KEY = "TOP_MARGIN_PX";

        /**
         * \~chinese 下边距关键字。
         */
        static final String BOTTOM_MARGIN_01MM_KEY = "BOTTOM_MARGIN_01MM";

        /**
         * \~chinese 下边距关键字。
         */
        static final String BOTTOM_MARGIN_PX_KEY = "BOTTOM_MARGIN_PX";

        /**
         * \~chinese 位图转打印数据的阈值关键字。
         */
        static final String IMAGE_THRESHOLD_KEY = "IMAGE_THRESHOLD";

    }

    // The meaning of message depends on the event. ConnectCallback expects a PrinterAddress with
    // each Info event and ignores any other payload, and it passes null as the message for each
    // event it forwards itself.
    public interface ProgressCallback {

        /**
         * 对应任务的执行状态更新时回调
         * @param e          状态
         * @param message    回调额外信息，可能为空
         */
        void onProgress(Printer.ProgressEvent e, Object message);

    }

    /**
     * 报告打印机数据的回调接口。
     */
    public interface Reporter extends Printer.ProgressCallback {

        /**
         * 打印机上报的其它信息
         * @param message
         */
        void onData(byte[] message);
    }


    /**
     * \~chinese
     * 打印机事件监听接口。
     *
     */
    public interface PrinterListener {

        /**
         * \~chinese
         * 打印机连接状态更新时回调。
         *
         * @param address  打印机地址信息。
         * @param state    连接状态。
         */
        void onStateChanged(PrinterAddress address, ConnectionState state);

        /**
         * \~chinese
         * 对应任务的执行状态更新时回调。
         *
         * @param address  任务对应的地址参数。
         * @param jobTag   任务标记。
         * @param state    任务状态。
         * @param result   回调数据，可能为空。
         */
        void onJobStatusChanged(PrinterAddress address, Object jobTag, CopyStatus state, Object result);

        /**
         * \~chinese
         * 当前设备状态更新时回调。
         *
         * @param address  当前设备对应的地址参数。
         * @param result   回调数据，可能为空。
         */
        void onDeviceStateChanged(PrinterAddress address, Object result);

        /**
         * \~chinese
         * 蓝牙状态更新时回调。
         *
         * @param state  当前状态。
         * @param host   回调数据。
         */
        void onAdapterStateChanged(BluetoothState state, Object host);

    } // end of interface Printer.PrinterListener

    /**
     * 打印机全局帮助类。
     */
    public static class PrinterHelper {
        /**
         * \~chinese
         * 配对过的打印机地址列表。
         *
         *
         * @return 配对过的打印机地址列表。
         */
        public static List<PrinterAddress> listPrinters() {
            // A null name prefix is passed on, which leaves name filtering to
            // BluetoothUtils.listPairedPrinters.
            return listPrintersByName(null);
        }

        /**
         * \~chinese
         * 配对过的指定名称的打印机地址列表。
         *
         * @param namePrefix  要查找的名称
         * @return 配对过的指定名称的打印机地址列表。
         */
        public static List<PrinterAddress> listPrintersByName(String namePrefix) {
            // Uses mode argument 0x02, the same value findFirstPrinterByName falls back to.
            return BluetoothUtils.listPairedPrinters(namePrefix, 0x02);
        }

        /**
         * \~chinese
         * 查找首个打印机的地址。
         *
         *
         * @return 首个打印机地址，未找到时返回null。
         */
        public static PrinterAddress findFirstPrinter() {
            return findFirstPrinterByName(null);
        }

        /**
         * \~chinese
         * 查找首个指定名称的打印机的地址。
         *
         * @param namePrefix  要查找的名称
         * @return 首个打印机地址，未找到时返回null。
         */
        public static PrinterAddress findFirstPrinterByName(String namePrefix) {
            // Queries first with mode argument 0x00. Only when that gives null or an empty list
            // does it query again with 0x02, and the first entry of whichever list was found is
            // returned.
            List<PrinterAddress> names = BluetoothUtils.listPairedPrinters(namePrefix, 0x00);
            if (names == null || names.isEmpty()) {
                names = BluetoothUtils.listPairedPrinters(namePrefix, 0x02);
            }

            // Both an empty list and a null list give null, so callers only need a null check.
            return (names == null || names.isEmpty()) ? null : names.get(0);
        }

        /**
         * \~chinese
         * 打印机实例。
         *
         *
         * @return 打印机实例。
         */
        public static Printer getPrinterInstance() {
            // Always the BluetoothPrinter singleton, whatever transport is in use.
            return BluetoothPrinter.getInstance();
        }

        /**
         * \~chinese
         * 指定的信号值对应的打印机实例。
         *
         * @param signature  信号值。
         * @return           对应的打印机实例。
         */
        public static Printer getPrinterByFlag(short signature) {
            // The signature reaches getInstanceWithSignal, which ignores it, so this returns the
            // same object as getPrinterInstance.
            return BluetoothPrinter.getInstanceWithSignal(signature);
        }

        /**
         * \~chinese
         * 查找首个USB打印机的地址信息
         *
         *
         * @return 首个USB打印机地址信息，未找到时返回null。
         */
        public static PrinterAddress findUsbPrinter() {
            return findUsbPrinterByName(null);
        }

        /**
         * \~chinese
         * 查找首个指定名称的USB打印机的地址信息。
         *
         * @param namePrefix  要查找的名称
         * @return 首个USB打印机地址信息，未找到时返回null。
         */
        public static PrinterAddress findUsbPrinterByName(String namePrefix) {
            // Without USB host support, it returns null before the USB monitor is created.
            if (!BaseApplication.hasUsbHost()) {
                return null;
            }

            // The first call here builds the shared USB monitor through getUsbMonitor. Its second
            // argument is always true in this class.
            UsbDevice device = BluetoothPrinter.getUsbMonitor().findProductDeviceMatching(namePrefix, true);
            // The single-argument constructor is used, so the address carries the default USB
            // printer name, not the device's product name.
            return (device == null) ? null : new PrinterAddress(device);
        }

        /**
         * \~chinese
         * 是否存在USB打印机。
         *
         */
        public static boolean hasUsbPrinter() {
            return hasUsbPrinterNamed(null);
        }

        /**
         * \~chinese
         * 是否存在指定名称的USB打印机。
         *
         * @param namePrefix  要查找的名称
         */
        public static boolean hasUsbPrinterNamed(String namePrefix) {
            // Same host check as findUsbPrinterByName, so both report no printer on devices
            // without USB host support.
            if (!BaseApplication.hasUsbHost()) {
                return false;
            }

            return BluetoothPrinter.getUsbMonitor().findProductDeviceMatching(namePrefix, true) != null;
        }

        /**
         * \~chinese
         * 传入的对象是否有效的蓝牙打印机设备对象。
         *
         * @param btDev 蓝牙设备对象。
         */
        public static boolean isBluetoothPrinter(BluetoothDevice btDev) {
            // A null name prefix is passed, as in the other unnamed helpers, leaving filtering to
            // BluetoothUtils.isPrinterDevice.
            return BluetoothUtils.isPrinterDevice(btDev, null);
        }

        /**
         * \~chinese
         * 传入的对象是否有效的指定名称的蓝牙打印机设备对象。
         *
         * @param btDev 蓝牙设备对象。
         * @param namePrefix  要查找的名称
         */
        public static boolean isBluetoothPrinterNamed(BluetoothDevice btDev, String namePrefix) {
            return BluetoothUtils.isPrinterDevice(btDev, namePrefix);
        }

        /**
         * \~chinese
         * 传入的对象是否有效的蓝牙打印机地址。
         *
         * @param pa 蓝牙设备的地址。
         */
        public static boolean isBluetoothAddress(String pa) {
            return BluetoothUtils.isPrinterAddress(pa, null);
        }

        /**
         * \~chinese
         * 传入的对象是否有效的指定名称的蓝牙打印机地址。
         *
         * @param pa 蓝牙设备的地址。
         * @param namePrefix  要查找的名称
         */
        public static boolean isBluetoothAddressNamed(String pa, String namePrefix) {
            return BluetoothUtils.isPrinterAddress(pa, namePrefix);
        }

        /**
         * \~chinese
         * 设置打印浓度。
         *
         * @param val  浓度数值。
         * @return 是否成功发送。
         */
        public static boolean setDensity(int val) {
            // The cast keeps only the low 8 bits of val, so 300 is sent as 44. The return value
            // reports whether the singleton accepted the bytes, not whether the printer applied
            // the setting.
            return BluetoothPrinter.getInstance().sendData(new DataPackage((byte) 'C', (byte) val).toBytes());
        }

        /**
         * \~chinese
         * 设置标签长度。
         *
         * @param val  长度数值。
         * @return 是否成功发送。
         */
        public static boolean setLabelLength(int val) {
            // Lengths up to 0x3FFF (16383) use the short form. Larger values are clamped to
            // 0x3FFFFF and split into three bytes, with the two top bits of the first byte set.
            // For example, 0x12345 becomes C1 23 45, and anything above 0x3FFFFF becomes FF FF FF.
            byte[] data = val > 0x3FFF ?
                    new DataPackage((byte) 'E', new byte[]{(byte) (0xC0 | (Math.min(val, 0x3FFFFF) >>> 16)),
                            (byte) ((Math.min(val, 0x3FFFFF) >>> 8) & 0xFF), (byte) (Math.min(val, 0x3FFFFF) & 0xFF)}).toBytes() :
                    new DataPackage((byte) 'E', (short) val, true).toBytes();
            // Negative values also take the short path, because they are not above 0x3FFF.
            return BluetoothPrinter.getInstance().sendData(data);
        }

        /**
         * \~chinese
         * 设置打印速度。
         *
         * @param val  速度数值。
         * @return 是否成功发送。
         */
        public static boolean setSpeed(int val) {
            // Like setDensity, only the low 8 bits of val are sent, here under command byte 'B'.
            byte[] data = new DataPackage((byte) 'B', (byte) val).toBytes();
            return BluetoothPrinter.getInstance().sendData(data);
        }

        /**
         * \~chinese
         * 设置打印方向。
         *
         * @param val  方向数值。
         * @return 是否成功发送。
         */
        public static boolean setDirection(int val) {
            // Built the same way as the speed packet, with command byte 'D' and a one-byte value.
            byte[] data = new DataPackage((byte) 'D', (byte) val).toBytes();
            return BluetoothPrinter.getInstance().sendData(data);
        }

        /**
         * \~chinese
         * 设置打印的日志记录输出。
         *
         * @param isEnabled  是否打印日志。
         */
        public static void setLogEnabled(boolean isEnabled) {
            BluetoothPrinter.setLogEnabled(isEnabled);
        }

    } // end of class PrinterHelper

    /**
     * 扫描并连接USB打印机
     * @param callback  状态更新回调接口
     */
    boolean scanUsb(Printer.ProgressCallback callback);

    /**
     * 扫描并连接蓝牙打印机
     * @param callback  状态更新回调接口
     */
    boolean scanBluetooth(Printer.ProgressCallback callback);

    // BluetoothPrinter.connectByName calls this with DUAL and relies on it to deliver Start, then
    // Info events carrying PrinterAddress values, and then Timeout or Cancelled to the callback.
    boolean scanByType(ConnectType type, Printer.ProgressCallback callback);

    /**
     * 获取打印机当前的连接状态
     * @return          打印机当前连接状态
     */
    ConnectionState getState();

    /**
     * 使用打印机的连接地址进行连接
     * @param address   打印机地址信息
     */
    boolean connectPrinter(PrinterAddress address);

    /**
     * 使用打印机的连接地址进行连接，并指定状态更新回调
     * @param address   打印机地址信息
     * @param callback  状态更新回调接口
     */
    boolean connectWithCallback(PrinterAddress address, Printer.ProgressCallback callback);

    /**
     * 连接打印机
     * @param deviceName    打印机名称
     */
    boolean connect(String deviceName);

    /**
     * 连接打印机，并指定状态更新回调
     * @param deviceName    打印机名称
     * @param callback      状态更新回调接口
     */
    boolean connectAddress(String deviceName, Printer.ProgressCallback callback);

    /**
     * 扫描搜索特定名称的打印机，并进行连接
     * @param deviceName    打印机名称
     * @param reporter      状态更新回调接口
     */
    boolean connectByName(String deviceName, Printer.ProgressCallback reporter);

    /**
     * 连接指定打印机
     * @param pa            打印机地址
     */
    boolean connectPrinter(String pa);

    /**
     * 连接指定蓝牙设备，并指定状态更新回调
     * @param pa            蓝牙设备
     * @param callback      状态更新回调接口
     */
    boolean connectDeviceWithCallback(BluetoothDevice pa, Printer.ProgressCallback callback);

    /**
     * 连接指定蓝牙设备
     * @param pa            蓝牙设备
     */
    boolean connectDevice(BluetoothDevice pa);

    boolean isPaired(String address);

    boolean isEnabled();

    /**
     *断开连接接口
     */
    void disconnect();

    /**
     * 重新连接打印机
     * @param address       打印机地址信息
     */
    boolean reconnect(PrinterAddress address);

    /**
     * 检测是否已连接上
     */
    boolean isConnected();

    /**
     * 检测打印机是否忙碌
     */
    boolean isBusy();

    /**
     * 等待切换到某一状态，单位[毫秒]
     * @param state         - 需要切换到的状态
     * @param timeout       - 超时时长（毫秒）
     */
    boolean waitForState(ConnectionState state, long timeout);

    /**
     * 获取当前打印机相关信息
     * @return              - 打印机信息
     */
    Printer.NfcPrinterInfo getPrinterInfo();

    /**
     * 取消当前打印机的操作
     */
    void cancel();

    /**
     * 退出并释放资源
     */
    void quit();

    /**
     * 直接发送数据
     * @param data          - 需要发送的数据
     */
    boolean sendData(byte[] data);

    /**
     * 直接发送数据，可监听数据的发送情况
     * @param data          - 需要发送的数据
     * @param callback      - 状态更新回调接口
     */
    boolean sendDataWithCallback(byte[] data, Printer.ProgressCallback callback);

    /**
     * 设置打印数据，指定打印参数
     * @param dataSource    - 数据源
     * @param params        - 打印参数（speed、density、copies、direction）:<br>
     *                        - PRINT_SPEED_KEY（打印速度）<br>
     *                        - PRINT_DENSITY_KEY（打印浓度）<br>
     *                        - PRINT_COPIES_KEY（打印份数）<br>
     *                        - PRINT_DIRECTION_KEY（打印方向）
     */
    boolean printData(DataSource dataSource, Bundle params);

    /**
     * 设置打印数据，指定打印参数及状态更新回调
     * @param dataSource    - 数据源
     * @param params        - 打印参数（speed、density、copies、direction）:<br>
     *                        - PRINT_SPEED_KEY（打印速度）<br>
     *                        - PRINT_DENSITY_KEY（打印浓度）<br>
     *                        - PRINT_COPIES_KEY（打印份数）<br>
     *                        - PRINT_DIRECTION_KEY（打印方向）
     * @param callback      - 打印状态及结果更新
     */
    boolean printDataWithCallback(DataSource dataSource, Bundle params, Printer.ProgressCallback callback);

    /**
     * 设置打印图片，指定打印参数
     * @param bitmapSource  - 位图源
     * @param params        - 打印参数（speed、density、copies、direction）:<br>
     *                        - PRINT_SPEED_KEY（打印速度）<br>
     *                        - PRINT_DENSITY_KEY（打印浓度）<br>
     *                        - PRINT_COPIES_KEY（打印份数）<br>
     *                        - PRINT_DIRECTION_KEY（打印方向）
     */
    boolean printBitmaps(BitmapSource bitmapSource, Bundle params);

    /**
     * 设置打印图片，指定打印参数及状态更新回调
     * @param bitmapSource  - 位图源
     * @param params        - 打印参数（speed、density、copies、direction）:<br>
     *                        - PRINT_SPEED_KEY（打印速度）<br>
     *                        - PRINT_DENSITY_KEY（打印浓度）<br>
     *                        - PRINT_COPIES_KEY（打印份数）<br>
     *                        - PRINT_DIRECTION_KEY（打印方向）
     * @param callback      - 打印状态及结果更新
     */
    boolean printBitmapsWithCallback(BitmapSource bitmapSource, Bundle params, Printer.ProgressCallback callback);

    /**
     * 打印指定的位图
     * @param bitmap        - 需要打印的位图
     * @param params        - 打印参数
     */
    boolean printBitmapNow(Bitmap bitmap, Bundle params);

    /**
     * 打印指定的位图，并指定状态更新回调
     * @param bitmap        - 需要打印的位图
     * @param params        - 打印参数
     * @param callback      - 打印状态及结果更新
     */
    boolean printBitmapAsync(Bitmap bitmap, Bundle params, Printer.ProgressCallback callback);

    boolean isTypeSupported(ConnectType type);

    boolean initialize(Context context, PrinterListener listener);

} // end of interface Printer
