/*
 * Talks to a printer over TCP and finds printers over UDP. connect opens the socket and wraps its
 * input in a PacketSocketReader whose callbacks pass text to onMessage, packages to send and
 * stream end to setOptions with Disconnected. write and disconnect then use the stored streams,
 * and isConnected is just socket != null. NetworkDiscovery binds a datagram socket to the Wi-Fi
 * address and repeatedly sends a type 90 request naming that address and port. Replies become
 * DiscoveredDevice callbacks, and discovery restarts itself after read failures or connectivity
 * changes.
 */
package app.net;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;
import com.syrovia.printer.Printer;
import com.syrovia.printer.PrinterConnector;
import com.syrovia.printer.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import socket.PacketSocketReader;

@SuppressLint("MissingPermission")
public abstract class PrinterConnection implements com.syrovia.data.PrinterConnection, com.syrovia.data.PrinterConnection.MessageListener {
    public final android.content.Context context;
    public String address;

    public PrinterConnection(android.content.Context c) {
        // A null argument is replaced by the application context.
        this.context = c != null ? c : BaseApplication.getContext();
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * socket is assigned last in connect and cleared by disconnect, so it alone decides
     * isConnected; the streams and reader are valid only while it is set.
     */
    public Socket            socket;
    public InputStream       inputStream;
    public OutputStream      outputStream;
    public PacketSocketReader streamReader;

    @Override
    public boolean write(byte[] bytes, int offset, int count) {
        // Invalid ranges return false instead of throwing; for example a 10-byte array with offset
        // 8 and count 3 fails because 8 + 3 = 11 > 10.
        if (bytes == null || offset < 0 || count <= 0 || offset + count > bytes.length) return false;
        if (!isConnected()) return false;
        try {
            outputStream.write(bytes, offset, count);
            // Flushed on each call so the bytes leave at once; any failure is printed and reported
            // as false without closing the connection.
            outputStream.flush();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setConfig(PrinterConnector.PrinterParam param) {
        // Configuration is not supported here; the method always returns false.
        return false;
    }

    @Override
    public void disconnect() {
        // Each close has its own try, so one failure cannot skip the others; the fields are then
        // cleared so isConnected turns false.
        if (isConnected()) {
            try {
                inputStream.close();
            } catch (Throwable e) {
            }
            try {
                outputStream.close();
            } catch (Throwable e) {
            }
            try {
                socket.close();
            } catch (Throwable e) {
            }
            socket = null;
            inputStream = null;
            outputStream = null;
            streamReader = null;
        }
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public boolean isConnected() {
        return socket != null;
    }

    @Override
    public void setListener(PackageReader.PackageDecoder listener) {
        // streamReader exists only after a successful connect; before that, or after disconnect,
        // this throws NullPointerException.
        streamReader.setHandler(listener);
    }

    public boolean connect(String host, int port) {
        try {
            // The Socket constructor blocks until the TCP connection is made or fails, so call
            // this off the main thread; any failure returns false with socket left unset.
            final Socket socket = new Socket(host, port);
            this.inputStream = socket.getInputStream();
            this.outputStream = socket.getOutputStream();
            this.streamReader = new PacketSocketReader(inputStream) {
                @Override
                public void onText(String text) {
                    PrinterConnection.this.onMessage(text);
                }

                @Override
                public void onPacket(DataPackage it) {
                    PrinterConnection.this.send(it);
                }

                @Override
                public void onEnd() {
                    PrinterConnection.this.setOptions(Printer.ConnectionState.Disconnected);
                }
            };
            // Stored only after the streams and reader exist, so isConnected never reports a
            // half-built connection.
            this.socket = socket;
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds printers by UDP requests sent to the host that the DzPrinter_discovery_host setting
     * names (never to a broadcast address). A connectivity receiver restarts discovery when the
     * network changes.
     */
    public static abstract class NetworkDiscovery {
        /**
         * receiver is non-null while the connectivity receiver is registered, socket while
         * discovery runs, and retryTask while a debounced check is pending; changes to these
         * fields are made while holding this object's lock.
         */
        public final android.content.Context context;
        public        ConnectivityReceiver     receiver;
        public        Runnable                 retryTask;
        public        DatagramSocket           socket;
        public        DatagramPrinterConnection reader;
        public        Runnable                 broadcastTask;

        public final Handler handler;

        public NetworkDiscovery(android.content.Context c) {
            this.context = c != null ? c : BaseApplication.getContext();
            // new Handler() binds to the looper of the constructing thread, so the object must be
            // created on a looper thread; retries, restarts and later broadcasts all run there.
            this.handler = new Handler();
        }

        /**
         * Discovery needs a Wi-Fi IP because its socket is bound to that address.
         */
        public static boolean hasNetworkAddress(android.content.Context context) {
            return NetUtil.getWifiIpAddress(context) != null;
        }

        public abstract void onConnectionChanged(boolean ready);

        public abstract void onDataReceived(DiscoveredDevice device);

        public boolean isNetworkAvailable() {
            return hasNetworkAddress(context);
        }

        public boolean isSocketOpen() {
            synchronized (this) {
                return socket != null;
            }
        }

        public boolean isReceiverRegistered() {
            synchronized (this) {
                return receiver != null;
            }
        }

        /**
         * Takes the registered receiver out before stop() so stop leaves it registered, then puts
         * it back; a new receiver is registered only when none was.
         */
        public boolean start() {
            ConnectivityReceiver r;
            synchronized (this) {
                r = receiver;
                receiver = null;
            }
            stop();
            synchronized (this) {
                if (r == null) {
                    receiver = new ConnectivityReceiver();
                    IntentFilter f = new IntentFilter();
                    f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    context.registerReceiver(receiver, f);
                } else {
                    receiver = r;
                }
            }
            // Bound to the Wi-Fi address with port 0, so the system picks a free local port, which
            // the request then advertises.
            DatagramSocket socket = null;
            try {
                String ip = NetUtil.getWifiIpAddress(context);
                // Returning here keeps the receiver registered, so a later connectivity change can
                // retry start.
                if (ip == null) return false;
                InetAddress inetAddress = InetAddress.getByName(ip);
                socket = new DatagramSocket(0, inetAddress);
                int port = socket.getLocalPort();
                if (port <= 0 || port > 65535) {
                    socket.close();
                    return false;
                }
                byte[] address = inetAddress.getAddress();
                // The request has a fixed 4-byte address slot, so only IPv4 addresses are
                // accepted.
                if (address == null || address.length != 4) {
                    socket.close();
                    return false;
                }

                final DatagramPrinterConnection reader = new DatagramPrinterConnection(socket) {
                    @Override
                    public void onPacketReceived(DataPackage pkg) {
                        // A reply is a type 90 package with more than 8 data bytes, read as a flag
                        // byte, one skipped byte, a 4-byte address and an unsigned short port.
                        if (pkg.type == 90 && pkg.dataLength() > 8) {
                            DataPackage.DataReader r = pkg.newReader();
                            byte f = r.readByte();
                            r.readByte();
                            byte[] address = r.readBytes(4);
                            short port = r.readUnsignedShort();
                            switch (f) {
                                // These flags carry one device: its port comes from the value read
                                // after model, not from the header, and the model short keeps only
                                // its low byte, so 0x0123 becomes 0x23.
                                case 1:
                                case 2:
                                case 113: {
                                    byte type = r.readByte();
                                    byte status = r.readByte();
                                    short model = r.readShort();
                                    short socket = r.readUnsignedShort();
                                    short version = r.readUnsignedShort();
                                    String name = r.readString();
                                    NetworkDiscovery.this.onDataReceived(new DiscoveredDevice(address, type, (byte) model, status, socket, version, name, null));
                                    break;
                                }
                                // These flags carry a list: the first item is an IP stored as
                                // extra, and each later item is a device name reported with the
                                // header address and port. Fewer than two items report nothing;
                                // items [ip, " A ", "B"] report devices "A" and "B".
                                case -15:
                                case 120: {
                                    r.skip(7);
                                    String[] ss = StringUtils.splitListItems(r.readStringOr("UTF-8"));
                                    if (ss == null || ss.length <= 1) break;
                                    String ip = ss[0];
                                    if (ip == null) ip = "";
                                    ip = ip.trim();
                                    for (int i = 1; i < ss.length; i++) {
                                        String name = ss[i];
                                        if (name == null) name = "";
                                        name = name.trim();
                                        NetworkDiscovery.this.onDataReceived(new DiscoveredDevice(address, (short) 0, (byte) 0, (byte) 0, port, (short) 0, name, ip));
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onReadFailed() {
                        synchronized (NetworkDiscovery.this) {
                            // Runs on the receive thread. stop() clears socket before closing it,
                            // so a failure caused by stop finds isSocketOpen false and posts no
                            // restart; otherwise the posted restart checks both conditions again
                            // on the handler.
                            if (NetworkDiscovery.this.isSocketOpen()) handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (NetworkDiscovery.this.isReceiverRegistered() && NetworkDiscovery.this.isSocketOpen()) NetworkDiscovery.this.start();
                                }
                            });
                        }
                    }

                    @Override
                    public void onText(String text) {

                    }
                };

                // Request body: three fixed bytes, then the local IPv4 address at offset 3 and the
                // local port at offset 7, written in by the next two calls.
                final byte[] bytes = new byte[] {
                        (byte) 0x01,
                        (byte) 0x00,
                        (byte) 0x01,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,//用于替换为IP地址
                        (byte) 0x00, (byte) 0x00,//用于替换为端口号
                };
                DataPackage.putBytes(bytes, 3, address, 0, 4);
                // The short cast keeps the low 16 bits, which hold the whole port, so ports above
                // 32767 still fit in the two bytes.
                DataPackage.putShort(bytes, 7, (short) port);
                final byte[] packetBytes = new DataPackage((byte) 90, bytes).toBytes();
                final DatagramPacket packet = new DatagramPacket(packetBytes, packetBytes.length, InetAddress.getByName(ResourceValues.getStringOr(R.string.DzPrinter_discovery_host, null)), 0x3B70);

                // Published under the lock so stop and the isSocketOpen checks see socket, reader
                // and broadcastTask change together.
                synchronized (this) {
                    this.socket = socket;
                    this.reader = reader;
                    this.broadcastTask = new Runnable() {
                        public int count = 0;
                        @Override
                        public void run() {
                            // Sends two requests 50 ms apart and then waits 3000 ms, because count
                            // alternates between 0 and 1, so requests go out in pairs about every
                            // 3.05 s. Once the socket is closed the task stops rescheduling; a
                            // failed send is printed and the schedule continues.
                            if (isSocketOpen()) {
                                try {
                                    NetworkDiscovery.this.socket.send(packet);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (count == 0) {
                                    count = 1;
                                    handler.postDelayed(this, 50);
                                } else {
                                    count = 0;
                                    handler.postDelayed(this, 3000);
                                }
                            }
                        }
                    };
                }
                onConnectionChanged(true);
                // The first send runs on the calling thread; later ones run on the handler.
                broadcastTask.run();
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                // stop unregisters the receiver and closes a published socket; the local socket is
                // also closed to cover failures before publishing, and closing an already closed
                // DatagramSocket does nothing.
                stop();
                if (socket != null) socket.close();
            }
            return false;
        }

        public void stop() {
            synchronized (this) {
                // A pending retry is cancelled only here, together with the receiver; when start
                // hides its receiver first, a queued retry survives.
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                    receiver = null;

                    if (retryTask != null) {
                        handler.removeCallbacks(retryTask);
                        retryTask = null;
                    }
                }
            }
            if (isSocketOpen()) {
                DatagramSocket socket;
                // socket is detached under the lock and nulled before it is closed, so
                // onReadFailed on the receive thread sees no open socket and posts no restart.
                synchronized (this) {
                    socket = this.socket;
                    this.socket = null;
                    handler.removeCallbacks(broadcastTask);
                    reader = null;
                    broadcastTask = null;
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // Reported only when a socket was actually open.
                onConnectionChanged(false);
            }
        }

        public class ConnectivityReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Debounces connectivity broadcasts: the first schedules a check in 200 ms, and
                // later ones before it runs are absorbed. The check starts discovery if the
                // receiver is registered but no socket is open, stops it if a socket remains
                // without a receiver, and otherwise does nothing.
                synchronized (NetworkDiscovery.this) {
                    if (retryTask == null) {
                        retryTask = new Runnable() {
                            @Override
                            public void run() {
                                boolean isReceiverRegistered;
                                boolean isSocketOpen;
                                synchronized (NetworkDiscovery.this) {
                                    // Cleared first so a broadcast that arrives while start or
                                    // stop runs can schedule a new check.
                                    retryTask = null;
                                    isReceiverRegistered = isReceiverRegistered();
                                    isSocketOpen = isSocketOpen();
                                }
                                if (isReceiverRegistered && !isSocketOpen) {
                                    start();
                                } else if (!isReceiverRegistered && isSocketOpen) {
                                    stop();
                                }
                            }
                        };
                        handler.postDelayed(retryTask, 200);
                    }
                }
            }
        }

        public static class DiscoveredDevice {
            public final String  deviceId;
            public final int     deviceType;
            public final int     deviceModel;
            public final int     deviceStatus;
            public final String  deviceName;
            public final int     port;
            public final int     version;
            public final String  extra;

            public DiscoveredDevice(byte[] deviceId, short deviceType, byte deviceModel, byte deviceStatus, short port, short version, String deviceName, String extra) {
                // Widens signed bytes and shorts to unsigned ints, so a status byte of -1 becomes
                // 255 and a port short of -1 becomes 65535; the 4 address bytes go through
                // StringUtils.formatIpv4Bytes to make deviceId.
                this(StringUtils.formatIpv4Bytes(deviceId), deviceType & 0xFFFF, deviceModel & 0xFF, deviceStatus & 0xFF, port & 0xFFFF, version & 0xFFFF, deviceName, extra);
            }

            public DiscoveredDevice(String deviceId, int deviceType, int deviceModel, int deviceStatus, int port, int version, String deviceName, String extra) {
                this.deviceId = deviceId;
                this.deviceType = deviceType;
                this.deviceModel = deviceModel;
                this.deviceStatus = deviceStatus;
                this.deviceName = deviceName;
                this.port = port;
                this.version = version;
                this.extra = extra;
            }
        }
    }
}
