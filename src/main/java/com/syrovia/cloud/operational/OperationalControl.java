/*
 * Remembers, per named item, the highest version already shown, so a caller learns only once that
 * an item has moved to a newer version. The map is read from Version.bin at init as
 * "name=version;" pairs and rewritten by a debounced main-handler runnable whenever checkVersion
 * raises an entry; fini runs a pending write at once. A version that is missing or fails to parse
 * counts as 0.
 */
package com.syrovia.cloud.operational;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.EventHub;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import res.R;

import app.editor2.AppDirs;

/**
 *  展示某一项是否需要更新到指定版本
 */
public class OperationalControl {
    public static String dataPath           = ResourceUtils.getString(R.string.DzCommon_app_path);
    public static String basePath           = AppDirs.appDir;

    private final String versionControl     = "Version.bin";
    private final String operationalSeparator   = ";";
    private final String versionSeparator       = "=";

    public static OperationalControl sOpControl = new OperationalControl();

    protected static Runnable sAutoSaveRunnable = null;
    /**
     * 消息发送器 - 标签改变
     */
    public final EventHub piLabelChanged = new EventHub();

    /**
     * Item name to last shown version; it is filled only by loadCache and checkVersion.
     */
    private Map<String, Integer> versionMap = new HashMap<>();

    public OperationalControl() {}

    public static void init() {
        sOpControl.loadCache();
    }

    public static void fini() {
        synchronized ( BaseApplication.LOCK ) {
            if(sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    private void loadCache() {
        String versionPath = FileUtils.ensureTrailingSeparator(AppDirs.appDir) + versionControl;
        // A missing or empty file leaves the map empty, so every item reads as version 0.
        if(!FileUtils.isExistingFilePath(versionPath))
            return;
        String data = FileUtils.readTextFromPath(versionPath);
        if(StringUtils.isEmpty(data))
            return;
        String[] s = new String[0];
        if(data != null)
            s = data.split(operationalSeparator);
        int length = s == null ? 0 : s.length;
        if(length > 0) {
            for (int idx = 0; idx < length; idx++) {
                // e.g. "guide=3;tips=x;" gives guide→3 and tips→0 through the parse fallback; an
                // entry without "=" is ignored, and split drops the trailing empty piece.
                String[] operations = s[idx].split(versionSeparator);
                String key = operations[0];
                if(operations.length > 1) {
                    int version = IntValue.parseIntOr(operations[1], 0);
                    versionMap.put(key, version);
                }
            }
        }
    }

    private void onVersionChange() {
        synchronized (BaseApplication.LOCK) {
            if(sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String data = "";
                        if(!ArrayUtil.isEmpty(versionMap)) {
                            synchronized ( BaseApplication.LOCK ) {
                                sAutoSaveRunnable = null;
                                Set<String> keySet = versionMap.keySet();
                                StringBuilder sb = new StringBuilder("");
                                for (String key : keySet) {
                                    // Writes the same "name=version;" form that loadCache reads;
                                    // with a HashMap the entries come out in no fixed order.
                                    sb.append(key).append(versionSeparator).append(versionMap.get(key)).append(operationalSeparator);
                                }
                                data = sb.toString();
                            }
                        }
                        if(!StringUtils.isEmpty(data)) {
                            FileUtils.writeString(FileUtils.ensureTrailingSeparator(basePath) + versionControl, data);
                        }

                    }
                };
                // The 100 ms delay lets several version bumps in a row collapse into one write.
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    /**
     *
     * @param operationalName 显示 的名称
     * @param mVersion 显示的版本
     * @param callback 返回结果
     */
    public void checkVersion(String operationalName, int mVersion, OnOperationalNeedUpdateCallback callback) {
        // An unknown name counts as version 0, so the first call with any positive mVersion
        // reports an update.
        Integer integer = 0;
        if(!ArrayUtil.isEmpty(versionMap)) {
            integer = versionMap.get(operationalName);
        }
        if(integer == null)
            integer = 0;
        // e.g. stored 2, asked about 3: onUpdate fires, 3 is stored and saved, and the next call
        // with 3 gets onNoUpdate; asking about 2 or lower gives onNoUpdate and leaves the map
        // unchanged.
        if(integer < mVersion) {
            if(callback != null)
                callback.onUpdate();
            versionMap.put(operationalName, mVersion);
            onVersionChange();
        } else {
            if(callback != null)
                callback.onNoUpdate();
        }
    }

    /**
     * Both hooks default to doing nothing, so a caller overrides only the outcome it needs.
     */
    public static abstract class OnOperationalNeedUpdateCallback {
        public void onUpdate(){}
        public void onNoUpdate(){}
    }
}
