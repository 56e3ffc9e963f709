package scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.syrovia.common.BaseApplication;
import com.syrovia.scanner.android.HuaWeiCaptureActivity;
import com.syrovia.view.DzActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import camera.CameraPicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ScanManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * ScanManager, CameraPicture and DzActivity keep this state in static fields, which outlive a
     * test; clearing them stops a scan or picture from one test leaking into the next.
     */
    @After
    public void tearDown() {
        ScanManager.stopScan();
        CameraPicture.set(null);
        DzActivity.pendingCallback = null;
    }

    /**
     * A scan (requestScan's call) on a device without a PDA scanner opens the camera scan screen;
     * the QR code the camera sees comes back to the screen's handler as "resultText", and the
     * scan screen closes.
     */
    @Test
    public void cameraScanReturnsQrCodeTextToHandler() throws Exception {
        // The text the QR code carries; the handler must get back exactly this string.
        String content = "http://127.0.0.1:3643/xmwf/AF0123456789abcdef0123456789abcdef012345";
        File picture = folder.newFile("qr.png");
        Bitmap qr = ScanUtil.buildBitmap(content, HmsScanBase.QRCODE_SCAN_TYPE, 400, 400, new HmsBuildBitmapOption.Creator().create());
        try (OutputStream out = new FileOutputStream(picture)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A plain activity stands in for the screen that asks for the scan.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, because the lambda can only write through a final reference.
        final String[] received = new String[1];
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            received[0] = message.getData().getString("resultText");
            return true;
        });

        // false asks for no manual input, so only the camera path is used.
        ScanManager.startScan(screen, ScanManager.SCAN_MODE, false, handler);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(HuaWeiCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<HuaWeiCaptureActivity> capture = Robolectric.buildActivity(HuaWeiCaptureActivity.class, started.intent).setup();
        // The picture is handed over only after the capture screen is set up, so the screen that
        // takes it is the one just built.
        CameraPicture.set(picture.getAbsolutePath());
        // The result is posted to the handler on the main looper, so nothing arrives until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(content, received[0]);
        assertTrue(capture.get().isFinishing());
    }

    /**
     * Asked with manual input (requestScan(true)), the camera screen offers typing the code in: the
     * text confirmed, whitespace removed, comes back to the handler as "resultText".
     */
    @Test
    public void manualInputReturnsTypedCodeToHandler() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] received = new String[1];
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            received[0] = message.getData().getString("resultText");
            return true;
        });

        ScanManager.startScan(screen, ScanManager.SCAN_MODE, true, handler);
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        HuaWeiCaptureActivity capture = Robolectric.buildActivity(HuaWeiCaptureActivity.class, intent).setup().get();
        // The manual-input button opens a dialog, which is then read as the latest shown dialog.
        capture.findViewById(R.id.scan_manual_input).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, EditText.class, null)).setText(" 91350100M000100Y43 ");
        find(dialog, Button.class, "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("91350100M000100Y43", received[0]);
        assertTrue(capture.isFinishing());
    }

    /**
     * Walks the tree depth-first, parent before children, and returns the first view of the type
     * whose text equals text; a null text matches on type alone. A non-null text casts the view to
     * TextView, so type must then be a TextView class.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when neither the view nor anything below it matches.
        return null;
    }
}
