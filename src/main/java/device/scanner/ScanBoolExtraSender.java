package device.scanner;

import android.content.Context;
import android.content.Intent;

/**
 * Sends one scanner setting as a broadcast: the action with a single boolean extra.
 */
public final class ScanBoolExtraSender {
    private ScanBoolExtraSender() {
    }

    public static void send(String action, String key, boolean value, Context context) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }
}
