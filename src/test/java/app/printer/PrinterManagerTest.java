package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;
import com.syrovia.printer.PrinterConnector;
import com.syrovia.view.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import manager.StartupInitializer;
import printer.LabelPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrinterManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A screen of the app: the printer manager starts with the first one. */
    public static class HostActivity extends BaseActivity {
    }

    private LabelPrinter printer;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        printer = new LabelPrinter(RuntimeEnvironment.getApplication(), LabelPrinter.DEFAULT_NAME,
                LabelPrinter.DEFAULT_ADDRESS, tmp.newFolder("pages")).install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        StartupInitializer.DEFAULT.init(activity);
    }

    @After
    public void tearDown() {
        printer.uninstall();
        BluetoothPrinter.getInstance().quit();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static List<Message> collect(com.syrovia.common.EventHub hub) {
        final List<Message> messages = new ArrayList<>();
        hub.register(new Handler(Looper.getMainLooper(), msg -> {
            messages.add(Message.obtain(msg));
            return true;
        }));
        return messages;
    }

    private void connect() throws InterruptedException {
        PrinterManager.connectWithMode(new DzPrinterInfo(new Printer.PrinterAddress(LabelPrinter.DEFAULT_NAME,
                LabelPrinter.DEFAULT_ADDRESS, Printer.ConnectType.DUAL)), PrinterManager.ConnectMode.Manual);
        waitUntil(() -> PrinterManager.getConnectionState() == Printer.ConnectionState.Connected);
    }

    @Test
    public void searchListsTheStandInPrinter() throws Exception {
        List<Message> data = collect(PrinterManager.dataMessages);
        BluetoothPrinter.getInstance().startSearch(Printer.ConnectType.DUAL);
        waitUntil(() -> data.stream().anyMatch(m -> m.what == PrinterManager.MSG_TASK_INFO));
        PrinterConnector.PrinterAddress found = (PrinterConnector.PrinterAddress) data.stream()
                .filter(m -> m.what == PrinterManager.MSG_TASK_INFO).findFirst().get().obj;
        assertEquals(LabelPrinter.DEFAULT_NAME, found.shownName);
        assertEquals(LabelPrinter.DEFAULT_ADDRESS, found.macAddress);
        assertTrue(found.getSignalBand() > 0);
    }

    @Test
    public void connectReachesConnectedWithThePrintersParameters() throws Exception {
        connect();
        assertEquals(2, PrinterManager.getCurrentPrinter().mDeviceType);
        assertEquals(384, BluetoothPrinter.getInstance().getPrinterParam().printerWidth);
    }

    @Test
    public void printTwoCopies() throws Exception {
        connect();
        List<Message> job = collect(PrinterManager.connectMessages);
        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 20; y < 40; y++) for (int x = 30; x < 90; x++) bitmap.setPixel(x, y, Color.BLACK);
        Bundle params = new Bundle();
        params.putInt("PRINT_COPIES", 2);
        BluetoothPrinter.getInstance().printBitmapNow(bitmap, params);
        waitUntil(() -> job.stream().filter(m -> m.what == PrinterManager.MSG_COPY_SUCCESS).count() == 2);
        assertEquals(2, printer.getPages().size());
        for (File f : printer.getPages()) {
            Bitmap page = BitmapFactory.decodeFile(f.getPath());
            assertEquals(Color.BLACK, page.getPixel(50, 30));
            assertEquals(Color.WHITE, page.getPixel(10, 10));
        }
    }

    @Test
    public void autoConnectReconnectsTheLastPrinterAfterARestart() throws Exception {
        connect();
        // the connected printer is saved 100 ms later
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        BluetoothPrinter.getInstance().disconnect();
        waitUntil(() -> PrinterManager.getConnectionState() == Printer.ConnectionState.Disconnected);

        StartupInitializer.DEFAULT.init(activity);
        assertEquals(null, PrinterManager.getCurrentPrinter());
        PrinterManager.autoConnect(activity);
        waitUntil(() -> PrinterManager.getConnectionState() == Printer.ConnectionState.Connected);
        assertEquals(LabelPrinter.DEFAULT_NAME, PrinterManager.getCurrentPrinter().mDeviceName);
    }
}
