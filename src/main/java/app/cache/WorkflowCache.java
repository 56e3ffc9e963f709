/*
 * Caches workflow data in static fields and mirrors each one to a JSON file under
 * PathConfig.cacheDir: per-form input suggestions, category info and a form history list. Loads of
 * history, category and the input map run on BackgroundExecutor and report through callbacks. The
 * exception is getInputBean, which loads the input map on the calling thread. The add methods read
 * a form's WFInputInfoBean, put the new value first in one of its lists without duplicates, and
 * write the whole map back. addFormHistory loads the history first, then merges the new form into
 * it and saves the list.
 */
package app.cache;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.xuanma.http.api.global.GlobalApi;
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;
import com.syrovia.xuanma.http.model.wf.WFInputInfoBean;
import com.prirarel.http.factory.GsonFactory;
import com.google.gson.reflect.TypeToken;

import v3.PathConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class WorkflowCache {

    public static final String INPUT_CACHE_FILE_NAME = "wfInputCache.bin";
    public static final String CATEGORY_FILE_NAME = "wfCategoryInfo.bin";
    public static final String FORM_HISTORY_FILE_NAME = "wfFormHistoryInfo.bin";
    public static final String TAG = "w";
    public static volatile WorkflowCache instance = null;
    /**
     * Maps a form name to its input suggestions; null until the first load or save, after which
     * loadInputCache and saveInputBean keep it non-null.
     */
    public static volatile Map<String, WFInputInfoBean> inputCache;
    public static volatile GlobalApi.Bean categoryBean;
    /**
     * Stays null when the file is missing or cannot be parsed; callbacks then receive null.
     */
    public static volatile List<WFFormInfoBean> formHistory;
    public static WorkflowCache getInstance() {
        if (instance == null) {
            //同步锁
            synchronized (WorkflowCache.class) {
                if (instance == null) {
                    instance = new WorkflowCache();
                }
            }
        }
        return instance;
    }

    /**
     * Delegates to DateTimeUtils with its true flag at second precision; addToFormHistory sorts
     * with it before dropping element 0.
     */
    public static int compareByCreateTime(WFFormInfoBean o1, WFFormInfoBean o2) {
        return DateTimeUtils.compareDatesWithFormat(o1.getCreateTime(), o2.getCreateTime(),
                true, DateTimeUtils.TimeFormat.Second);
    }

    private void addToFormHistory(WFFormInfoBean bean, FormSuccessCallback callback,
                                  List<WFFormInfoBean> history) {
        // history can be the static formHistory itself, so the sort and removal below change the
        // shared list in place.
        if (bean == null) {
            return;
        }

        if (ArrayUtil.isEmpty(history)) {
            history = new ArrayList<>();
        }

        //始终保留100条记录
        if (history.size() >= 100) {
            // One entry is removed per call: 100 entries become 99, then 100 again once the new
            // form is added.
            Collections.sort(history, (WFFormInfoBean a, WFFormInfoBean b) -> compareByCreateTime(a, b));
            history.remove(0);
        }

        // The HashSet drops duplicates according to WFFormInfoBean's equals and hashCode, and the
        // saved list comes out in no defined order, not sorted by time.
        HashSet<WFFormInfoBean> formHistorySet = new HashSet<>();
        formHistorySet.add(bean);
        formHistorySet.addAll(history);

        List<WFFormInfoBean> newFormHistory = new ArrayList<>(formHistorySet);
        saveFormHistoryList(newFormHistory);

        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void loadFormHistory(FormHistoryCallback callback) {
        // The file is read only on the first load; later calls hand back the same static list.
        if (formHistory == null) {
            String formHistoryJson = FileUtils.readTextFromPath(getCacheDir() + FORM_HISTORY_FILE_NAME);

            if (!StringUtils.isBlankOrEmpty(formHistoryJson)) {
                try {
                    formHistory = GsonFactory.getSingletonGson().fromJson(formHistoryJson,
                            new TypeToken<List<WFFormInfoBean>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (callback != null) {
            callback.onLoaded(formHistory);
        }
    }

    private void loadCategoryInfo(CategoryCallback callback) {
        // Reads the file every time; getCategoryInfo calls this only while categoryBean is null. A
        // parse failure leaves the previous value in place.
        String categoryJson = FileUtils.readTextFromPath(getCacheDir() + CATEGORY_FILE_NAME);
        if (!StringUtils.isBlankOrEmpty(categoryJson)) {
            try {
                categoryBean = GsonFactory.getSingletonGson().fromJson(categoryJson,
                        new TypeToken<GlobalApi.Bean>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (callback != null) {
            callback.onLoaded(categoryBean);
        }
    }

    private void loadInputCache(InputCacheCallback callback) {
        String inputCacheJson = FileUtils.readTextFromPath(getCacheDir() + INPUT_CACHE_FILE_NAME);
        if (!StringUtils.isBlankOrEmpty(inputCacheJson)) {
            try {
                inputCache = GsonFactory.getSingletonGson().fromJson(inputCacheJson,
                        new TypeToken<Map<String, WFInputInfoBean>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Guarantees a non-null map after loading, so getInputBean can call get without a null
        // check.
        if (inputCache == null) {
            inputCache = new HashMap<>();
        }

        if (callback != null) {
            callback.onLoaded(inputCache);
        }
    }

    public void addFormHistory(WFFormInfoBean bean, FormSuccessCallback callback) {
        // The merge runs on the executor thread, and callback.onSuccess fires there too; the
        // callback is skipped when bean is null.
        getFormHistory(history -> {
            addToFormHistory(bean, callback, history);
        });
    }

    public final String getCacheDir() {
        return PathConfig.cacheDir;

    }

    public void getFormHistory(FormHistoryCallback callback) {
        // Always goes through the executor, even when formHistory is already loaded.
        BackgroundExecutor.getExecutor()
                .execute(() -> {
                    loadFormHistory(callback);
                });
    }

    /**
     * If inputCache is still null, the file is loaded synchronously on the caller's thread first.
     * A new bean is not stored until saveInputBean.
     */
    public final WFInputInfoBean getInputBean(String formName) {
        if (inputCache == null) {
            loadInputCache(null);
        }

        // An existing entry comes back as the very instance the map holds, so changing it alters
        // the cache even before saveInputBean writes it.
        WFInputInfoBean bean = inputCache.get(formName);
        if (bean == null) {
            bean = new WFInputInfoBean();
        }

        return bean;
    }

    public void getCategoryInfo(CategoryCallback callback) {
        // With a cached value the callback runs at once on the caller's thread; otherwise it runs
        // later on the executor thread.
        if (categoryBean != null) {
            if (callback != null) {
                callback.onLoaded(categoryBean);
            }

            return;
        }

        BackgroundExecutor.getExecutor()
                .execute(() -> {
                    loadCategoryInfo(callback);
                });
    }

    public void getInputCache(InputCacheCallback callback) {
        // Same pattern as getCategoryInfo, except that loadInputCache always ends with a non-null
        // map.
        if (inputCache != null) {
            if (callback != null) {
                callback.onLoaded(inputCache);
            }

            return;
        }

        BackgroundExecutor.getExecutor()
                .execute(() -> {
                    loadInputCache(callback);
                });
    }

    public void addNeedAttention(String formName, String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }

        WFInputInfoBean bean = getInputBean(formName);

        List<String> needAttention = bean.getWfNeedAttention();
        if (ArrayUtil.isEmpty(needAttention)) {
            needAttention = new ArrayList<>();
        }

        // The new value goes first and any older copy of it is dropped, keeping the rest in order;
        // e.g. ["a", "b"] plus "b" gives ["b", "a"]. The list has no size cap.
        LinkedHashSet<String> needAttentionSet = new LinkedHashSet<>();
        needAttentionSet.add(value);
        needAttentionSet.addAll(needAttention);

        bean.setWfNeedAttention(new ArrayList<>(needAttentionSet));

        // Every call rewrites the whole map to the file.
        saveInputBean(formName, bean);
    }

    /**
     * Same front-insert rule as addNeedAttention, applied to the dang-component list.
     */
    public void addDangComponent(String formName, String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }

        WFInputInfoBean bean = getInputBean(formName);

        List<String> ddangComponent = bean.getWfDangComponent();
        if (ArrayUtil.isEmpty(ddangComponent)) {
            ddangComponent = new ArrayList<>();
        }

        LinkedHashSet<String> set = new LinkedHashSet<>();
        set.add(value);
        set.addAll(ddangComponent);

        bean.setWfDangComponent(new ArrayList<>(set));
        saveInputBean(formName, bean);
    }

    public void saveCategoryInfo(GlobalApi.Bean bean) {
        categoryBean = bean;
        FileUtils.writeString(getCacheDir() + CATEGORY_FILE_NAME,
                GsonFactory.getSingletonGson().toJson(categoryBean));
    }

    public final void saveInputBean(String formName, WFInputInfoBean bean) {
        // Without a prior load the map starts empty here, so the file written below holds only the
        // entries saved since then.
        if (inputCache == null) {
            inputCache = new HashMap<>();
        }

        inputCache.put(formName, bean);

        String json = getCacheDir() + INPUT_CACHE_FILE_NAME;
        FileUtils.writeString(json, GsonFactory.getSingletonGson().toJson(inputCache));
    }

    /**
     * Same front-insert rule as addNeedAttention, applied to the main-component list.
     */
    public void addMainComponent(String formName, String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }

        WFInputInfoBean bean = getInputBean(formName);

        List<String> list = bean.getWfMainComponent();
        if (ArrayUtil.isEmpty(list)) {
            list = new ArrayList<>();
        }

        LinkedHashSet<String> set = new LinkedHashSet<>();
        set.add(value);
        set.addAll(list);

        bean.setWfMainComponent(new ArrayList<>(set));

        saveInputBean(formName, bean);
    }

    /**
     * Same front-insert rule as addNeedAttention, applied to the name list.
     */
    public void addName(String formName, String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }

        WFInputInfoBean bean = getInputBean(formName);
        List<String> list = bean.getWfName();
        if (ArrayUtil.isEmpty(list)) {
            list = new ArrayList<>();
        }

        LinkedHashSet<String> set = new LinkedHashSet<>();
        set.add(value);
        set.addAll(list);

        bean.setWfName(new ArrayList<>(set));
        saveInputBean(formName, bean);
    }

    public void saveFormHistoryList(List<WFFormInfoBean> formHistory) {
        // The static is replaced even for a null or empty list; when ArrayUtil.isEmpty reports the
        // list empty, the file is deleted instead of written.
        WorkflowCache.formHistory = formHistory;
        String path = getCacheDir() + FORM_HISTORY_FILE_NAME;

        if (ArrayUtil.isEmpty(formHistory)) {
            FileUtils.deleteFile(path);
        } else {
            FileUtils.writeString(path, GsonFactory.getSingletonGson().toJson(formHistory));
        }
    }

    public interface InputCacheCallback {
        void onLoaded(Map<String, WFInputInfoBean> inputCache);
    }

    public interface CategoryCallback {
        void onLoaded(GlobalApi.Bean bean);
    }

    /**
     * Receives the static formHistory list, which may be null.
     */
    public interface FormHistoryCallback {
        void onLoaded(List<WFFormInfoBean> formHistory);
    }

    public interface FormSuccessCallback {
        void onSuccess();
    }
}
