/*
 * Reads datagrams from a socket on its own thread, which the constructor starts, and hands each
 * one to onPacket. When receive throws an IOException the loop ends and onReadFailed is called
 * once.
 */
package app.net;

import com.syrovia.common.AppLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;

public abstract class DatagramReader {
    public static final AppLogger LOG = AppLogger.get("DzPrinter.DatagramReader");
    public final DatagramSocket socket;

    public DatagramReader(DatagramSocket socket) {
        this(socket, 8);
    }

    public DatagramReader(DatagramSocket socket, int priority) {
        this.socket = socket;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // One 1600-byte buffer is reused for every datagram, so onPacket must be done
                    // with the bytes before it returns; longer datagrams are cut to 1600 bytes.
                    final byte[] buff = new byte[1600];
                    final DatagramPacket packet = new DatagramPacket(buff, buff.length);
                    while (true) {
                        socket.receive(packet);
                        onPacket(packet.getSocketAddress(), packet.getData(), packet.getLength());
                    }
                } catch (IOException e) {
                    LOG.info("read() exception!");
                    // Only IOException is caught; any other exception from onPacket ends the
                    // thread without calling onReadFailed.
                    onReadFailed();
                }
            }
        };
        thread.setPriority(priority);
        thread.start();
    }

    public abstract void onPacket(SocketAddress address, byte[] bytes, int length);

    public abstract void onReadFailed();
}
