package scanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.syrovia.common.BaseApplication;
import com.syrovia.scanner.android.HuaWeiCaptureActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.HandlerUtils;

import app.scan.PdaScanner;
import app.scan.device.ScannerDecoder;

/**
 * Starts scans for the screens and hands each code read back to them: with the PDA's built-in
 * scanner where the device has one, else with the camera scan screen HuaWeiCaptureActivity. A
 * result reaches a Handler as a message whose data holds the text under "resultText".
 */
public final class ScanManager {
    /**
     * The code types a scan reads, as the scan kit's type flags: all of them.
     */
    public static final int SCAN_MODE = 8191;

    private static final String KEY_RESULT_TEXT = "resultText";

    private static final int REQUEST_CODE_SCAN = 0x1112;

    private static PdaScanner pdaScanner;
    // The handler of the scan startScan began on the PDA scanner, until its code arrives.
    private static Handler scanHandler;
    // The resumed screen's handler, for codes read with the PDA's scan key.
    private static Handler resultCallback;

    private ScanManager() {
    }

    public static boolean hasCameraPermission() {
        Context context = BaseApplication.getContext();
        return context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Scans one code of the mode's types; its text goes to the handler. On the camera screen,
     * manualInput offers typing the code in instead; a cancelled scan sends nothing.
     */
    public static void startScan(Activity activity, int mode, boolean manualInput, final Handler handler) {
        if (openPdaScanner() != null) {
            scanHandler = handler;
            pdaScanner.startDecode();
            return;
        }
        Intent intent = new Intent(activity, HuaWeiCaptureActivity.class);
        intent.putExtra("supportScanType", new int[]{mode});
        intent.putExtra("enableManualInput", manualInput);
        DzActivity.showForResult(intent, activity, REQUEST_CODE_SCAN, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity scanActivity, Object value) {
                if (value instanceof ScanData.ScanResult) {
                    sendResult(handler, ((ScanData.ScanResult) value).text);
                }
            }
        });
    }

    /**
     * The handler of the screen now shown, which gets the codes read with the PDA's scan key.
     */
    public static void registerResultCallback(Handler handler) {
        resultCallback = handler;
        openPdaScanner();
    }

    /**
     * The screen is leaving: the PDA scanner is released and no code goes to its handlers. A camera
     * scan already started still returns its code.
     */
    public static void stopScan() {
        scanHandler = null;
        resultCallback = null;
        if (pdaScanner != null) {
            pdaScanner.close();
            pdaScanner = null;
        }
    }

    private static PdaScanner openPdaScanner() {
        if (pdaScanner == null) {
            pdaScanner = new ScannerDecoder().open(HandlerUtils.createMainHandler(ScanManager::onPdaResult));
        }
        return pdaScanner;
    }

    private static boolean onPdaResult(Message message) {
        String text = message.getData().getString("pdaScannedResult");
        Handler target = scanHandler != null ? scanHandler : resultCallback;
        scanHandler = null;
        sendResult(target, text);
        return true;
    }

    private static void sendResult(Handler handler, String text) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString(KEY_RESULT_TEXT, text);
        message.setData(data);
        handler.sendMessage(message);
    }
}
