/*
 * Finds and filters attached USB printers through the platform UsbManager, gains access to them,
 * and reports permission grants and detaches to a subclass. The constructor registers two
 * receivers: attachReceiver requests access when a device passing isPrinterDevice is attached and
 * calls onDeviceDetached when one is removed, and permissionReceiver calls onPermissionGranted
 * after the user grants access. requestAccess calls onPermissionGranted directly when permission
 * is already held; otherwise the reply arrives through permissionReceiver. The static helpers open
 * and close connections and look up devices by path or product name, logging exceptions and
 * returning null; unregisterReceivers undoes the registration.
 */
package app.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.R;

import java.util.HashMap;

@SuppressWarnings("unused")
public abstract class UsbDeviceManager {
	/**
	 * Private broadcast action for permission replies; requestAccess builds its PendingIntent with
	 * it and permissionReceiver listens for it.
	 */
	public final String permissionAction = "com.syrovia.usb.action";
	@NonNull
	public final Context context;
	/**
	 * Null when the system has no USB service; the constructor then registers no receivers, and
	 * the lookups and requestAccess return null or false.
	 */
	@Nullable
	public final UsbManager usbManager;

	public UsbDeviceManager(@NonNull final Context context) {
		this.context = context;
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			return;
		}

		// The receivers and triggerOnlyVisible are field initialisers, which run before this body,
		// so both receivers exist when registered.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		context.registerReceiver(attachReceiver, filter);
		context.registerReceiver(permissionReceiver, new IntentFilter(permissionAction));
	}

	@Nullable
	@SuppressWarnings("ConstantConditions")
	public static UsbDeviceConnection openConnection(@NonNull final UsbManager usbManager, @NonNull final UsbDevice device) {
		// Null arguments are rejected despite the annotations; an exception from openDevice is
		// logged and gives null.
		if (usbManager == null || device == null) return null;
		try {
			return usbManager.openDevice(device);
		} catch (final Throwable e) {
			UsbDataChannel.LOG.error(e.getMessage());
			return null;
		}
	}

	public static void closeConnection(@NonNull final UsbDeviceConnection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (final Throwable e) {
				UsbDataChannel.LOG.error(e.getMessage());
			}
		}
	}

	@SuppressWarnings({"ConstantConditions"})
	@Nullable
	public static UsbDevice findDeviceByPath(@NonNull final UsbManager usbManager, @NonNull final String path) {
		// Matches the exact system device name from getDevicePath, the same value UsbDataChannel
		// reports as its address.
		if (usbManager == null || TextUtils.isEmpty(path)) return null;
		try {
			final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			if (deviceList == null) return null;
			for (UsbDevice dev : deviceList.values()) {
				if (StringUtils.equalsNullSafe(path, getDevicePath(dev))) {
					return dev;
				}
			}
		} catch (final Throwable e) {
			UsbDataChannel.LOG.error(e.getMessage());
		}
		return null;
	}

	@SuppressWarnings("ConstantConditions")
	@Nullable
	public static String normalizeModelName(@Nullable final String productName) {
		// Null or empty input comes back unchanged. Several model prefixes, compared ignoring case
		// and including their trailing space, are replaced by a shared upper-case family prefix
		// and the rest of the name is kept from index 5 or 9; both product-name lookups apply this
		// before comparing.
		if (TextUtils.isEmpty(productName)) {
			return productName;
		}
		if (StringUtils.startsWithIgnoreCase(productName, "DP23 ")
				|| StringUtils.startsWithIgnoreCase(productName, "DP26 ")
				|| StringUtils.startsWithIgnoreCase(productName, "DP27 ")
				|| StringUtils.startsWithIgnoreCase(productName, "DP28 ")) {
			return "DP20 " + productName.substring(5);
		}
		if (StringUtils.startsWithIgnoreCase(productName, "DT60 ")
				|| StringUtils.startsWithIgnoreCase(productName, "DT63 ")
				|| StringUtils.startsWithIgnoreCase(productName, "DT66 ")) {
			return "DT20 " + productName.substring(5);
		}
		if (StringUtils.startsWithIgnoreCase(productName, "DT60PLUS ")
				|| StringUtils.startsWithIgnoreCase(productName, "DT63PLUS ")
				|| StringUtils.startsWithIgnoreCase(productName, "DT66PLUS ")) {
			return "DT20PLUS " + productName.substring(9);
		}
		return productName;
	}

	@SuppressWarnings({"ConstantConditions"})
	@Nullable
	public static UsbDevice findDeviceByProductName(@NonNull final UsbManager usbManager, @NonNull String productName) {
		if (usbManager == null) return null;
		try {
			productName = normalizeModelName(productName);
			final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			if (deviceList == null) return null;
			for (UsbDevice dev : deviceList.values()) {
				// Returns the first device, in the map's unspecified iteration order, whose
				// product name starts with the normalised name, ignoring case.
				if (StringUtils.startsWithIgnoreCase(dev.getProductName(), productName)) {
					return dev;
				}
			}
		} catch (final Throwable e) {
			UsbDataChannel.LOG.error(e.getMessage());
		}
		return null;
	}

	@Nullable
	@SuppressWarnings("ConstantConditions")
	public static String getDevicePath(@NonNull final UsbDevice device) {
		// The device name serves as the path in every lookup here and as UsbDataChannel's address;
		// a null device or an exception gives null.
		if (device == null) return null;
		try {
			return device.getDeviceName();
		} catch (Throwable e) {
			UsbDataChannel.LOG.error(e.getMessage());
		}
		return null;
	}

	@Nullable
	public UsbDeviceConnection openDeviceConnection(@NonNull final UsbDevice device) {
		return openConnection(usbManager, device);
	}

	/**
	 * 请求访问USB设备；已有权限时直接回调onPermissionGranted，否则向用户申请权限。
	 *
	 * @param usbDevice 待访问的USB设备
	 * @return 已直接回调或已发出权限申请返回true
	 */
	@SuppressWarnings({"UnusedReturnValue", "ConstantConditions"})
	public boolean requestAccess(@NonNull final UsbDevice usbDevice) {
		if (usbDevice == null || usbManager == null) return false;
		// With triggerOnlyVisible set, nothing is requested while the application is not visible
		// and the call returns false.
		if (BaseApplication.getVisibility() != BaseApplication.AppVisibility.Visible && triggerOnlyVisible) {
			return false;
		}
		try {
			// Permission already held: the callback runs synchronously on the caller's thread and
			// no broadcast follows.
			if (usbManager.hasPermission(usbDevice)) {
				// 直接回调持有权限
				onPermissionGranted(usbManager, usbDevice);
			} else {
				// The intent is limited to this package, and the PendingIntent is mutable so the
				// system can add the device and grant-result extras that permissionReceiver reads.
				Intent intent = new Intent(permissionAction);
				intent.setPackage(context.getPackageName());
				PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
				usbManager.requestPermission(usbDevice, pi);
			}
			return true;
		} catch (final Throwable e) {
			UsbDataChannel.LOG.error(e.getMessage());
		}
		return false;
	}

	/**
	 * Requests access to the first device passing isPrinterDevice, returning false when there is
	 * none.
	 */
	public boolean requestFirstAccess() {
		final UsbDevice dev = findFirstPrinter();
		if (dev == null) return false;
		return requestAccess(dev);
	}

	@Nullable
	@SuppressWarnings({"ConstantConditions"})
	public UsbDevice findFirstPrinter() {
		if (usbManager == null) return null;
		try {
			final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			if (deviceList == null) return null;
			for (UsbDevice dev : deviceList.values()) {
				if (isPrinterDevice(dev)) {
					return dev;
				}
			}
		} catch (final Throwable e) {
			UsbDataChannel.LOG.error(e.getMessage());
		}
		return null;
	}

	@Nullable
	public UsbDevice findDevice(@Nullable String path) {
		return findDeviceMatching(path, true);
	}

	@Nullable
	@SuppressWarnings({"ConstantConditions"})
	public UsbDevice findDeviceMatching(@Nullable String path, boolean isPrinterDevice) {
		if (usbManager == null || TextUtils.isEmpty(path)) return null;
		try {
			final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			if (deviceList == null) return null;
			for (UsbDevice dev : deviceList.values()) {
				// When the isPrinterDevice parameter, which shadows the method, is true, a path
				// match must also pass the printer check.
				if (StringUtils.equalsNullSafe(path, getDevicePath(dev)) && (!isPrinterDevice || isPrinterDevice(dev))) {
					return dev;
				}
			}
		} catch (final Throwable e) {
			UsbDataChannel.LOG.error(e.getMessage());
		}
		return null;
	}

	@Nullable
	public UsbDevice findProductDevice(@Nullable String productName) {
		return findProductDeviceMatching(productName, true);
	}

	@Nullable
	@SuppressWarnings({"ConstantConditions"})
	public UsbDevice findProductDeviceMatching(@NonNull String productName, boolean isPrinterDevice) {
		if (usbManager == null) return null;
		try {
			productName = normalizeModelName(productName);
			final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			if (deviceList == null) return null;
			for (UsbDevice dev : deviceList.values()) {
				if (StringUtils.startsWithIgnoreCase(dev.getProductName(), productName) && (!isPrinterDevice || isPrinterDevice(dev))) {
					return dev;
				}
			}
		} catch (final Throwable e) {
			UsbDataChannel.LOG.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Read from a boolean resource with true as default; when true, requestAccess, and so the
	 * attach receiver, does nothing while the app is not visible.
	 */
	public boolean triggerOnlyVisible = ResourceValues.getBooleanOr(R.bool.DzPrinter_trigger_usb_only_visible, true);

	@SuppressWarnings({"ConstantConditions"})
	public boolean isPrinterDevice(@NonNull final UsbDevice device) {
		if (device == null) return false;
		final int vendorId = device.getVendorId();
		final int productId = device.getProductId();
		// Only devices with vendor ID 0x0483 and product ID from 0x5A00 to 0x5AFE skip the version
		// check.
		if (vendorId != 0x0483 || productId < 0x5A00 || productId >= 0x5AFF) {
			// 版本号必须以由VID和PID计算出的校验串结尾
			final int mixed = vendorId ^ productId;
			// Example with vendor 0x0001 and product 0x0002: mixed is 3, checkByte is 3, the
			// shifted sum is 1 + 2 = 3 and & 7 keeps 3, so the suffix is "3.03". The sum adds
			// whole shifted values rather than single nibbles, and the two nibbles of checkByte
			// are appended as decimal numbers, so 0xAB gives "1011" after the dot.
			final int checkByte = ((mixed >>> 0) ^ (mixed >>> 8)) & 0xFF;
			final String versionSuffix = (((vendorId >>> 12) + (vendorId >>> 8) + (vendorId >>> 4) + (vendorId >>> 0)
					+ (productId >>> 12) + (productId >>> 8) + (productId >>> 4) + (productId >>> 0)) & 7)
					+ "." + ((checkByte >>> 4) & 0xF) + (checkByte & 0xF);
			if (!device.getVersion().endsWith(versionSuffix)) {
				return false;
			}
		}
		// Whether or not the version check ran, the upper-cased manufacturer name must contain one
		// of five fixed tokens; a null name becomes empty and fails.
		String mManufacturerName = StringUtils.toUpperSafe(device.getManufacturerName());
		if (mManufacturerName == null) mManufacturerName = "";
		return mManufacturerName.indexOf("DETONG") >= 0 || mManufacturerName.indexOf("SYROVIA") >= 0 || mManufacturerName.indexOf("YINLIFUN") >= 0 || mManufacturerName.indexOf("PINGJIANG") >= 0 || mManufacturerName.indexOf("PINGDONG") >= 0;
	}

	/**
	 * 用户已授予USB设备访问权限时回调。
	 *
	 * @param usbManager 所使用的USB设备管理器
	 * @param usbDevice  已获得权限的USB设备
	 */
	public abstract void onPermissionGranted(@NonNull final UsbManager usbManager, @NonNull final UsbDevice usbDevice);

	/**
	 * 外部可在该处释放参数。
	 *
	 * @param usbService   所使用的USB设备管理器
	 * @param currentDevice 被删除的USB设备，需要自行比较是否是关联的设备
	 */
	public abstract void onDeviceDetached(@NonNull final UsbManager usbService, @NonNull final UsbDevice currentDevice);

	/**
	 * Only devices passing isPrinterDevice are handled: an attach leads to requestAccess, which
	 * may be dropped while the app is not visible, and a detach goes to onDeviceDetached for the
	 * subclass to compare with its own device.
	 */
	public final BroadcastReceiver attachReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (isPrinterDevice(dev)) {
					requestAccess(dev);
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (isPrinterDevice(dev)) {
					onDeviceDetached(usbManager, dev);
				}
			}
		}
	};

	public final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			// A grant is acted on only after hasPermission confirms it and the device passes the
			// printer check; denials are ignored.
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				if (usbManager.hasPermission(dev) && isPrinterDevice(dev)) {
					onPermissionGranted(usbManager, dev);
				}
			}
		}
	};

	/**
	 * The context holds both receivers, and through them this manager, until this is called.
	 */
	public void unregisterReceivers() {
		context.unregisterReceiver(attachReceiver);
		context.unregisterReceiver(permissionReceiver);
	}
}
