package cache;

import app.cache.GlobalManagerCache;
import app.editor2.EditorListener;

/** The scan print screen's name of the label font provider (GlobalManagerCache.instance). */
public final class GlobalManagerHolder {
    public static final EditorListener INSTANCE = GlobalManagerCache.instance;

    private GlobalManagerHolder() {
    }
}
