package app.cache;

import app.editor2.EditorListener;

/** The template chooser's name of the label font provider (GlobalManagerCache.instance). */
public final class CacheManager {
    public static final EditorListener globalManager = GlobalManagerCache.instance;

    private CacheManager() {
    }
}
