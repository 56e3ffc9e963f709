/*
 * Keeps the recently opened label files as a newest-first list, a path-keyed map over the same
 * records, and a JSON copy in the private directory. The list is loaded from disk once, lazily.
 * onLabelOpened moves or inserts a record at the front, and delete removes records. Each change
 * schedules a delayed save on the main handler and fires WhatOpenedChanged on piOpenedChange.
 * getShownOpenedLabels filters the list to files that exist and, for paths containing "Remote", to
 * records that match the current login.
 */
package com.syrovia.cloud.label;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.EventHub;
import com.syrovia.common.StringUtils;
import com.syrovia.view.HandlerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenedLabels {
    public static final String fnOpened = "OpenedLabels.bin";
    public static final int WhatOpenedChanged = 9; // 最近打开的标签列表改变了。
    /**
     * sOpenedLabels is ordered newest first, and sOpenedInfos indexes the same records by exact
     * path. Both are guarded by BaseApplication.LOCK.
     */
    private static final ArrayList<OpenedInfo> sOpenedLabels = new ArrayList<>();
    private static final Map<String, OpenedInfo> sOpenedInfos = new HashMap<>();
    /**
     * Holds the last result of getRecentOpened, or null if no file was found.
     */
    protected static String sLastRecentOpened = null;
    /**
     * Set once the first load has filled the collections, after which later loads do nothing.
     */
    protected static boolean sHasLoadOpenedLabels = false;
    public static final EventHub piOpenedChange = new EventHub();

    /**
     * 返回最新打开的标签。
     *
     * @return 标签文件路径。如果没有打开过标签则返回null。
     */
    public static String getRecentOpened() {
        return getRecentOpened(null);
    }

    /**
     * 返回最新打开的标签。
     *
     * @param baseDir 非空时，用该目录加上记录中的文件名作为路径。
     * @return 标签文件路径。如果没有打开过标签则返回null。
     */
    public static String getRecentOpened(String baseDir) {
        // Walks the list from newest to oldest and returns the first path that exists on disk.
        // With baseDir, only the recorded file name is kept and appended directly to baseDir, so
        // baseDir must end with a separator.
        synchronized (BaseApplication.LOCK) {
            int cnt = sOpenedLabels.size();
            for (int i = 0; i < cnt; ++i) {
                String filePath;
                if (StringUtils.isEmpty(baseDir)) {
                    filePath = sOpenedLabels.get(i).getFilePath();
                } else {
                    filePath = baseDir + FileUtils.getFileName(sOpenedLabels.get(i).getFilePath());
                }
                if (FileUtils.isExistingFilePath(filePath)) {
                    sLastRecentOpened = filePath;
                    return filePath;
                }
            }
        }
        sLastRecentOpened = null;
        return null;
    }

    /**
     * 返回最近打开标签的打开时间。
     *
     * @return 如果标签已打开过，返回打开时间，否则返回null。
     */
    public static String getOpenedTime(String filePath) {
        synchronized (BaseApplication.LOCK) {
            // The lookup uses the exact path as key and is case-sensitive.
            if (sOpenedInfos.containsKey(filePath)) {
                OpenedInfo openedInfo = sOpenedInfos.get(filePath);
                return openedInfo.openTime;
            } else {
                return null;
            }
        }
    }

    /**
     * 删除打开记录。
     *
     * @param filePath 文件路径。
     */
    public static void delete(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }

        ArrayList<String> delFilePaths = new ArrayList<String>();
        delFilePaths.add(filePath);
        delete(delFilePaths);
    }

    /**
     * 删除打开记录。
     *
     * @param delFilePaths 文件路径List。
     */
    public static void delete(List<String> delFilePaths) {
        if (delFilePaths != null && delFilePaths.size() > 0) {
            synchronized (BaseApplication.LOCK) {
                for (int i = 0; i < delFilePaths.size(); i++) {
                    String filePath = delFilePaths.get(i);
                    // A path with no record leaves both collections unchanged. Saving and the
                    // event still happen whenever the list of paths is non-empty.
                    OpenedInfo openedInfo = sOpenedInfos.get(filePath);
                    sOpenedLabels.remove(openedInfo);
                    sOpenedInfos.remove(filePath);
                }
            }
            saveOpenedLabels();
            piOpenedChange.sendEmptyMessage(WhatOpenedChanged);
        }
    }

    /**
     * 加载标签打开配置。
     */
    public static void loadOpenedLabels() {
        loadOpenedLabelsOnly();
        // The most recent existing path is sent with WhatOpenedChanged on LabelsManager's hub, not
        // on piOpenedChange.
        LabelsManager.sLocalLabels.piLabelChanged.sendMessage(WhatOpenedChanged, getRecentOpened());
    }

    /**
     * The file is read and parsed outside the lock, and the flag is checked again inside, so only
     * the first loader replaces the collections. Only that call returns true. If parsing fails,
     * the collections are left empty but still marked as loaded.
     */
    public static boolean loadOpenedLabelsOnly() {
        if (sHasLoadOpenedLabels) {
            // 这句在多线程情况下不准确，但不影响功能。
            return false;
        }

        // 读取打开配置
        List<OpenedInfo> openedInfos = null;
        String json = FileUtils.readTextFromPath(GlobalManager.sPrivatePath + fnOpened);
        if (!TextUtils.isEmpty(json)) {
            try {
                openedInfos = JSON.parseArray(json, OpenedInfo.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        synchronized (BaseApplication.LOCK) {
            if (sHasLoadOpenedLabels) {
                return false;
            }
            sOpenedLabels.clear();
            sOpenedInfos.clear();
            if (openedInfos != null) {
                sOpenedLabels.addAll(openedInfos);
                for (OpenedInfo openedInfo : sOpenedLabels) {
                    String filePath = openedInfo.getFilePath();
                    String fileName = FileUtils.getFileName(filePath);
                    // Any entry keyed by the bare file name is removed before the full path is
                    // stored. If two records share a path, the later one wins in the map while the
                    // list keeps both.
                    sOpenedInfos.remove(fileName);
                    sOpenedInfos.put(filePath, openedInfo);
                }
            }
            sHasLoadOpenedLabels = true;
            return true;
        }
    }

    /**
     * 返回最近打开的标签信息。
     *
     * @return 由OpenedInfo对象组成的列表。如果没有打开过标签则返回空列表。
     */
    public static List<OpenedInfo> getOpenedLabels() {
        // Returns the live list rather than a copy, so callers should hold BaseApplication.LOCK
        // while they iterate it.
        return sOpenedLabels;
    }

    /**
     * 将新的标签打开配置更新到最前面。
     *
     * @param filePath 标签全路径。
     */
    public static void onLabelOpened(String filePath) {
        // 载入最近打开的标签
        loadOpenedLabelsOnly();
        if (StringUtils.isEmpty(filePath)) {
            return;
        }

        synchronized (BaseApplication.LOCK) {
            // If the path is already at the head (compared ignoring case), nothing changes and
            // nothing is saved, but the event is still sent.
            if (sOpenedLabels.isEmpty() || !StringUtils.equalsIgnoreCase(sOpenedLabels.get(0).getFilePath(), filePath)) {
                if (sOpenedInfos.containsKey(filePath)) {
                    OpenedInfo openedInfo = sOpenedInfos.get(filePath);
                    sOpenedLabels.remove(openedInfo);
                    sOpenedInfos.remove(filePath);
                }
                OpenedInfo openedInfo = new OpenedInfo();
                openedInfo.filePath = filePath;
                openedInfo.openTime = DateTimeUtils.getCurrentTime();
                // Login details are stored only for paths containing "Remote" and only after a
                // successful login. They are later used by getShownOpenedLabels.
                if (StringUtils.containsSafe(filePath, "Remote")) {
                    // 判断当前的可用登录信息
                    Login.LoginResult loginResult = LoginManager.getLoginResult();
                    if (loginResult != null && loginResult.isSuccessLogin()) {
                        openedInfo.loginType = loginResult.loginType;
                        openedInfo.factoryName = loginResult.factoryName;
                        openedInfo.userID = loginResult.userID;
                    }
                }
                sOpenedLabels.add(0, openedInfo);
                sOpenedInfos.put(filePath, openedInfo);
                saveOpenedLabels();
            }
        }
        piOpenedChange.sendEmptyMessage(WhatOpenedChanged);
    }

    protected static Runnable sAutoSaveOpenedRunnable;

    /**
     * While a save is pending, further calls are merged into it. The runnable clears the pending
     * field and serializes the list under the lock, then writes the file outside the lock about
     * 100 ms later on the main thread.
     */
    public static void saveOpenedLabels() {
        synchronized (BaseApplication.LOCK) {
            if (sAutoSaveOpenedRunnable == null) {
                sAutoSaveOpenedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String json;
                        synchronized (BaseApplication.LOCK) {
                            sAutoSaveOpenedRunnable = null;
                            // 写入打开配置
                            json = JSON.toJSONString(sOpenedLabels, false);
                        }
                        FileUtils.writeString(GlobalManager.sPrivatePath + fnOpened, json);
                    }
                };

                HandlerUtils.getMainHandler().postDelayed(sAutoSaveOpenedRunnable, 100);
            }
        }
    }

    /**
     * Runs a pending save at once on the caller's thread, writing the file while still holding the
     * lock.
     */
    public static void closeRunnable() {
        synchronized (BaseApplication.LOCK) {
            if (sAutoSaveOpenedRunnable != null) {
                sAutoSaveOpenedRunnable.run();
                sAutoSaveOpenedRunnable = null;
            }
        }
    }

    static public List<OpenedInfo> getShownOpenedLabels() {

        ArrayList<OpenedInfo> shownOpenedInfos = new ArrayList<>();

        List<OpenedInfo> openedInfos;
        synchronized (BaseApplication.LOCK) {
            // The list is copied under the lock so it can be filtered, and the files checked,
            // without holding the lock.
            openedInfos = new ArrayList<>(getOpenedLabels());
        }
        if (openedInfos == null) {
            return openedInfos;
        }
        // 判断当前的可用登录信息
        Login.LoginResult loginResult = LoginManager.getLoginResult();
        for (OpenedInfo openedInfo : openedInfos) {
            if (openedInfo == null) {
                continue;
            }
            String path = openedInfo.getFilePath();
            if (!FileUtils.isExistingFilePath(path)) {
                continue;
            }
            // Remote records are hidden when nobody is logged in. Records saved without any login
            // details are shown as they are. If both logins are of type 1, factory names are
            // compared. If the current login is of type 0, the record is hidden. Otherwise user
            // IDs are compared, ignoring case.
            if (path.contains("Remote")) {
                if (loginResult == null) {
                    continue;
                } else if (openedInfo.loginType == 0
                        && StringUtils.isEmpty(openedInfo.factoryName)
                        && StringUtils.isEmpty(openedInfo.userID)) {// 历史打开的文件不带用户信息，直接显示
                    if (FileUtils.isExistingFilePath(path)) {
                        shownOpenedInfos.add(openedInfo);
                    }
                    continue;
                }
                boolean b;
                if (loginResult.loginType == 1 && openedInfo.loginType == 1) {
                    b = StringUtils.equalsIgnoreCase(openedInfo.factoryName, loginResult.factoryName);
                } else if (loginResult.loginType == 0) {
                    b = false;
                } else {
                    b = StringUtils.equalsIgnoreCase(openedInfo.userID, loginResult.userID);
                }
                if (b) {
                    if (FileUtils.isExistingFilePath(path)) {
                        shownOpenedInfos.add(openedInfo);
                    }
                }
            } else {
                if (FileUtils.isExistingFilePath(path)) {
                    shownOpenedInfos.add(openedInfo);
                }
            }
        }
        return shownOpenedInfos;
    }

    /**
     * Opened标签信息
     */
    static public class OpenedInfo {
        @JSONField
        public String labelPath;
        @JSONField
        public String fileName;
        @JSONField
        public String filePath;
        @JSONField
        public String openTime;

        @JSONField
        public int loginType = 0;
        @JSONField
        public String factoryName; // 登陆后才有
        @JSONField
        public String userID; // 登陆后才有

        /**
         * Records stored without filePath fall back to labelPath joined directly with fileName.
         */
        public String getFilePath() {
            if (StringUtils.isEmpty(filePath)) {
                return labelPath + fileName;
            }
            return filePath;
        }
    }

    /**
     * Returns the live map, so callers share it with this class and it is guarded by
     * BaseApplication.LOCK.
     */
    static public Map<String, OpenedInfo> getOpenedInfosMap() {
        return sOpenedInfos;
    }
}
