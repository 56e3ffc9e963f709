package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory copies the caches keep (SzsbmCache's code lists, LabelCache's templates), by key.
 * clear() releases them; the caches read their stored copies again on next use.
 */
public final class DataCache {
    private static final DataCache INSTANCE = new DataCache();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private DataCache() {
    }

    public static DataCache getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void clear() {
        values.clear();
    }
}
