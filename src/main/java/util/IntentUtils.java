package util;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Reads an activity's intent extras. app.util.IntentHelper and helper.ExtraHelper are this class
 * under the names their callers use.
 */
public class IntentUtils {
    protected IntentUtils() {
    }

    @Nullable
    public static String getString(Activity activity, String key) {
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        return extras == null ? null : extras.getString(key);
    }

    /**
     * The extra under key, Serializable or Parcelable alike; null when absent.
     */
    @Nullable
    public static Object getExtra(Activity activity, String key) {
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        return extras == null ? null : extras.get(key);
    }
}
