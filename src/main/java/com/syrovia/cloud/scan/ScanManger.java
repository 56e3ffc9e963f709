/*
 * Turns scanned QR text into actions and keeps a parsed index of the label files in one directory.
 * Scan handlers read the "resultText" message extra and pass it to onScanOK. onScanOK parses it
 * into a LinkCode and, depending on its subtype, connects a Bluetooth printer, reports a
 * scan-login, or fetches a cloud template set. A CloudTemplateRequests pool downloads that set's
 * templates at most three at a time and then offers them for copying into the local label folder.
 * loadLabelInfos rebuilds the index on a worker thread, guarded by mInitStage and the shared LOCK,
 * and getters block in waitReady until it finishes; index changes are written back to Labels.bin
 * through the debounced saveLabelInfos.
 */
package com.syrovia.cloud.scan;

import app.printer.Module;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.label.Template;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.BitmapUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.LoadingDialogManager;
import com.syrovia.common.PermissionUtil;
import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.LabelPage;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;
import com.syrovia.view.BaseActivity;
import com.syrovia.view.ContextHelper;
import com.syrovia.view.HandlerUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.R;
import app.editor2.AppDirs;
import app.editor2.LabelViewSettings;
import shortlink.LabelCode;
import shortlink.LinkCode;
import shortlink.ProductCode;
import shortlink.RouteCode;
import shortlink.SessionCode;
import util.PathJoiner;

import static com.syrovia.common.BaseApplication.LOCK;

/**
 * 二维码扫描管理器，以及获取已登录用户所有标签
 */
public class ScanManger implements Module {

    /**
     * Single shared instance; every static handler factory routes scans into it, so its scan state
     * and label index are process-wide.
     */
    public static final ScanManger sScanManger = new ScanManger();
    private static Context mContext;
    /**
     * Volatile so isReady, which reads it without LOCK, sees the loader thread's writes; stage 0
     * counts as ready, so waitReady never blocks before the first load.
     */
    protected volatile int mInitStage = 0; // 模块初始化阶段，0：未初始化，1：正在初始化，2：初始化完成
    /**
     * Directory of the current index with a trailing separator; stays empty until a load
     * completes, which makes saveLabelInfos skip writing.
     */
    protected String mBasePath = "";
    /**
     * Current index, replaced as a whole object under LOCK by the loader; getLabelInfos hands out
     * this same object.
     */
    protected LabelsManager.LabelInfos mLabelInfos = new LabelsManager.LabelInfos();
    /**
     * Same entries keyed by upper-cased file name, so lookups ignore case; rebuilt on each load
     * and swapped in with mLabelInfos. Entries whose file is missing but which are kept for their
     * labelVersion are not in it.
     */
    protected Map<String, LabelsManager.LabelInfo> mMapLabels = new HashMap<>();
    /** 扫码结果未处理 **/
    public static final int OPE_NOTTREATED = 0;
    /** 扫码结果已处理 **/
    public static final int OPE_TREATED = 1;
    /** 扫码获取模板成功，但未选择更多操作 **/
    public static final int OPE_SUCCESS = 3;
    /** 扫码获取模板失败 **/
    public static final int OPE_FAILED = 4;
    /** 扫码获取模板成功，完成了所有的操作 **/
    public static final int OPE_COMPLETED = 5;
    /** 扫码登录已处理 */
    public static final int OPE_TREATED_FOR_SCAN_LOGIN = 10;

    /**
     * Stores the context, falling back to the application context when the argument is null.
     */
    public static void init(Context context) {
        mContext = context;
        if (mContext == null) {
            mContext = BaseApplication.getContext();
        }
    }

    public static void fini() {
    }

    /**
     * Builds a handler that feeds each scan result to the singleton; a missing "resultText" extra
     * becomes an empty string.
     */
    public static Handler obtainCommonScanResultHandler(final BaseActivity cmActivity) {
        return HandlerUtils.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                final String res = message.getData().getString("resultText", "");
                sScanManger.onScanOK(cmActivity, res, new ScanTreatedResultCallback() {
                    @Override
                    public void onTreatedResult(int status) {
                        // Only text that no branch of onScanOK recognised comes back as
                        // OPE_NOTTREATED, and that raw text is toasted back to the user.
                        if (status == ScanManger.OPE_NOTTREATED) {
                            ToastUtils.showTextAnywhere(res);
                        }
                    }
                });
                return true;
            }
        });
    }


    /**
     * Receives the OPE_* status chosen by onScanOK and by the template download that may follow
     * it; a single scan can report more than once.
     */
    public interface ScanTreatedResultCallback {
        /**
         *
         * @param status Scanner status, one of the {@code OPE_*} values
         */
        void onTreatedResult(int status);
    }

    /**
     * Like the common handler, but passes the caller's callback straight through, so the caller
     * decides what to do with each status, including OPE_NOTTREATED.
     */
    public static Handler obtainCustomizedCommonScanResultHandler(final BaseActivity cmActivity,
                                                                  final ScanTreatedResultCallback callback) {
        return HandlerUtils.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                final String resultString = message.getData().getString("resultText", "");
                sScanManger.onScanOK(cmActivity, resultString, callback);
                return true;
            }
        });
    }

    /**
     * With a null callback, every status report in onScanOK and the download pool is skipped, so
     * unrecognised text is silently ignored.
     */
    public static Handler obtainNoCallbackCommonScanResultHandler(final BaseActivity cmActivity) {
        return obtainCustomizedCommonScanResultHandler(cmActivity, null);
    }

    /**
     * Blocks until any running load finishes, then returns the live index object rather than a
     * copy; later loads replace the field but not what the caller already holds.
     */
    public LabelsManager.LabelInfos getLabelInfos() {
        waitReady();

        synchronized (LOCK) {
            return mLabelInfos;
        }
    }

    @SuppressWarnings("unchecked")
    public List<LabelsManager.LabelInfo> getLabels() {
        // Waits for any running load, then returns the live item list of the current index, or
        // null when the index object is null.
        waitReady();

        synchronized (LOCK) {
            LabelsManager.LabelInfos labelInfos = mLabelInfos;
            return labelInfos == null ? null : labelInfos.items;
        }
    }

    /**
     * 用于判断获取本地模板是否完成
     *
     * @return 本地模板数据是否已经完成获取
     */
    public boolean isReady() {
        // Only stage 1 (loading) is not ready; stages 0 and 2 both pass.
        int stage = mInitStage;
        return stage != 1;
    }

    /**
     * 调用该方法，加载模板
     *
     * @param path 模板保存路径
     * @return 始终返回 true
     */
    public boolean loadLabelInfos(String path) {
        // An empty path starts no load and leaves mInitStage untouched; the method still returns
        // true.
        if (!TextUtils.isEmpty(path)) {
            final String basePath = FileUtils.ensureTrailingSeparator(path);
            FileUtils.ensureDirectoryExists(basePath);
            // Set before the worker starts, so any getter called from now on waits for the new
            // index instead of returning the old one.
            mInitStage = 1;
            // 创建线程，加载模板
            new WorkThread() {
                @Override
                public void loop() {
                    LabelsManager.LabelInfos labelInfos = null;
                    // A missing or unparsable Labels.bin yields null here and is replaced by an
                    // empty index below, so the directory scan that follows rebuilds the index
                    // from the files alone.
                    labelInfos = Base.parse(FileUtils.readTextFromPath(basePath + "Labels.bin"), LabelsManager.LabelInfos.class);
                    boolean changed = false;
                    if (labelInfos == null) {
                        labelInfos = new LabelsManager.LabelInfos();
                    }

                    if (labelInfos.items == null) {
                        labelInfos.items = new SortedArrayList<>();
                    }

                    // Indexes written before file version 1.3 are treated as stale, forcing every
                    // existing entry to be reloaded from its file.
                    boolean forced = StringUtils.compareNullSafe(labelInfos.fileVersion, "1.3") < 0;
                    Map<String, LabelsManager.LabelInfo> tmpMapLabelInfos = new HashMap<>();

                    // Walking backwards lets entries be removed by index without skipping the next
                    // one. Because later entries are visited first, the later of two same-named
                    // entries is kept: for ["A.wdfx", "a.wdfx"], index 1 claims "A.WDFX" and index
                    // 0 is then dropped as a duplicate.
                    for (int i = labelInfos.items.size() - 1; i >= 0; --i) {
                        LabelsManager.LabelInfo info = labelInfos.items.get(i);
                        if (!(info == null || TextUtils.isEmpty(info.fileName) || tmpMapLabelInfos.containsKey(StringUtils.toUpperOrEmpty(info.fileName)))) {
                            File file = new File(basePath + info.fileName);
                            if (file.exists()) {
                                // Reloads metadata when forced or when the file's timestamp or
                                // size differs from the stored values; an entry whose file can no
                                // longer be parsed is dropped and not added to the map.
                                if (forced || (info.lastModified != file.lastModified()) || (info.fileSize != file.length())) {
                                    changed = true;
                                    if (!LabelsManager.loadLabelInfo(info, file)) {
                                        labelInfos.items.remove(i);
                                        continue;
                                    }
                                }

                                // Defaults for entries that lack these settings; each fill marks
                                // the index as changed so it is written back.
                                if (info.orientation == null) {
                                    changed = true;
                                    info.orientation = BitmapUtils.Orientation.Normal;
                                }
                                if (info.gapType == null) {
                                    changed = true;
                                    info.gapType = LabelPage.GapType.Gap;
                                }
                                // A stored darkness of 0 is treated as unset and becomes 255.
                                if (info.printDarkness == 0) {
                                    changed = true;
                                    info.printDarkness = 255;
                                }

                                tmpMapLabelInfos.put(StringUtils.toUpperOrEmpty(info.fileName), info);
                            } else if (TextUtils.isEmpty(info.labelVersion)) {
                                // The file is gone and there is no labelVersion, so nothing is
                                // left to keep the entry for.
                                changed = true;
                                labelInfos.items.remove(i);
                            } else if (!TextUtils.isEmpty(info.labelVersionL)) {
                                // The file is gone but labelVersion is set: the entry stays in the
                                // list, though not in the map, with labelVersionL cleared.
                                changed = true;
                                info.labelVersionL = null;
                            }
                        } else {
                            // Null entries, entries without a file name and case-insensitive
                            // duplicates are removed.
                            changed = true;
                            labelInfos.items.remove(i);
                        }
                    }

                    // 添加模板
                    List<String> files = FileUtils.listFilesMatching(basePath, "*.wdfx");
                    // Any .wdfx file not already matched by a surviving entry gets a fresh entry;
                    // files that fail to load are skipped, and a null listing adds nothing.
                    if (files != null) {
                        for (String fileName : files) {
                            if (!tmpMapLabelInfos.containsKey(StringUtils.toUpperOrEmpty(fileName))) {
                                File file = new File(PathJoiner.join(new StringBuilder(), basePath, fileName));
                                LabelsManager.LabelInfo info = new LabelsManager.LabelInfo(null);
                                if (LabelsManager.loadLabelInfo(info, file)) {
                                    changed = true;
                                    labelInfos.items.add(info);
                                    tmpMapLabelInfos.put(StringUtils.toUpperOrEmpty(info.fileName), info);
                                }
                            }
                        }
                    }

                    // Copies into a new list and sorts it with LabelInfoComparator, so the
                    // published list is ordered and is not the instance parsed from disk.
                    SortedArrayList<LabelsManager.LabelInfo> tmpItems = new SortedArrayList<>();
                    tmpItems.addAll(labelInfos.items);
                    tmpItems.sort(LabelsManager.LabelInfoComparator);

                    labelInfos.items = tmpItems;
                    // Stamps the current format version so the next load is not forced.
                    if (!StringUtils.equalsNullSafe(labelInfos.fileVersion, "1.3")) {
                        labelInfos.fileVersion = "1.3";
                        changed = true;
                    }

                    // Fills in missing template ids from the files. These updates do not set
                    // changed, so on their own they do not cause Labels.bin to be rewritten.
                    if (!ArrayUtil.isEmpty(labelInfos.items)) {
                        for (LabelsManager.LabelInfo labelInfo : labelInfos.items) {
                            if (labelInfo == null || !StringUtils.isBlankOrEmpty(labelInfo.template)) {
                                continue;
                            }
                            File labelFile = new File(basePath + labelInfo.fileName);
                            if (FileUtils.isExistingFile(labelFile)) {
                                LabelsManager.loadLabelTemplateId(labelInfo, labelFile);
                            }
                        }
                    }

                    // Publishes path, list, map and stage together under LOCK; stage 2 is written
                    // last, so waiters only proceed once the other three fields are in place.
                    synchronized (LOCK) {
                        mBasePath = basePath;
                        mLabelInfos = labelInfos;
                        mMapLabels =  tmpMapLabelInfos;
                        mInitStage = 2;
                    }

                    // Saving comes after publishing because the save runnable reads mBasePath and
                    // mLabelInfos.
                    if (changed) {
                        saveLabelInfos();
                    }
                }
            }.start(4);
        }

        return true;
    }

    /***
     * 扫码url判断是否是模板
     * @param context 上下文
     * @param url 二维码
     */

    public void onScanOK(final BaseActivity context, final String url, final ScanTreatedResultCallback callback) {
        // A one-element array so the anonymous permission callback can write the status; it stays
        // OPE_NOTTREATED for codes that reach the final branch.
        final int[] ret = {OPE_NOTTREATED};

        // 判断二维码url是否为模板
        scanURL = LinkCode.parseUrl(url);
        // The parsed code stays in scanURL for onScanLoginURL. A ProductCode starts a Bluetooth
        // printer connection once location permissions are granted, with the raw scanned text
        // passed as the printer name.
        if (scanURL instanceof ProductCode) {
            final String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            PermissionUtil.requestPermissions(context, permissions, new PermissionUtil.PermissionCallback() {
                @Override
                public void onSuccess(String[] permissions) {
                    // A false return is reported as OPE_FAILED with a failure toast. Later
                    // progress events only produce toasts, with Cancelled and Timeout both shown
                    // as a connect failure, and report no status.
                    boolean isRet = BluetoothPrinter.getInstance().connectByName(url, new Printer.ProgressCallback() {
                        @Override
                        public void onProgress(Printer.ProgressEvent event, Object extra) {
                            switch (event) {
                                case Start:
                                    ToastUtils.showResId(R.string.dzp_printer_state_connecting);
                                    break;
                                case Cancelled:
                                case Timeout:
                                    ToastUtils.showResId(R.string.dzp_message_printer_connect_failed);
                                    break;
                                default:
                                    break;
                            }

                        }
                    });

                    if (!isRet) {
                        ToastUtils.showResId(R.string.dzp_message_printer_connect_failed);
                    }

                    ret[0] = isRet ? OPE_TREATED : OPE_FAILED;
                    if (callback != null) {
                        callback.onTreatedResult(ret[0]);
                    }
                }

                @Override
                public void onFailed(String[] permissions, int positiveIndex) {
                    // Denied permissions report OPE_FAILED without a toast here.
                    if (callback != null) {
                        callback.onTreatedResult(OPE_FAILED);
                    }
                }
            });

        } else if (scanURL instanceof SessionCode) {
            // 扫描登录
            if (null != callback) {
                // Only reports the status; the login request itself is sent by onScanLoginURL,
                // which reads the code stored in scanURL.
                callback.onTreatedResult(OPE_TREATED_FOR_SCAN_LOGIN);
            }
        } else if (scanURL instanceof RouteCode) {
            // 直接返回
        } else if (scanURL instanceof LabelCode) {
            // 扫码url为模板的情况
            if (null != callback) {
                // OPE_TREATED is reported before the template fetch starts, so this callback may
                // later receive OPE_SUCCESS, OPE_FAILED or OPE_COMPLETED from the same scan.
                callback.onTreatedResult(OPE_TREATED);
            }
            // The code's raw text is used as the global template id.
            onScanTemplateURL(context, scanURL.raw, callback);
        } else {
            // Reached by any code type not matched above; RouteCode has its own empty branch, so a
            // RouteCode scan reports nothing to the callback.
            if (null != callback) {
                callback.onTreatedResult(ret[0]);
            }
        }

    }

    /**
     * Last code parsed by onScanOK; each scan overwrites it, and onScanLoginURL uses whatever is
     * stored when it is called.
     */
    private LinkCode scanURL;

    /**
     * 通过扫码url获取模板
     *
     * @param context 上下文
     * @param globalID 模板id
     */

    public void onScanTemplateURL(final Context context, String globalID, final ScanTreatedResultCallback callback) {
        // An empty id returns without reporting any status.
        if (StringUtils.isEmpty(globalID)) {
            return;
        }
        // Rejects ids that would place the download folder outside scanDir. With scanDir
        // "/data/scan" and id "../x", the canonical target "/data/x" lacks the "/data/scan/"
        // prefix and fails; an id of "." also fails, since the target equals scanDir itself.
        if (!isInsideDirectory(AppDirs.scanDir, AppDirs.scanDir + globalID)) {
            ToastUtils.showResId(R.string.DzDataController_msg_error_scan_template);
            if (null != callback) {
                callback.onTreatedResult(OPE_FAILED);
            }
            return;
        }
        // The loading dialog stays up until the template pool finishes or a failure path dismisses
        // it.
        LoadingDialogManager.getInstance().showDialog(context);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("globalID", globalID);
        String url = PathJoiner.join(new StringBuilder(), LoginManager.sCloudURL, "/api/template");
        // GET /api/template with globalID returns a JSON string that lists the set's templates.
        ApiResult.request(url, paramsMap, RequestMethod.GET, Scan.TemplateResult.class, new ApiResult.Listener<Scan.TemplateResult>() {
            @Override
            public void onFailed(ApiResult apiResult) {
                super.onFailed(apiResult);
                LoadingDialogManager.getInstance().dismissDialog();
                ToastUtils.showResId(R.string.DzDataController_msg_error_scan_template);
                if (null != callback) {
                    callback.onTreatedResult(OPE_FAILED);
                }
            }

            @Override
            public void onSucceed(Scan.TemplateResult apiResult) {
                super.onSucceed(apiResult);

                if (null != callback) {
                    // OPE_SUCCESS is sent as soon as the request succeeds, before the list is
                    // parsed, even when the list turns out to be empty.
                    callback.onTreatedResult(OPE_SUCCESS);
                }

                if (null != apiResult) {
                    if (!StringUtils.isEmpty(apiResult.infos)) {
                        // 解析返回字符串
                        List<Scan.TemplateResultInfo> infos = JSON.parseArray(apiResult.infos, Scan.TemplateResultInfo.class);
                        // Each set gets its own folder under scanDir, named after the global id,
                        // with a trailing separator so file names can be appended directly.
                        final String filePath = FileUtils.ensureTrailingSeparator(AppDirs.scanDir + globalID);
                        // 创建添加的文件夹
                        FileUtils.ensureDirectoryExists(filePath);

                        // Hands the parsed ids to the download pool, which reports the final
                        // status.
                        refreshCloudLabels(context, filePath, infos, callback);
                    } else {
                        // An empty or missing list ends here: only the dialog is dismissed, and no
                        // further status is reported.
                        LoadingDialogManager.getInstance().dismissDialog();
                    }
                } else {
                    LoadingDialogManager.getInstance().dismissDialog();
                }
            }
        });
    }

    /** 扫码获取模板的请求 **/
    private CloudTemplateRequests sTemplateRequests;

    /**
     * 从服务器获取扫码得到的模板
     * @param context 上下文
     * @param filePath 模板保存路径
     * @param infos 模板信息列表
     */
    private void refreshCloudLabels(final Context context, final String filePath, final List<Scan.TemplateResultInfo> infos, ScanTreatedResultCallback callback) {
        // All pool bookkeeping happens under LOCK, the same lock that the request callbacks and
        // onFinished take.
        synchronized (LOCK) {
            // A new pool is made only when none is active; otherwise the ids join the active pool,
            // and this call's filePath and callback are not used.
            if (sTemplateRequests == null) {
                sTemplateRequests = new CloudTemplateRequests(context, filePath, callback);
            }


            if (!ArrayUtil.isEmpty(infos)) {
                for (Scan.TemplateResultInfo info : infos) {
                    // Ids already waiting or in flight are skipped. Keys are upper-cased, so ids
                    // differing only in case are merged.
                    if (!sTemplateRequests.contains(info.templateID)) {
                        sTemplateRequests.waitingTemplates.put(StringUtils.toUpperOrEmpty(info.templateID), info.templateID);
                    }
                }
            }

            // When nothing is waiting after the merge, the pool is dropped and OPE_COMPLETED is
            // reported together with the scan-error toast.
            if (sTemplateRequests.waitingTemplates.isEmpty()) {
                sTemplateRequests = null;
                LoadingDialogManager.getInstance().dismissDialog();
                ToastUtils.showResId(R.string.DzDataController_msg_error_scan_template);
                if (null != callback) {
                    callback.onTreatedResult(OPE_COMPLETED);
                }
            } else {
                // Starts up to three requests; the rest start from onFinished as slots free up.
                sTemplateRequests.triggerRequests();
            }

        }
    }

    /**
     * 判断本地是否存在模板，如果不存在，则从网络获取，并且放入请求池中进行管理，防止重复请求
     */
    public class CloudTemplateRequests {

        /**
         * Ids still to request, mapping the upper-cased id to the id as received; triggerRequests
         * sends the upper-cased key.
         */
        final Map<String, String> waitingTemplates = new HashMap<>();
        /**
         * In-flight requests by upper-cased id. Its size caps concurrency at three, and a response
         * counts only if its request is still the one stored here.
         */
        final Map<String, Request<String>> mapRequests = new HashMap<>();
        /**
         * Status codes of 90 or more already shown for this pool, so each such code reaches the
         * base error handling once; only the keys matter, and the values are null.
         */
        final Map<String, Object> mapShownErrors = new HashMap<>();
        /**
         * Folder for downloaded files, plus the callback and context used when the pool completes;
         * all three are fixed at construction.
         */
        String filePath;
        ScanTreatedResultCallback callback;
        Context context;

        public CloudTemplateRequests(Context context, String filePath, ScanTreatedResultCallback callback) {
            this.filePath = filePath;
            this.callback = callback;
            this.context = context;
        }

        /**
         * 判断模板是否已在请求池或等待队列中
         *
         * @param templateID 模板ID
         * @return <code>true:</code> 已存在，<code>false:</code> 不存在
         */
        public boolean contains(String templateID) {
            // Upper-cases the id so the lookup matches the keys used by both maps.
            String tid = StringUtils.toUpperOrEmpty(templateID);
            synchronized (LOCK) {
                return mapRequests.containsKey(tid) || waitingTemplates.containsKey(tid);
            }
        }

        /**
         * 判断模板是否任然在请求池中
         *
         * @param templateID 模板ID
         * @return Request 不存在返回：<code>null</code><br>
         * 存在返回：请求对象
         */
        public Request<String> getRequest(String templateID) {
            synchronized (LOCK) {
                return mapRequests.get(StringUtils.toUpperOrEmpty(templateID));
            }
        }

        /**
         * 判断当前模板是否已经加在请求池内
         *
         * @param templateID 模板ID
         * @param request    请求对象
         * @return 当前模板是否已经加在请求池内
         */
        public boolean isValid(String templateID, Request<String> request) {
            synchronized (LOCK) {
                // A response is current only while this pool is still the active one and the
                // in-flight entry for the id is the very request that answered; a replaced pool or
                // a re-issued request makes it stale.
                return sTemplateRequests == this && getRequest(templateID) == request;
            }
        }

        /**
         * 模板请求结束，从请求池中移除并继续后续请求
         *
         * @param tid    模板ID
         * @param result 模板是否成功获取
         * @return 所有请求是否已完成（或已不是当前请求池）
         */
        public boolean onFinished(String tid, boolean result) {
            // Returns false while work remains or when the id was unknown, and true when this call
            // closed the pool or the pool had already been replaced.
            synchronized (LOCK) {
                if (sTemplateRequests == null) {
                    return false;
                }

                // A replaced pool counts as finished for this stale one.
                if (sTemplateRequests != this) {
                    return true;
                }

                tid = StringUtils.toUpperOrEmpty(tid);
                // An id not in flight, such as a second finish for the same id, changes nothing.
                if (!mapRequests.containsKey(tid)) {
                    return false;
                }

                mapRequests.remove(tid);

                // The freed slot is refilled before the emptiness check, so the pool only closes
                // when no request is waiting either.
                triggerRequests();

                // Only the last finishing request's result decides the outcome. With two templates
                // where the first succeeds and the second fails, this branch is skipped and the
                // branch below reports OPE_FAILED; if the order is reversed, the chooser is shown.
                if (mapRequests.isEmpty() && waitingTemplates.isEmpty() && result) {
                    sTemplateRequests = null;

                    // Reindexes the download folder into this manager, replacing the current
                    // index, path and map with the downloaded set.
                    loadLabelInfos(filePath);

                    LoadingDialogManager.getInstance().dismissDialog();

                    // The worker waits in getLabels for that reload, then the chooser is shown on
                    // the main thread with the resulting list.
                    new WorkThread() {
                        @Override
                        public void loop() {
                    final List<LabelsManager.LabelInfo> labels = getLabels();
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // 选择要下载的模板
                            new DzChooseTemplateUtil(ContextHelper.asActivity(context), labels, new DzChooseTemplateUtil.OnClickListener() {
                                @Override
                                public void onCancel() {
                                    if (null != callback) {
                                        // Cancelling copies nothing and reports OPE_COMPLETED.
                                        callback.onTreatedResult(OPE_COMPLETED);
                                    }
                                }

                                @Override
                                public void onDownload(List<LabelsManager.LabelInfo> select) {
                                    // 下载文件
                                    if (!ArrayUtil.isEmpty(select)) {

                                        // Reached only for a non-empty selection; an empty one
                                        // copies nothing and reports no status.
                                        List<String> files = FileUtils.listFilesMatching(filePath, "");
                                        for (LabelsManager.LabelInfo labelInfo : select) {
                                            // Copies every file in the download folder whose name
                                            // starts with the chosen label's name without its
                                            // extension. Choosing "ABC.wdfx" thus copies
                                            // "ABC.wdfx" and any other file sharing the "ABC"
                                            // prefix, such as "ABC.png" or "ABCD.wdfx".
                                            String fileName = FileUtils.getFileNameWithoutExtension(labelInfo.fileName);
                                            for (String name : files) {
                                                if (StringUtils.startsWithSafe(name, fileName)) {
                                                    String fromFilePath = PathJoiner.join(new StringBuilder(), filePath, name);
                                                    String toFilePath = AppDirs.localDir + name;
                                                    FileUtils.copyFileTo(fromFilePath, toFilePath, true);
                                                    // Only copied .wdfx files are registered as opened,
                                                    // using their new local path.
                                                    if (StringUtils.endsWithSafe(name, ".wdfx")) {
                                                        // 模板文件，打开模板
                                                        OpenedLabels.onLabelOpened(toFilePath);
                                                    }
                                                }
                                            }

                                        }
                                        // 添加到本地模板
                                        LabelsManager.sLocalLabels.loadLabelInfos(AppDirs.localDir);

                                        // The local index is reloaded first, so the copies appear
                                        // in it before the success toast and OPE_COMPLETED.
                                        ToastUtils.showResId(R.string.msg_download_ok_scan_template);

                                        if (null != callback) {
                                            callback.onTreatedResult(OPE_COMPLETED);
                                        }
                                    }

                                }
                            }).show();
                        }
                    });
                        }
                    }.start(4);

                    return true;
                }

                // All requests have finished but the last one failed: the pool is dropped and
                // OPE_FAILED is reported without opening the chooser.
                if (mapRequests.isEmpty() && waitingTemplates.isEmpty()) {
                    sTemplateRequests = null;
                    LoadingDialogManager.getInstance().dismissDialog();
                    if (null != callback) {
                        callback.onTreatedResult(OPE_FAILED);
                    }
                    return true;
                }

                return false;
            }
        }

        /**
         * 向请求池中添加元素
         *
         * @param tid     模板ID
         * @param request 网络请求对象
         */
        public void putRequest(String tid, Request<String> request) {
            // Empty ids are not stored, so getRequest finds nothing for them.
            tid = StringUtils.toUpperOrEmpty(tid);
            if (!TextUtils.isEmpty(tid)) {
                synchronized (LOCK) {
                    mapRequests.put(tid, request);
                }
            }
        }

        /**
         * 开启网络请求
         */
        public void triggerRequests() {
            // Called with LOCK held by refreshCloudLabels and onFinished. Each pass takes one id
            // out of waitingTemplates and tracks its request in mapRequests, keeping at most three
            // in flight. Which id goes next follows HashMap key order, not arrival order. An id
            // whose request comes back null is removed from waiting without being tracked.
            while (!waitingTemplates.isEmpty() && mapRequests.size() < 3) {
                final String templateID = ArrayUtil.getFirst(waitingTemplates.keySet());
                waitingTemplates.remove(templateID);

                Map<String, String> templateRequest = new HashMap<>();
                templateRequest.put("templateID", templateID);

                String url = PathJoiner.join(new StringBuilder(), LoginManager.sCloudURL, "/api/template");
                Request<String> request = ApiResult.request(url, templateRequest, RequestMethod.GET, Template.TemplateResult.class, new ApiResult.Listener<Template.TemplateResult>() {
                    @Override
                    public void onFailed(ApiResult apiResult) {
                        synchronized (LOCK) {
                            // A stale response still dismisses the dialog when nothing is waiting,
                            // then is ignored.
                            if (!isValid(templateID, mRequest)) {
                                if (waitingTemplates.isEmpty()) {
                                    LoadingDialogManager.getInstance().dismissDialog();
                                }
                                return;
                            }

                            // Finishing first frees the slot and may close the pool before the
                            // error is shown.
                            onFinished(templateID, false);

                            // Codes of 90 or more reach the base handler once per code per pool,
                            // and only while this pool is still active; lower codes always do.
                            if (apiResult.statusCode >= 90) {
                                String errorNo = Integer.toString(apiResult.statusCode);
                                if (sTemplateRequests == CloudTemplateRequests.this && !mapShownErrors.containsKey(errorNo)) {
                                    mapShownErrors.put(errorNo, null);
                                    super.onFailed(apiResult);
                                }
                            } else {
                                super.onFailed(apiResult);
                            }
                        }
                    }

                    @Override
                    public void onSucceed(final Template.TemplateResult result) {

                        // A response carrying a different id is recorded as a failure for the
                        // requested id, before the staleness check.
                        if (!StringUtils.equalsIgnoreCase(templateID, result.templateID)) {
                            onFinished(templateID, false);
                            return;
                        }
                        if (!isValid(templateID, mRequest)) {
                            return;
                        }

                        super.onSucceed(result);

                        // Writing and parsing the template run on a worker thread, and onFinished
                        // is then called from that thread, taking LOCK.
                        new WorkThread() {
                            @Override
                            public void loop() {
                                boolean success = onNewCloudLabel(filePath, mRequest, result);
                                onFinished(templateID, success);
                            }
                        }.start(4);
                    }
                });

                if (request != null) {
                    putRequest(templateID, request);
                }

            }
        }
    }

    /** 模板自动保存 **/
    protected Runnable mAutoSaveRunnable;

    /**
     * 开启自动更新Labels.bin文件
     */
    public void saveLabelInfos() {
        // Coalesces saves: while a save is pending, further calls do nothing, and the pending save
        // writes whatever index is current when it runs about 100 ms later on the main handler.
        synchronized (LOCK) {
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Waits out any running load so the write uses the index that load
                        // publishes, not the one it is about to replace.
                        waitReady();

                        String tmpBasePath;
                        String tmpLabels;

                        synchronized (LOCK) {
                            // Clearing the field under LOCK lets a later call schedule a new save;
                            // the path and text are captured here and written outside the lock.
                            mAutoSaveRunnable = null;
                            tmpBasePath = mBasePath;
                            tmpLabels = mLabelInfos.toString();

                        }
                        // An empty base path means no load has completed, so nothing is written.
                        if (!TextUtils.isEmpty(tmpBasePath)) {
                            FileUtils.writeString(tmpBasePath + "Labels.bin", tmpLabels);
                        }
                    }
                };

                HandlerUtils.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * 向云服务器获取模板成功后，保存到本地，添加到LabelInfo
     *
     * @param basePath 模板在本地保存路径
     * @param request 下载模版请求对象
     * @param templateResult  从云服务器获取到的模板数据
     * @return 模板是否正确获取
     */
    private boolean onNewCloudLabel(final String basePath, Request<String> request, Template.TemplateResult templateResult) {
        String fileName;
        synchronized (LOCK) {
            // The pool must still be active and this request still current before anything touches
            // disk.
            if (null == sTemplateRequests) {
                return false;
            }

            if (!sTemplateRequests.isValid(templateResult.templateID, request)) {
                return false;
            }

            fileName = basePath + templateResult.templateID + ".wdfx";
            // The server-supplied id becomes part of the file name. With basePath "/data/scan/G/"
            // and id "../x", the canonical "/data/scan/x.wdfx" lacks the "/data/scan/G/" prefix
            // and is refused.
            if (!isInsideDirectory(basePath, fileName)) {
                return false;
            }
        }
        // File work runs outside LOCK, so the pool may be replaced meanwhile; that is checked
        // again after parsing.
        FileUtils.writeString(fileName, templateResult.templateContent);

        LabelPage page = LabelPage.loadFromPath(fileName, new LabelViewSettings(false));
        LabelsManager.checkFontsFromLabelControl(page);

        // A file that fails to load or reload is deleted. One that loads after the pool has been
        // replaced stays on disk but reports false.
        if (page != null && page.reloadFile()) {
            synchronized (LOCK) {
                if (null == sTemplateRequests) {
                    return false;
                }

                return sTemplateRequests.isValid(templateResult.templateID, request);
            }
        } else {
            FileUtils.deleteFile(fileName);
        }

        return false;
    }

    /**
     * 判断路径是否位于指定目录之下
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator keeps "/data/scan2" from counting as inside "/data/scan",
            // and makes the directory itself count as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // Paths that cannot be resolved are treated as outside.
            return false;
        }
    }

    /**
     * 等待模板信息加载完成
     */
    public void waitReady() {
        try {
            // Polls every 50 ms. Any Throwable, such as an interruption during sleep, ends the
            // wait silently, and the caller proceeds with whatever index is current.
            for (; ; ) {
                if (isReady()) {
                    break;
                }

                Thread.sleep(50);
            }
        } catch (Throwable e) {
        }
    }

    public void onScanLoginURL(final onScanLoginCallback callback) {
        // Uses the code from the most recent onScanOK; with none stored, nothing is sent and the
        // callback is never called.
        if (null != this.scanURL) {
            // The code's tag and raw text, plus the current login id, are posted to /api/sl/.
            Scan.ScanLoginInfo mScanLoginInfo = new Scan.ScanLoginInfo();
            mScanLoginInfo.app = this.scanURL.tag;
            mScanLoginInfo.slID = this.scanURL.raw;
            mScanLoginInfo.loginID = LoginManager.getLoginID();

            final String url = PathJoiner.join(new StringBuilder(), LoginManager.sCloudURL, "/api/sl/");
            ApiResult.request(url, mScanLoginInfo, RequestMethod.POST, Scan.ScanLoginInfo.class, new ApiResult.Listener<Scan.ScanLoginInfo>() {
                @Override
                public void onSucceed(Scan.ScanLoginInfo result) {
                    super.onSucceed(result);
                    if (null != callback) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailed(ApiResult apiResult) {
                    super.onFailed(apiResult);
                    if (null != callback) {
                        callback.onFailed(apiResult);
                    }
                }
            });
        }
    }

    /**
     * Receives the outcome of onScanLoginURL; neither method is called when no code has been
     * scanned.
     */
    public interface onScanLoginCallback {
        /***
         * 登录成功
         */
        void onSuccess();

        /**
         * 登录失败
         */
        void onFailed(ApiResult result);
    }

}
