package helper;

/**
 * app.util.ContextHelper under the name its callers here use.
 */
public final class ActivityHelper extends app.util.ContextHelper {
    private ActivityHelper() {
    }
}
