/*
 * Collects the protocol byte codes, command bytes and integer settings used by the printer code,
 * plus the default PrinterParam that printer settings start from. fromPrinterSettings clones that
 * default and overlays the address, connection type and shown name, then a DPI derived from that
 * name. The default is built once, when the class loads, and reads two of its values from integer
 * resources.
 */
package com.syrovia.data;

import printer.ble.BluetoothUtils;
import com.syrovia.common.ResourceValues;
import com.syrovia.printer.R;
import com.syrovia.printer.PrinterConnector.PrinterParam;
import com.syrovia.printer.Printer.ConnectType;
import com.syrovia.printer.Printer.PrinterAddress;

/**
 * 打印机协议常量及默认打印机参数
 */
public final class PrinterDefaults {

	/**
	 * CODE_RAW and CODE_00 share the value 0, the same type value DataPackage treats as raw and
	 * unframed.
	 */
	public static final byte CODE_RAW = (byte)(0x00);
	public static final byte CODE_70 = (byte)(0x70);
	public static final byte CODE_00 = (byte)(0x00);
	public static final byte CODE_01 = (byte)(0x01);
	public static final byte CODE_02 = (byte)(0x02);
	public static final byte CODE_0A = (byte)(0x0A);
	public static final byte CODE_0B = (byte)(0x0B);
	public static final byte CODE_0C = (byte)(0x0C);
	/**
	 * These values match DataPackage.V1_CODE and the standard start byte that
	 * DataPackage.versionFlag holds after resetMode.
	 */
	public static final byte CODE_1E = (byte)(0x1E);
	public static final byte CODE_1F = (byte)(0x1F);
	public static final byte CODE_20 = (byte)(0x20);
	public static final byte CODE_21 = (byte)(0x21);
	public static final byte CODE_22 = (byte)(0x22);
	public static final byte CODE_23 = (byte)(0x23);
	public static final byte CODE_24 = (byte)(0x24);
	public static final byte CODE_25 = (byte)(0x25);
	public static final byte CODE_26 = (byte)(0x26);
	public static final byte CODE_27 = (byte)(0x27);
	public static final byte CODE_28 = (byte)(0x28);
	public static final byte CODE_29 = (byte)(0x29);
	public static final byte CODE_32 = (byte)(0x32);
	public static final byte CODE_80 = (byte)(0x80);
	public static final byte CODE_78 = (byte)(0x78);
	public static final short SHORT_0 = (short)(0x0000);
	public static final short SHORT_12 = (short)(0x000C);
	public static final short SHORT_16 = (short)(0x0010);

	/**
	 * Several command bytes share values with the CODE_ constants above, for example CMD_20 and
	 * CODE_20.
	 */
	public static final byte CMD_79 = (byte)(0x79);
	public static final byte CMD_7A = (byte)(0x7A);
	public static final byte CMD_7C = (byte)(0x7C);
	public static final byte CMD_71 = (byte)(0x71);
	public static final byte CMD_72 = (byte)(0x72);
	public static final byte CMD_75 = (byte)(0x75);
	public static final byte CMD_76 = (byte)(0x76);
	public static final byte CMD_77 = (byte)(0x77);
	public static final byte CMD_20 = (byte)(0x20);
	public static final byte CMD_21 = (byte)(0x21);
	public static final byte CMD_22 = (byte)(0x22);
	public static final byte CMD_25 = (byte)(0x25);
	public static final byte CMD_26 = (byte)(0x26);
	public static final byte CMD_27 = (byte)(0x27);
	public static final byte CMD_28 = (byte)(0x28);
	public static final byte CMD_23 = (byte)(0x23);
	public static final byte CMD_43 = (byte)(0x43);
	public static final byte CMD_44 = (byte)(0x44);
	public static final byte CMD_42 = (byte)(0x42);
	public static final byte CMD_45 = (byte)(0x45);
	public static final byte CMD_47 = (byte)(0x47);
	public static final byte CMD_48 = (byte)(0x48);
	public static final byte CMD_49 = (byte)(0x49);
	public static final byte CMD_52 = (byte)(0x52);
	public static final byte CMD_57 = (byte)(0x57);
	public static final byte CMD_59 = (byte)(0x59);

	public static final byte CMD_7D = (byte)(0x7D);
	public static final byte CMD_4D = (byte)(0x4D);
	public static final byte CMD_4F = (byte)(0x4F);
	public static final byte CMD_5A = (byte)(0x5A);
	public static final byte CMD_61 = (byte)(0x61);
	public static final byte CMD_83 = (byte)(0x83);
	public static final byte PARAM_01 = (byte)(0x01);
	public static final byte PARAM_02 = (byte)(0x02);
	public static final byte CMD_84 = (byte)(0x84);
	public static final byte CMD_88 = (byte)(0x88);
	public static final byte CMD_9E = (byte)(0x9E);
	public static final byte CMD_9F = (byte)(0x9F);
	public static final byte CMD_0A = (byte)(0x0A);
	public static final byte CMD_7F = (byte)(0x7F);
	public static final byte CMD_73 = (byte)(0x73);
	public static final byte CMD_11 = (byte)(0x11);
	public static final byte CMD_29 = (byte)(0x29);
	/**
	 * Same value as CMD_29.
	 */
	public static final byte CMD_29_EXT = (byte)(0x29);
	public static final byte CMD_2B = (byte)(0x2B);
	public static final byte CMD_2C = (byte)(0x2C);
	public static final byte CMD_2D = (byte)(0x2D);
	public static final byte CMD_3C = (byte)(0x3C);
	public static final byte CMD_3D = (byte)(0x3D);
	public static final byte CMD_2E = (byte)(0x2E);
	public static final byte FLAG_01 = (byte)(0x01);
	public static final byte FLAG_02 = (byte)(0x02);

	/**
	 * The value 255, which PrinterUtils.nextIndex and previousIndex place between the last index
	 * and 0.
	 */
	public static final int INDEX_NONE = 255;
	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	public static final int STATE_4 = 4;
	public static final int MODE_0 = 0;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	public static final int DELAY_0 = 0;
	public static final int DELAY_300 = 300;
	public static final int DIRECTION_0 = 0;
	public static final int DIRECTION_1 = 1;
	public static final int DIRECTION_2 = 2;
	public static final int DIRECTION_3 = 3;
	public static final int ROTATION_90 = 90;
	public static final int ROTATION_180 = 180;
	public static final int ROTATION_270 = 270;
	public static final int ROTATION_0 = 0;
	public static final int ANGLE_0 = 0;
	public static final int ANGLE_270 = 270;

	public static final int STATUS_01000000 = 0x01000000;
	public static final int STATUS_01010000 = android.R.attr.theme;
	public static final int STATUS_01020000 = android.R.id.background;
	public static final int STATUS_01040000 = android.R.string.cancel;
	public static final int STATUS_02000000 = 0x02000000;
	public static final int STATUS_02010000 = 0x02010000;
	public static final int STATUS_02010001 = 0x02010001;
	public static final int STATUS_02010002 = 0x02010002;
	public static final int STATUS_02020000 = 0x02020000;
	public static final int STATUS_02020001 = 0x02020001;
	public static final int STATUS_02020002 = 0x02020002;
	public static final int STATUS_04000000 = 0x04000000;
	public static final int STATUS_04010000 = 0x04010000;
	public static final int STATUS_04020000 = 0x04020000;

	public static final int RESULT_0 = 0;
	public static final int RESULT_1 = 1;
	public static final int RESULT_2 = 2;
	public static final int RESULT_3 = 3;
	public static final int ERROR_300 = 300;
	public static final int ERROR_301 = 301;
	public static final int ERROR_302 = 302;
	public static final int ERROR_303 = 303;
	public static final int ERROR_4 = 4;
	public static final int ERROR_4001 = 4001;
	public static final int ERROR_401 = 401;
	public static final int ERROR_402 = 402;
	public static final int ERROR_5 = 5;
	public static final int ERROR_6 = 6;
	public static final int COUNT_0 = 0;
	public static final int COUNT_5 = 5;
	public static final int COUNT_14 = 14;
	public static final int STEP_0 = 0;
	public static final int STEP_2 = 2;
	public static final int STEP_4 = 4;
	public static final int SIZE_0 = 0;
	public static final int SIZE_22 = 22;
	public static final int SIZE_12 = 12;
	public static final int SIZE_116 = 116;
	public static final int LOWER_0 = 0;
	public static final int START_0 = 0;
	public static final int LIMIT_15 = 15;
	public static final int INDEX_0 = 0;
	public static final int INDEX_1 = 1;
	public static final int INDEX_17 = 17;
	public static final int OPTION_0 = 0;
	public static final int OPTION_17 = 17;
	public static final int OPTION_1 = 1;
	public static final int OPTION_2 = 2;
	public static final int OPTION_3 = 3;
	public static final int OPTION_5 = 5;
	public static final int OPTION_6 = 6;
	public static final int OPTION_63 = 63;
	public static final int OPTION_240 = 240;
	public static final int OPTION_255 = 255;
	public static final int MASK_0 = 0;
	public static final int MASK_NONE = 0;
	public static final int MASK_16 = 16;
	public static final int MASK_20 = 20;
	public static final int MASK_31 = 31;
	public static final int MASK_240 = 240;
	public static final int MASK_248 = 248;
	public static final int SHIFT_1 = 1;
	public static final int SHIFT_2 = 2;
	public static final int WIDTH_2 = 2;
	public static final int SHIFT_4 = 4;
	public static final int SHIFT_6 = 6;
	public static final int WIDTH_6 = 6;
	public static final int FLAG_4000 = 0x4000;
	public static final int FLAG_10 = 0x10;
	public static final int FLAG_20 = 0x20;
	public static final int FLAG_20000 = 0x20000;
	public static final int FLAG_10000000 = 0x10000000;
	public static final int BIT_1 = 0x1;
	public static final int BIT_10 = 0x10;
	public static final int BIT_20 = 0x20;
	public static final int BIT_80 = 0x80;
	public static final int BITS_F0 = 0xF0;
	public static final int BIT_100 = 0x100;
	public static final int BITS_NONE = 0;
	public static final int BIT_200 = 0x200;
	public static final int BIT_400 = 0x400;
	public static final int BITS_600 = 0x600;
	public static final int EXTRA_1 = 1;
	public static final int EXTRA_2 = 2;
	public static final int EXTRA_1000 = 0x1000;
	public static final int EXTRA_80 = 0x80;

	public static final int[] DEFAULT_SEQUENCE = { 2, 3, 0 };
	public static final int[] DEFAULT_SIZES = { 22, 12 };
	public static final int[] DEFAULT_OPTIONS = { 17, 1 };

	/**
	 * Built during class initialization, so the two resource lookups run once, on first use of
	 * this class. The values 203 and 384 are passed to getIntOr alongside the resources named
	 * DzCommon_printer_default_dpi and DzCommon_printer_default_width. The three arrays above are
	 * passed in as they stand.
	 */
	public static final PrinterParam DEFAULT_PRINTER_INFO = new PrinterParam(
			2,
			"DPXX-XXXXXXXX",
			"2.0",
			"2.0.20160118",
			"",
			0,
			ResourceValues.getIntOr(R.integer.DzCommon_printer_default_dpi, 203),
			ResourceValues.getIntOr(R.integer.DzCommon_printer_default_width, 384),
			5,
			15,
			5,
			2,
			5,
			2,
			300,
			0,
			15,
			17,
			DEFAULT_SEQUENCE,
			DEFAULT_SIZES,
			DEFAULT_OPTIONS,
			"",
			"",
			"",
			0,
			0,
			0,
			0,
			0
	);

	/**
	 * 以默认参数为基础，填入打印机地址信息，并根据设备名称确定打印分辨率
	 */
	public static PrinterParam fromPrinterSettings(PrinterAddress address) {
		// Each call starts from its own clone of the default.
		PrinterParam p = DEFAULT_PRINTER_INFO.clone();
		// A null address returns the clone with only the default values.
		if (address != null) {
			p.deviceAddress = address.macAddress;
			p.deviceAddrType = ConnectType.value(address.addressType);
			p.deviceName = address.shownName;

			// BluetoothUtils.parse fills a FlowControl from the shown device name, and its dpi
			// replaces the resource-based default for printerDPI.
			BluetoothUtils.FlowControl f = new BluetoothUtils.FlowControl();
			BluetoothUtils.parse(p.deviceName, f);
			p.printerDPI = f.dpi;
		}
		return p;
	}
}
