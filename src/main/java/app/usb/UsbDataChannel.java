/*
 * Wraps one claimed USB interface as a printer connection: findChannel picks the interface and its
 * endpoint pair, a constructor claims it and starts a UsbReader on the IN endpoint, and write
 * sends data on the OUT endpoint. On HID interfaces both directions use a framed packet of start
 * byte, payload length and payload, so incoming frames are unwrapped before they reach the package
 * reader and outgoing data is split into full-size frames. Other interface classes pass raw bytes
 * both ways. The connection field is the only mutable state; once disconnect clears it, writes
 * fail and the getters that check isConnected return 0 or null.
 */
package app.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.AppLogger;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;
import com.syrovia.data.PrinterConnection;
import com.syrovia.printer.Printer;
import com.syrovia.printer.PrinterConnector;

@SuppressWarnings("unused")
public abstract class UsbDataChannel implements PrinterConnection {
	public static final AppLogger LOG = AppLogger.get("DzPrinter.DataChannelUSB");

	/**
	 * Marks an HID frame that carries payload: byte 0 is this value, byte 1 the payload length,
	 * and the payload starts at byte 2; write and the reader's handleData both use this layout.
	 */
	public final byte startByte = 0x1E;
	/**
	 * Incoming HID frames whose first byte is at least this value and below startByte are device
	 * log lines, not data.
	 */
	public final byte debugTagBase = 0x10;

	public final UsbDevice device;
	public final String productName;
	/**
	 * Not final because disconnect sets it to null, and isConnected tests only that.
	 */
	public UsbDeviceConnection connection;
	public final UsbInterface usbInterface;

	public final int interfaceClass;
	public final UsbEndpoint readEndpoint;
	public final UsbEndpoint writeEndpoint;
	public final int readPacketSize;
	public final int writePacketSize;

	public final UsbReader reader;
	/**
	 * Frame buffer for HID writes, one OUT packet long; it is null for other classes or without an
	 * OUT endpoint, and write only touches it on the HID path with a positive packet size.
	 */
	public final byte[] writeBuffer;

	/**
	 * Result of findChannel: the display name, the chosen interface, and its first IN and first
	 * OUT endpoint, either of which may be null.
	 */
	public static class ChannelInfo {
		public final String name;
		public final UsbInterface usbInterface;
		public final UsbEndpoint readEndpoint;
		public final UsbEndpoint writeEndpoint;

		public ChannelInfo(final String name, final UsbInterface usbInterface, final UsbEndpoint readEndpoint, final UsbEndpoint writeEndpoint) {
			this.name = name;
			this.usbInterface = usbInterface;
			this.readEndpoint = readEndpoint;
			this.writeEndpoint = writeEndpoint;
		}
	}

	/**
	 * Sorts interfaces into nine priority slots: printer 0, HID 1, CDC data 2, plus 3 when the
	 * interface has an OUT endpoint but no IN endpoint and plus 6 when it has only an IN endpoint.
	 * Other classes, interfaces without endpoints and printer interfaces whose OUT endpoint number
	 * is 4 are skipped. The first interface to fill a slot keeps it and the lowest filled slot
	 * wins; an HID interface with only an IN endpoint lands in slot 7 and loses to a CDC data
	 * interface with both (slot 2). Null when no slot is filled; the connection argument is not
	 * read.
	 */
	@SuppressWarnings({"ConstantConditions"})
	@Nullable
	public static ChannelInfo findChannel(final UsbDevice device, @SuppressWarnings("unused") final UsbDeviceConnection connection) {
		final int n = device.getInterfaceCount();
		// 优先级：打印接口>HID接口>数据接口；只有单向端点的接口排在其后
		final ChannelInfo[] channels = new ChannelInfo[9];
		String name = device.getProductName();

		for (int i = 0; i < n; ++i) {
			int index = -1;
			final UsbInterface usbInterface = device.getInterface(i);
			switch (usbInterface.getInterfaceClass()) {
				case UsbConstants.USB_CLASS_PRINTER:
					index = 0;
					break;
				case UsbConstants.USB_CLASS_HID:
					index = 1;
					break;
				case UsbConstants.USB_CLASS_CDC_DATA:
					index = 2;
					break;
			}
			if (index < 0) continue;
			// The name is taken from the first interface of a known class before its endpoints are
			// checked, so an interface skipped below can still supply it.
			if (TextUtils.isEmpty(name)) {
				name = usbInterface.getName();
			}

			UsbEndpoint readEndpoint = null;
			UsbEndpoint writeEndpoint = null;

			for (int j = 0, size = usbInterface.getEndpointCount(); j < size; ++j) {
				final UsbEndpoint endpoint = usbInterface.getEndpoint(j);
				// Only the first endpoint in each direction is kept.
				if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
					// 输入端点，一般为读端点
					if (readEndpoint == null) readEndpoint = endpoint;
				} else {
					// 输出端点，一般为写端点
					if (writeEndpoint == null) writeEndpoint = endpoint;
				}
			}

			if (writeEndpoint != null) {
				// 跳过输出端点号为4的打印接口；没有读端点的接口降低优先级
				if (index != 0 || writeEndpoint.getEndpointNumber() != 4) {
					if (readEndpoint == null) index += 3;
				} else {
					continue;
				}
			} else if (readEndpoint != null) {
				index += 6;
			} else {
				continue;
			}

			if (channels[index] == null) {
				channels[index] = new ChannelInfo(name, usbInterface, readEndpoint, writeEndpoint);
			}
		}
		// Final fallback is the system device name; the result is rebuilt with this name because a
		// slot may have stored an earlier, still empty one.
		if (TextUtils.isEmpty(name)) name = device.getDeviceName();
		for (int i = 0; i < channels.length; ++i) {
			if (channels[i] != null) {
				return new ChannelInfo(name, channels[i].usbInterface, channels[i].readEndpoint, channels[i].writeEndpoint);
			}
		}
		return null;
	}

	public UsbDataChannel(final UsbDevice device, final UsbDeviceConnection connection, final ChannelInfo channelInfo) {
		this(device, connection, channelInfo.name, channelInfo.usbInterface, channelInfo.readEndpoint, channelInfo.writeEndpoint);
	}

	public UsbDataChannel(final UsbDevice device, final UsbDeviceConnection connection, final String name, final ChannelInfo channelInfo) {
		this(device, connection, name, channelInfo.usbInterface, channelInfo.readEndpoint, channelInfo.writeEndpoint);
	}

	/**
	 * Packet sizes are 0 for a missing endpoint, which write treats as failure. interfaceClass is
	 * assigned before the reader is built because the reader's thread starts inside its
	 * constructor and may call handleData at once. The interface is claimed with force set, so the
	 * platform may detach a kernel driver holding it.
	 */
	public UsbDataChannel(final UsbDevice device, final UsbDeviceConnection connection, final String name, final UsbInterface usbInterface, final UsbEndpoint readEndpoint, final UsbEndpoint writeEndpoint) {
		this.device = device;
		this.connection = connection;
		this.productName = name;
		this.usbInterface = usbInterface;
		this.interfaceClass = usbInterface.getInterfaceClass();
		this.readEndpoint = readEndpoint;
		this.writeEndpoint = writeEndpoint;
		this.readPacketSize = readEndpoint == null ? 0 : readEndpoint.getMaxPacketSize();
		this.writePacketSize = writeEndpoint == null ? 0 : writeEndpoint.getMaxPacketSize();

		connection.claimInterface(usbInterface, true);
		reader = readEndpoint == null ? null : new UsbReader(connection, readEndpoint) {
			@Override
			public void onLog(final String command) {
				setAddress(command);
			}

			@Override
			public void handleData(final byte[] data, final int length) {
				// Non-HID bytes go straight to the package reader; HID frames shorter than 2 bytes
				// are dropped.
				if (interfaceClass != UsbConstants.USB_CLASS_HID) {
					adapter.receiveRange(data, 0, length);
				} else if (length >= 2) {
					if (data[0] == startByte) {
						// The declared length is clamped to what arrived: a 64-byte frame whose
						// byte 1 is 0xFF yields 62 payload bytes from index 2.
						int n = data[1] & 0xFF;
						final int l = length - 2;
						if (n > l) n = l;
						adapter.receiveRange(data, 2, n);
					} else if (data[0] >= debugTagBase && data[0] < startByte) {
						LOG.info("DEVLOG-" + (data[0] - debugTagBase) + " " + StringUtils.fromBytesAt(data, 2, length));
					}
				}
			}

			@Override
			public void onDisconnected() {
				setOptions(Printer.ConnectionState.Disconnected);
			}

			@Override
			public void onMessage(final DataPackage pkg) {
				send(pkg);
			}
		};
		writeBuffer = writePacketSize <= 0 || interfaceClass != UsbConstants.USB_CLASS_HID ? null : new byte[writePacketSize];
	}

	public String getProductName() {
		return productName;
	}

	public int getInterfaceClass() {
		// Returns 0 once disconnected, although the interfaceClass field keeps the value read at
		// construction.
		return isConnected() ? usbInterface.getInterfaceClass() : 0;
	}

	public String getInterfaceName() {
		return isConnected() ? usbInterface.getName() : null;
	}

	public int getInterfaceProtocol() {
		return isConnected() ? usbInterface.getInterfaceProtocol() : 0;
	}

	public int getInterfaceSubclass() {
		return isConnected() ? usbInterface.getInterfaceSubclass() : 0;
	}

	public String getManufacturerName() {
		return isConnected() ? device.getManufacturerName() : null;
	}

	public int getProductId() {
		return isConnected() ? device.getProductId() : 0;
	}

	public String getDeviceProductName() {
		return isConnected() ? device.getProductName() : null;
	}

	public int getReadPacketSize() {
		return readPacketSize;
	}

	public int getVendorId() {
		return isConnected() ? device.getVendorId() : 0;
	}

	public String getVersion() {
		return isConnected() ? device.getVersion() : null;
	}

	public int getWritePacketSize() {
		return writePacketSize;
	}

	@Override
	public String getAddress() {
		return device == null ? null : UsbDeviceManager.getDevicePath(device);
	}

	@Override
	public boolean isConnected() {
		return connection != null;
	}

	@Override
	public void disconnect() {
		// The interface is released before the connection is closed; clearing the field makes
		// later writes return false and a second call do nothing.
		if (isConnected()) {
			connection.releaseInterface(usbInterface);
			UsbDeviceManager.closeConnection(connection);
			connection = null;
		}
	}

	/**
	 * 判断当前接口是否为打印接口，参数不参与判断
	 *
	 * @param config 打印配置
	 * @return 打印接口返回true
	 */
	@Override
	public boolean setConfig(final PrinterConnector.PrinterParam config) {
		return interfaceClass == UsbConstants.USB_CLASS_PRINTER;
	}

	@Override
	public void setListener(final PackageReader.PackageDecoder decoder) {
		// The decoder goes to the reader's package reader; without an IN endpoint there is no
		// reader and nothing happens.
		if (reader != null) reader.sendPacket(decoder);
	}

	/**
	 * 写入数据到端口
	 *
	 * @param data   待写入数据数组
	 * @param offset 数组中的起始位置
	 * @param count  待写入数据的字节个数
	 * @return 写入成功返回true
	 */
	@Override
	public boolean write(final byte[] data, int offset, int count) {
		if (!isConnected()) return false;
		// Each pass sends at most one OUT packet with a 1000 ms timeout; a negative result or any
		// exception returns false, while a result of 0 leaves count and offset unchanged so the
		// same chunk is sent again.
		final int w = writePacketSize;
		if (w <= 0) return false;
		while (count > 0) {
			try {
				int transferredLength;
				if (interfaceClass == UsbConstants.USB_CLASS_HID) {
					final byte[] buffer = writeBuffer;
					buffer[0] = startByte;
					// HID frames carry w - 2 payload bytes: with w = 64 and 100 bytes to send, the
					// first frame holds 62 bytes and the second 38, and each transfer is still the
					// full 64 bytes.
					final int max = w - 2;
					final int n;
					if (count >= max) {
						n = max;
						buffer[1] = (byte) n;
						ArrayUtil.copy(buffer, 2, data, offset, n + offset);
					} else {
						n = count;
						buffer[1] = (byte) n;
						ArrayUtil.fill(buffer, n + 2, (byte) 0);
						ArrayUtil.copy(writeBuffer, 2, data, offset, offset + n);
					}
					transferredLength = connection.bulkTransfer(writeEndpoint, writeBuffer, 0, w, 1000);
					if (transferredLength < 0) return false;
					// 只接受整包发送；成功时按一包的有效数据长度推进
					if (transferredLength > 0) {
						if (transferredLength != w) return false;
						// Progress counts payload rather than frame bytes; after the 38-byte tail
						// frame this subtracts 62, taking count below zero, which also ends the
						// loop.
						transferredLength = w - 2;
					}
				} else {
					// Non-HID data is sent from the caller's array in chunks of up to one packet,
					// advancing by the byte count the platform reports.
					transferredLength = connection.bulkTransfer(writeEndpoint, data, offset, Math.min(count, w), 1000);
					if (transferredLength < 0) return false;
				}
				count -= transferredLength;
				offset += transferredLength;
			} catch (final Throwable e) {
				LOG.info("writeData() exception!");
				return false;
			}
		}
		return true;
	}
}
