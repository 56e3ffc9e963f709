/*
 * Holds one printer's identity, settings and status in JSON-annotated public fields, and keeps a
 * static connection history stored as JSON text in a file. init loads that file into two sorted
 * lists that share the same objects: one ordered newest connection first, and one ordered by
 * address for binary search. savePrinterInfo, deletePrinterInfo, keepPrinterInfoCount and
 * deleteAllPrinterInfos change both lists together and then call save, which writes the
 * time-ordered list back. init must run first, because until then cacheFile is null and save
 * returns false. Instance helpers turn raw status codes, flag bits and battery voltage into
 * display text, failure reasons and battery levels.
 */
package com.syrovia.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.common.DateTimeUtils.TimeFormat;
import com.syrovia.common.FileUtils;
import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;
import com.syrovia.printer.Printer.PrintResult;
import com.syrovia.printer.Printer.PrinterAddress;

import java.util.Comparator;
import java.util.List;

import com.syrovia.printer.R;
import printer.ble.BluetoothUtils;

/**
 * Printer信息，用于把打印机配置信息保存到本地文件以及文件的读取操作
 */
public class DzPrinterInfo implements Cloneable
{
    /**
     * savePrinterInfo enforces this cap: when an addition pushes the history past 50 entries, it
     * drops the entry with the oldest connect time.
     */
    public static final int SavedInfoMaxCount = 50; // 历史保存的最大Printer数据个数

    @JSONField
    public String mDeviceName; // 设备的名称
    @JSONField
    public String mDeviceAddress; // 设备的地址
    @JSONField
    public int mConnectType; // 连接类型
    @JSONField
    public int mDeviceAddrType; // 设备的地址类型，来自DzPrinter.ConnectType

    /**
     * isConnected needs this to be non-empty. sComparatorByTime compares it case-insensitively as
     * text, not as a parsed date.
     */
    @JSONField
    public String mConnectTime; // 连接设备的时间
    @JSONField
    public int mDeviceType; // 设备类型

    @JSONField
    public String mSeriesName; // 设备系列名称
    @JSONField
    public String mDevIntName; // 设备接口名称
    @JSONField
    public String mManuShipTime; // 设备出厂时间
    @JSONField
    public String mMcuId; // 设备主控芯片的标识

    @JSONField
    public String mHardwareVersion; // 主控硬件版本号
    @JSONField
    public String mSoftwareVersion; // 主控软件版本号
    @JSONField
    public String manufacturer; // 设备生产商

    @JSONField
    public int mHardwareFlags; // 硬件开关量
    @JSONField
    public int mSoftwareFlags; // 软件开关量

    @JSONField
    public int mAutoPowerOffMins; // 自动关机时间
    @JSONField
    public int mPrintWidth; // 打印宽度
    @JSONField
    public int mPrinterDPI; // 打印DPI

    @JSONField
    public boolean mAutoOutPage; // 自动出页开关
    @JSONField
    public boolean mOpenHintVoice; // 提示音开关

    @JSONField
    public int mChargeStatus; // 充电状态
    @JSONField
    public double mBatteryVoltage; // 电池的电压
    @JSONField
    public int mBatteryCount; // 电池节数

    @JSONField
    public int mPrinterStatus; // 打印机工作状态
    @JSONField
    public double mPrinterHeadtemp; // 打印头温度
    /**
     * isGapTypeSupported splits this with StringUtils.splitListItems and compares each item with
     * the decimal text of a gap type.
     */
    @JSONField
    public String mSupportedGapTypes; // 当前打印机支持的纸张类型，格式为分隔的纸张类型字符串

    @JSONField
    public int mPrintPages; // 当前打印机累积打印的页数
    @JSONField
    public int mPrintLines; // 当前打印机累积打印的行数
    @JSONField
    public int mWorkLines; // 当前打印机累积工作的行数
    @JSONField
    public int mNullLines; // 当前打印机累积走纸的行数

    @JSONField
    public int mGapType; // 纸张类型
    @JSONField
    public int mGapLength;
    @JSONField
    public int mPrintSpeed;
    @JSONField
    public int mPrintDarkness;

    @JSONField // 当前打印机的外设属性
    public int mPeripheralFlags;

    @JSONField // 调试信息1
    public String mDebug1;
    @JSONField // 调试信息2
    public String mDebug2;
    @JSONField // 调试信息3
    public String mDebug3;
    @JSONField // 调试信息4
    public String mDebug4;

    @JSONField // 当前主控内存未使用前大小
    public String mHeapHead;
    @JSONField // 当前主控内存未使用后大小
    public String mHeapTail;
    @JSONField // 当前主控内存未使用大小
    public int mHeapUnused;
    @JSONField // 主控运行过程中从未使用过的最小内存
    public int mHeapMinUnused;
    @JSONField // 主控任务栈未使用前大小
    public String mStackHead;
    @JSONField // 主控任务栈未使用后大小
    public String mStackTail;
    @JSONField // 主控任务栈最大值
    public int mMaxStack;

    @JSONField // 主控支持的电机模式
    public int[] mSupportedMotorModes;

    @JSONField // 当前主控使用的电机模式
    public int motorMode;

    public DzPrinterInfo()
    {
    }

    /**
     * A null name or address becomes an empty string, and the address type starts out equal to the
     * connect type.
     */
    public DzPrinterInfo( String deviceName, String deviceAddress, int connectType )
    {
        this.mDeviceName = StringUtils.nullToEmpty( deviceName );
        this.mDeviceAddress = deviceAddress != null ? deviceAddress : "";
        this.mConnectType = connectType;
        this.mDeviceAddrType = connectType;
    }

    public DzPrinterInfo( PrinterAddress printerAddress )
    {
        // ConnectType.value turns the address's type into the int code, which the delegated
        // constructor stores as both the connect type and the address type.
        this( printerAddress.shownName, printerAddress.macAddress, Printer.ConnectType.value( printerAddress.addressType ) );
    }

    @Override
    public String toString()
    {
        return String.format( "DzPrinterInfo [mDeviceName=%s, mDeviceAddress=%s, mConnectType=%d, mDeviceAddrType=%d, isConnected=%s]", mDeviceName, mDeviceAddress, mConnectType, mDeviceAddrType, isConnected() );
    }

    @Override
    @JSONField( serialize = false )
    public DzPrinterInfo clone()
    {
        try
        {
            // Object.clone makes a shallow copy, so the mSupportedMotorModes array is shared
            // between the original and the copy.
            return ( DzPrinterInfo )super.clone();
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            // On failure this returns null instead of throwing, so callers must check for null.
            return null;
        }
    }

    @JSONField( serialize = false )
    public DzPrinterInfo clone( String deviceAddress )
    {
        try
        {
            DzPrinterInfo printerInfo = ( DzPrinterInfo )super.clone();
            // Only the address changes. Since sComparatorByMac keys history entries by address
            // alone, the copy is a separate entry when saved.
            printerInfo.mDeviceAddress = deviceAddress;
            return printerInfo;
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            return null;
        }
    }

    @JSONField( serialize = false )
    public void setDeviceName( String name )
    {
        mDeviceName = name;
        // 重新设置名称后，需要根据名称重新确定地址类型
        mDeviceAddrType = Printer.ConnectType.value( BluetoothUtils.addressTypeOf( name ) );
    }

    @JSONField( serialize = false )
    public String getShownName()
    {
        // Falls back to the address when the name is null or empty, and returns an empty string
        // rather than null when both are missing.
        return TextUtils.isEmpty( mDeviceName ) ? StringUtils.nullToEmpty( mDeviceAddress ) : mDeviceName;
    }

    @JSONField( serialize = false )
    public Printer.ConnectType getAddressType()
    {
        return Printer.ConnectType.valueOf( mDeviceAddrType );
    }

    @JSONField( serialize = false )
    public PrinterAddress getPrinterAddress()
    {
        return new PrinterAddress( mDeviceName, mDeviceAddress, getAddressType() );
    }

    @JSONField( serialize = false )
    public boolean isConnected()
    {
        // Both conditions are required: a record with no connect time, or with mDeviceType still
        // 0, counts as not connected, and savePrinterInfo refuses to store it.
        return !TextUtils.isEmpty( mConnectTime ) && mDeviceType != 0;
    }

    /**
     * @return 返回设置界面的设备类型名称
     */
    public String getShownDeviceType()
    {
        // Types 1 and 2 read localized resources with null as the fallback, types 3, 5 and 6
        // return fixed text, and any other value gives an empty string.
        switch ( mDeviceType )
        {
            case 1:

                return ResourceValues.getStringOr( R.string.dzp_printer_type_thermal_transfer, null );

            case 2:
                return ResourceValues.getStringOr( R.string.dzp_printer_type_thermal_sensitive, null );

            case 5: //线号机
                return "热转印线号机";

            case 3: //标签一体机
                return "热转印标签一体机";

            case 6: //标牌机
                return "热转印标牌机";

            default:

                return "";
        }
    }

    /**
     * @return 返回电池电量的百分比
     */
    public int getPowerPercentValue()
    {
        return powerPercentValue( mBatteryCount, mBatteryVoltage );
    }

    /*
     * 根据电池节数和电压计算电池百分比，每个电压区间对应20%
     */

    private int powerPercentValue( int batteryCount, double batteryVoltage )
    {
        // Each table holds six thresholds in hundredths of a volt, which makes five 20% bands.
        // Battery counts 1 and 3 have their own tables, and any other count, including 0, uses the
        // two-cell table.
        int[] voltageLevels;

        if ( batteryCount == 1 )
        { // 1节电池
            voltageLevels = new int[]{ 341, 355, 365, 380, 395, 410 };
        }
        else if ( batteryCount == 3 )
        { // 3节电池
            voltageLevels = new int[]{ 1022, 1065, 1095, 1140, 1185, 1230 };
        }
        else
        { // 其他按2节电池
            voltageLevels = new int[]{ 682, 710, 730, 760, 790, 820 };
        }

        int result = 0;
        // The cast truncates: 7.456 V becomes 745.
        int voltage = ( int )( batteryVoltage * 100 );
        // A voltage at or below the first threshold leaves the result at 0.
        if (voltage > voltageLevels[0]) {
            if (voltage >= voltageLevels[voltageLevels.length - 1])
            {
                result = 100;// 已经到达了5个整格，所以确认是百分之百
            }
            else
            {
                // Interpolates linearly inside the first band whose upper bound is not exceeded.
                // For two cells at 745, j=1 (710) and j=2 (730) fail, and j=3 (760) matches with
                // i=2 and v=40, so the result is 40 + 20*(745-730)/(760-730) = 40 + 10 = 50.
                for ( int i = 0, j = 1, v = 0; j < voltageLevels.length; i++, j++, v += 20 )
                {
                    if ( voltage <= voltageLevels[j] )
                    {
                        result = v + ( 20 * ( voltage - voltageLevels[i] ) ) / ( voltageLevels[j] - voltageLevels[i] );
                        break;
                    }
                }
            }
        }

        result = Math.min(result, 100); // 最大是百分之百电量
        result = Math.max(result, 0);   // 最小是0点电量
        return result;
    }

    /*
     * 解析电池电压，给出电池格数，如果低于第一个电压值则是0格
     */

    public int getPowerCount()
    {
        // The four thresholds give 0 to 4 bars: the index of the first threshold above the voltage
        // is the bar count, and a voltage at or above all of them keeps 4. For two cells at 745,
        // 745 < 760 at index 2 gives 2 bars.
        int[] voltageLevels;
        if ( mBatteryCount == 1 )
        { // 1节电池
            voltageLevels = new int[]{ 355, 365, 380, 395 };
        }
        else if ( mBatteryCount == 3 )
        { // 3节电池
            voltageLevels = new int[]{ 1065, 1095, 1140, 1185 };
        }
        else
        { // 其他按2节电池
            voltageLevels = new int[]{ 710, 730, 760, 790 };
        }
        int result = 4;

        // The conversion goes through BluetoothPrinter.toHundredths, unlike the direct cast in
        // powerPercentValue.
        int voltage = BluetoothPrinter.toHundredths( mBatteryVoltage );
        for ( int i = 0; i < voltageLevels.length; i++ )
        {
            if ( voltage < voltageLevels[i] )
            {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * @return 当前电池是否正在充电
     */
    public boolean isCharging()
    {
        return mChargeStatus == 1;
    }

    public boolean shownOpenHintVoice()
    {
        // The hint voice shows as on when bit 0x4000 of the hardware flags is set.
        return ( mHardwareFlags & 0x4000 ) == 0x4000;
    }

    /**
     * @return 是否自动出页
     */
    public boolean shownAutoOutPage()
    {
        // The logic is inverted: auto page-out shows as on when bit 0x10000000 of the software
        // flags is clear.
        return ( mSoftwareFlags & 0x10000000 ) != 0x10000000;
    }

    /**
     * @return 当前充电状态的显示
     */
    public String getChargeStatus()
    {
        // Both branches fall back to null when the resource is not found.
        return isCharging() ? ResourceValues.getStringOr( R.string.dzp_message_printer_status_charging, null ) : ResourceValues.getStringOr( R.string.dzp_message_printer_status_unCharge, null );
    }

    /**
     * @return 是否设备正常状态
     */
    public boolean isNormalStatus()
    {
        return mPrinterStatus == 0;
    }

    public PrintResult getPrintFailedReason()
    {
        // Any status not listed below, including 0 for normal, returns null, so null means there
        // is no known failure reason.
        PrintResult reason = null;
        switch ( mPrinterStatus )
        {

            default:
                break;
            case 34:
                reason = PrintResult.CoverOpened;
                break;
            case 35:
                reason = PrintResult.No_Paper;
                break;
            case 36:
                reason = PrintResult.TphOpened;
                break;
            case 37:
                reason = PrintResult.No_Ribbon;
                break;
            case 38:
                reason = PrintResult.Unmatched_Ribbon;
                break;
            case 50:
                reason = PrintResult.LabelCanOpend;
                break;
            case 32:
                reason = PrintResult.TphNotFound;
                break;
            case 33:
                reason = PrintResult.TphTooHot;
                break;
            case 39:
                reason = PrintResult.TphTooCold;
                break;
            case 31:
                reason = PrintResult.VolTooHigh;
                break;
            case 30:
                reason = PrintResult.VolTooLow;
                break;
            case 40:
                reason = PrintResult.Usedup_Ribbon;
                break;
            case 41:
                reason = PrintResult.Usedup_Ribbon2;
                break;
        }
        return reason;
    }

    public String getPrinterStatus()
    {
        // An unlisted status keeps the empty string, and a resource lookup can still give null
        // through its fallback.
        String result = ""; // 默认没有警告信息
        switch ( mPrinterStatus )
        {
            case 0: // 正常工作状态
                result = ResourceValues.getStringOr( R.string.str_normal, null );
                break;
            case 31: // 电源输入电压过高
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_voltoohigh, null );
                break;
            case 30: // 电源输入电压过低
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_voltoolow, null );
                break;
            case 32: // 没有检测到打印头
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_tphnotfound, null );
                break;
            case 33: // 打印头温度过高
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_tphtoohot, null );
                break;
            case 39: // 打印头温度过低
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_tphtoocold, null );
                break;
            case 34: // 打印机外盖打开
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_cover_opened, null );
                break;
            case 35: // 未检测到纸
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_no_paper, null );
                break;
            case 36:
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_ribbon_can_opened, null );
                break;
            case 50:
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_label_can_opend, null );
                break;
            case 40: // 碳带用完
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_usedup_ribbon, null );
                break;
            case 41: // 碳带用完
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_usedup_ribbon2, null );
                break;
            case 37: // 未检测到碳带
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_no_ribbon, null );
                break;
            case 38: // 碳带和纸不匹配
                result = ResourceValues.getStringOr( R.string.dzp_message_print_failed_unmatched_ribbon, null );
                break;
        }
        // For device type 3, every 碳 in the message is replaced with 色. containsSafe lets a null
        // result skip the replacement.
        if ( mDeviceType == 3
                && StringUtils.containsSafe( result, "碳" ) )
        {
            result = result.replace( "碳", "色" );
        }
        return result;
    }

    public String getShownDeviceName()
    {
        String shownDeviceName = null;
        try
        {
            // 查找此设备缓存的显示名称
            shownDeviceName = ( String )BaseApplication.PREFS.getValue( mDeviceName, "" );
            if ( StringUtils.isEmpty( shownDeviceName ) )
            {
                shownDeviceName = mDeviceName;
            }
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            shownDeviceName = mDeviceName;
        }
        return shownDeviceName;
    }

    /**
     * @return 返回设置界面的连接时间
     */
    @JSONField( serialize = false )
    public String getShownConnectTime()
    {
        // Uses minute precision, while setConnectTimeToNow stores times to the second.
        return getShownConnectTime( TimeFormat.Minute );
    }

    /**
     * @return 返回设置界面的连接时间
     */
    public String getShownConnectTime( TimeFormat timeFormat )
    {
        try
        {
            // Any error thrown while parsing mConnectTime or formatting the date gives an empty
            // string.
            return DateTimeUtils.formatDateInFormat( DateTimeUtils.parseDateTime( mConnectTime ), timeFormat );
        }
        catch ( Throwable t )
        {
            return "";
        }
    }

    // 设备系列名称
    @JSONField( serialize = false )
    public String getSeriesName()
    {
        // Returns the series name passed through StringUtils.encodeText rather than the raw field.
        return StringUtils.encodeText( mSeriesName );
    }

    // 设备接口名称
    @JSONField( serialize = false )
    public String getDevIntName()
    {
        return StringUtils.encodeText( mDevIntName );
    }

    /**
     * Both lists hold the same object references. One is kept sorted by sComparatorByTime (newest
     * first) and the other by sComparatorByMac for binary search. Every mutator updates both so
     * they hold the same set.
     */
    protected static final SortedArrayList< DzPrinterInfo > sPrinterInfosByTime = new SortedArrayList< DzPrinterInfo >();
    protected static final SortedArrayList< DzPrinterInfo > sPrinterInfosByMac = new SortedArrayList< DzPrinterInfo >();

    /**
     * Stays null until init runs; until then save writes nothing and returns false.
     */
    protected static String cacheFile = null;

    public static final String fnPrinterConnectHistory = "PrinterConnectHistory.bin";

    /**
     * 读取Printer信息配置文件中的打印机连接记录
     */
    public static void init( Context context, String cacheDirectory )
    {
        sPrinterInfosByTime.clear();
        sPrinterInfosByMac.clear();
        // The history file name is appended to the directory after ensuring it ends with a
        // separator.
        cacheFile = FileUtils.ensureTrailingSeparator( cacheDirectory ) + fnPrinterConnectHistory;

        try
        {
            // A missing file or malformed JSON lands in the catch below and leaves both lists
            // empty.
            List< DzPrinterInfo > printerInfos = JSON.parseArray( FileUtils.readTextFromPath( cacheFile ), DzPrinterInfo.class );
            if ( printerInfos != null && !printerInfos.isEmpty() )
            {
                for ( DzPrinterInfo printerInfo : printerInfos )
                {
                    // 没有记录连接类型时，使用地址类型
                    if ( printerInfo.mConnectType == 0 )
                    {
                        printerInfo.mConnectType = printerInfo.mDeviceAddrType;
                    }
                }
                // The same parsed objects go into both lists, and each list is then sorted with
                // its own comparator.
                sPrinterInfosByTime.addAll( printerInfos );
                sPrinterInfosByTime.sort( sComparatorByTime );
                sPrinterInfosByMac.addAll( printerInfos );
                sPrinterInfosByMac.sort( sComparatorByMac );
            }
        }
        catch ( Throwable e )
        {
            // 文件不存在或解析错误，等同于没有连接记录
        }
    }

    /**
     * @return 当前已经连接过的打印机信息列表
     */
    public static List< DzPrinterInfo > getAllPrinterInfos()
    {
        // Returns the live time-ordered list, not a copy. Changing it directly would not update
        // sPrinterInfosByMac or the file, so changes should go through the static mutators.
        return sPrinterInfosByTime;
    }

    /**
     * @param deviceAddress 打印机的地址
     * @return 如果地址对应的信息在已保存的打印机信息列表中，则返回，否则返回空
     */
    public static DzPrinterInfo getPrinterInfo( String deviceAddress )
    {
        if ( TextUtils.isEmpty( deviceAddress ) )
            return null;

        // A probe that carries only the address is enough, because sComparatorByMac compares
        // addresses alone, case-insensitively, so "AA:BB" finds a record stored as "aa:bb".
        DzPrinterInfo printerInfo = new DzPrinterInfo();
        printerInfo.mDeviceAddress = deviceAddress;
        int pos = sPrinterInfosByMac.binarySearch( printerInfo, sComparatorByMac );
        if ( pos >= 0 )
        {
            // Returns the cached instance itself, so changes to it affect the history without
            // re-sorting either list.
            return sPrinterInfosByMac.get( pos );
        }
        return null;
    }

    /**
     * @param deviceAddress 打印机的地址
     * @return 删除指定地址的打印机信息
     */
    public static boolean deletePrinterInfo( String deviceAddress )
    {
        if ( TextUtils.isEmpty( deviceAddress ) )
            return false;
        DzPrinterInfo printerInfo = new DzPrinterInfo();
        printerInfo.mDeviceAddress = deviceAddress;
        int pos = sPrinterInfosByMac.binarySearch( printerInfo, sComparatorByMac );
        if ( pos < 0 )
            return false;

        DzPrinterInfo cachePrinterInfo = sPrinterInfosByMac.get( pos );

        // The time list is searched by object, and the address list is cut by the index already
        // found, which keeps the two lists holding the same entries.
        sPrinterInfosByTime.remove( cachePrinterInfo );
        sPrinterInfosByMac.remove( pos );

        save();
        return true;
    }

    /**
     * 清除所有Printer缓存
     */
    public static void deleteAllPrinterInfos()
    {
        // Only saves when something was actually removed, so an empty history does not rewrite the
        // file.
        if ( sPrinterInfosByTime.size() > 0 )
        {
            sPrinterInfosByTime.clear();
            sPrinterInfosByMac.clear();

            save();
        }
    }

    /**
     * @return 最后一个连接的打印机
     */
    public static DzPrinterInfo getLastPrinterInfo()
    {
        // Index 0 is the most recent connection because sComparatorByTime sorts in descending
        // order.
        return sPrinterInfosByTime.isEmpty() ? null : sPrinterInfosByTime.get( 0 );
    }

    /**
     * 只保留最近连接的指定数量的打印机信息
     *
     * @param maxCount 最多保留的打印机数量
     */
    public static void keepPrinterInfoCount( int maxCount )
    {
        if ( maxCount <= 0 )
        {
            deleteAllPrinterInfos();
        }
        else if ( maxCount < sPrinterInfosByTime.size() )
        {
            // Truncating the time list keeps the newest maxCount entries. The address list is then
            // rebuilt from the survivors and re-sorted.
            sPrinterInfosByTime.setSize( maxCount );

            sPrinterInfosByMac.clear();
            sPrinterInfosByMac.addAll( sPrinterInfosByTime );
            sPrinterInfosByMac.sort( sComparatorByMac );

            save();
        }
    }

    /**
     * @return 保存打印机信息列表到文件是否成功
     */
    public static boolean save()
    {
        if ( TextUtils.isEmpty( cacheFile ) )
            return false;

        try
        {
            // Only the time-ordered list is written, as compact JSON; init rebuilds the address
            // order when it loads.
            String srText = JSON.toJSONString( sPrinterInfosByTime, false );
            return FileUtils.writeString( cacheFile, srText );
        }
        catch ( Throwable e )
        {
            return false;
        }
    }

    /**
     * @return 将当前Printer信息保存到历史连接列表
     */
    public boolean savePrinterInfo()
    {
        // Only a record that isConnected accepts gets into the history.
        if ( !this.isConnected() )
            return false;

        // Any existing entry with the same address, compared case-insensitively, is removed first,
        // so each address appears once in the history.
        int pos = sPrinterInfosByMac.binarySearch( this, sComparatorByMac );
        if ( pos >= 0 )
        {
            DzPrinterInfo cachePrinterInfo = sPrinterInfosByMac.get( pos );
            sPrinterInfosByTime.remove( cachePrinterInfo );
            sPrinterInfosByMac.remove( pos );
        }

        // The object itself is inserted at its sorted position in both lists, so later changes to
        // this instance also change the stored history.
        sPrinterInfosByTime.sortAdd( this, sComparatorByTime );
        sPrinterInfosByMac.sortAdd( this, sComparatorByMac );

        // Each call adds exactly one entry, so at most one entry is over the cap; the last one in
        // time order is the oldest and is dropped from both lists.
        if ( sPrinterInfosByTime.size() > SavedInfoMaxCount )
        {
            DzPrinterInfo cachePrinterInfo = sPrinterInfosByTime.get( sPrinterInfosByTime.size() - 1 );
            sPrinterInfosByTime.remove( sPrinterInfosByTime.size() - 1 );
            sPrinterInfosByMac.remove( cachePrinterInfo );
        }

        return save();
    }

    /**
     * 更新当前Printer信息的时间为当前时间
     */
    public void setConnectTimeToNow()
    {
        // Stores the time to the second, which is the text sComparatorByTime later sorts on.
        this.mConnectTime = DateTimeUtils.getCurrentTimeInFormat( TimeFormat.Second );
    }

    // 保存的打印机信息列表按时间降序排列
    public static final Comparator< DzPrinterInfo > sComparatorByTime = new Comparator< DzPrinterInfo >()
    {
        @Override
        public int compare( DzPrinterInfo info1, DzPrinterInfo info2 )
        {
            // The negation makes the order newest first. Equal times fall back to address in
            // ascending order, so the order stays deterministic.
            int result = -StringUtils.compareIgnoreCaseNullSafe( info1.mConnectTime, info2.mConnectTime );
            if ( result == 0 )
                result = StringUtils.compareIgnoreCaseNullSafe( info1.mDeviceAddress, info2.mDeviceAddress );
            return result;
        }
    };

    // 保存的打印机信息列表按地址升序排列
    public static final Comparator< DzPrinterInfo > sComparatorByMac = new Comparator< DzPrinterInfo >()
    {
        @Override
        public int compare( DzPrinterInfo info1, DzPrinterInfo info2 )
        {
            // The address alone, compared case-insensitively, is the identity key for history
            // lookup, replacement and deletion.
            return StringUtils.compareIgnoreCaseNullSafe( info1.mDeviceAddress, info2.mDeviceAddress );
        }
    };

    // 保存的打印机信息列表按名称升序排列
    public static final Comparator< DzPrinterInfo > sComparatorByName = new Comparator< DzPrinterInfo >()
    {
        @Override
        public int compare( DzPrinterInfo info1, DzPrinterInfo info2 )
        {
            // Sorts by name first, and entries with the same name are then ordered by address.
            int result = StringUtils.compareIgnoreCaseNullSafe( info1.mDeviceName, info2.mDeviceName );
            if ( result == 0 )
            {
                result = StringUtils.compareIgnoreCaseNullSafe( info1.mDeviceAddress, info2.mDeviceAddress );
            }
            return result;
        }
    };

    @JSONField( serialize = false )
    public boolean isGapTypeSupported( int gapType )
    {
        // A null or empty list gives false. Otherwise gapType 2 is supported only if some item
        // equals the text "2" exactly.
        String[] allTypes = StringUtils.splitListItems( mSupportedGapTypes );
        if ( allTypes != null && allTypes.length > 0 )
        {
            String strGapType = "" + gapType;
            for ( String type : allTypes )
            {
                if ( type.equals( strGapType ) )
                    return true;
            }
        }
        return false;
    }
}
