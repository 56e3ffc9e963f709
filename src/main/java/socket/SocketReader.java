/*
 * Reads the stream one byte at a time on a thread started by the constructor, handing each byte to
 * onByte and calling onEnd when read returns -1 or throws IOException.
 */
package socket;

import com.syrovia.common.AppLogger;

import java.io.IOException;
import java.io.InputStream;

public abstract class SocketReader {

	public static final AppLogger log = AppLogger.get("DzPrinter.SocketReader");
	public final InputStream input;

	public SocketReader(InputStream in) {
		this(in, 8);
	}

	public SocketReader(InputStream in, int priority) {
		input = in;

		// Reads bytes on a background thread until the stream ends or fails.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						int i = input.read();
						if (i < 0) {
							log.info("read() return -1.");
							break;
						}
						onByte((byte) (i));
					}
				} catch (IOException e) {
					log.info("read() exception!");
				}
				onEnd();
			}
		};

		thread.setPriority(priority);
		// Starting here lets onByte run before subclass fields are initialized.
		thread.start();
	}

	abstract public void onByte(byte b);

	abstract public void onEnd();

}
