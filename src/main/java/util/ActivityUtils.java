package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity by its class. tools.ActivityLauncher is this class under the name its
 * callers use.
 */
public class ActivityUtils {
    protected ActivityUtils() {
    }

    public static void start(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
