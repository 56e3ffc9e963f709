package device.scanner;

import android.content.Context;
import android.content.Intent;

/**
 * Sends one scanner setting as a broadcast: the action with a single int extra.
 */
public final class ScanIntExtraSender {
    private ScanIntExtraSender() {
    }

    public static void send(String action, String key, int value, Context context) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }
}
