package cache;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;

/**
 * The label template chosen for each template user, kept in memory (DataCache) and in the settings
 * store. A template restored from the store has no manager, so the print screens find its file
 * under the online folder of that user. app.cache.LabelCache and cache.TemplateCache are this
 * cache under the names their callers use.
 */
public class LabelCache {
    public static final String KEY_PREFIX = "LABEL_CACHE#";
    private static volatile LabelCache instance;

    public interface LabelInfoCallback {
        void onLoaded(@Nullable LabelsManager.LabelInfo labelInfo);
    }

    protected LabelCache() {
    }

    public static LabelCache getInstance() {
        if (instance == null) {
            synchronized (LabelCache.class) {
                if (instance == null) {
                    instance = new LabelCache();
                }
            }
        }
        return instance;
    }

    public static String keyOf(String userId) {
        return KEY_PREFIX + StringUtils.defaultIfEmpty(userId, "");
    }

    /**
     * Hands the user's chosen template, or null, to the callback: at once when it is in memory,
     * else on a background thread after it is read from the store.
     */
    public void load(String userId, LabelInfoCallback callback) {
        LabelsManager.LabelInfo labelInfo = DataCache.getInstance().get(keyOf(userId));
        if (labelInfo != null) {
            callback.onLoaded(labelInfo);
            return;
        }
        BackgroundExecutor.getExecutor().execute(() -> callback.onLoaded(get(userId)));
    }

    public void loadLabelInfo(String userId, LabelInfoCallback callback) {
        load(userId, callback);
    }

    @Nullable
    public synchronized LabelsManager.LabelInfo get(String userId) {
        String key = keyOf(userId);
        LabelsManager.LabelInfo labelInfo = DataCache.getInstance().get(key);
        if (labelInfo == null) {
            String json = String.valueOf(BaseApplication.PREFS.getValue(key, ""));
            if (!StringUtils.isEmpty(json)) {
                try {
                    labelInfo = JSON.parseObject(json, LabelsManager.LabelInfo.class);
                } catch (RuntimeException e) {
                    labelInfo = null;
                }
                DataCache.getInstance().put(key, labelInfo);
            }
        }
        return labelInfo;
    }

    public synchronized void setTemplate(String userId, LabelsManager.LabelInfo labelInfo) {
        String key = keyOf(userId);
        DataCache.getInstance().put(key, labelInfo);
        if (labelInfo == null) {
            BaseApplication.PREFS.removeKey(key);
        } else {
            BaseApplication.PREFS.putValue(key, JSON.toJSONString(labelInfo));
        }
    }

    public void evict(String userId) {
        setTemplate(userId, null);
    }

    public void removeLabelInfo(String userId) {
        evict(userId);
    }
}
