/*
 * Keeps the border list for the current language in sync with the cloud server, caches it on disk
 * and downloads border files on request. At startup, init loads the cached list and calls
 * checkBorderVersion. That method fetches the server version and, only when it differs, has
 * refreshBorderInfo fetch the full list. Every list then goes through setBorderInfo, which carries
 * local download state over through sInfoMap, deletes files of dropped borders, notifies
 * piBorderChanged and schedules a delayed save. Shared state is read and replaced under
 * BaseApplication.LOCK.
 */
package com.syrovia.cloud.border;

import app.printer.Module;

import android.text.TextUtils;

import app.editor2.AppDirs;
import app.net.RequestConfig;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.WorkThread;
import com.syrovia.common.EventHub;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.syrovia.view.HandlerUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import text.PathJoiner;

public class BorderManager implements Module {
    // 边框文件名称
    public static final String fnBorders_startName = "Borders.";
    /**
     * The cached list path is AppDirs.borderDir + "Borders." + language ID + ".bin"; for a
     * language ID of en that is "Borders.en.bin".
     */
    public static final String fnBorders_endExt = ".bin";

    // 边框列表变化通知的消息类型
    public static final int WhatBorderList = 1;

    /**
     * setBorderInfo stamps this on every list it installs. In init, a cached file whose
     * fileVersion compares lower, such as "1.2", is thrown away.
     */
    public static final String FileVersion = "1.3";

    public static final String sCloudURL = StringUtils.decodeText(ResourceValues.getStringOr(res.R.string.cloud_url, StringUtils.decodeText("https://cloud.example:3643")));
    public static final String sWebAPI = "Border,svg";

    /**
     * Gets WhatBorderList with the current list after every setBorderInfo call that passes its
     * null check, whether the list changed or not.
     */
    static final public EventHub piBorderChanged = new EventHub();

    /**
     * setBorderInfo swaps in a new object here rather than editing this one.
     */
    static protected Border.BorderInfos sBorderInfos = new Border.BorderInfos();
    /**
     * Keyed by StringUtils.normalizeKey(downloadURL). Used to carry local download state over to a newly
     * received list.
     */
    static protected Map<String, Border.BorderInfo> sInfoMap = new HashMap<String, Border.BorderInfo>();
    /**
     * Non-null while a delayed save is pending. saveBorderInfo uses it to merge requests, and the
     * runnable clears it when it runs.
     */
    static protected Runnable sAutoSaveRunnable = null;


    public static void checkBorderVersion() { checkBorderVersion(false); }

    public interface OnBorderDownloadCallback {
        void completion(boolean success, String saveFile);
    }


    /**
     * Tries urls[currIndex] and, on error or cancel, moves to the next index, reporting failure
     * after index 3, so it expects four URLs. fileNames has three entries, so the index is clamped
     * and index 3 reuses fileNames[2]. If the save file already exists and a callback is given,
     * success is reported with no network request.
     */
    private static void downloadBorder(int currIndex, List<String> urls, List<String> fileNames, OnBorderDownloadCallback callback){
        // 各候选文件名去掉 #1/#2/#3 后相同，地址比文件名多一个
        String borderFileName = BorderManager.getSaveFileName(fileNames.get(Math.min(currIndex, fileNames.size() - 1)));
        String borderUrl = urls.get(currIndex);

        String saveFileName = borderFileName;
        if(FileUtils.isExistingFilePath(saveFileName) && callback != null){
            callback.completion(true, saveFileName);
            return;
        }

        DownloadRequest request = NoHttp.createDownloadRequest(borderUrl,
                AppDirs.borderDir, FileUtils.getFileName(saveFileName), false,
                false);
        RequestConfig.applyDefaultConfig(request, true);

        DownloadListener downListener = new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {


                // The retry only queues a new request, so the lock is not held during the next
                // download.
                synchronized (BaseApplication.LOCK) {
                    if(currIndex == 3){
                        if (callback != null) {
                            callback.completion(false, null);
                        }
                        return;
                    }
                    downloadBorder(currIndex + 1, urls, fileNames, callback);
                }
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                if (callback != null) {
                    callback.completion(true, filePath);
                }
            }

            @Override
            public void onCancel(int what) {
                if(currIndex == 3){
                    if (callback != null) {
                        callback.completion(false, null);
                    }
                    return;
                }
                downloadBorder(currIndex + 1, urls, fileNames, callback);
            }
        };

        NoHttp.getDownloadQueueInstance().add(1, request, downListener);
    }

    /**
     * Names accepted by StringUtils.isPlainName are kept; any other name has every "#1", "#2" and
     * "#3" removed, so all three candidates share one save name.
     */
    public static String getSaveFileName(String fileName){
        if(StringUtils.isPlainName(fileName)){
            return fileName;
        }else{
            return fileName.replace("#1","").replace("#2","").replace("#3","");
        }
    }

    /**
     * Returns the shared object itself, not a copy; the lock only keeps the read in step with
     * setBorderInfo's swap.
     */
    public static Border.BorderInfos getBorderInfos() {
        synchronized (BaseApplication.LOCK) {
            return sBorderInfos;
        }
    }

    /**
     * 获取边框的本地文件路径
     */
    public static String getBorderFile(Border.BorderInfo binBorderInfo) {
        // Uses the raw downloadURL with no #n marker. init and setBorderInfo check this path to
        // see whether a recorded local version still has its file.
        if (binBorderInfo == null || TextUtils.isEmpty(binBorderInfo.downloadURL)) {
            return null;
        }
        return AppDirs.borderDir + binBorderInfo.downloadURL.replace('/','_') + "_dtmp";
    }

    /**
     * Only borderVersionL is checked here, not the file on disk.
     */
    public static boolean isBorderReady(Border.BorderInfo binBorderInfo) { return binBorderInfo != null && !TextUtils.isEmpty(binBorderInfo.borderVersionL); }

    /**
     * 下载边框文件，依次尝试各候选地址
     */
    public static void refreshBorderDownloadState(Border.BorderInfo binBorderInfo, final OnBorderDownloadCallback callback) {
        // A missing info or download address fails at once through the callback.
        if (binBorderInfo == null) {
            if (callback != null) {
                callback.completion(false, null);
            }
            return;
        }
        List<String> borderList = binBorderInfo.getBorderFullName();
        if(borderList==null) {
            if (callback != null) {
                callback.completion(false, null);
            }
            return;
        }

        String borderPath1 = FileUtils.getUrlHead(binBorderInfo.downloadURL) + FileUtils.getUrlBody(binBorderInfo.downloadURL)+"#1"+FileUtils.getUrlTail(binBorderInfo.downloadURL);
        String borderPath2 = FileUtils.getUrlHead(binBorderInfo.downloadURL) + FileUtils.getUrlBody(binBorderInfo.downloadURL)+"#2"+FileUtils.getUrlTail(binBorderInfo.downloadURL);
        String borderPath3 = FileUtils.getUrlHead(binBorderInfo.downloadURL) + FileUtils.getUrlBody(binBorderInfo.downloadURL)+"#3"+FileUtils.getUrlTail(binBorderInfo.downloadURL);

        // Attempt order is the plain downloadURL first, then the #3, #2 and #1 variants, each
        // URL-encoded under LoginManager.sCloudURL.
        List<String> borderUrls = new ArrayList<String>();
        borderUrls.add(LoginManager.sCloudURL + File.separator + StringUtils.urlEncode(binBorderInfo.downloadURL));
        borderUrls.add(LoginManager.sCloudURL + File.separator + StringUtils.urlEncode(borderPath3));
        borderUrls.add(LoginManager.sCloudURL + File.separator + StringUtils.urlEncode(borderPath2));
        borderUrls.add(LoginManager.sCloudURL + File.separator + StringUtils.urlEncode(borderPath1));

        downloadBorder(0, borderUrls, borderList, callback);
    }

    public static void init() {
        // Runs on a work thread. An unreadable cache, or one with an older format, is replaced by
        // an empty list.
        new WorkThread() {
            @Override
            public void loop() {
                String s_lang = BaseApplication.getLanguage().langID;
                String s = FileUtils.readTextFromPath(AppDirs.borderDir + fnBorders_startName+s_lang +fnBorders_endExt);
                Border.BorderInfos infos = null;
                if (!TextUtils.isEmpty(s)) {
                    infos = Base.parse(s, Border.BorderInfos.class);
                    if (infos != null && StringUtils.compareVersions(infos.fileVersion, FileVersion) < 0){
                        infos = null;
                    }
                }
                if (infos == null) {
                    infos = new Border.BorderInfos();
                } else {
                    // 数据文件可用，遍历所有边框，清除已有版本号但无文件的版本号。
                    for (Border.BorderInfo item : infos.items) {
                        // One missing file also clears the list-level versionL.
                        if (!TextUtils.isEmpty(item.borderVersionL) && !FileUtils.isExistingFilePath(getBorderFile(item))) {
                            item.borderVersionL = null;
                            infos.versionL = null;
                        }
                    }
                    // sInfoMap is filled before setBorderInfo runs, so its carry-over finds these
                    // same items and keeps their borderVersionL.
                    synchronized (BaseApplication.LOCK) {
                        for (Border.BorderInfo item : infos.items) {
                            sInfoMap.put(StringUtils.normalizeKey(item.downloadURL), item);
                        }
                    }
                }
                setBorderInfo(infos);
                checkBorderVersion(true);
            }
        }.start(4);
    }

    /**
     * 刷新边框信息列表。
     */
    public static void refreshBorderInfo(boolean showToast) {
        // Fetches the full list from /api/logo. showToast only decides whether the listener's
        // default failure handling runs, and a success goes straight to setBorderInfo.
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage) {
            extra.put("language", BaseApplication.getLanguage().langID);
        }
        ApiResult.request(PathJoiner.join(new StringBuilder(), LoginManager.sCloudURL, "/api/logo"), extra, RequestMethod.GET, Border.BorderInfos.class, new ApiResult.Listener<Border.BorderInfos>() {
            @Override
            public void onFailed(ApiResult apiResult) {
                if (showToast) {
                    super.onFailed(apiResult);
                }
            }

            @Override
            public void onSucceed(Border.BorderInfos result) {
                super.onSucceed(result);
                setBorderInfo(result);
            }
        });

    }

    public static void saveBorderInfo() {
        // Calls made while a save is pending add nothing, so several changes within 100 ms give
        // one write on the main thread.
        synchronized (BaseApplication.LOCK) {
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = () -> {
                    String result;
                    synchronized (BaseApplication.LOCK) {
                        result = sBorderInfos.toString();
                        // The pending mark is cleared together with the snapshot, so a change made
                        // during the write schedules a fresh save.
                        sAutoSaveRunnable = null;
                    }
                    // The file name uses the list's own language field, not the current app
                    // language.
                    String s_lang = sBorderInfos.language;
                    FileUtils.writeString(AppDirs.borderDir + fnBorders_startName+s_lang +fnBorders_endExt, result);    // 保存边框数据到文件中
                };
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100);    // 延迟自动保存
            }
        }
    }

    /**
     * 设置边框列表数据，保存数据并通知变化。
     */
    public static void setBorderInfo(Border.BorderInfos param) {
        // Null input or a list without items is ignored, with no notification.
        if (param == null || param.items == null) {
            return;
        }

        boolean bChanged = false;
        synchronized (BaseApplication.LOCK) {
            // A list that compares equal to the current one is not merged, but the current list is
            // still broadcast and saved below.
            if (param.compareTo(sBorderInfos) != Base.CResult.Equal) {
                bChanged = true;
                // Carries local state over from the old list: its versionL, and each item's
                // borderVersionL found by normalized downloadURL. An item whose recorded download
                // has no file loses both versions, and an unseen item starts with none.
                param.versionL = sBorderInfos.versionL;
                for (Border.BorderInfo item : param.items) {
                    String key = StringUtils.normalizeKey(item.downloadURL);
                    if (sInfoMap != null && sInfoMap.containsKey(key)) {
                        Border.BorderInfo info = sInfoMap.get(key);
                        if (info == null) {
                            continue;
                        }
                        item.borderVersionL = info.borderVersionL;
                        if (isBorderReady(item) && !FileUtils.isExistingFilePath(getBorderFile(item))) {
                            item.borderVersion = item.borderVersionL = null;
                        }
                    } else {
                        item.borderVersionL = null;
                    }
                }
            }
        }

        if (bChanged) {
            Map<String, Border.BorderInfo> newMap = new HashMap<String, Border.BorderInfo>();
            for (Border.BorderInfo item : param.items) {
                newMap.put(StringUtils.normalizeKey(item.downloadURL), item);
            }
            synchronized (BaseApplication.LOCK) {
                // Files of borders absent from the new list are deleted before the swap. Items
                // whose keys normalize alike collapse to the last one in newMap.
                for (String key : sInfoMap.keySet()) {
                    if (!newMap.containsKey(key)) {
                        FileUtils.deleteFile(getBorderFile(sInfoMap.get(key)));
                    }
                }
                sBorderInfos = param;
                sInfoMap = newMap;
                sBorderInfos.fileVersion = FileVersion;
            }
        }
        piBorderChanged.sendMessage(WhatBorderList, sBorderInfos);
        saveBorderInfo(); // 及时，自动保存
    }

    /**
     * Asks /api/version/logo for the server version and calls refreshBorderInfo only when it
     * differs from the current list's version.
     */
    public static void checkBorderVersion(boolean showToast) {
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage) {
            extra.put("language", BaseApplication.getLanguage().langID);
        }

        ApiResult.request(PathJoiner.join(new StringBuilder(), LoginManager.sCloudURL, "/api/version/logo"), extra, RequestMethod.GET, ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>() {
            @Override
            public void onFailed(ApiResult apiResult) {
                if (showToast) {
                    super.onFailed(apiResult);
                }
            }

            @Override
            public void onSucceed(ApiResult.Version result) {
                super.onSucceed(result);
                boolean bChanged;
                synchronized (BaseApplication.LOCK) {
                    bChanged = !TextUtils.equals(sBorderInfos.version, result.version);
                }
                if (bChanged) {
                    refreshBorderInfo(showToast);  // 版本信息发生变化，刷新边框信息
                }
            }
        });

    }


    public static void fini() {
        // Runs a pending save at once on the calling thread, so a change from the last 100 ms
        // still reaches the file. The runnable takes the same lock again, which Java's reentrant
        // monitors allow.
        synchronized (BaseApplication.LOCK) {
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }
}
