/*
 * Turns each received datagram into commands and data packages. The bytes go to a PackageReader
 * whose callbacks forward text to onText and packages to onPacketReceived, both left to a
 * subclass. The parser is reset after every datagram, and remoteAddress holds the sender only
 * while that datagram is parsed.
 */
package app.net;

import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;

import java.net.DatagramSocket;
import java.net.SocketAddress;

public abstract class DatagramPrinterConnection extends DatagramReader {
    public SocketAddress remoteAddress = null;
    public final PackageReader parser = new PackageReader() {
        @Override
        public void onCommand(String command) {
            DatagramPrinterConnection.this.onText(command);
        }

        @Override
        public void onPackage(DataPackage it) {
            DatagramPrinterConnection.this.onPacketReceived(it);
        }
    };

    public DatagramPrinterConnection(DatagramSocket socket) {
        super(socket);
    }

    public DatagramPrinterConnection(DatagramSocket socket, int priority) {
        super(socket, priority);
    }

    @Override
    public void onPacket(SocketAddress address, byte[] bytes, int length) {
        // The receive thread may deliver a datagram before this object's fields are initialized;
        // such a datagram is dropped, as UDP delivery is not guaranteed anyway.
        if (parser == null) return;
        // Set before parsing so onText and onPacketReceived can read the sender; cleared
        // afterwards, so it is null outside those callbacks.
        remoteAddress = address;
        parser.receiveLength(bytes, length);
        // Resets the parser after each datagram, so the next datagram is parsed from a reset
        // state.
        flush();
        remoteAddress = null;
    }

    public void flush() {
        parser.reset();
    }

    public void setListener(PackageReader.PackageDecoder listener) {
        parser.setDecoder(listener);
    }

    public abstract void onText(String text);
    public abstract void onPacketReceived(DataPackage pkg);
}
