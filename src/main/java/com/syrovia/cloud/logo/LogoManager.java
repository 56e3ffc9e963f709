/*
 * Keeps the per-language logo catalog in memory and on disk, syncs it with the cloud and downloads
 * missing logo images. init loads the saved catalog on a worker thread and then runs
 * checkLogoVersion, which fetches the server version and either refreshes the list through
 * refreshLogoInfos or queues downloads. setLogoInfos is where the shared sLogoInfos and sMapInfos
 * are swapped, carrying local download state across. DownloadStatus runs at most three downloads
 * at a time and records each finished logo. Shared state is guarded by BaseApplication.LOCK, and
 * the fetch and read methods call waitReady, so they block until the first load is done.
 */
package com.syrovia.cloud.logo;

import app.printer.Module;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.net.NetUtil;
import app.net.RequestConfig;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.Base.CResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.logo.Logo.LogoInfo;
import com.syrovia.cloud.logo.Logo.LogoInfos;
import com.syrovia.common.WorkThread;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.BitmapUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.AppLogger;
import com.syrovia.common.EventHub;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.WindowHelper;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import res.R;

import app.editor2.AppDirs;

public class LogoManager implements Module
{
    public static final AppLogger Log = AppLogger.get("LogoManager");
    /**
     * Sent as the loginID request parameter to both cloud endpoints.
     */
    public static final String sWebAPI = StringUtils.encodeText(ResourceUtils.getFormattedString(R.string.webapi_logo_type, StringUtils.encodeText("Label")));

    // 事件标识定义
    public static final int WhatLogoList = 1;
    /**
     * Receives WhatLogoList with the current LogoInfos whenever the list is replaced or downloads
     * make progress.
     */
    public static final EventHub piLogoChanged = new EventHub();

    // 版本号
    public static final String FileVersion = "1.3";

    // 初始化阶段
    private static final int stageInit = 0;
    private static final int stageLoaded = 1;
    private static final int stageReady = 2;
    /**
     * Volatile so that the polling in waitReady sees the loader thread's final write without
     * taking the lock.
     */
    protected static volatile int sInitStage = stageInit;

    /**
     * The catalog file is logoDir + this prefix + language ID + the .bin extension; for language
     * en that gives Logos.en.bin.
     */
    public static final String fnLogos_startName = "Logos.";
    public static final String fnLogos_endExt = ".bin";

    public static void init(Context context)
    {
        // Set before the thread starts, so waitReady callers block until loading ends. It also
        // makes the setLogoInfos call below take its not-yet-ready path, which neither saves nor
        // downloads.
        sInitStage = stageLoaded;

        // 启动一个线程来加载记录
        new WorkThread()
        {
            @Override
            public void loop()
            {
                // 读取文件
                String ident = BaseApplication.getLanguage().langID;
                String fnLogos = AppDirs.logoDir + fnLogos_startName + ident + fnLogos_endExt;
                String text = FileUtils.readTextFromPath(fnLogos);
                LogoInfos oInfos = null;
                if (!TextUtils.isEmpty(text))
                {
                    oInfos = Base.parse(text, LogoInfos.class);
                    // 如果版本过低，就按旧格式重新处理
                    if (oInfos != null && StringUtils.compareIgnoreCaseNullSafe(oInfos.fileVersion, FileVersion) < 0)
                    {
                        // A stored format older than FileVersion is dropped and handled below as
                        // if nothing had been parsed; 1.2 against 1.3, for example, is older by
                        // case-insensitive string order.
                        oInfos = null;
                    }
                }

                // 如果没有记录，或者解析出现错误
                if (oInfos == null)
                {
                    String textOld = FileUtils.readTextFromPath(fnLogos);
                    oInfos = Base.parse(textOld, LogoInfos.class);
                    // If parsing still fails, the catalog starts empty, so later code can rely on
                    // a non-null list.
                    if (oInfos == null)
                    {
                        //  创建一个空记录
                        oInfos = new LogoInfos();
                    }
                    else if (!StringUtils.equalsNullSafe(oInfos.fileVersion, FileVersion))
                    {
                        // 记录格式升级，仅升级文件格式
                        oInfos.fileVersion = FileVersion;
                        saveLogoInfos();
                    }
                }

                // 文件是否存在，处理异常数据
                else
                {
                    // A logo counts as downloaded only while its file exists. A missing file
                    // clears its local version and the list's versionL, so the logo is fetched
                    // again.
                    for (LogoInfo oInfo : oInfos.items)
                    {
                        if (!TextUtils.isEmpty(oInfo.logoVersionL) &&
                                !FileUtils.isExistingFilePath(getLogoFile(oInfo)))
                        {
                            oInfo.logoVersionL = null;
                            oInfos.versionL = null;
                        }
                    }
                }

                // Installs the loaded list and builds the URL index; the stage is still Loaded
                // here, so nothing is saved or downloaded.
                setLogoInfos(oInfos);
                // Ready must be set before the version check, because checkLogoVersion waits on it
                // and setLogoInfos saves and downloads only once ready.
                sInitStage = stageReady;

                // 开始检查版本信息
                checkLogoVersion(true);
            }
        }.start(Thread.NORM_PRIORITY - 1);
    }

    /**
     * Runs a pending debounced save at once on the caller's thread instead of waiting out its 100
     * ms delay.
     */
    public static void fini()
    {
        synchronized (BaseApplication.LOCK)
        {
            // 如果还有本模块的自动回调，那么立即执行并释放
            if (sAutoSaveRunnable != null)
            {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /**
     * Polls every 50 ms until init has finished. An interrupt or other error during sleep ends the
     * wait early, so callers may then proceed before the list is loaded.
     */
    public static void waitReady()
    {
        while (sInitStage != stageReady)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (Throwable e)
            {
                break;
            }
        }
    }

    public static void checkLogoVersion()
    {
        checkLogoVersion(false);
    }

    /**
     * autoMode is true for the startup check: failures are silent and missing logos download only
     * on Wi-Fi. A manual call reports errors and downloads on any network.
     */
    public static void checkLogoVersion(final boolean autoMode)
    {
        waitReady();

        String url = LoginManager.sCloudURL + "/api/version/logo";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage)
        {
            params.put("language", BaseApplication.getLanguage().langID);
        }

        ApiResult.request(url, params, RequestMethod.GET, ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>()
        {
            @Override
            public void onFailed(ApiResult result)
            {
                // 非自动模式，手工调用才提示出错
                if (!autoMode)
                {
                    super.onFailed(result);
                }
            }

            @Override
            public void onSucceed(ApiResult.Version result)
            {
                super.onSucceed(result);

                // 获取最新版本信息，检查版本是否一致，如果不一致开始下载Logo列表
                boolean should = false;
                synchronized (BaseApplication.LOCK)
                {
                    // Compares the stored list version with the server's; any difference,
                    // including null against a value, triggers a full list refresh.
                    should = !TextUtils.equals(sLogoInfos.version, result.version);
                }

                // 需要重新下载Logo列表
                if (should)
                {
                    refreshLogoInfos();
                }
                // 继续下载缺失的Logo
                else
                {
                    downloadLogos(!autoMode);
                }
            }
        });
    }

    /**
     * Fetches the full list and reports the outcome of setLogoInfos. A positive value is the
     * number of logos pending download, 0 means the list changed with nothing to fetch, and -1
     * means the list was unchanged or invalid.
     */
    public static void refreshLogoInfos()
    {
        ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.logo_refresh_now));

        waitReady();

        String url = LoginManager.sCloudURL + "/api/logo";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage)
        {
            params.put("language", BaseApplication.getLanguage().langID);
        }

        ApiResult.request(url, params, RequestMethod.GET, Logo.LogoInfos.class, new ApiResult.Listener<Logo.LogoInfos>()
        {
            @Override
            public void onFailed(ApiResult result)
            {
                super.onFailed(result);
            }

            @Override
            public void onSucceed(LogoInfos result)
            {
                super.onSucceed(result);

                int nRet = setLogoInfos(result);
                if (nRet > 0)
                {
                    ToastUtils.showTextAnywhere(ResourceUtils.getFormattedString(R.string.logo_refresh_count, nRet));
                }
                else if (nRet == 0)
                {
                    ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.logo_refresh_over));
                }
                else
                {
                    ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.logo_refresh_none));
                }
            }
        });
    }

    /**
     * Queues every logo whose local version differs from its server version and that is not
     * already queued or downloading, then starts up to three requests. Without forceMode it
     * returns 0 unless Wi-Fi is connected. It returns the count of running plus waiting downloads:
     * 5 stale logos give 3 running and 2 waiting, so 5.
     */
    public static int downloadLogos(boolean forceMode)
    {
        if (!forceMode && !NetUtil.isWifiConnected(BaseApplication.getContext()))
        {
            return 0;
        }

        synchronized (BaseApplication.LOCK)
        {
            // One DownloadStatus spans a batch; onFinished drops it once both of its maps are
            // empty.
            if (sDownloadStatus == null)
            {
                sDownloadStatus = new DownloadStatus();
            }

            for (LogoInfo oInfo : sLogoInfos.items)
            {
                // 版本不匹配、并且不在下载中
                if (!TextUtils.equals(oInfo.logoVersionL, oInfo.logoVersion)
                        && !sDownloadStatus.contains(oInfo))
                {
                    // Keys use the upper-cased URL, so URLs that differ only in case share one
                    // slot.
                    String key = StringUtils.toUpperOrEmpty(oInfo.downloadURL);
                    sDownloadStatus.waitingLogos.put(key, oInfo);
                }
            }

            sDownloadStatus.triggerRequests();
            return sDownloadStatus.mapRequests.size() + sDownloadStatus.waitingLogos.size();
        }
    }

    /**
     * Ready means some version was recorded as downloaded, not that it matches the current
     * logoVersion.
     */
    public static boolean isLogoReady(LogoInfo oInfo)
    {
        return oInfo != null && !TextUtils.isEmpty(oInfo.logoVersionL);
    }

    /**
     * Flattens the URL into one file name, so logos/a.png becomes logoDir + logos_a.png_dtmp;
     * returns null when there is no URL.
     */
    public static String getLogoFile(LogoInfo oInfo)
    {
        return (oInfo == null || TextUtils.isEmpty(oInfo.downloadURL)) ? null
                : AppDirs.logoDir + oInfo.downloadURL.replace('/', '_') + "_dtmp";
    }

    public static Bitmap getLogoImage(LogoInfo oInfo)
    {
        return BitmapUtils.loadBitmap(getLogoFile(oInfo));
    }

    public static LogoInfos getLogoInfos()
    {
        waitReady();
        synchronized (BaseApplication.LOCK)
        {
            return sLogoInfos;
        }
    }

    /**
     * Builds a fresh two-level index on each call from groupName split at '/'; Food/Drink puts the
     * logo under Food, then Drink. Names that do not split into exactly two parts are skipped. The
     * linked maps keep the first-seen order of groups and logos. Returns null only if getLogoInfos
     * does.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, List<LogoInfo>>> getLogoMaps()
    {
        LinkedHashMap<String, LinkedHashMap<String, List<LogoInfo>>> res = new LinkedHashMap<String, LinkedHashMap<String, List<LogoInfo>>>();

        LogoInfos oLogoList = getLogoInfos();

        if (oLogoList == null)
        {
            return null;
        }

        if (oLogoList.items != null)
        {
            for (LogoInfo oInfo : oLogoList.items)
            {
                String[] spName = StringUtils.splitByAnyChar(oInfo.groupName, "/");
                if (spName != null && spName.length == 2)
                {
                    String key0 = spName[0];
                    String key1 = spName[1];
                    if (res.containsKey(key0))
                    {
                        LinkedHashMap<String, List<LogoInfo>> sMap = res.get(key0);
                        if (sMap.containsKey(key1))
                        {
                            List<LogoInfo> sList = sMap.get(key1);
                            sList.add(oInfo);
                        }
                        else
                        {
                            List<LogoInfo> sList = new ArrayList<LogoInfo>();
                            sList.add(oInfo);
                            sMap.put(key1, sList);
                        }
                    }
                    else
                    {
                        LinkedHashMap<String, List<LogoInfo>> sMap = new LinkedHashMap<String, List<LogoInfo>>();
                        List<LogoInfo> sList = new ArrayList<LogoInfo>();
                        sList.add(oInfo);
                        sMap.put(key1, sList);
                        res.put(key0, sMap);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Returns the matching list from a freshly built index. It returns a new empty list when the
     * name is empty, is not of the form primary/secondary, or is unknown.
     */
    public static List<LogoInfo> getLogoInfoList(String groupName)
    {
        List<LogoInfo> res = new ArrayList<LogoInfo>();
        if (StringUtils.isEmpty(groupName))
        {
            return res;
        }
        String[] spName = StringUtils.splitByAnyChar(groupName, "/");
        if (spName == null || spName.length != 2)
        {
            return res;
        }

        String key0 = spName[0];
        String key1 = spName[1];

        LinkedHashMap<String, LinkedHashMap<String, List<LogoInfo>>> mapGroups = getLogoMaps();

        if (mapGroups == null || !mapGroups.containsKey(key0))
        {
            return res;
        }

        LinkedHashMap<String, List<LogoInfo>> sMap = mapGroups.get(key0);
        if (sMap == null || !sMap.containsKey(key1))
        {
            return res;
        }

        return sMap.get(key1);
    }

    /**
     * Primary group names in first-seen order; empty when nothing is loaded.
     */
    public static List<String> getLogoPrimaryGroupList()
    {
        LinkedHashMap<String, LinkedHashMap<String, List<LogoInfo>>> mapGroups = getLogoMaps();
        List<String> res = new ArrayList<String>();

        if (mapGroups != null)
        {
            for (Map.Entry<String, LinkedHashMap<String, List<LogoInfo>>> entry : mapGroups.entrySet())
            {
                res.add(entry.getKey());
            }
        }

        return res;
    }

    /**
     * Secondary group names under primaryGroup in first-seen order; empty for an empty or unknown
     * group.
     */
    public static List<String> getLogoSecondaryGroupList(String primaryGroup)
    {
        List<String> res = new ArrayList<String>();

        if (StringUtils.isEmpty(primaryGroup))
        {
            return res;
        }
        LinkedHashMap<String, LinkedHashMap<String, List<LogoInfo>>> mapGroups = getLogoMaps();
        if (mapGroups == null || !mapGroups.containsKey(primaryGroup))
        {
            return res;
        }
        LinkedHashMap<String, List<LogoInfo>> sMap = mapGroups.get(primaryGroup);
        if (sMap != null)
        {
            for (Map.Entry<String, List<LogoInfo>> entry : sMap.entrySet())
            {
                res.add(entry.getKey());
            }
        }

        return res;
    }

    /**
     * Returns -1 for empty text or a parse failure, otherwise the result of the object overload.
     */
    public static int setLogoInfos(String infos)
    {
        if (TextUtils.isEmpty(infos))
        {
            return -1;
        }

        LogoInfos oInfos = Base.parse(infos, LogoInfos.class);
        if (oInfos == null)
        {
            return -1;
        }

        return setLogoInfos(oInfos);
    }

    /**
     * Replaces the in-memory list. Once ready, it returns the pending download count when that is
     * above 0; otherwise it returns 0 if the list changed and -1 if not. Local download state is
     * carried over by upper-cased URL, so logos already fetched are not downloaded again.
     */
    public static int setLogoInfos(LogoInfos infos)
    {
        if (infos == null || infos.items == null)
        {
            return -1;
        }

        boolean changed = false;
        synchronized (BaseApplication.LOCK)
        {
            if (sInitStage >= stageReady)
            {
                // After init, an equal list is ignored. Otherwise each new item inherits
                // logoVersionL from the old item with the same URL. A recorded download whose file
                // is gone is cleared, along with versionL.
                changed = (infos.compareTo(sLogoInfos) != CResult.Equal);
                if (changed)
                {
                    infos.versionL = sLogoInfos.versionL;
                    for (LogoInfo oInfo : infos.items)
                    {
                        String key = StringUtils.toUpperOrEmpty(oInfo.downloadURL);
                        if (sMapInfos.containsKey(key))
                        {
                            oInfo.logoVersionL = sMapInfos.get(key).logoVersionL;
                            if (isLogoReady(oInfo) && !FileUtils.isExistingFilePath(getLogoFile(oInfo)))
                            {
                                oInfo.logoVersionL = null;
                                infos.versionL = null;
                            }
                        }
                        else
                        {
                            // A URL not seen before starts as not downloaded.
                            oInfo.logoVersionL = null;
                        }
                    }
                }
            }
            else
            {
                // During init the list always counts as changed, and only file existence decides
                // which parsed local versions are kept.
                changed = true;
                for (LogoInfo oInfo : infos.items)
                {
                    if (!FileUtils.isExistingFilePath(getLogoFile(oInfo)))
                    {
                        oInfo.logoVersionL = null;
                        infos.versionL = null;
                    }
                }
            }
        }

        if (changed)
        {
            // Built outside the lock; when two items share a URL, the later one wins in the index.
            HashMap<String, LogoInfo> sMap = new HashMap<String, LogoInfo>();
            for (LogoInfo oInfo : infos.items)
            {
                sMap.put(StringUtils.toUpperOrEmpty(oInfo.downloadURL), oInfo);
            }

            synchronized (BaseApplication.LOCK)
            {
                // Deletes the local files of URLs absent from the new list before the index is
                // swapped.
                for (String key : sMapInfos.keySet())
                {
                    if (!sMap.containsKey(key))
                    {
                        FileUtils.deleteFile(getLogoFile(sMapInfos.get(key)));
                    }
                }

                sLogoInfos = infos;
                sMapInfos = sMap;
                // Stamped so that a later save writes the current format version.
                sLogoInfos.fileVersion = FileVersion;
            }

            piLogoChanged.sendMessage(WhatLogoList, infos);
        }

        // Saving and downloading wait for Ready. Downloads here are forced and skip the Wi-Fi
        // check.
        if (sInitStage >= stageReady)
        {
            if (changed)
            {
                saveLogoInfos();
            }

            int result = downloadLogos(true);
            if (result > 0)
            {
                return result;
            }
        }

        return changed ? 0 : -1;
    }

    /**
     * Tracks one batch of logo downloads. waitingLogos holds queued logos and mapRequests holds
     * those in flight, both keyed by upper-cased URL and changed under BaseApplication.LOCK.
     */
    public static class DownloadStatus
    {
        final Map<String, LogoInfo> waitingLogos = new HashMap<String, LogoInfo>();
        final Map<String, DownloadRequest> mapRequests = new HashMap<String, DownloadRequest>();

        /**
         * finishedCount counts logos recorded after a successful move and throttles change
         * notices. errorOccured limits the network error toast to one per batch.
         */
        int finishedCount = 0;
        boolean errorOccured = false;

        public boolean contains(LogoInfo oInfo)
        {
            String key = StringUtils.toUpperOrEmpty(oInfo.downloadURL);
            synchronized (BaseApplication.LOCK)
            {
                return mapRequests.containsKey(key) || waitingLogos.containsKey(key);
            }
        }

        /**
         * Frees the slot and starts the next waiting download. When nothing is left it clears
         * sDownloadStatus, so the next downloadLogos starts a new batch. The success flag does not
         * affect any of this.
         */
        public void onFinished(LogoInfo oInfo, boolean success)
        {
            synchronized (BaseApplication.LOCK)
            {
                mapRequests.remove(StringUtils.toUpperOrEmpty(oInfo.downloadURL));
                triggerRequests();

                if (mapRequests.isEmpty() && waitingLogos.isEmpty())
                {
                    sDownloadStatus = null;
                }
            }
        }

        /**
         * Callers must hold BaseApplication.LOCK, as downloadLogos and onFinished do. Moves logos
         * from waiting to in flight until three are running; with 2 running and 4 waiting, it
         * starts one and leaves 3 waiting.
         */
        public void triggerRequests()
        {
            // 同时最多进行 3 个下载
            while (!waitingLogos.isEmpty() && mapRequests.size() < 3)
            {
                final LogoInfo oInfo = ArrayUtil.getFirst(waitingLogos.values());
                waitingLogos.remove(StringUtils.toUpperOrEmpty(oInfo.downloadURL));

                String url = LoginManager.sCloudURL + File.separator + StringUtils.urlEncode(oInfo.downloadURL);
                String temp = AppDirs.tempDir;
                // The download goes to a temporary file and is moved into place only after it
                // finishes, so a download error never touches the logo file.
                String tempFile = BaseApplication.createTempFileName(temp, FileUtils.getExtension(getLogoFile(oInfo)));
                DownloadRequest request = NoHttp.createDownloadRequest(url, temp, tempFile, false, false);
                RequestConfig.applyDefaultConfig(request, true);

                Log.info("LogoManager.downloadLogo(" + oInfo.downloadURL + ") start ...");

                NoHttp.getDownloadQueueInstance().add(1, request, new DownloadListener()
                {
                    @Override
                    public void onDownloadError(int what, Exception exception)
                    {
                        synchronized (BaseApplication.LOCK)
                        {
                            if (!errorOccured)
                            {
                                errorOccured = true;
                                Context visibleContext = WindowHelper.getVisibleActivity();
                                ToastUtils.showResIdInContext(visibleContext, R.string.file_download_net_error);
                            }

                            // Counted as finished so the slot is reused and the batch can end.
                            onFinished(oInfo, false);
                        }
                    }

                    @Override
                    public void onFinish(int what, String filePath)
                    {
                        // The move runs on its own thread, and onFinished frees the slot only
                        // after the move and the version record are done.
                        new WorkThread()
                        {
                            @Override
                            public void loop()
                            {
                                // The old file is removed first so the move can put the new one at
                                // the same path.
                                String fileName = getLogoFile(oInfo);
                                FileUtils.deleteFile(fileName);
                                if (FileUtils.moveFile(filePath, fileName))
                                {
                                    synchronized (BaseApplication.LOCK)
                                    {
                                        String key = StringUtils.toUpperOrEmpty(oInfo.downloadURL);
                                        // The logo may have left the list during the download; in
                                        // that case the file stays but nothing is recorded.
                                        if (sMapInfos.containsKey(key))
                                        {
                                            sMapInfos.get(key).logoVersionL = sMapInfos.get(key).logoVersion;

                                            boolean succeed = true;
                                            // When every logo now matches, the list is marked
                                            // fully downloaded by copying version into versionL.
                                            for (LogoInfo sInfo : sLogoInfos.items)
                                            {
                                                if (!TextUtils.equals(sInfo.logoVersionL, sInfo.logoVersion))
                                                {
                                                    succeed = false;
                                                    break;
                                                }
                                            }

                                            if (succeed)
                                            {
                                                sLogoInfos.versionL = sLogoInfos.version;
                                                ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.logo_refresh_over));
                                            }

                                            saveLogoInfos();
                                            finishedCount += 1;
                                            // Listeners hear about every fifth finished logo and
                                            // about completion, not about each logo.
                                            if (finishedCount % 5 == 0 || succeed)
                                            {
                                                piLogoChanged.sendMessage(WhatLogoList, sLogoInfos);
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // A failed move discards the temporary file; the logo stays
                                    // stale and a later downloadLogos queues it again.
                                    FileUtils.deleteFile(filePath);
                                }

                                DownloadStatus.this.onFinished(oInfo, true);
                            }
                        }.start(Thread.NORM_PRIORITY - 1);
                    }

                    @Override
                    public void onCancel(int what)
                    {
                        onFinished(oInfo, false);
                    }

                    @Override
                    public void onProgress(int what, int progress, long fileCount, long speed)
                    {
                    }

                    @Override
                    public void onStart(int i, boolean b, long l, Headers headers, long l1)
                    {
                    }
                });

                if (request != null)
                {
                    mapRequests.put(StringUtils.toUpperOrEmpty(oInfo.downloadURL), request);
                }
            }
        }
    }

    /**
     * Null whenever no batch is running; downloadLogos creates it.
     */
    static DownloadStatus sDownloadStatus = null;
    /**
     * Starts as an empty list and is replaced only by setLogoInfos.
     */
    protected static LogoInfos sLogoInfos = new LogoInfos();
    /**
     * Index from upper-cased URL to the same LogoInfo objects held in sLogoInfos.items.
     */
    protected static Map<String, LogoInfo> sMapInfos = new HashMap<String, LogoInfo>();
    protected static Runnable sAutoSaveRunnable = null;

    /**
     * Debounces saves: the first call schedules a write on the main handler after 100 ms, and
     * calls made before it runs merge into that write. The runnable takes the string form of
     * sLogoInfos and clears the field under the lock, so a later call schedules a new write. The
     * file name uses the list's language field.
     */
    public static void saveLogoInfos()
    {
        synchronized (BaseApplication.LOCK)
        {
            // 延时 100 毫秒，聚集多次调用
            if (sAutoSaveRunnable == null)
            {
                sAutoSaveRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String infos = null;
                        synchronized (BaseApplication.LOCK)
                        {
                            infos = sLogoInfos.toString();
                            sAutoSaveRunnable = null;
                        }

                        String ident = sLogoInfos.language;
                        FileUtils.writeString(AppDirs.logoDir + fnLogos_startName + ident + fnLogos_endExt, infos);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }
}
