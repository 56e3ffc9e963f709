/*
 * Keeps local caches of the shop and introduction catalogues and their icons in step with the
 * server. init loads the cached list files on a worker thread into the list fields and name-keyed
 * maps, then checks both versions. A differing version triggers a refresh whose set method drops
 * stale or changed entries with their icons, downloads icons for new or changed entries, replaces
 * the list and schedules a save. Saves are merged into one delayed main-thread runnable per
 * catalogue, which fini runs at once if still pending.
 */
package com.syrovia.cloud.shop;

import app.printer.Module;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.user.User;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.AppLogger;
import com.syrovia.common.EventHub;
import com.syrovia.common.StringUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.view.HandlerUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.editor2.AppDirs;

public class ShopManager implements Module {

    public static final AppLogger Log = AppLogger.get("ShopManager");
    /**
     * List changes are announced here with the What codes below as the message.
     */
    public static final EventHub piShopChanged = new EventHub();

    /**
     * Sent for shop list changes, while WhatIntroductionList (1) is sent for introduction changes,
     * so listeners tell the two catalogues apart by this value.
     */
    public static final int WhatShopList = 2;                      // 商店列表更新消息
    public static final int WhatIntroductionList = 1;                      // 介绍列表更新消息

    /**
     * Cached list files are named prefix + language + suffix; language "en" gives Shops.en.bin
     * inside AppDirs.shopDir.
     */
    public static final String fnShops_forward = "Shops.";
    public static final String fnShops_back = ".bin";

    public static final String fnIntroductions_forward = "Introductions.";
    public static final String fnIntroductions_back = ".bin";

    /**
     * Icon files are named shopNameF + ".png" + a catalogue suffix. An entry named Editor is
     * stored as Editor.png_shop or Editor.png_introduction, so same-named icons from the two
     * catalogues do not clash.
     */
    public static final String PNG_EXT = ".png";
    public static final String EXT_SHOP = "_shop";
    public static final String EXT_INTRODUCTION = "_introduction";

    /**
     * 0 before init, 1 while the worker reads the cached files, and 2 once both caches are loaded,
     * just before the version checks start. It is volatile so other threads see each change.
     */
    protected static volatile int sInitStage = 0;

    /**
     * 商店信息
     */
    protected static Shop.ShopInfos sShopInfos = new Shop.ShopInfos();

    /**
     * Keyed by shopNameF. LinkedHashMap keeps insertion order, and putting an existing name again
     * keeps that name's original position.
     */
    protected static Map<String, Shop.ShopInfo> sMapShopInfos = new LinkedHashMap<>();

    /**
     * 介绍信息
     */
    protected static Shop.IntroductionInfos sIntroductionInfos = new Shop.IntroductionInfos();

    protected static Map<String, Shop.IntroductionInfo> sMapIntroductionInfos = new LinkedHashMap<>();

    /**
     * Holds the queued delayed save, or null. While it is non-null, further save requests merge
     * into it.
     */
    protected static Runnable sShopAutoSaveRunnable = null;
    protected static Runnable sIntroductionAutoSaveRunnable = null;

    /**
     * Returns at once; the cache load and the version checks run on a WorkThread.
     */
    public static void init(Context context) {
        sInitStage = 1;

        new WorkThread() {
            @Override
            public void loop() {
                final String lang = BaseApplication.getLanguage().langID;
                final String contentShops = FileUtils.readTextFromPath(AppDirs.shopDir + fnShops_forward + lang + fnShops_back);

                // An empty or unreadable file leaves the default empty ShopInfos, whose items may
                // be null, so the map stays empty.
                if (!TextUtils.isEmpty(contentShops)) {
                    sShopInfos = Base.parse(contentShops, Shop.ShopInfos.class);
                }

                // A later entry with a duplicate shopNameF overwrites the earlier one in the map.
                List<Shop.ShopInfo> shopInfos = sShopInfos.items;
                if (shopInfos != null) {
                    for (Shop.ShopInfo shopInfo : shopInfos) {
                        String shopNameF = shopInfo.shopNameF;
                        sMapShopInfos.put(shopNameF, shopInfo);
                    }
                }

                final String contentIntroduction = FileUtils.readTextFromPath(AppDirs.shopDir + fnIntroductions_forward + lang + fnIntroductions_back);

                if (!TextUtils.isEmpty(contentIntroduction)) {
                    sIntroductionInfos = Base.parse(contentIntroduction, Shop.IntroductionInfos.class);
                }

                List<Shop.IntroductionInfo> introductionInfos = sIntroductionInfos.items;
                if (introductionInfos != null) {
                    for (Shop.IntroductionInfo introductionInfo : introductionInfos) {
                        String shopNameF = introductionInfo.shopNameF;
                        sMapIntroductionInfos.put(shopNameF, introductionInfo);
                    }
                }

                // The version checks start only after both caches are loaded, because each
                // compares against the cached version field.
                sInitStage = 2;

                // 联网检测版本号
                checkShopVersion(true);
                checkIntroductionVersion(true);
            }
        }.start(4);
    }

    /**
     * Runs pending saves at once on the calling thread, so changes made less than 100 ms before
     * shutdown still reach disk.
     */
    public static void fini() {
        synchronized (BaseApplication.LOCK) {
            // 立即执行尚未完成的商店数据保存
            if (sShopAutoSaveRunnable != null) {
                sShopAutoSaveRunnable.run();
                sShopAutoSaveRunnable = null;
            }

            // 立即执行尚未完成的介绍数据保存
            if (sIntroductionAutoSaveRunnable != null) {
                sIntroductionAutoSaveRunnable.run();
                sIntroductionAutoSaveRunnable = null;
            }
        }
    }

    /**
     * Fetches the server's introduction version. Any difference from the cached one triggers
     * refreshIntroductionInfos; this includes a null cached version against a non-null one,
     * because TextUtils.equals(null, "x") is false. Failures are ignored and the cache is left as
     * it is.
     */
    public static void checkIntroductionVersion(boolean force) {
        Shop.IntroductionRequest.checkIntroductionVersion(new User.OnComplateRequest() {
            @Override
            public void onComplate(Object data) {
                if (data instanceof ApiResult.Version) {
                    ApiResult.Version version = (ApiResult.Version) data;

                    boolean vc;
                    // The read uses the same BaseApplication.LOCK that the save runnables and fini
                    // hold.
                    synchronized (BaseApplication.LOCK) {
                        vc = !TextUtils.equals(sIntroductionInfos.version, version.version); // 联网检测新版本
                    }

                    if (vc) {
                        // 版本号变更需要及时更新
                        refreshIntroductionInfos();
                    }
                } else if (data instanceof ApiResult) {
                    ApiResult apiResult = (ApiResult) data;
                }
            }
        });
    }

    /**
     * Passes a downloaded list to setIntroductionInfos; a failing ApiResult leaves the cache
     * untouched.
     */
    public static void refreshIntroductionInfos() {
        Shop.IntroductionRequest.refreshIntroductionInfos(new User.OnComplateRequest() {
            @Override
            public void onComplate(Object data) {
                if (data instanceof Shop.IntroductionInfos) {
                    Shop.IntroductionInfos introductionInfos = (Shop.IntroductionInfos) data;
                    setIntroductionInfos(introductionInfos);
                } else if (data instanceof ApiResult) {
                    ApiResult apiResult = (ApiResult) data;
                }
            }
        });
    }

    /**
     * Same check for the shop catalogue, ending in refreshShopInfos when the versions differ.
     */
    public static void checkShopVersion(boolean force) {
        Shop.ShopRequest.checkShopVersion(new User.OnComplateRequest() {
            @Override
            public void onComplate(Object data) {
                if (data instanceof ApiResult.Version) {
                    ApiResult.Version version = (ApiResult.Version) data;

                    boolean vc;
                    synchronized (BaseApplication.LOCK) {
                        vc = !TextUtils.equals(sShopInfos.version, version.version); // 联网检测新版本
                    }

                    if (vc) {
                        // 版本号变更需要及时更新
                        refreshShopInfos();
                    }
                } else if (data instanceof ApiResult) {
                    ApiResult apiResult = (ApiResult) data;
                }
            }
        });
    }

    public static void refreshShopInfos() {
        Shop.ShopRequest.refreshShopInfos(new User.OnComplateRequest() {
            @Override
            public void onComplate(Object data) {
                if (data instanceof Shop.ShopInfos) {
                    Shop.ShopInfos shopInfos = (Shop.ShopInfos) data;
                    setShopInfos(shopInfos);
                } else if (data instanceof ApiResult) {
                    ApiResult apiResult = (ApiResult) data;
                }
            }
        });
    }

    /**
     * Called only after an icon is downloaded and saved, and it runs on the download thread, not
     * the main thread.
     */
    public interface OnBitmapLoadedCallback {
        void loaded();
    }

    /**
     * 加载图标
     *
     * @param url  图标URL
     * @param path 图片保存路径
     */
    public static void loadBitmap(final String url, final String path, final OnBitmapLoadedCallback callback) {
        // Returns with no download and no callback when either argument is empty.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(path)) {
            return;
        }

        // The old icon is deleted before the download starts, so a failed download leaves no icon
        // file. The next set call then treats the entry as missing.
        if (FileUtils.isExistingFilePath(path)) {
            // 图片已存在,删除重新下载
            FileUtils.deleteFile(path);
        }

        // Each call starts its own Thread. The callback fires only for HTTP 200 followed by a
        // successful save; any exception is printed and swallowed, and the callback is not called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url1 = new URL(url);
                    connection = (HttpURLConnection) url1.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    int code = connection.getResponseCode();
                    if (code == 200) {
                        InputStream is = connection.getInputStream();
                        if (FileUtils.saveStream(is, path)) {
                            if (callback != null) {
                                callback.loaded();
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // The connection is released on every path, including after an exception.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Merges bursts of introduction changes into one write. The first call posts a runnable to the
     * main handler 100 ms later, and calls made before it runs do nothing more.
     */
    private static void saveIntroductionInfos() {
        synchronized (BaseApplication.LOCK) {
            if (sIntroductionAutoSaveRunnable == null) {
                sIntroductionAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String content;
                        synchronized (BaseApplication.LOCK) {
                            content = sIntroductionInfos.toString();
                            // Clearing the field under the lock lets the next change schedule a
                            // fresh save.
                            sIntroductionAutoSaveRunnable = null;
                        }
                        // The file name takes its language from the saved list's language field.
                        String lang = sIntroductionInfos.language;
                        FileUtils.writeString(AppDirs.shopDir + fnIntroductions_forward + lang + fnIntroductions_back, content);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sIntroductionAutoSaveRunnable, 100);
            }
        }
    }

    private static void saveShopInfos() {
        synchronized (BaseApplication.LOCK) {
            if (sShopAutoSaveRunnable == null) {
                sShopAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String content;
                        synchronized (BaseApplication.LOCK) {
                            content = sShopInfos.toString();
                            sShopAutoSaveRunnable = null;
                        }
                        String lang = sShopInfos.language;
                        FileUtils.writeString(AppDirs.shopDir + fnShops_forward + lang + fnShops_back, content);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sShopAutoSaveRunnable, 100);

                // The shop event is sent only when a new save is scheduled, so a burst inside the
                // 100 ms window sends it once from here. onShopAdd and onShopDelete send their own
                // event as well.
                piShopChanged.sendEmptyMessage(WhatShopList);
            }
        }
    }

    /**
     * Merges a freshly downloaded introduction list into the cache; a null list or null items
     * leaves everything unchanged.
     */
    public static void setIntroductionInfos(final Shop.IntroductionInfos introductionInfos) {
        if (introductionInfos == null) {
            return;
        }

        final List<Shop.IntroductionInfo> introductionInfoList = introductionInfos.items;
        if (introductionInfoList == null) {
            return;
        }

        if (sMapIntroductionInfos != null) {

            // Loops over a copy, because onIntroductionDelete removes entries from the live map.
            Map<String, Shop.IntroductionInfo> copyMapIntroductionInfos = new LinkedHashMap<>(sMapIntroductionInfos);
            for (Map.Entry<String, Shop.IntroductionInfo> entry : copyMapIntroductionInfos.entrySet()) {

                Shop.IntroductionInfo shopInfo = entry.getValue();
                String introductionFilePath = getIntroductionFile(shopInfo);
                // An entry whose icon is missing is dropped, so the second loop sees its name as
                // absent and downloads it again if it is still listed.
                if (!FileUtils.isExistingFilePath(introductionFilePath)) {
                    // 本地图片不存在,删除
                    onIntroductionDelete(shopInfo);
                }

                // Entries are matched by shopNameF. A cached entry whose content differs from the
                // new one is deleted with its icon, while cached entries absent from the new list
                // are kept.
                for (Shop.IntroductionInfo newShopInfo : introductionInfoList) {
                    if (!StringUtils.equalsNullSafe(newShopInfo.shopNameF, shopInfo.shopNameF)) {
                        continue;
                    }

                    boolean c = (newShopInfo.compareTo(shopInfo) != Base.CResult.Equal);
                    if (c) {
                        // 有新的更新
                        onIntroductionDelete(shopInfo);
                    }
                }

            }
        }

        for (final Shop.IntroductionInfo introductionInfo : introductionInfoList) {
            String key = introductionInfo.shopNameF;

            // For a name not in the map, get returns null, compareTo(null) gives BothChanged, and
            // the entry is taken. Unchanged cached entries are skipped: if one of three listed
            // entries changed, one icon is downloaded.
            boolean c = introductionInfo.compareTo(sMapIntroductionInfos.get(key)) != Base.CResult.Equal;
            if (sMapIntroductionInfos.containsKey(key) && !c) {
                continue;
            }

            // The entry is stored before its icon arrives; onIntroductionInfoAdd stores it again
            // and sends the event only once the download succeeds.
            sMapIntroductionInfos.put(key, introductionInfo);

            loadBitmap(introductionInfo.imageURL, getIntroductionFile(introductionInfo), new OnBitmapLoadedCallback() {
                @Override
                public void loaded() {
                    onIntroductionInfoAdd(introductionInfo);
                }
            });
        }

        // The list is replaced after the merge, so the next version check compares against this
        // list's version.
        sIntroductionInfos = introductionInfos;

        saveIntroductionInfos();
    }

    /**
     * Runs on the download thread after the icon is saved.
     */
    private static void onIntroductionInfoAdd(Shop.IntroductionInfo introductionInfo) {
        if (introductionInfo == null) {
            return;
        }
        sMapIntroductionInfos.put(introductionInfo.shopNameF, introductionInfo);
        saveIntroductionInfos();
        piShopChanged.sendEmptyMessage(WhatIntroductionList);
    }

    /**
     * Removes the entry and its icon, schedules a save and announces the change. Calling it twice
     * for one entry only repeats the save request and the event.
     */
    private static void onIntroductionDelete(Shop.IntroductionInfo introductionInfo) {
        if (introductionInfo == null) {
            return;
        }

        sMapIntroductionInfos.remove(introductionInfo.shopNameF);

        String path = getIntroductionFile(introductionInfo);

        if (FileUtils.isExistingFilePath(path)) {
            FileUtils.deleteFile(path); // 删除已在商店中删除的图标文件
        }

        saveIntroductionInfos();

        piShopChanged.sendEmptyMessage(WhatIntroductionList);
    }

    /**
     * Same merge as setIntroductionInfos, except that a cached entry is also dropped when the new
     * list does not contain it. List.contains decides this through equals on the entry.
     */
    private static void setShopInfos(final Shop.ShopInfos shopInfos) {
        if (shopInfos == null)
            return;

        final List<Shop.ShopInfo> shopInfoList = shopInfos.items;

        if (shopInfoList == null)
            return;

        if (sMapShopInfos != null) {
            // Iterates a copy because onShopDelete removes from the map.
            for (Map.Entry<String, Shop.ShopInfo> entry : new LinkedHashMap<>(sMapShopInfos).entrySet()) {
                Shop.ShopInfo shopInfo = entry.getValue();

                if (!FileUtils.isExistingFilePath(getShopFile(shopInfo)) || !shopInfoList.contains(shopInfo)) {
                    // 本地图片不存在或者列表已更新,删除
                    onShopDelete(shopInfo);
                }
            }

        }

        // New names, and entries whose compareTo is not Equal to the cached one, are stored and
        // get their icon downloaded; onShopAdd confirms each once its icon is saved.
        for (final Shop.ShopInfo shopInfo : shopInfoList) {
            String key = shopInfo.shopNameF;

            boolean c = shopInfo.compareTo(sMapShopInfos.get(key)) != Base.CResult.Equal;

            if (sMapShopInfos.containsKey(key) && !c) {
                continue;
            }

            sMapShopInfos.put(key, shopInfo);

            loadBitmap(shopInfo.imageURL, getShopFile(shopInfo), new OnBitmapLoadedCallback() {
                @Override
                public void loaded() {
                    onShopAdd(shopInfo);
                }
            });
        }

        // The list is replaced after the merge, so the next checkShopVersion compares against this
        // version.
        sShopInfos = shopInfos;

        saveShopInfos();
    }

    private static void onShopAdd(Shop.ShopInfo shopInfo) {
        if (shopInfo == null)
            return;

        sMapShopInfos.put(shopInfo.shopNameF, shopInfo);

        saveShopInfos();

        piShopChanged.sendEmptyMessage(WhatShopList);
    }

    /**
     * Mirrors onIntroductionDelete for shops: it removes the entry and its icon, schedules a save
     * and sends WhatShopList.
     */
    private static void onShopDelete(Shop.ShopInfo shopInfo) {
        if (shopInfo == null)
            return;

        sMapShopInfos.remove(shopInfo.shopNameF);

        String path = getShopFile(shopInfo);

        if (FileUtils.isExistingFilePath(path)) {
            FileUtils.deleteFile(path); // 删除已在商店中删除的图标文件
        }

        saveShopInfos();

        piShopChanged.sendEmptyMessage(WhatShopList);
    }

    /**
     * Returns null for a null entry or an empty name. Otherwise it returns the checked path, e.g.
     * "Editor" maps to shopDir + "Editor.png_shop".
     */
    public static String getShopFile(Shop.ShopInfo shopInfo) {
        if (shopInfo == null || TextUtils.isEmpty(shopInfo.shopNameF)) {
            return null;
        }
        return pathInShopDir(shopInfo.shopNameF + PNG_EXT + EXT_SHOP);
    }

    public static String getIntroductionFile(Shop.IntroductionInfo introductionInfo) {
        if (introductionInfo == null || TextUtils.isEmpty(introductionInfo.shopNameF)) {
            return null;
        }
        return pathInShopDir(introductionInfo.shopNameF + PNG_EXT + EXT_INTRODUCTION);
    }

    /**
     * Joins the name onto AppDirs.shopDir and compares canonical forms. It returns null when the
     * result lands outside the directory, as with a name containing "../", or when
     * canonicalisation throws IOException; otherwise it returns the joined, non-canonical path.
     */
    private static String pathInShopDir(String fileName) {
        String path = AppDirs.shopDir + fileName;
        try {
            String base = new File(AppDirs.shopDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling directory that merely shares the base name's
            // prefix, such as shop2 next to shop, from passing the test.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!target.startsWith(prefix)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    /**
     * Returns the live field, not a copy. init and setShopInfos replace it, so a reference held by
     * a caller can go stale.
     */
    public static Shop.ShopInfos getShopInfos() {
        return sShopInfos;
    }

    /**
     * Returns the live map, which the set, add and delete methods change.
     */
    public static Map<String, Shop.IntroductionInfo> getIntroductionInfoMaps() {
        return sMapIntroductionInfos;
    }

}
