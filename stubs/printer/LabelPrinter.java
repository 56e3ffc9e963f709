// Stand-in for the Bluetooth label printer (a device, not rebuilt): it answers the driver's
// inquiry and SPP connection at the lowest layer the driver uses (DataChannelSpp.connector),
// decodes the frames it receives (the real BitmapPackage / CommandBuffer / DataPackage bytes),
// writes each printed page as a PNG into the page folder, and answers what the driver needs to
// finish a job. The reply format is described in README.md beside this file.
package printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

import printer.ble.BluetoothUtils;
import printer.ble.DataChannelSpp;

public class LabelPrinter implements DataChannelSpp.Connector {

    /** Setting (system property) that names the folder the printed pages go to. */
    public static final String PAGES_PROPERTY = "xuanma.printer.pages";
    public static final String DEFAULT_NAME = "LP2-0001000042";
    public static final String DEFAULT_ADDRESS = "0C:61:CF:00:00:42";

    public final String name;
    public final String address;
    public final File pageFolder;
    public final Context context;

    /** What the printer says about itself (see README.md). */
    public int deviceType = 2;
    public int model = 2;
    public int dpi = 203;
    public int widthDots = 1600; // a 200 mm head at 203 dpi: every label the cloud stand-in serves fits
    public int darknessCount = 15;
    public int darkness = 5;
    public int speedCount = 5;
    public int speed = 2;
    public int gapType = 2;
    public int gapLength = 300;
    public int softwareFlags = 0x80; // only the byte run-length rows (0x29) are supported
    public int rssi = -55;

    /** 0 prints; another printer status code (35 = no paper, ...) fails each page with it. */
    public volatile int status = 0;
    private volatile boolean present = true;
    private DataChannelSpp.Connector previous;
    private Session session;
    private Thread inquiryWatcher;
    private final List<File> pages = new ArrayList<>();

    public LabelPrinter(Context context, String name, String address, File pageFolder) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
        this.address = address;
        this.pageFolder = pageFolder;
    }

    /** The page folder the setting names, else "printer-pages" under the working directory. */
    public static File pageFolderSetting() {
        return new File(System.getProperty(PAGES_PROPERTY, "printer-pages"));
    }

    /** Switches the printer on: it answers inquiries and connections until uninstall(). */
    public static LabelPrinter install(Context context) {
        return new LabelPrinter(context, DEFAULT_NAME, DEFAULT_ADDRESS, pageFolderSetting()).install();
    }

    public synchronized LabelPrinter install() {
        pageFolder.mkdirs();
        previous = DataChannelSpp.connector;
        DataChannelSpp.connector = this;
        inquiryWatcher = new Thread("LabelPrinter inquiry") {
            @Override
            public void run() {
                answerInquiries();
            }
        };
        inquiryWatcher.setDaemon(true);
        inquiryWatcher.start();
        return this;
    }

    public synchronized void uninstall() {
        if (DataChannelSpp.connector == this) DataChannelSpp.connector = previous;
        if (inquiryWatcher != null) inquiryWatcher.interrupt();
        inquiryWatcher = null;
        setPresent(false);
    }

    /** Out of range or switched off: the link drops and new connections fail. */
    public synchronized void setPresent(boolean present) {
        this.present = present;
        if (!present && session != null) {
            session.close();
            session = null;
        }
    }

    public synchronized List<File> getPages() {
        return new ArrayList<>(pages);
    }

    /** The radio's part: while the adapter discovers, the printer's ACTION_FOUND goes out once. */
    private void answerInquiries() {
        boolean answered = false;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                boolean discovering = adapter != null && adapter.isDiscovering();
                if (discovering && !answered && present) {
                    Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                    found.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address));
                    found.putExtra(BluetoothDevice.EXTRA_NAME, name);
                    found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi);
                    context.sendBroadcast(found);
                }
                answered = discovering;
                Thread.sleep(50);
            }
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public DataChannelSpp.Link open(BluetoothDevice device) throws IOException {
        if (!address.equalsIgnoreCase(device.getAddress())) {
            if (previous != null) return previous.open(device);
            throw new IOException("no device at " + device.getAddress());
        }
        synchronized (this) {
            if (!present) throw new IOException("printer does not answer");
            if (session != null) session.close();
            session = new Session();
            session.start();
            return session;
        }
    }

    /** One connection: the app's streams are the far ends of two pipes. */
    private class Session extends Thread implements DataChannelSpp.Link {
        final PipedInputStream fromApp = new PipedInputStream(64 * 1024);
        final PipedOutputStream toPrinter = new PipedOutputStream();
        final PipedOutputStream toApp = new PipedOutputStream();
        final PipedInputStream appInput = new PipedInputStream(64 * 1024);
        final PageDecoder decoder = new PageDecoder();
        volatile boolean closed;

        Session() throws IOException {
            super("LabelPrinter session");
            setDaemon(true);
            fromApp.connect(toPrinter);
            appInput.connect(toApp);
        }

        @Override
        public InputStream getInputStream() {
            return appInput;
        }

        @Override
        public OutputStream getOutputStream() {
            return toPrinter;
        }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            try {
                toApp.close();
            } catch (IOException ignored) {
            }
            try {
                fromApp.close();
            } catch (IOException ignored) {
            }
            interrupt();
        }

        @Override
        public void run() {
            PackageReader reader = new PackageReader() {
                @Override
                public void onCommand(String cmd) {
                }

                @Override
                public void onPackage(DataPackage pkg) {
                    onFrame(pkg);
                }
            };
            reader.setDecoder(decoder);
            byte[] buffer = new byte[1024];
            try {
                while (!closed) {
                    int n = fromApp.read(buffer);
                    if (n < 0) break;
                    reader.receiveLength(buffer, n);
                }
            } catch (IOException ignored) {
            }
            close();
        }

        void reply(DataPackage pkg) {
            if (closed) return;
            try {
                toApp.write(pkg.toBytes());
                toApp.flush();
            } catch (IOException ignored) {
            }
        }

        void onFrame(DataPackage pkg) {
            DataPackage.DataReader r = pkg.newReader();
            switch (pkg.type) {
                case BluetoothUtils.CMD_PRINTER_INFO:
                    reply(infoReply());
                    break;
                case 0x20: // page start
                    decoder.page = new Page();
                    break;
                case 0x27: // line bytes
                    decoder.page().lineBytes = r.readShort();
                    break;
                case 0x26: // page height
                    decoder.page().height = r.readShort();
                    break;
                case 0x43:
                    darkness = r.readByte() & 0xFF;
                    break;
                case 0x44:
                    speed = r.readByte() & 0xFF;
                    break;
                case 0x42:
                    gapType = r.readByte() & 0xFF;
                    break;
                case 0x45:
                    gapLength = r.readShort();
                    break;
                case 0x21: { // row repeated (n + 1) times, after the given blank bytes
                    int repeat = r.readShort() + 1;
                    int blank = r.readShort();
                    byte[] dots = r.readRemainingBytes();
                    for (int i = 0; i < repeat; i++) decoder.page().addRow(blank, dots, 0, dots.length);
                    break;
                }
                case 0x22: // (n + 1) blank rows
                    decoder.page().feed(r.readShort() + 1);
                    break;
                case BluetoothUtils.CMD_PAGE_RESULT: { // page end
                    Page page = decoder.page();
                    decoder.page = null;
                    int result = status;
                    if (result == 0) {
                        File file = savePage(page);
                        if (file == null) result = 0xFF;
                    }
                    reply(new DataPackage(BluetoothUtils.CMD_PAGE_RESULT, (byte) result));
                    break;
                }
                default: // 0x25 page setting, 0x47 motor mode: nothing to do here
                    break;
            }
        }
    }

    DataPackage infoReply() {
        byte[] name = this.name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] data = new byte[20 + name.length + 1 + 4 + 1 + 4 + 1];
        int p = 0;
        p = DataPackage.putByte(data, p, (byte) deviceType);
        p = DataPackage.putShort(data, p, (short) model);
        p = DataPackage.putShort(data, p, (short) dpi);
        p = DataPackage.putShort(data, p, (short) widthDots);
        p = DataPackage.putByte(data, p, (byte) darknessCount);
        p = DataPackage.putByte(data, p, (byte) darkness);
        p = DataPackage.putByte(data, p, (byte) speedCount);
        p = DataPackage.putByte(data, p, (byte) speed);
        p = DataPackage.putByte(data, p, (byte) gapType);
        p = DataPackage.putShort(data, p, (short) gapLength);
        p = DataPackage.putInt(data, p, softwareFlags);
        p = DataPackage.putByte(data, p, (byte) status);
        p = DataPackage.putString(data, p, this.name);
        p = DataPackage.putString(data, p, "1.0");
        p = DataPackage.putString(data, p, "1.0");
        return new DataPackage(BluetoothUtils.CMD_PRINTER_INFO, data, 0, p);
    }

    /** Writes page-NNN.png: black dots black, the rest white. */
    synchronized File savePage(Page page) {
        int width = Math.max(1, page.lineBytes * 8);
        int height = Math.max(1, Math.max(page.height, page.rows.size()));
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, Color.WHITE);
        for (int y = 0; y < page.rows.size(); y++) {
            byte[] row = page.rows.get(y);
            for (int x = 0; x < width && x / 8 < row.length; x++) {
                if ((row[x / 8] & (0x80 >>> (x % 8))) != 0) pixels[y * width + x] = Color.BLACK;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(pageFolder, String.format(java.util.Locale.ROOT, "page-%03d.png", pages.size() + 1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) return null;
        } catch (IOException e) {
            return null;
        }
        pages.add(file);
        return file;
    }

    /** The dot rows of one page. */
    static class Page {
        int lineBytes = 48;
        int height;
        final List<byte[]> rows = new ArrayList<>();

        void addRow(int blank, byte[] dots, int from, int to) {
            byte[] row = new byte[Math.max(lineBytes, blank + to - from)];
            System.arraycopy(dots, from, row, blank, to - from);
            rows.add(row);
        }

        void feed(int count) {
            for (int i = 0; i < count; i++) rows.add(new byte[lineBytes]);
        }

        void repeatLast(int count) {
            byte[] last = rows.isEmpty() ? new byte[lineBytes] : rows.get(rows.size() - 1);
            for (int i = 0; i < count; i++) rows.add(last);
        }
    }

    /**
     * The frames PackageReader does not parse itself: ESC J n (feed n rows) and the check-less
     * V1 row frames (V1_CODE, code, varshorts, dots). Answers: bytes used, 0 when not such a
     * frame, -1 while the frame is incomplete.
     */
    static class PageDecoder implements PackageReader.PackageDecoder {
        Page page;

        Page page() {
            if (page == null) page = new Page();
            return page;
        }

        @Override
        public int decode(PackageReader reader, byte[] data, int offset, int end) {
            int available = end - offset;
            if (data[offset] == 0x1B) { // ESC J n
                if (available < 3) return -1;
                if (data[offset + 1] != 'J') return 0;
                page().feed(data[offset + 2] & 0xFF);
                return 3;
            }
            if (data[offset] != DataPackage.V1_CODE) return 0;
            if (available < 3) return -1;
            int code = data[offset + 1] & 0xFF;
            int[] field = new int[2];
            int p = offset + 2;
            switch (code) {
                case 0x2E: { // repeat the last row (n + 1) times
                    if ((p = readVarShort(data, p, end, field, 0)) < 0) return -1;
                    page().repeatLast(field[0] + 1);
                    return p - offset;
                }
                case 0x2B: { // blank bytes, dot count, dots
                    if ((p = readVarShort(data, p, end, field, 0)) < 0) return -1;
                    if ((p = readVarShort(data, p, end, field, 1)) < 0) return -1;
                    if (p + field[1] > end) return -1;
                    page().addRow(field[0], data, p, p + field[1]);
                    return p + field[1] - offset;
                }
                case 0x29: { // byte run-length row: 0xC1..0xFF = (n & 0x3F) copies of the next byte
                    if ((p = readVarShort(data, p, end, field, 0)) < 0) return -1;
                    if (p + field[0] > end) return -1;
                    byte[] row = new byte[Math.max(page().lineBytes, 1)];
                    int out = 0;
                    for (int i = p; i < p + field[0]; i++) {
                        int b = data[i] & 0xFF;
                        if (b > 0xC0 && i + 1 < p + field[0]) {
                            for (int k = 0; k < (b & 0x3F) && out < row.length; k++) row[out++] = data[i + 1];
                            i++;
                        } else if (out < row.length) {
                            row[out++] = (byte) b;
                        }
                    }
                    page().addRow(0, row, 0, row.length);
                    return p + field[0] - offset;
                }
                default: // the 5- and 6-bit run codes: this printer does not claim them
                    return 0;
            }
        }

        /** One byte below 0xC0, else two bytes with the top bits set. Returns the next position. */
        static int readVarShort(byte[] data, int p, int end, int[] field, int index) {
            if (p >= end) return -1;
            int b = data[p] & 0xFF;
            if (b < 0xC0) {
                field[index] = b;
                return p + 1;
            }
            if (p + 1 >= end) return -1;
            field[index] = ((b & 0x3F) << 8) | (data[p + 1] & 0xFF);
            return p + 2;
        }
    }
}
