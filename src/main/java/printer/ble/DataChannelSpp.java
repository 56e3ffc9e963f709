/*
 * Opens a classic Bluetooth serial link to a printer on one background executor shared by all
 * channels, and writes outgoing bytes on that same thread. connect bumps generation and queues the
 * blocking open. Only if no later connect or disconnect has bumped generation meanwhile does it
 * publish link, outputStream and streamReader under the instance lock. Every callback from the
 * background thread or the stream reader is posted to the main looper through postIfCurrent, which
 * drops it once generation has moved on, so a stale connection cannot change state. Because the
 * executor is static, a slow open on one channel delays writes on every other.
 */
package printer.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.syrovia.common.AppLogger;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;
import com.syrovia.data.PrinterConnection;
import com.syrovia.printer.Printer;
import com.syrovia.printer.PrinterConnector;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import socket.PacketSocketReader;

/**
 * 经典蓝牙（SPP/RFCOMM）打印包通道。
 * <p>连接、写入在后台线程进行；状态、收到的数据包和写入结果都在主线程回调。</p>
 */
@SuppressLint("MissingPermission")
public abstract class DataChannelSpp implements PrinterConnection, PrinterConnection.DataListener {

    public static final AppLogger LOG = AppLogger.get("DzPrinter.DataChannelSPP");

    /**
     * 串口服务（SPP）的标准 UUID
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * 打开的串口连接：一对数据流。
     */
    public interface Link extends Closeable {
        InputStream getInputStream() throws IOException;

        OutputStream getOutputStream() throws IOException;
    }

    /**
     * 打开到某个设备的串口连接（阻塞调用，在后台线程执行）。
     */
    public interface Connector {
        Link open(BluetoothDevice device) throws IOException;
    }

    /**
     * 通过 RFCOMM 套接字连接设备。
     */
    public static final Connector RFCOMM = new Connector() {
        @Override
        public Link open(BluetoothDevice device) throws IOException {
            // Uses the standard SPP UUID, so the device's serial service is found through its
            // service record rather than a fixed channel number.
            final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // 搜索会拖慢连接
            if (adapter != null) adapter.cancelDiscovery();
            try {
                socket.connect();
            } catch (IOException e) {
                // A socket whose connect failed is closed before rethrowing. A failure of that
                // close is swallowed, so the connect error is the one the caller sees.
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            // Each stream getter asks the socket on every call, and closing the Link closes the
            // socket itself.
            return new Link() {
                @Override
                public InputStream getInputStream() throws IOException {
                    return socket.getInputStream();
                }

                @Override
                public OutputStream getOutputStream() throws IOException {
                    return socket.getOutputStream();
                }

                @Override
                public void close() throws IOException {
                    socket.close();
                }
            };
        }
    };

    /**
     * 所有串口通道打开连接时使用的连接器；替身设备可以在这里接入。
     */
    public static Connector connector = RFCOMM;

    /**
     * Bound to the main looper, which is what puts state, packet and write-result callbacks on the
     * main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 所有串口通道共用的后台线程：连接和写入依次在这里执行。
     */
    public static final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DzPrinter.DataChannelSPP");
            // Daemon thread, so a connect blocked on an unresponsive device does not by itself
            // keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public BluetoothDevice device;
    /**
     * Non-null only while a connection is published, which is what isConnected checks. It is set
     * together with outputStream and streamReader under the instance lock and cleared together by
     * closeLink.
     */
    public Link link;
    public OutputStream outputStream;
    public PacketSocketReader streamReader;

    /**
     * 每次连接加一；旧连接的线程回调时据此丢弃。
     */
    public int generation;

    /**
     * 在后台线程连接设备，结果通过 setOptions 回调。
     */
    public boolean connect(final BluetoothDevice device) {
        // A null device returns false with no state change. Otherwise disconnect bumps generation
        // once and this method bumps it again, e.g. 4 becomes 5 in disconnect and 6 here.
        if (device == null) return false;
        disconnect();
        final int current;
        synchronized (this) {
            this.device = device;
            current = ++generation;
        }
        // Connecting is reported directly on the caller's thread, before the background open
        // starts.
        setOptions(Printer.ConnectionState.Connecting);
        writer.execute(new Runnable() {
            @Override
            public void run() {
                Link opened = null;
                try {
                    // Blocks the shared writer thread, so writes queued by any channel wait until
                    // this open finishes or fails.
                    opened = connector.open(device);
                    final OutputStream out = opened.getOutputStream();
                    final Link finalLink = opened;
                    // Every reader callback carries current, so anything it reports after a
                    // reconnect or disconnect is discarded by postIfCurrent.
                    PacketSocketReader reader = new PacketSocketReader(opened.getInputStream()) {
                        @Override
                        public void onText(final String text) {
                            postIfCurrent(current, new Runnable() {
                                @Override
                                public void run() {
                                    setAddress(text);
                                }
                            });
                        }

                        @Override
                        public void onPacket(final DataPackage packet) {
                            postIfCurrent(current, new Runnable() {
                                @Override
                                public void run() {
                                    send(packet);
                                }
                            });
                        }

                        @Override
                        public void onEnd() {
                            postIfCurrent(current, new Runnable() {
                                @Override
                                public void run() {
                                    // Acts only when the ending stream is the published link. An
                                    // end seen while link is null or holds another Link leaves the
                                    // state alone.
                                    if (link == finalLink) {
                                        closeLink();
                                        setOptions(Printer.ConnectionState.Disconnected);
                                    }
                                }
                            });
                        }
                    };
                    // Uses the same lock that disconnect takes to bump generation. A disconnect
                    // that ran during the blocking open is therefore seen here, and the new link
                    // is closed instead of kept.
                    synchronized (DataChannelSpp.this) {
                        if (current != generation) {
                            opened.close();
                            return;
                        }
                        link = opened;
                        outputStream = out;
                        streamReader = reader;
                    }
                    // Connected is posted only after the fields are set, so main-thread code
                    // reacting to it finds outputStream ready for write.
                    postIfCurrent(current, new Runnable() {
                        @Override
                        public void run() {
                            setOptions(Printer.ConnectionState.Connected);
                        }
                    });
                } catch (Throwable e) {
                    // Any failure, including one from getOutputStream or the reader constructor,
                    // closes whatever was opened. It reports Disconnected only if this is still
                    // the current generation.
                    LOG.warn("connect() failed: " + e.getMessage());
                    if (opened != null) {
                        try {
                            opened.close();
                        } catch (Throwable ignored) {
                        }
                    }
                    postIfCurrent(current, new Runnable() {
                        @Override
                        public void run() {
                            setOptions(Printer.ConnectionState.Disconnected);
                        }
                    });
                }
            }
        });
        return true;
    }

    /**
     * Generation is compared when the runnable runs on the main thread, not when it is posted, so
     * a disconnect in between still suppresses it.
     */
    public void postIfCurrent(final int current, final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current == generation) r.run();
            }
        });
    }

    /**
     * All three fields are cleared even when close throws, so isConnected turns false whatever the
     * close outcome. Generation is left unchanged here.
     */
    public synchronized void closeLink() {
        if (link != null) {
            try {
                link.close();
            } catch (Throwable e) {
                LOG.warn("close() failed: " + e.getMessage());
            }
        }
        link = null;
        outputStream = null;
        streamReader = null;
    }

    @Override
    public void disconnect() {
        // 主动断开不再回调 Disconnected，由调用者自己处理状态。
        synchronized (this) {
            // The bump turns every pending callback of the old connection into a no-op: Connected
            // or Disconnected posts, received packets and write results.
            ++generation;
            device = null;
        }
        closeLink();
    }

    @Override
    public synchronized boolean isConnected() {
        return link != null;
    }

    @Override
    public synchronized String getAddress() {
        return BluetoothUtils.getDeviceAddress(device);
    }

    @Override
    public boolean setConfig(PrinterConnector.PrinterParam config) {
        return false;
    }

    @Override
    public void setListener(PackageReader.PackageDecoder listener) {
        // The field is read once, so a concurrent closeLink cannot null it between the check and
        // the call. With no reader, the listener is not kept for a later connect.
        PacketSocketReader reader = streamReader;
        if (reader != null) reader.setHandler(listener);
    }

    /**
     * 写入在后台线程进行，完成后在主线程以 onData 报告结果。
     */
    @Override
    public boolean write(final byte[] data, final int position, final int length) {
        // Rejects a null array, a negative start, a zero or negative length, or a range past the
        // end. For example, position 8 with length 4 on a 10-byte array gives 12 > 10 and returns
        // false.
        if (data == null || position < 0 || length <= 0 || position + length > data.length) return false;
        final OutputStream out;
        final int current;
        synchronized (this) {
            out = outputStream;
            current = generation;
        }
        // Without an open stream, returns false at once and onData is never called. A true result
        // only means the write was queued.
        if (out == null) return false;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // The single executor runs this after any earlier queued connect or write, so
                    // writes go out in call order.
                    out.write(data, position, length);
                    out.flush();
                    ok = true;
                } catch (Throwable e) {
                    LOG.warn("write() failed: " + e.getMessage());
                    ok = false;
                }
                final boolean result = ok;
                // The result is dropped if the channel reconnected or disconnected after write was
                // called, so the caller then gets no onData at all.
                postIfCurrent(current, new Runnable() {
                    @Override
                    public void run() {
                        onData(data, result);
                    }
                });
            }
        });
        return true;
    }
}
