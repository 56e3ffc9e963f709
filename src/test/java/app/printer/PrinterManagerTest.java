package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import manager.StartupInitializer;
import printer.LabelPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterTestRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new PrinterTestRig(tmp.newFolder("pages"));
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void autoConnectReconnectsTheLastPrinterAfterARestart() throws Exception {
        rig.connect();
        // the connected printer is saved 100 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        BluetoothPrinter.getInstance().disconnect();
        rig.waitUntil(() -> PrinterManager.getConnectionState() == Printer.ConnectionState.Disconnected);

        StartupInitializer.DEFAULT.init(rig.activity);
        assertNull(PrinterManager.getCurrentPrinter());
        PrinterManager.autoConnect(rig.activity);
        rig.waitUntil(() -> PrinterManager.getConnectionState() == Printer.ConnectionState.Connected);
        assertEquals(LabelPrinter.DEFAULT_NAME, PrinterManager.getCurrentPrinter().mDeviceName);
    }
}
