package cache;

/**
 * The template cache (cache.LabelCache) under the name its callers here use.
 */
public final class TemplateCache extends cache.LabelCache {
    private TemplateCache() {
    }
}
