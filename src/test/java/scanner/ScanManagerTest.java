package scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syrovia.view.DzActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanManagerTest {
    @After
    public void tearDown() {
        ScanManager.stopScan();
        DzActivity.pendingCallback = null;
    }

    /**
     * Without a PDA scanner (the device stand-in has none) a scan opens the camera scan screen for
     * its result, asking for the mode's code types and passing the manual-input choice on.
     */
    @Test
    public void scanFallsBackToCameraScreenWithoutPdaScanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ScanManager.startScan(activity, ScanManager.SCAN_MODE, true, new Handler(Looper.getMainLooper()));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals("com.syrovia.scanner.android.HuaWeiCaptureActivity", intent.getComponent().getClassName());
        assertArrayEquals(new int[]{ScanManager.SCAN_MODE}, intent.getIntArrayExtra("supportScanType"));
        assertTrue(intent.getBooleanExtra("enableManualInput", false));
    }
}
