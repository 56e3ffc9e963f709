/*
 * Defines what a printer connector must offer on top of Printer. It can connect by connection
 * type, name, Bundle, command chain or Intent, send connect commands that report progress, expose
 * the current PrinterParam and report whether it is connected. PrinterAddress adds to the base
 * address the connection kind the app used and an optional RSSI reading, and turns that reading
 * into coarse bands or finer grades that its device comparison uses. PrinterParam is a mutable,
 * publicly writable record of device settings and capabilities. Listeners receive old and new
 * values of it through onParamChanged, next to the discovery, connect and disconnect callbacks.
 */
package com.syrovia.printer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.data.CommandBuffer.CommandChain;

import printer.ble.BluetoothUtils.FlowControl;

import java.util.Arrays;

/**
 * 所有打印机连接器的基接口。
 * <p>定义了打印机连接器都需要实现的方法。</p>
 *
 */
@SuppressLint({"MissingPermission", "DefaultLocale"})
public interface PrinterConnector extends Printer {

    /**
     * 打印机地址。
     *
     */
    class PrinterAddress extends Printer.PrinterAddress {
        /** 应用连接打印机时使用的连接方式 **/
        public final ConnectType addressKind;

        /** 打印机的蓝牙信号强度 **/
        public final Integer rssi;

        /**
         * Keeps addressType (passed to the base class) and addressKind apart, so an address can
         * report one connection type while recording another as the one the app connected with.
         * rssi may be null when there is no reading.
         */
        public PrinterAddress(String shownName, String macAddress, ConnectType addressType, ConnectType addressKind, Integer rssi) {
            super(shownName, macAddress, addressType);
            this.addressKind = addressKind;
            this.rssi = rssi;
        }

        /**
         * 将信号强度换算成区间（0~3）。
         *
         */
        public static int rssiBand(Integer rssi) {
            // Only readings from -90 to 0 inclusive get a band; null, positive or weaker values
            // fall to 0. In range, below -75 is 1, -75 to -61 is 2 and -60 to 0 is 3, so -70 gives
            // 2 and -95 gives 0.
            if (rssi != null && rssi <= 0 && rssi >= -90) {
                return rssi < -75 ? 1 : rssi < -60 ? 2 : 3;
            }
            return 0;
        }

        /**
         * Maps RSSI onto -1 to 5 in 15 dB steps, independently of rssiBand: null, zero or positive
         * readings and anything below -125 give -1. For example -100 is below -95 but not below
         * -110, so it gives 1, while -50 gives 5. A reading of 0 gives -1 here but 3 in rssiBand.
         */
        public static int rssiGrade(Integer rssi) {
            if (rssi == null) {
                return -1;
            } else if (rssi >= 0) {
                return -1;
            } else if (rssi < -125) {
                return -1;
            } else if (rssi < -110) {
                return 0;
            } else if (rssi < -95) {
                return 1;
            } else if (rssi < -80) {
                return 2;
            } else if (rssi < -65) {
                return 3;
            } else if (rssi < -50) {
                return 4;
            } else {
                return 5;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            // The base-class check runs first, so addresses whose base fields differ are never
            // equal, whatever their kind or RSSI.
            if (!super.equals(o)) return false;
            try {
                // For two PrinterAddress objects the connection kind and the exact RSSI must also
                // match, with two null readings counting as equal; -70 and -71 are not equal here.
                if (o instanceof PrinterAddress) {
                    PrinterAddress pa = (PrinterAddress) o;
                    if (addressKind != pa.addressKind) return false;
                    if(rssi == null) {
                        return pa.rssi == null;
                    } else if(pa.rssi == null) {
                        return false;
                    } else {
                        return rssi.equals(pa.rssi);
                    }
                } else if (o instanceof Printer.PrinterAddress || o instanceof String) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * 判断两个打印机是否为同一台。
         * @param other     要比较的另外一台打印机。
         * @param checkRssi 是否比较设备的信号强度。
         */
        public boolean isSameDevice(PrinterAddress other, boolean checkRssi) {
            // With checkRssi, only the base fields and the signal grade are compared and
            // addressKind is ignored. -70 and -79 both have grade 3 and so match, while -79 and
            // -81 (grade 2) do not.
            if (checkRssi) {
                return (super.equals(other)) && (getSignalGrade() == other.getSignalGrade());
            }
            // Without checkRssi this is the full equals, which needs an identical addressKind and
            // an identical rssi value.
            return equals(other);
        }

        /**
         * 获取打印机的信号强度区间（0~3）。
         *
         * @return 0表示超出范围，1表示微弱，2表示一般，3表示强。
         */
        public int getSignalBand() {
            return rssiBand(rssi);
        }

        /**
         * 获取打印机的信号强度等级（-1~5）。
         *
         * @return -1表示无效，0表示微弱，5表示强。
         */
        public int getSignalGrade() {
            return rssiGrade(rssi);
        }

        @Override
        public String toString() {
            return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType=" + addressType
                    + ", rssi=" + rssi + "]";
        }

        /**
         * Wraps a base address with an explicit kind and reading, copying its name, MAC and type.
         */
        public PrinterAddress(Printer.PrinterAddress pa, ConnectType addressKind, Integer rssi) {
            super(pa.shownName, pa.macAddress, pa.addressType);
            this.addressKind = addressKind;
            this.rssi = rssi;
        }

        /**
         * Copy constructor: every field, including kind and rssi, is taken from pa.
         */
        public PrinterAddress(PrinterAddress pa) {
            super(pa.shownName, pa.macAddress, pa.addressType);
            this.addressKind = pa.addressKind;
            this.rssi = pa.rssi;
        }

        /**
         * Uses the address's own addressType as the connection kind and leaves rssi null, so an
         * address converted this way has no signal reading and grades as -1.
         */
        public PrinterAddress(Printer.PrinterAddress pa) {
            this(pa, pa.addressType, null);
        }

        /**
         * Replaces only the advertised addressType; kind and rssi come from pa, so whether the
         * result equals pa depends on how the base class compares addressType.
         */
        public PrinterAddress(PrinterAddress pa, ConnectType addressType) {
            super(pa.shownName, pa.macAddress, addressType);
            this.addressKind = pa.addressKind;
            this.rssi = pa.rssi;
        }

        /**
         * Replaces only the reading and keeps name, MAC, type and kind, for example to attach a
         * newer RSSI value to an existing address.
         */
        public PrinterAddress(PrinterAddress pa, Integer rssi) {
            super(pa.shownName, pa.macAddress, pa.addressType);
            this.addressKind = pa.addressKind;
            this.rssi = rssi;
        }
    }

    /**
     * 打印机设置的关键字。
     *
     */
    interface PrinterSettingKeys extends Printer.PrinterPrefKeys {
        /** 自动关机的定时器设置 */
        String autoPowerOffKey = "AUTO_POWEROFF";
        /** 语言设置 */
        String languageKey = "LANGUAGE";
        /** 走纸模式设置 */
        String motorModeKey = "MOTOR_MODE";
    }

    /**
     * 打印机参数结构。
     */
    class PrinterParam implements Cloneable {
        // 设备的信息
        /** 设备类型 **/
        public int deviceType;
        /** 设备名称 **/
        public String deviceName;

        /** 设备固件版本号 **/
        public String deviceVersion;
        /** 软件版本 **/
        public String softwareVersion;
        /** 设备的地址 **/
        public String deviceAddress;

        /**
         * 设备的地址类型
         * @see ConnectType
         */
        public int deviceAddrType;

        /**
         * 打印机的分辨率（DPI）
         */
        public int printerDPI;
        /** 打印宽度 **/
        public int printerWidth;

        /**
         * 设置的浓度等级
         */
        public int printDarkness;
        /**
         * 浓度的级别
         * @see #printDarkness
         */
        public int darknessCount;
        /**
         * 推荐的最小浓度
         * @see #printDarkness
         */
        public int darknessMinSuggested;

        /**
         * 设置的打印速度
         */
        public int printSpeed;
        /**
         * 打印速度的级别
         * @see #printSpeed
         */
        public int speedCount;

        /**
         * 打印间隙的类型。
         */
        public int gapType;

        /**
         * 打印间隙的距离。
         * @see #gapType
         */
        public int gapLength;

        /**
         * 走纸模式配置。
         */
        public int motorMode;

        /** 自动关机时间（单位：分钟）。**/
        public int autoPowerOffMins;

        /**
         * 语言设置。
         */
        public int language;


        /**
         * 打印机支持的间隙类型。
         * @see #gapType
         */
        public int[] supportedGapTypes;
        /**
         * 打印机支持的走纸模式。
         * @see #motorMode
         */
        public int[] supportedMotorModes;
        /**
         * 打印机支持的语言。
         * @see #language
         */
        public int[] supportedLanguages;

        /** 厂商信息 **/
        public String manufacturer;
        /** 打印机的系列名称 **/
        public String seriesName;
        /** 打印机的内部名称 **/
        public String devIntName;

        /** 外围设备的支持 **/
        public int peripheralFlags;
        /** 硬件的支持 **/
        public int hardwareFlags;
        /** 特色功能的支持 **/
        public int softwareFlags;

        /** 属性的支持 **/
        public int attributeFlags;

        /** 升级包的CRC校验值 **/
        public int upgradeCRC;

        // 预留字段
        public boolean reservedFlag1;
        /**
         * The reserved fields are not constructor parameters and are left out of equals and
         * toString. They keep Java defaults (false, 0, 0.0, null) until assigned directly, and
         * clone carries them over.
         */
        public boolean reservedFlag2;
        public boolean reservedFlag3;
        public double reservedValue1;
        public double reservedValue2;
        public String reservedText1;
        public String reservedText2;
        public String reservedText3;
        public String reservedText4;
        public String reservedText5;
        public String reservedText6;
        public int reservedInt1;
        public int reservedInt2;
        public int reservedInt3;
        public String reservedText7;
        public String reservedText8;
        public String reservedText9;
        public String reservedText10;
        public int reservedInt4;
        public int reservedInt5;
        public int reservedInt6;
        public int reservedInt7;
        public int reservedInt8;
        public int reservedInt9;
        public int reservedInt10;

        /**
         * Assigns each argument to its field in order; darkness and speed land in printDarkness
         * and printSpeed. The three supported-type arrays go through their setters, so the stored
         * arrays are fresh ones, empty when null was passed.
         */
        public PrinterParam(int deviceType, String deviceName, String deviceVersion, String softwareVersion, String deviceAddress, int deviceAddrType, int printerDPI, int printerWidth, int darkness, int darknessCount, int darknessMinSuggested, int speed, int speedCount, int gapType, int gapLength, int motorMode, int autoPowerOffMins, int language, int[] supportedGapTypes, int[] supportedMotorModes, int[] supportedLanguages, String manufacturer, String seriesName, String devIntName, int peripheralFlags, int hardwareFlags, int softwareFlags, int attributeFlags, int upgradeCRC) {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.deviceVersion = deviceVersion;
            this.softwareVersion = softwareVersion;
            this.deviceAddress = deviceAddress;
            this.deviceAddrType = deviceAddrType;
            this.printerDPI = printerDPI;
            this.printerWidth = printerWidth;
            this.printDarkness = darkness;
            this.darknessCount = darknessCount;
            this.darknessMinSuggested = darknessMinSuggested;
            this.printSpeed = speed;
            this.speedCount = speedCount;
            this.gapType = gapType;
            this.gapLength = gapLength;
            this.motorMode = motorMode;
            this.autoPowerOffMins = autoPowerOffMins;
            this.language = language;
            setSupportedGapTypes(supportedGapTypes);
            setSupportedMotorModes(supportedMotorModes);
            setSupportedLanguages(supportedLanguages);
            this.manufacturer = manufacturer;
            this.seriesName = seriesName;
            this.devIntName = devIntName;
            this.peripheralFlags = peripheralFlags;
            this.hardwareFlags = hardwareFlags;
            this.softwareFlags = softwareFlags;
            this.attributeFlags = attributeFlags;
            this.upgradeCRC = upgradeCRC;
        }

        /**
         * Object.clone copies fields shallowly, so the clone shares the three supported-type
         * arrays with the original and element changes show in both; the setters replace an array
         * instead. Because the class implements Cloneable, super.clone does not throw and the null
         * branch is not reached.
         */
        @Override
        public PrinterParam clone() {
            try {
                return (PrinterParam) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Converts the stored integer address type back into a ConnectType through
         * ConnectType.valueOf.
         */
        public Printer.ConnectType getAddressType() {
            return Printer.ConnectType.valueOf(deviceAddrType);
        }

        /**
         * Null or empty input stores a new empty array rather than null, so callers can read
         * length without a null check. Otherwise the elements are copied into a fresh array, and
         * later changes to the caller's array do not reach this object.
         */
        public void setSupportedGapTypes(int[] supportedTypes) {
            if(supportedTypes == null || supportedTypes.length <= 0) {
                this.supportedGapTypes = new int[0];
            } else {
                this.supportedGapTypes = new int[supportedTypes.length];
                System.arraycopy(supportedTypes, 0, this.supportedGapTypes, 0, supportedTypes.length);
            }
        }

        /**
         * Same rule as for gap types: null or empty gives an empty array, anything else a private
         * copy.
         */
        public void setSupportedLanguages(int[] supportedLanguages) {
            if(supportedLanguages == null || supportedLanguages.length <= 0) {
                this.supportedLanguages = new int[0];
            } else {
                this.supportedLanguages = new int[supportedLanguages.length];
                System.arraycopy(supportedLanguages, 0, this.supportedLanguages, 0, supportedLanguages.length);
            }
        }

        /**
         * Same rule again: null or empty input yields an empty array, otherwise a copy.
         */
        public void setSupportedMotorModes(int[] supportedMotorModes) {
            if(supportedMotorModes == null || supportedMotorModes.length <= 0) {
                this.supportedMotorModes = new int[0];
            } else {
                this.supportedMotorModes = new int[supportedMotorModes.length];
                System.arraycopy(supportedMotorModes, 0, this.supportedMotorModes, 0, supportedMotorModes.length);
            }
        }

        /**
         * Compares every non-reserved field, strings null-safely and arrays by content and order,
         * so {1,2} and {2,1} differ. An argument that is not a PrinterParam makes the cast throw
         * ClassCastException, which the catch turns into false.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            try {
                PrinterParam pp = (PrinterParam) o;
                if (deviceType != pp.deviceType) return false;
                if (!StringUtils.equalsNullSafe(deviceName, pp.deviceName)) return false;
                if (!StringUtils.equalsNullSafe(deviceVersion, pp.deviceVersion)) return false;
                if (!StringUtils.equalsNullSafe(deviceAddress, pp.deviceAddress)) return false;
                if (deviceAddrType != pp.deviceAddrType) return false;
                if (printerDPI != pp.printerDPI) return false;
                if (printerWidth != pp.printerWidth) return false;
                if (gapLength != pp.gapLength) return false;
                if (gapType != pp.gapType) return false;
                if (language != pp.language) return false;
                if (motorMode != pp.motorMode) return false;
                if (printDarkness != pp.printDarkness) return false;
                if (darknessCount != pp.darknessCount) return false;
                if (darknessMinSuggested != pp.darknessMinSuggested) return false;
                if (printSpeed != pp.printSpeed) return false;
                if (speedCount != pp.speedCount) return false;
                if (autoPowerOffMins != pp.autoPowerOffMins) return false;
                if (!StringUtils.equalsNullSafe(softwareVersion, pp.softwareVersion)) return false;
                if (!Arrays.equals(supportedGapTypes, pp.supportedGapTypes)) return false;
                if (!Arrays.equals(supportedLanguages, pp.supportedLanguages)) return false;
                if (!Arrays.equals(supportedMotorModes, pp.supportedMotorModes)) return false;
                if (!StringUtils.equalsNullSafe(manufacturer, pp.manufacturer)) return false;
                if (!StringUtils.equalsNullSafe(seriesName, pp.seriesName)) return false;
                if (!StringUtils.equalsNullSafe(devIntName, pp.devIntName)) return false;
                if (peripheralFlags != pp.peripheralFlags) return false;
                if (hardwareFlags != pp.hardwareFlags) return false;
                if (softwareFlags != pp.softwareFlags) return false;
                if (attributeFlags != pp.attributeFlags) return false;
                return upgradeCRC == pp.upgradeCRC;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public String toString() {
            // The address type, the four flag fields and the upgrade CRC are written in hex. The
            // other numbers print in decimal, and the arrays through Arrays.toString.
            return "PrinterParam [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion="
                    + deviceVersion + ", softwareVersion=" + softwareVersion + ", deviceAddress=" + deviceAddress
                    + ", deviceAddrType=" + IntValue.formatHex(deviceAddrType, true, ArrayUtil.HexPrefix.WithOx)+ ", printerDPI=" + printerDPI
                    + ", printerWidth=" + printerWidth + ", printDarkness=" + printDarkness
                    + ", darknessCount=" + darknessCount + ", darknessMinSuggested=" + darknessMinSuggested
                    + ", printSpeed=" + printSpeed + ", speedCount=" + speedCount
                    + ", gapType=" + gapType + ", gapLength=" + gapLength + ", motorMode=" + motorMode
                    + ", autoPowerOffMins=" + autoPowerOffMins + ", language=" + language
                    + ", supportedGapTypes=" + Arrays.toString(supportedGapTypes)
                    + ", supportedMotorModes=" + Arrays.toString(supportedMotorModes)
                    + ", supportedLanguages=" + Arrays.toString(supportedLanguages)
                    + ", manufacturer=" + manufacturer + ", seriesName = " + seriesName + ", devIntName = "
                    + devIntName + ", peripheralFlags = " + IntValue.toHexInt(peripheralFlags) + ", hardwareFlags = "
                    + IntValue.toHexInt(hardwareFlags) + ", softwareFlags = " + IntValue.toHexInt(softwareFlags)
                    + ", attributeFlags = " + IntValue.toHexInt(attributeFlags) + ", upgradeCRC = "
                    + IntValue.toHexInt(upgradeCRC) + "]";
        }
    }

    /** 连接打印机时使用的监听器接口定义。 **/
    interface PrinterListener extends Printer.PrinterListener {
        /**
         * 参数改变时的监听器。
         *
         * @param target    操作的目标，一般只判断是不是自己。
         * @param oldParam  以前的打印机参数。
         * @param newParam  改变之后的打印机参数。
         */
        void onParamChanged(Printer.PrinterAddress target, PrinterParam oldParam, PrinterParam newParam);

        /**
         * 发现设备的监听器。
         * @param checkCanceled 命令链。
         * @param event 事件参数。
         */
        void onDeviceFound(CommandChain checkCanceled, ProgressEvent event);

        /**
         * 与打印机连接成功时的监听器。
         *
         * @param target    操作的目标，一般只判断是不是自己。
         * @param event     连接事件参数。
         */
        void onConnected(Printer.PrinterAddress target, ProgressEvent event);

        /**
         * 与打印机断开链接时的监听器。
         *
         * @param target    操作的目标，一般只判断是不是自己。
         * @param event     断开事件参数。
         */
        void onDisconnected(Printer.PrinterAddress target, ProgressEvent event);
    }

    /**
     * 设置操作的超时时限（单位：毫秒）。
     *
     * @param timeoutMs 超时时限。
     */
    void setTimeoutMs(int timeoutMs);

    /**
     * 处理连接的请求 Intent 结构。
     *
     * @param data
     *            请求连接打印机的Intent参数。
     */
    boolean handleIntent(Intent data);

    /**
     * 按连接类型连接打印机。
     */
    boolean connectByAddressType(ConnectType prefType);

    boolean connectByName(String macAddr);

    /**
     * 使用 Bundle 参数连接打印机。
     *
     * @param bundle 要传递给连接参数对象。
     */
    boolean connectWithBundle(Bundle bundle);

    boolean connectWithChain(CommandChain chain);

    boolean connectWithCallback(CommandChain callback, ProgressCallback reporter);

    /**
     * 使用 Bundle 参数发送连接命令。
     *
     * @param bundle   要传递给连接参数对象。
     * @param callback 返回命令的执行状态。
     */
    boolean sendBundleCommand(Bundle bundle, ProgressCallback callback);

    /**
     * 按连接类型发送连接命令。
     *
     * @param prefType 首选连接类型。
     * @param callback  返回命令的执行状态。
     */
    boolean sendCommand(ConnectType prefType, ProgressCallback callback);

    /**
     * 获取连接打印机参数的引用。
     * @return 连接打印机参数的引用。
     */
    PrinterParam getPrinterParam();

    /**
     * 更新打印机的地址。
     * @param newAddress 新地址。
     * @param oldAddress 旧地址。
     */
    boolean updateAddress(String newAddress, String oldAddress);

    /**
     * 判断打印机是不是连接了。
     *
     * @return 返回true表示连接了；否则，返回false。
     */
    boolean isPrinterConnected();

    FlowControl getPrintState();
}
