package app.util;

/**
 * util.MainThread under the name its callers here use.
 */
public final class MainThread extends util.MainThread {
    private MainThread() {
    }
}
