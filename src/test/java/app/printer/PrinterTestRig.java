package app.printer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrovia.common.EventHub;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;
import com.syrovia.view.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import manager.StartupInitializer;
import printer.LabelPrinter;

/**
 * The printer tests' setting: Bluetooth on, the stand-in printer switched on, a screen of the
 * app open and the printer manager started as the app starts it.
 */
public class PrinterTestRig {

    /** A screen of the app: the printer manager starts with the first one. */
    public static class HostActivity extends BaseActivity {
    }

    public final LabelPrinter printer;
    public final BaseActivity activity;

    public PrinterTestRig(File pageFolder) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT);
        printer = new LabelPrinter(RuntimeEnvironment.getApplication(), LabelPrinter.DEFAULT_NAME,
                LabelPrinter.DEFAULT_ADDRESS, pageFolder).install();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        StartupInitializer.DEFAULT.init(activity);
    }

    public void close() {
        printer.uninstall();
        BluetoothPrinter.getInstance().quit();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the printer's threads work. */
    public void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(5);
        }
    }

    public static List<Message> collect(EventHub hub) {
        final List<Message> messages = new ArrayList<>();
        hub.register(new Handler(Looper.getMainLooper(), msg -> {
            messages.add(Message.obtain(msg));
            return true;
        }));
        return messages;
    }

    /** Chooses the stand-in printer as the printer list does and waits until it is connected. */
    public void connect() throws InterruptedException {
        PrinterManager.connectWithMode(new DzPrinterInfo(new Printer.PrinterAddress(LabelPrinter.DEFAULT_NAME,
                LabelPrinter.DEFAULT_ADDRESS, Printer.ConnectType.DUAL)), PrinterManager.ConnectMode.Manual);
        waitUntil(() -> PrinterManager.getConnectionState() == Printer.ConnectionState.Connected);
    }
}
