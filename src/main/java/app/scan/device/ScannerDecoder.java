/*
 * Drives the device scanner through ScanManager and passes decoded text to a Handler. open opens
 * the scanner, takes the broadcast action and extra name from scanner parameters, and registers a
 * receiver for that action; close stops decoding and undoes both. startDecode works only after
 * open has set scanManager.
 */
package app.scan.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syrovia.common.BaseApplication;

import app.scan.PdaScanner;

/**
 * 扫描器扫描类。<br>
 * 通过 {@link ScanManager} 控制扫描，并以广播接收扫描结果。
 */
public class ScannerDecoder extends PdaScanner {

    public ScanManager scanManager;

    public BroadcastReceiver receiver;

    /**
     * Defaults until open replaces them with the values read for stringParamIds; entry 0 is the
     * action the receiver listens for and entry 1 the extra holding the text.
     */
    public String[] paramStrings = new String[]{"android.intent.ACTION_DECODE_DATA", "barcode_string"};

    public int[] stringParamIds = new int[]{200000, 200002};

    public int[] intParamIds = new int[]{70000, 70001, 8, 11};

    /**
     * 构造一个扫描器扫描类。<br>
     */
    public ScannerDecoder() {
    }

    @Override
    public PdaScanner open(Handler handler) {
        scanManager = new ScanManager();
        try {
            scanManager.openScanner();
        } catch (RuntimeException e) {
            // scanManager keeps the new instance here, so a later close still calls stopDecode and
            // closeScanner on it.
            return null;
        }
        paramStrings = scanManager.getParameterString(stringParamIds);
        int[] intParamValues = scanManager.getParameterInts(intParamIds);
        // The integer values read just above are written back unchanged.
        scanManager.setParameterInts(intParamIds, intParamValues);
        scanManager.switchOutputMode(0);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String scannedResult = intent.getStringExtra(paramStrings[1]);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Each scan becomes one Message whose bundle holds the text under
                // pdaScannedResult.
                bundle.putString("pdaScannedResult", scannedResult);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(paramStrings[0]);
        BaseApplication.getContext().registerReceiver(receiver, filter);
        return this;
    }

    @Override
    public void close() {
        if (scanManager != null) {
            scanManager.stopDecode();
            scanManager.closeScanner();
        }
        if (receiver != null) {
            Context context = BaseApplication.getContext();
            context.unregisterReceiver(receiver);
            // Clearing the field lets a second close skip unregistering.
            receiver = null;
        }
    }

    @Override
    public void startDecode() {
        scanManager.startDecode();
    }

}
