package app.cache;

/**
 * The background executor (cache.BackgroundExecutor) under the name its callers here use.
 */
public final class BackgroundExecutor extends cache.BackgroundExecutor {
    private BackgroundExecutor() {
    }
}
