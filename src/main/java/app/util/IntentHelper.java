package app.util;

/**
 * util.IntentUtils under the name its callers here use.
 */
public final class IntentHelper extends util.IntentUtils {
    private IntentHelper() {
    }
}
