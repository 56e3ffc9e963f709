package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;
import com.syrovia.printer.PrinterConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import manager.StartupInitializer;
import printer.LabelPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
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
    public void searchListsTheStandInPrinter() throws Exception {
        List<Message> data = PrinterTestRig.collect(PrinterManager.dataMessages);
        BluetoothPrinter.getInstance().startSearch(Printer.ConnectType.DUAL);
        rig.waitUntil(() -> data.stream().anyMatch(m -> m.what == PrinterManager.MSG_TASK_INFO));

        PrinterConnector.PrinterAddress found = (PrinterConnector.PrinterAddress) data.stream()
                .filter(m -> m.what == PrinterManager.MSG_TASK_INFO).findFirst().get().obj;
        assertEquals(LabelPrinter.DEFAULT_NAME, found.shownName);
        assertEquals(LabelPrinter.DEFAULT_ADDRESS, found.macAddress);
        assertEquals(Printer.ConnectType.DUAL, found.addressType);
        assertTrue(found.getSignalBand() > 0);
    }

    @Test
    public void connectReachesConnectedWithThePrintersParameters() throws Exception {
        rig.connect();
        assertEquals(2, PrinterManager.getCurrentPrinter().mDeviceType);
        assertEquals(384, BluetoothPrinter.getInstance().getPrinterParam().printerWidth);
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
