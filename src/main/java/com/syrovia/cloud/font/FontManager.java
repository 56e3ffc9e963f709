/*
 * Keeps a catalog of downloadable fonts, a status entry per font, and a cache of loaded Typefaces,
 * all in static state guarded by BaseApplication.LOCK. init loads the saved catalog for the app
 * language on a worker thread and then asks the server for the catalog version. When that version
 * differs, refreshFontInfos fetches the catalog and setFontInfos merges it with font files already
 * on disk and rebuilds the status map. downloadFonts and downloadFont then fetch zips, unpack them
 * in the temp directory and move each font into the font directory. Changes are announced through
 * piFontChanged, and most getters block in waitReady while init is still loading.
 */
package com.syrovia.cloud.font;

import app.printer.Module;
import app.editor2.AppDirs;
import app.editor2.LabelViewSettings;
import app.net.NetUtil;
import app.net.RequestConfig;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.DirectoryUtil;
import com.syrovia.common.FileUtils;
import com.syrovia.common.AppLogger;
import com.syrovia.common.EventHub;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.WindowHelper;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.R;

import text.PathBuilder;
import text.PathJoiner;

import url.UrlUtils;

/**
 * Everything here is static, so the abstract class acts as a process-wide singleton. Readers and
 * writers of the catalog, status map and cache share BaseApplication.LOCK, while the auto-download
 * name dictionaries use the class monitor through static synchronized methods.
 */
public abstract class FontManager implements Module {
    public static final AppLogger Log = AppLogger.get("FontManager");

    /** 网络API请求使用的loginID参数 */
    public static final String sWebAPI = StringUtils.encodeText(ResourceUtils.getFormattedString(R.string.webapi_font_type, StringUtils.encodeText("Label")));

    /** 语言有关的本地字库文件名称 */
    public static final String fnFonts_startName = "Fonts.";

    /** 语言有关的本地字库文件后缀 */
    public static final String fnFonts_endExt = ".bin";

    public static final String otherFontGroupName = "Other";

    /** 刷新字库清单的回调接口 */
    public interface OnRefreshFontCallback {
        /**
         * Receives setFontInfos' return value: -1 when the catalog was unchanged and nothing
         * needed updating, 0 when it changed with no downloads, and a positive count of queued
         * downloads otherwise.
         */
        void onSuccess(int result);

        void onFailed();
    }

    /** 字库状态类型，包括未安装、已安装和正在安装 */
    public enum FontStatus {
        NotAvailable,
        IsAvailable,
        IsDownloading,
    }

    /** 字库状态类型 {@link FontStatus} 和对应的字库信息 {@link Font.FontInfo} */
    public static class FontStatusInfo {
        /**
         * Mutable in place: deleteFont sets an existing entry to NotAvailable instead of replacing
         * it, and setFontInfos repoints fontInfo to the new catalog object.
         */
        public FontStatus fontStatus;
        public Font.FontInfo fontInfo;

        public FontStatusInfo(Font.FontInfo fontInfo, FontStatus fontStatus) {
            this.fontInfo = fontInfo;
            this.fontStatus = fontStatus;
        }
    }

    /** 正在下载字库的状态接口 */
    public static class DownloadingInfo extends FontStatusInfo {
        /**
         * Copied from the download queue's progress callback and forced to 100 once the zip has
         * been fetched, before unpacking starts.
         */
        public int percent;
        /**
         * Set from the total count reported at start; when it is above zero, downloaded is set to
         * it on finish.
         */
        public long totalSize;
        public long downloaded;
        /**
         * Kept so that setFontInfos can cancel a download whose font has disappeared from the new
         * catalog.
         */
        protected DownloadRequest request;
        /**
         * Path of the downloaded zip, set only in onFinish. It is deleted after unpacking, or 200
         * ms later by setFontInfos when the font is dropped mid-download.
         */
        protected String tmpFile;

        public DownloadingInfo(Font.FontInfo fontInfo) {
            super(fontInfo, FontStatus.IsDownloading);
        }
    }

    /** 初始化阶段 */
    protected static volatile int sInitStage = 0;

    /** 安装字库文件缓存 */
    public static class FontCache {
        /**
         * Set on creation and on every cache hit. It is cleared for all entries when a trim pass
         * is scheduled, so only fonts requested during the following second survive the trim.
         */
        boolean isUsed = true;
        final Font.FontInfo fontInfo;
        final Typeface fontTypeface;

        public FontCache(Font.FontInfo fontInfo, Typeface fontTypeface) {
            this.fontInfo = fontInfo;
            this.fontTypeface = fontTypeface;
        }
    }

    /** 当前能够下载的字库清单列表 */
    protected static Font.FontInfos sFontInfos = new Font.FontInfos();
    /** 当前字库清单的下载状态字典 */
    protected static Map<String, FontStatusInfo> sFontStatus = new HashMap<String, FontStatusInfo>();
    /**
     * Keyed by FontInfo objects and emptied whenever setFontInfos installs a new catalog, because
     * the old FontInfo instances are replaced then.
     */
    protected static final Map<Font.FontInfo, FontCache> sFontCaches = new HashMap<Font.FontInfo, FontCache>();

    /** 释放长期不使用的字库的后台操作 */
    protected static Runnable sAutoFreeFontCaches = null;
    /** 自动保存本地字库清单信息文件的后台操作 */
    protected static Runnable sAutoSaveRunnable = null;

    /** 将要自动下载的字库清单列表 */
    protected static Map<String, String> willAutoDownloadFontNameDict;
    /** 已经自动下载完成的字库清单列表 */
    protected static Map<String, String> didAutoDownloadedFontNameDict;

    /** 字库清单更新的消息。<br>
     * 参数为对应的消息代码，可能值为：<br>
     * 1、{@link #WhatFontList}: 字库清单发生了改变，参数值为最新的字库清单如：{@link #getFontInfos()}。<br>
     * 2、{@link #WhatFontStatus}: 字库状态发生了改变，参数值为对应的字库信息及其状态如：{@link FontStatusInfo} 或者
     * {@link DownloadingInfo}。<br> */
    public static final EventHub piFontChanged = new EventHub();

    /** 字库清单更新的消息代码，消息参数为最新的字库清单如：{@link #getFontInfos()}。 */
    public static final int WhatFontList = 1;
    /** 字库状态更新的消息代码，消息参数为状态信息如：{@link FontStatusInfo} 或者 {@link DownloadingInfo}。 */
    public static final int WhatFontStatus = 2;

    /** 返回当前字库清单 */
    public static Font.FontInfos getFontInfos() {
        // Returns the shared instance itself, not a copy. setFontInfos may replace it later and
        // the download worker may edit its versions.
        waitReady();

        synchronized (BaseApplication.LOCK) {
            return sFontInfos;
        }
    }

    /** 判断字库类型/名称是否是受支持的格式<br>
     * 有效的字库格式：TrueType字库（*.ttf）、TrueType Collection (*.ttc)、OpenType字库（*.otf）<br> */
    public static boolean isSupportedFont(String name) {
        // A null or empty name is rejected before any extension check.
        if (StringUtils.isEmpty(name)) return false;

        String ext = FileUtils.getExtension(name);
        // The check ignores case, so "Song.TTF" and "x.Otf" both pass while "x.woff" does not.
        return StringUtils.equalsIgnoreCase(ext, ".ttf") || StringUtils.equalsIgnoreCase(ext, ".otf") || StringUtils.equalsIgnoreCase(ext, ".ttc");
    }

    /** 获取当前 Label 支持的字库列表（网络字库和本地字库的合集）<br>
     * 该名称字典表中的名称根据手机语言而不同，如中文手机表示为 {字库名称 => 中文名称}，其他语言：{字库名称 => 字库名称}<br> */
    public static Map<String, String> getFontNameMap() {
        // Returns null rather than an empty map when nothing is loaded. The map is rebuilt by
        // refreshCache and extended when a download completes.
        return (fontNameMap != null && fontNameMap.size() > 0) ? fontNameMap : null;
    }

    /** 返回指定字库清单的字典表 {字库名称 => 字库信息} */
    public static Map<String, Font.FontInfo> getFontNamesFromFontInfos(Font.FontInfos fontInfos) {
        // Always returns a new map, empty for a null catalog or empty items. Keys keep their
        // original case, unlike sFontStatus, and for duplicate names the last item wins.
        if (fontInfos == null) return new HashMap<String, Font.FontInfo>();

        List<Font.FontInfo> items = fontInfos.items;
        if (items == null || items.size() <= 0) return new HashMap<String, Font.FontInfo>();

        Map<String, Font.FontInfo> fontNames = new HashMap<String, Font.FontInfo>();
        for (Font.FontInfo fontInfo : items) {
            fontNames.put(fontInfo.fontName, fontInfo);
        }
        return fontNames;
    }

    /** 获取指定字库的安装状态信息 */
    public static FontStatusInfo getFontStatus(String fontName) {
        if (TextUtils.isEmpty(fontName)) return null;

        waitReady();

        // Upper-casing matches the key form used by every put into sFontStatus, so "song" and
        // "SONG" find the same entry.
        fontName = StringUtils.toUpperOrEmpty(fontName);

        synchronized (BaseApplication.LOCK) {
            if (!sFontStatus.containsKey(fontName)) return null;
            return sFontStatus.get(fontName);
        }
    }

    /** 获取指定字库的安装状态信息 */
    public static FontStatusInfo getFontStatus(Font.FontInfo fontInfo) {
        return (fontInfo == null) ? null : getFontStatus(fontInfo.fontName);
    }

    /** 获取指定字库的本地安装路径 */
    public static String getFontFile(final Font.FontInfo fontInfo) {
        // Scans the font directory for any file whose base name equals the font name, ignoring
        // case and extension, so "Song" matches "song.ttf" or "SONG.otf". An empty string means
        // the font is not installed, and the status code relies on that to choose between
        // IsAvailable and NotAvailable.
        if (fontInfo == null) return "";

        final String dir = AppDirs.fontDir;
        List<String> files = FileUtils.listFilesFiltered(dir, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String name) {
                return StringUtils.equalsIgnoreCase(FileUtils.getFileNameWithoutExtension(name), fontInfo.fontName);
            }
        });
        // When several extensions exist for one name, whichever FileUtils lists first is returned.
        return (files != null && files.size() > 0) ? PathBuilder.create(dir).append(files.get(0)).toString() : "";
    }

    /** 获取指定字库的安装字体数据 */
    public static Typeface getFontTypeface(Font.FontInfo fontInfo) {
        // Works in three steps: schedule a cache trim if none is pending, return a cached Typeface
        // if present, and otherwise load it from the installed file and cache it. It returns null
        // when the font file is missing or cannot be loaded.
        if (fontInfo == null) return null;

        waitReady();

        // 判断是否需要释放缓存的字库
        synchronized (BaseApplication.LOCK) {
            // Starting a trim window marks every entry unused. Any getFontTypeface hit in the next
            // 1000 ms marks that entry used again, and so does any new load.
            if (sAutoFreeFontCaches == null) {
                for (FontCache fontCache : sFontCaches.values()) {
                    fontCache.isUsed = false;
                }

                sAutoFreeFontCaches = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (BaseApplication.LOCK) {
                            // The flag is cleared first so that the next getFontTypeface call
                            // starts a new window.
                            sAutoFreeFontCaches = null;
                            // The trim keeps at least two fonts. For example, with 5 cached and
                            // only 1 used, unused entries are removed until the size drops to 2,
                            // so three of the four unused ones go.
                            if (sFontCaches.size() > 2) {
                                // The values are copied before the loop so that removing from the
                                // map does not disturb iteration.
                                List<FontCache> fontCaches = new ArrayList<FontCache>(sFontCaches.values());
                                for (FontCache fontCache : fontCaches) {
                                    if (!fontCache.isUsed) {
                                        sFontCaches.remove(fontCache.fontInfo);
                                        if (sFontCaches.size() <= 2) break;
                                    }
                                }
                            }
                        }
                    }
                };

                HandlerUtils.getMainHandler().postDelayed(sAutoFreeFontCaches, 1000);
            }
        }

        // 查找已缓存的字体文件
        synchronized (BaseApplication.LOCK) {
            FontCache fontCache = sFontCaches.get(fontInfo);

            if (fontCache != null) {
                fontCache.isUsed = true;
                return fontCache.fontTypeface;
            }
        }

        // The file lookup and Typeface creation run outside the lock. Concurrent misses for one
        // font may each load a Typeface, and the later put replaces the earlier one.
        String fontPath = getFontFile(fontInfo);
        Typeface fontTypeface = null;

        if (!TextUtils.isEmpty(fontPath)) {
            try {
                // Any Throwable, such as one from a corrupt file, leaves the result null. Nothing
                // is cached, so the next call tries to load again.
                fontTypeface = Typeface.createFromFile(fontPath);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (fontTypeface == null) return null;

        synchronized (BaseApplication.LOCK) {
            sFontCaches.put(fontInfo, new FontCache(fontInfo, fontTypeface));
        }
        return fontTypeface;
    }

    /** 获取指定字库的安装字体数据 */
    public static Typeface getFontTypeface(String fontName) {
        // Resolves the name through sFontStatus and not through the catalog list, so names absent
        // from the status map return null. Fonts that are downloading or not installed resolve but
        // yield null from the delegate, because no file is found.
        fontName = StringUtils.toUpperOrEmpty(fontName);
        if (TextUtils.isEmpty(fontName)) return null;

        waitReady();

        Font.FontInfo fontInfo;
        synchronized (BaseApplication.LOCK) {
            if (!sFontStatus.containsKey(fontName)) return null;

            FontStatusInfo statusInfo = sFontStatus.get(fontName);
            fontInfo = statusInfo.fontInfo;
        }
        return getFontTypeface(fontInfo);
    }

    /** 删除指定的字库文件 */
    public static void deleteFont(Font.FontInfo fontInfo) {
        // Removes the .ttf, .otf and .ttc files for the name, resets its status, and makes it
        // eligible for download again.
        if (fontInfo == null) return;

        String fontName = fontInfo.fontName;
        String fontTTF = new StringBuilder(AppDirs.fontDir).append(fontName).append(".ttf").toString();
        String fontOTF = UrlUtils.buildFilePath(AppDirs.fontDir, fontName, ".otf");
        String fontTTC = AppDirs.fontDir + fontName + ".ttc";

        // Each candidate path is deleted only if its canonical form lies inside the font
        // directory, so a name that resolves elsewhere through ".." is skipped.
        if (isInDirectory(AppDirs.fontDir, fontTTF)) FileUtils.deleteFile(fontTTF);
        if (isInDirectory(AppDirs.fontDir, fontOTF)) FileUtils.deleteFile(fontOTF);
        if (isInDirectory(AppDirs.fontDir, fontTTC)) FileUtils.deleteFile(fontTTC);

        String statusKey = StringUtils.toUpperOrEmpty(fontName);

        synchronized (BaseApplication.LOCK) {
            // Both the passed FontInfo and the one held by the status entry are evicted, since
            // after a catalog refresh they may be different objects.
            sFontCaches.remove(fontInfo);
            if (sFontStatus.containsKey(statusKey)) {
                // The status entry stays in the map, now marked NotAvailable, so getFontStatus
                // still finds the font.
                sFontStatus.get(statusKey).fontStatus = FontStatus.NotAvailable;
                sFontCaches.remove(sFontStatus.get(statusKey).fontInfo);
            }
        }

        // Clearing both dictionaries lets needDownload accept this name again.
        removeFontFromDowmloadDict(fontName);
        // 发送字库状态发生改变的消息
        piFontChanged.sendEmptyMessage(WhatFontList);
    }

    /** 下载指定名字的字库文件<br>
     * 该方法返回对应的字库下载的状态信息 {@link DownloadingInfo}<br> */
    public static DownloadingInfo downloadFont(String fontName) {
        // Returns null for an empty name, for a name already queued or fetched (see needDownload),
        // or for a name with no status entry. Otherwise it queues the zip download and immediately
        // publishes a DownloadingInfo under the upper-cased name. Note that the dictionaries use
        // the name as given.
        if (TextUtils.isEmpty(fontName)) {
            return null;
        } else if (!needDownload(fontName)) {
            return null;
        } else {
            addFontToWillAutoDownloadFontNameDict(fontName);
        }

        FontStatusInfo fontStatusInfo = getFontStatus(fontName);
        if (fontStatusInfo == null) {
            return null;
        } else if (fontStatusInfo.fontStatus == FontStatus.IsDownloading) {
            // A download already in progress is returned as-is instead of starting a second one.
            return (DownloadingInfo) fontStatusInfo;
        }

        // The new DownloadingInfo shares the catalog's FontInfo object, so the worker's version
        // update below changes the catalog entry directly.
        final DownloadingInfo downloadingInfo = new DownloadingInfo(fontStatusInfo.fontInfo);

        // For example, a font named "Song" is fetched from sCloudURL + "/font/Song.zip", with the
        // name URL-encoded.
        String url = LoginManager.sCloudURL + "/font/" + StringUtils.urlEncode(fontStatusInfo.fontInfo.fontName) + ".zip";

        // 生成临时文件名
        String file = BaseApplication.createTempFileName(AppDirs.tempDir, ".zip");
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url, AppDirs.tempDir, file, false, false);
        RequestConfig.applyDefaultConfig(downloadRequest, true);
        downloadingInfo.request = downloadRequest;

        Log.info("FontManager.downloadFont(" + fontStatusInfo.fontInfo.fontName + ") start ...");

        // Every callback below publishes the same DownloadingInfo object through piFontChanged, so
        // listeners see it change in place.
        NoHttp.getDownloadQueueInstance().add(1, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                // Network errors take the shared onFinish path with success false.
                onFinish(false);
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                downloadingInfo.totalSize = allCount;
                downloadingInfo.downloaded = 0;
                downloadingInfo.percent = 0;
                piFontChanged.sendMessage(WhatFontStatus, downloadingInfo);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                downloadingInfo.downloaded = fileCount;
                downloadingInfo.percent = progress;
                piFontChanged.sendMessage(WhatFontStatus, downloadingInfo);
            }

            @Override
            public void onFinish(int what, final String filePath) {
                if (downloadingInfo.totalSize > 0) {
                    downloadingInfo.downloaded = downloadingInfo.totalSize;
                }
                downloadingInfo.percent = 100;
                downloadingInfo.tmpFile = filePath;

                Font.FontInfo fontInfo = downloadingInfo.fontInfo;
                // The font is added to fontNameMap here so that getFontNameMap shows it before the
                // next refreshCache.
                if (fontInfo != null && !fontNameMap.containsKey(fontInfo.fontName)) {
                    fontNameMap.put(fontInfo.fontName, fontInfo.fontNameL);
                }

                piFontChanged.sendMessage(WhatFontStatus, downloadingInfo);

                // Unpacking runs on a worker thread. It unzips into a temp subfolder named after
                // the font, using GBK for entry names, and finds the first file named fontName.*.
                // It then replaces the same-named file in the font directory and records the new
                // local version. Each path is checked to stay inside its directory before it is
                // used.
                new WorkThread() {
                    @Override
                    public void loop() {
                        String tmpFolder = AppDirs.tempDir + downloadingInfo.fontInfo.fontName;
                        boolean inTempDir = isInDirectory(AppDirs.tempDir, tmpFolder);
                        // If the temp subfolder resolves outside the temp directory, nothing is
                        // unzipped and the result stays false.
                        boolean result = inTempDir && FileUtils.unzipFile(filePath, tmpFolder, "GBK");
                        if (result) {
                            String fontFile = FileUtils.findFirstMatch(tmpFolder, downloadingInfo.fontInfo.fontName + ".*");
                            result = false;

                            if (!TextUtils.isEmpty(fontFile) && isInDirectory(tmpFolder, fontFile)) {
                                // The target keeps the extracted file's extension, so "Song.otf"
                                // replaces only an existing Song.otf, not Song.ttf.
                                String targetFile = AppDirs.fontDir + FileUtils.getFileName(fontFile);
                                FileUtils.deleteFile(targetFile);
                                if ((result = FileUtils.moveFile(fontFile, targetFile))) {
                                    synchronized (BaseApplication.LOCK) {
                                        // Matching the local version to the server version marks
                                        // this font as current, which keeps downloadFonts from
                                        // queueing it again.
                                        downloadingInfo.fontInfo.fontVersionL = downloadingInfo.fontInfo.fontVersion;
                                        boolean allUpdated = true;
                                        // 检测是否所有字库都下载完成
                                        for (Font.FontInfo fi : sFontInfos.items) {
                                            // Fonts whose local version is null were never
                                            // installed and are ignored. The catalog is treated as
                                            // fully updated once every installed font has its
                                            // server version.
                                            if (fi.fontVersionL != null && !TextUtils.equals(fi.fontVersionL, fi.fontVersion)) {
                                                allUpdated = false;
                                                break;
                                            }
                                        }
                                        if (allUpdated) {
                                            sFontInfos.versionL = sFontInfos.version;
                                            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.font_refresh_over));
                                        }
                                        // The save is debounced, so several downloads finishing
                                        // together produce one write.
                                        saveFontInfos();
                                    }
                                }
                            }
                        }
                        // Cleanup always runs whatever the result. The subfolder is deleted only
                        // when it was verified to lie inside the temp directory.
                        if (inTempDir) FileUtils.deleteFile(tmpFolder);
                        FileUtils.deleteFile(downloadingInfo.tmpFile);
                        onFinish(result);
                    }
                }.start(4);
            }

            @Override
            public void onCancel(int i) {

            }

            // The new status comes from whether a font file exists now, not from success. A failed
            // update of an installed font therefore leaves it IsAvailable, and the DownloadingInfo
            // in the map is replaced with a plain FontStatusInfo.
            private void onFinish(boolean success) {
                Font.FontInfo fontInfo = downloadingInfo.fontInfo;
                FontStatus fontStatus = TextUtils.isEmpty(getFontFile(downloadingInfo.fontInfo)) ? FontStatus.NotAvailable : FontStatus.IsAvailable;
                FontStatusInfo fontStatusInfo = new FontStatusInfo(fontInfo, fontStatus);
                synchronized (BaseApplication.LOCK) {
                    sFontStatus.put(StringUtils.toUpperOrEmpty(downloadingInfo.fontInfo.fontName), fontStatusInfo);
                }
                if (success) {
                    // Uses the original argument, which matches the key added by
                    // addFontToWillAutoDownloadFontNameDict at the start.
                    removeFontToWillAutoDownloadFontNameDict(fontName);
                    addFontToDidAutoDownloadedFontNameDict(fontName);
                    piFontChanged.sendMessage(WhatFontStatus, fontStatusInfo);
                } else {
                    // On failure the name is not added to the fetched set, so a later downloadFont
                    // call may retry it.
                    removeFontToWillAutoDownloadFontNameDict(fontName);
                    ToastUtils.showResIdInContext(WindowHelper.getVisibleActivity(), R.string.file_download_net_error);
                }
                Log.info(new StringBuilder("FontManager.downloadFont(").append(downloadingInfo.fontInfo.fontName).append(") ").append(success ? "success." : "failed!").toString());
            }
        });

        synchronized (BaseApplication.LOCK) {
            // The entry is registered after the request is queued. The status key is upper-cased,
            // while the dictionary keys keep the caller's case.
            sFontStatus.put(StringUtils.toUpperOrEmpty(fontName), downloadingInfo);
        }
        piFontChanged.sendMessage(WhatFontStatus, downloadingInfo);

        return downloadingInfo;
    }

    /**
     * @param autoDownload 为 true 时不检查Wifi连接，直接下载（手动下载）
     * @return 正准备下载的字体数量
     */
    public static int downloadFonts(boolean autoDownload) {
        // Without the flag, downloads happen only on Wi-Fi. checkFontVersion passes true for a
        // manual check and false for the automatic one at startup.
        if (!autoDownload && !NetUtil.isWifiConnected(BaseApplication.getContext())) return 0;

        int downloadCount = 0;

        synchronized (BaseApplication.LOCK) {
            for (Font.FontInfo fontInfo : sFontInfos.items) {
                // Only installed fonts whose local version differs from the server version are
                // queued. For example, a local version "1" against a server version "2" queues the
                // font, while a null local version is skipped.
                if (fontInfo.fontVersionL != null && !TextUtils.equals(fontInfo.fontVersionL, fontInfo.fontVersion)) {
                    // The fetched mark must be cleared first, or needDownload would refuse an
                    // update for a font already on disk.
                    removeFontToDidAutoDownloadedFontNameDict(fontInfo.fontName);
                    // downloadFont takes BaseApplication.LOCK again, which is allowed because Java
                    // monitors are reentrant. Only calls that actually return a DownloadingInfo
                    // are counted.
                    if (downloadFont(fontInfo) != null) downloadCount++;
                }
            }
        }

        return downloadCount;
    }

    /** 下载指定字库文件 */
    public static DownloadingInfo downloadFont(Font.FontInfo fontInfo) {
        if (fontInfo == null) return null;

        return downloadFont(fontInfo.fontName);
    }

    /** 集中刷新字库，包括从服务器上刷新清单，比较字库版本，下载并更新最新字库，删除无用字库等 */
    public static void refreshFontInfos(final OnRefreshFontCallback callback) {
        // Sends a GET to /api/font with the loginID parameter, plus the language when
        // GlobalManager allows it. On success the result is applied through setFontInfos,
        // refreshCache runs, and the callback receives setFontInfos' return value.
        waitReady();

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage) parameters.put("language", BaseApplication.getLanguage().langID);

        ApiResult.request(PathJoiner.join(new StringBuilder(), LoginManager.sCloudURL, "/api/font"), parameters, RequestMethod.GET, Font.FontInfos.class, new ApiResult.Listener<Font.FontInfos>() {
            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);

                if (callback != null) callback.onFailed();
            }

            @Override
            public void onSucceed(Font.FontInfos result) {
                super.onSucceed(result);

                int refreshFonts = setFontInfos(result);
                refreshCache();
                if (callback != null) callback.onSuccess(refreshFonts);
            }
        });
    }

    /**
     * This and the following dictionary helpers lock the FontManager class monitor, not
     * BaseApplication.LOCK.
     */
    public static synchronized void addFontToDidAutoDownloadedFontNameDict(String fontName) {
        if (didAutoDownloadedFontNameDict == null) {
            didAutoDownloadedFontNameDict = new HashMap<>();
        }
        didAutoDownloadedFontNameDict.put(fontName, fontName);
    }

    public static synchronized void addFontToWillAutoDownloadFontNameDict(String fontName) {
        if (willAutoDownloadFontNameDict == null) {
            willAutoDownloadFontNameDict = new HashMap<>();
        }
        willAutoDownloadFontNameDict.put(fontName, fontName);
    }

    public static synchronized void removeFontToDidAutoDownloadedFontNameDict(String fontName) {
        if (didAutoDownloadedFontNameDict != null) didAutoDownloadedFontNameDict.remove(fontName);
    }

    public static synchronized void removeFontToWillAutoDownloadFontNameDict(String fontName) {
        willAutoDownloadFontNameDict.remove(fontName);
    }

    /**
     * Creates both maps on first use. It returns true only if the name is in neither map, and the
     * comparison is case-sensitive.
     */
    public static synchronized boolean needDownload(String fontName) {
        if (willAutoDownloadFontNameDict == null) {
            willAutoDownloadFontNameDict = new HashMap<>();
        }
        if (didAutoDownloadedFontNameDict == null) {
            didAutoDownloadedFontNameDict = new HashMap<>();
        }

        return !willAutoDownloadFontNameDict.containsKey(fontName) && !didAutoDownloadedFontNameDict.containsKey(fontName);
    }

    /**
     * Safe to call before either map exists, because each map is checked for null first.
     */
    public static synchronized void removeFontFromDowmloadDict(String fontName) {
        if (willAutoDownloadFontNameDict != null) {
            willAutoDownloadFontNameDict.remove(fontName);
        }

        if (didAutoDownloadedFontNameDict != null) {
            didAutoDownloadedFontNameDict.remove(fontName);
        }
    }

    /** 应用初始化 */
    public static void init(Context context) {
        // Stage 1 is set on the calling thread before the worker starts, so getters called right
        // after init wait for the saved catalog instead of seeing an empty one.
        sInitStage = 1;

        new WorkThread() {
            @Override
            public void loop() {
                String langID = BaseApplication.getLanguage().langID;
                String fontsDir = AppDirs.fontDir;
                // For example, with langID "en" the saved catalog is read from fontDir +
                // "Fonts.en.bin".
                String fileB = fontsDir + fnFonts_startName + langID + fnFonts_endExt;
                // At this point stage is 1, so setFontInfos always installs the catalog but does
                // not save it or start downloads.
                if (FileUtils.isExistingFilePath(fileB)) setFontInfos(FileUtils.readTextFromPath(fileB));

                // 检测字库文件
                sInitStage = 2;

                // Pushes the catalog's default font name into the editor settings.
                if (sFontInfos != null) changeDefaultFont();

                AbstractCollection<String> files = FileUtils.listFilesWithSuffixes(fontsDir, ".ttf", ".ttc", ".otf");
                if (files != null) {
                    for (String file : files) {
                        // Font files already on disk are recorded as downloaded, so downloadFont
                        // returns null for these names until deleteFont, or downloadFonts for an
                        // update, clears them.
                        addFontToDidAutoDownloadedFontNameDict(FileUtils.getFileNameWithoutExtension(file));
                    }
                }

                // Runs as an automatic check: failures stay silent, and downloads of outdated
                // fonts need Wi-Fi.
                checkFontVersion(true);
            }
        }.start(4);
    }

    /**
     * Runs as a manual check: failures are reported, and downloads run without the Wi-Fi
     * requirement.
     */
    public static void checkFontVersion() {
        checkFontVersion(false);
    }

    public static void checkFontVersion(final boolean auto) {
        waitReady();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage) parameters.put("language", BaseApplication.getLanguage().langID);

        ApiResult.request(PathJoiner.join(new StringBuilder(), LoginManager.sCloudURL, "/api/version/font"), parameters, RequestMethod.GET, ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>() {
            @Override
            public void onFailed(ApiResult result) {
                if (!auto) {
                    super.onFailed(result);
                }
            }

            @Override
            public void onSucceed(ApiResult.Version result) {
                super.onSucceed(result);
                boolean needRefresh = false;
                // 是否当前版本号和服务器版本号一致
                synchronized (BaseApplication.LOCK) {
                    // Compares the server version with the catalog's version, not with versionL,
                    // so a differing version triggers a full catalog refresh.
                    if (!TextUtils.equals(sFontInfos.version, result.version)) needRefresh = true;
                }
                if (needRefresh) {
                    FontManager.refreshFontInfos(new OnRefreshFontCallback() {
                        @Override
                        public void onSuccess(int result) {
                            // A positive result reports the number of queued downloads, 0 means
                            // the catalog changed with nothing to fetch, and -1 means nothing
                            // changed.
                            if (result > 0) {
                                ToastUtils.showTextAnywhere(ResourceUtils.getFormattedString(R.string.font_refresh_count, result));
                            } else if (result == 0) {
                                ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.font_refresh_over));
                            } else {
                                ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.font_refresh_none));
                            }
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                } else {
                    // When the version matches, only installed fonts with outdated local versions
                    // are fetched.
                    downloadFonts(!auto);
                }
            }
        });
    }

    /**
     * Runs any pending save synchronously on the caller's thread while holding LOCK. The runnable
     * takes the same lock again, which the reentrant monitor allows.
     */
    public static void fini() {
        synchronized (BaseApplication.LOCK) {
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /** 设置新的字库数据<br>
     * 上述方法描述的字库信息会被保存为指定语言的本机字库格式文件，即 Fonts.zh_CN.bin 对应中文版<br>
     *
     * @return 返回设置方式，-1表示格式和参数错误导致没有设置成功，0表示没有发生更新字库文件，>0表示需要更新的字库数量<br> */
    public static int setFontInfos(String str) {
        // Both an empty string and an unparsable one give -1.
        if (TextUtils.isEmpty(str)) return -1;

        Font.FontInfos fontInfos = Base.parse(str, Font.FontInfos.class);
        return (fontInfos == null) ? -1 : setFontInfos(fontInfos);
    }

    /** 设置新的字库数据<br>
     * 上述方法描述的字库信息会被保存为指定语言的本机字库格式文件，即 Fonts.zh_CN.bin 对应中文版<br>
     *
     * @return 返回设置方式，-1表示格式和参数错误导致没有设置成功，0表示没有发生更新字库文件，>0表示需要更新的字库数量<br> */
    public static int setFontInfos(Font.FontInfos newFontInfos) {
        // Appends on-disk fonts that are missing from the catalog, which mutates the passed
        // object. It then decides whether the catalog changed, installs it with rebuilt status and
        // an empty cache, and after init saves it and queues updates.
        if (newFontInfos == null || newFontInfos.items == null) return -1;

        boolean changed;
        int result = -1;

        List<Font.FontInfo> otherFontInfos = getOtherFontInfos(newFontInfos);
        for (Font.FontInfo fontInfo : otherFontInfos) {
            newFontInfos.items.add(fontInfo);
        }

        synchronized (BaseApplication.LOCK) {
            // 如果新字库数据与之前的安装比较，是否没有差别？
            if (sInitStage < 2) {
                changed = true;
            } else {
                changed = (newFontInfos.compareTo(sFontInfos) != Base.CResult.Equal);
                if (changed) {
                    // Local versions are carried over from the current state, because server data
                    // does not hold them. Fonts new to the catalog get null, which means not
                    // installed.
                    newFontInfos.versionL = sFontInfos.versionL;
                    for (Font.FontInfo fontInfo : newFontInfos.items) {
                        String fontName = StringUtils.toUpperOrEmpty(fontInfo.fontName);
                        if (sFontStatus.containsKey(fontName)) {
                            fontInfo.fontVersionL = sFontStatus.get(fontName).fontInfo.fontVersionL;
                        } else {
                            fontInfo.fontVersionL = null;
                        }
                    }
                }
            }
        }

        if (changed) {
            // Every new name starts with a null placeholder. Old status objects fill the
            // placeholders below, and the remaining ones are built from disk.
            Map<String, Font.FontInfo> fonts = new HashMap<String, Font.FontInfo>();
            Map<String, FontStatusInfo> status = new HashMap<String, FontStatusInfo>();
            for (Font.FontInfo fontInfo : newFontInfos.items) {
                fonts.put(StringUtils.toUpperOrEmpty(fontInfo.fontName), fontInfo);
                status.put(StringUtils.toUpperOrEmpty(fontInfo.fontName), null);
            }

            synchronized (BaseApplication.LOCK) {
                sFontInfos = newFontInfos;

                for (String s : sFontStatus.keySet()) {
                    FontStatusInfo statusInfo = sFontStatus.get(s);
                    // A surviving name keeps its status object, including a running
                    // DownloadingInfo, now pointed at the new FontInfo.
                    if (status.containsKey(s)) {
                        statusInfo.fontInfo = fonts.get(s);
                        status.put(s, statusInfo);
                    } else {
                        // For a dropped name, any running download is cancelled and its zip is
                        // deleted 200 ms later.
                        if (statusInfo.fontStatus == FontStatus.IsDownloading) {
                            if (((DownloadingInfo) statusInfo).request != null) {
                                ((DownloadingInfo) statusInfo).request.cancel();
                            }
                            String filePath = ((DownloadingInfo) statusInfo).tmpFile;
                            if (!TextUtils.isEmpty(filePath)) {
                                final String tmpFile = filePath;
                                HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUtils.deleteFile(tmpFile);
                                    }
                                }, 200);
                            }
                        }

                        // Also deletes the installed file of any dropped font. Fonts found only on
                        // disk were appended above as "other" entries, so they are never dropped
                        // here.
                        FileUtils.deleteFile(getFontFile(statusInfo.fontInfo));
                    }
                }

                for (String s : status.keySet()) {
                    FontStatusInfo statusInfo = status.get(s);
                    if (statusInfo == null) {
                        // Entries still null are new names, and their status is derived from
                        // whether a matching file already exists.
                        FontStatus fontStatus = TextUtils.isEmpty(getFontFile(fonts.get(s))) ? FontStatus.NotAvailable : FontStatus.IsAvailable;
                        statusInfo = new FontStatusInfo(fonts.get(s), fontStatus);
                        status.put(s, statusInfo);
                    }
                }

                sFontStatus = status;
                // Cleared because cached entries are keyed by the old FontInfo objects.
                sFontCaches.clear();
            }

            // 发送字库状态发生改变的消息
            piFontChanged.sendMessage(WhatFontList, newFontInfos);
        }

        if (sInitStage >= 2) {
            if (changed) {
                saveFontInfos();
            }
            // Passing true skips the Wi-Fi check, so a refresh starts updates on any network.
            int downloadCount = downloadFonts(true);
            if (downloadCount > 0) return downloadCount;
        }
        // result is never reassigned, so an unchanged catalog with nothing to download returns -1,
        // and a changed one with nothing to download returns 0.
        return changed ? 0 : result;
    }

    /**
     * Returns an entry for each supported font file in the font directory whose base name is not a
     * catalog font name. The match is case-sensitive, unlike the status keys. For example,
     * "MyFont.ttf" missing from the catalog gives an entry "MyFont" with null versions in the
     * localized "other" group, and null versions keep downloadFonts from fetching it.
     */
    public static List<Font.FontInfo> getOtherFontInfos(Font.FontInfos newFontInfos) {
        List<Font.FontInfo> localFontInfos = newFontInfos.items;
        Map<String, Font.FontInfo> localMap = new HashMap<>();
        for (Font.FontInfo fontInfo : localFontInfos) {
            localMap.put(fontInfo.fontName, fontInfo);
        }
        ArrayList<String> fileNameList = new ArrayList<>();
        File[] files = DirectoryUtil.listFilesSorted(AppDirs.fontDir);
        if (files.length > 0) {
            for (File file : files) {
                if (isSupportedFont(file.getName())) {
                    String fontName = FileUtils.getFileNameWithoutExtension(file.getName());
                    // There is no de-duplication, so "MyFont.ttf" and "MyFont.otf" yield two
                    // entries with the same name.
                    fileNameList.add(fontName);
                }
            }
        }
        List<Font.FontInfo> otherList = new ArrayList<>();
        String strUserOtherFont = ResourceUtils.getString(R.string.str_user_other_font);
        for (String string : fileNameList) {
            if (!localMap.containsKey(string)) {
                Font.FontInfo fontInfo = new Font.FontInfo();
                fontInfo.fontName = string;
                fontInfo.fontNameL = string;
                fontInfo.fontNameF = string;
                fontInfo.fontVersion = null;
                fontInfo.fontVersionL = null;
                fontInfo.groupName = strUserOtherFont;
                otherList.add(fontInfo);
            }
        }
        return otherList;
    }

    /**
     * Maps each font name to its localized display name. refreshCache replaces it with a new map
     * built from the current catalog.
     */
    private static Map<String, String> fontNameMap = new HashMap<String, String>();

    /**
     * Called after a successful server refresh. It retries the default font when no .ttf file
     * exists for it, then updates the editor defaults and rebuilds fontNameMap from the catalog.
     */
    private static void refreshCache() {
        // 如果默认字体未拉取成功，再去尝试下载一次默认字体
        if (!FileUtils.isExistingFilePath(AppDirs.fontDir + sFontInfos.defaultFontName + ".ttf")) {
            FontStatusInfo statusInfo = getFontStatus(sFontInfos.defaultFontName);
            if (statusInfo != null) {
                // needDownload may refuse the name, for instance when it is already queued, and
                // then no retry happens.
                downloadFont(statusInfo.fontInfo);
            }
        }

        changeDefaultFont();

        List<Font.FontInfo> fontInfos = sFontInfos.items;
        fontNameMap = new HashMap<String, String>();
        if (fontInfos != null && fontInfos.size() > 0) {
            for (Font.FontInfo fontInfo : fontInfos) {
                // Items with a null or empty name are skipped.
                if (fontInfo != null && !TextUtils.isEmpty(fontInfo.fontName)) {
                    fontNameMap.put(fontInfo.fontName, fontInfo.fontNameL);
                }
            }
        }
    }

    private static void changeDefaultFont() {
        // The same default name is used both as the label view's empty-text value and as the text
        // control's default font.
        LabelViewSettings.emptyText = sFontInfos.defaultFontName;
        TextControl.DEFAULT_FONT_NAME = sFontInfos.defaultFontName;
    }

    /** 保存最新的本地字库清单信息文件 */
    public static void saveFontInfos() {
        // Debounces writes: the first call posts a save 100 ms later on the main thread, and
        // further calls before then add nothing. The runnable snapshots the catalog text and
        // clears the flag under the lock, then writes outside it.
        synchronized (BaseApplication.LOCK) {
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String saveStr;
                        synchronized (BaseApplication.LOCK) {
                            saveStr = sFontInfos.toString();
                            sAutoSaveRunnable = null;
                        }
                        // 将字库信息保存为本地字库信息文件
                        String langID = sFontInfos.language;
                        // The file name uses the catalog's own language field, not the app
                        // language. For example, "en" gives "Fonts.en.bin".
                        String savePath = AppDirs.fontDir + fnFonts_startName + langID + fnFonts_endExt;
                        if (isInDirectory(AppDirs.fontDir, savePath)) FileUtils.writeString(savePath, saveStr);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    /** 判断指定路径是否位于指定目录之内 */
    private static boolean isInDirectory(String dir, String path) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Both paths are canonicalized, which resolves ".." and symbolic links. The separator
            // is added so that "/data/fonts2/a" is not treated as inside "/data/fonts". The
            // directory itself counts as outside, and any IOException gives false.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /** 等待初始化完成 */
    public static void waitReady() {
        // Polls every 50 ms while stage is 1. It returns at once when init has not been called
        // (stage 0) or has finished (stage 2), and an interrupt ends the wait early.
        while (true) {
            if (sInitStage != 1) return;

            try {
                Thread.sleep(50);
            } catch (Throwable e) {
                return;
            }
        }
    }
}
