package socket;

import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;

import java.io.InputStream;

public abstract class PacketSocketReader extends SocketReader {

    /**
     * Sends parsed output back to this reader: text commands go to onText and complete packages go
     * to onPacket.
     */
    public final PackageReader parser = new PackageReader() {
        @Override
        public void onCommand(String cmd) {
            PacketSocketReader.this.onText(cmd);
        }

        @Override
        public void onPackage(DataPackage groupItem) {
            PacketSocketReader.this.onPacket(groupItem);
        }
    };

    public PacketSocketReader(InputStream in) {
        super(in);
    }

    public PacketSocketReader(InputStream in, int priority) {
        super(in, priority);
    }

    @Override
    public void onByte(byte b) {
        // The read thread starts in the super constructor and may deliver a byte before parser is
        // assigned; such a byte is dropped instead of killing the thread without onEnd.
        if (parser == null) return;
        // Every received byte goes through the parser, which calls back into onText or onPacket
        // once it has a complete item.
        parser.receiveByte(b);
    }

    public void flush() {
        parser.reset();
    }

    public void setHandler(PackageReader.PackageDecoder handler) {
        parser.setDecoder(handler);
    }

    abstract public void onText(String text);

    abstract public void onPacket(DataPackage packet);

}
