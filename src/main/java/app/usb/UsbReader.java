/*
 * Reads an IN endpoint on a background thread started by the constructor and feeds the bytes to a
 * PackageReader, whose commands and decoded packages come back through onLog and onMessage.
 * Subclasses may override handleData to unwrap framing first, as UsbDataChannel does for HID.
 * Because the thread starts inside the constructor, overridden methods can run before a subclass
 * constructor has finished. The thread ends and calls onDisconnected when a read fails quickly or
 * throws.
 */
package app.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;

@SuppressWarnings("unused")
public abstract class UsbReader {
	public final PackageReader adapter = new PackageReader() {
		@Override
		public void onCommand(final String command) {
			onLog(command);
		}

		@Override
		public void onPackage(final DataPackage pkg) {
			onMessage(pkg);
		}
	};

	public abstract void onLog(final String command);

	public abstract void onDisconnected();

	public abstract void onMessage(final DataPackage pkg);

	public final UsbDeviceConnection connection;
	public final UsbEndpoint endpoint;

	public UsbReader(final UsbDeviceConnection connection, final UsbEndpoint endpoint) {
		this(connection, endpoint, 8);
	}

	public UsbReader(final UsbDeviceConnection connection, final UsbEndpoint endpoint, final int priority) {
		this.connection = connection;
		this.endpoint = endpoint;
		// 后台线程持续读取端点数据，出现异常时视为断开
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// A packet size of zero or less falls back to a 64-byte buffer, and each read
					// fills at most one buffer.
					int packetSize = endpoint.getMaxPacketSize();
					if (packetSize <= 0) {
						packetSize = 64;
					}
					final byte[] bytes = new byte[packetSize];
					for (;;) {
						// A timeout gives a count of 0 or less and the loop continues. A negative
						// count returned before the timeout has passed means the device or the
						// connection is gone, so the thread ends and calls onDisconnected, as an
						// exception does.
						final long start = System.nanoTime();
						int count = readBytes(bytes, 20);
						if (count > 0) {
							handleData(bytes, count);
						} else if (count < 0 && System.nanoTime() - start < 20 * 1000000L) {
							break;
						}
					}
					onDisconnected();
				} catch (final Throwable e) {
					UsbDataChannel.LOG.info("readData() exception!");
					onDisconnected();
				}
			}
		};
		thread.setPriority(priority);
		thread.start();
	}

	public void reset() {
		adapter.reset();
	}

	public void handleData(final byte[] data, final int length) {
		adapter.receiveLength(data, length);
	}

	public int readBytes(final byte[] bytes, final int timeoutInMs) {
		// Reads up to bytes.length bytes; the returned count drives the loop in the reading
		// thread.
		return connection.bulkTransfer(endpoint, bytes, bytes.length, timeoutInMs);
	}

	public void sendPacket(final PackageReader.PackageDecoder listener) {
		// Replaces the decoder of the package reader; UsbDataChannel.setListener routes here.
		adapter.setDecoder(listener);
	}
}
