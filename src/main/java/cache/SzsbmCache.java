package cache;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.xuanma.http.model.szsb.SZSBMManagerBean;

/**
 * An organization's SZSBM code list as last fetched and merged, by organization code, kept in
 * memory (DataCache) and in the settings store. cache.SzsbmInfoCache writes single codes into the
 * same lists.
 */
public final class SzsbmCache {
    public static final String KEY_PREFIX = "SZSBM_CACHE#";
    private static final SzsbmCache INSTANCE = new SzsbmCache();
    private final Gson gson = new Gson();

    public interface SzsbmCallback {
        void onLoaded(@Nullable SZSBMManagerBean bean);
    }

    private SzsbmCache() {
    }

    public static SzsbmCache getInstance() {
        return INSTANCE;
    }

    public static String keyOf(String organizationCode) {
        return KEY_PREFIX + StringUtils.defaultIfEmpty(organizationCode, "");
    }

    /**
     * Hands the organization's stored list, or null, to the callback: at once when it is in
     * memory, else on a background thread after it is read from the store.
     */
    public void subscribe(String organizationCode, SzsbmCallback callback) {
        SZSBMManagerBean bean = DataCache.getInstance().get(keyOf(organizationCode));
        if (bean != null) {
            callback.onLoaded(bean);
            return;
        }
        BackgroundExecutor.getExecutor().execute(() -> callback.onLoaded(get(organizationCode)));
    }

    @Nullable
    public synchronized SZSBMManagerBean get(String organizationCode) {
        String key = keyOf(organizationCode);
        SZSBMManagerBean bean = DataCache.getInstance().get(key);
        if (bean == null) {
            String json = String.valueOf(BaseApplication.PREFS.getValue(key, ""));
            if (!StringUtils.isEmpty(json)) {
                try {
                    bean = gson.fromJson(json, SZSBMManagerBean.class);
                } catch (RuntimeException e) {
                    bean = null;
                }
                DataCache.getInstance().put(key, bean);
            }
        }
        return bean;
    }

    public synchronized void put(String organizationCode, @Nullable SZSBMManagerBean bean) {
        String key = keyOf(organizationCode);
        DataCache.getInstance().put(key, bean);
        if (bean == null) {
            BaseApplication.PREFS.removeKey(key);
        } else {
            BaseApplication.PREFS.putValue(key, gson.toJson(bean));
        }
    }
}
