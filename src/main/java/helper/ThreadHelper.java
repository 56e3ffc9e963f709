package helper;

/**
 * util.MainThread under the name its callers here use.
 */
public final class ThreadHelper extends util.MainThread {
    private ThreadHelper() {
    }
}
