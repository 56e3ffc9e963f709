package app.cache;

/**
 * The template cache (cache.LabelCache) under the name its callers here use.
 */
public final class LabelCache extends cache.LabelCache {
    private LabelCache() {
    }
}
