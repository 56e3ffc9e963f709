package tools;

/**
 * util.MainThread under the name its callers here use.
 */
public final class DelayRunner extends util.MainThread {
    private DelayRunner() {
    }
}
