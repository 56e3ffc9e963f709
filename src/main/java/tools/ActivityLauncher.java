package tools;

/**
 * util.ActivityUtils under the name its callers use.
 */
public final class ActivityLauncher extends util.ActivityUtils {
    private ActivityLauncher() {
    }
}
