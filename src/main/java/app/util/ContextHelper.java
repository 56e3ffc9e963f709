package app.util;

import android.app.Activity;
import android.content.Context;

/**
 * The context a dialog is built on: the activity itself. helper.ActivityHelper and
 * helpers.DialogContexts are this class under the names their callers use.
 */
public class ContextHelper {
    protected ContextHelper() {
    }

    public static Context asContext(Activity activity) {
        return activity;
    }

    public static Activity getActivity(Activity activity) {
        return activity;
    }

    public static Context of(Activity activity) {
        return activity;
    }
}
