/*
 * Tracks per-template print totals, reports them to the cloud, and drives a print job from a
 * LabelView. Totals live in sPrintInfos, keyed by the normalised template ID, loaded from
 * PrintInfo.bin at init and written back by a debounced main-handler runnable that fini runs at
 * once. onPrinted(String, ...) adds pages and length, then sends the unreported pages to
 * /api/print unless at most five have built up since an earlier report; the success callback moves
 * notifyPages forward. print wraps PrintStateMonitor so that each finished page is counted,
 * recorded in history if enabled, and shown in the editor.
 */
package com.syrovia.cloud.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.AppLogger;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LabelPage;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.printer.Printer;
import com.syrovia.view.PrintStateMonitor;
import com.syrovia.view.HandlerUtils;

import java.util.HashMap;
import java.util.Map;

import app.editor2.LabelViewSettings;

/**
 * 打印状态管理
 *
 */
public abstract class PrintManager {
    public static final AppLogger Log = AppLogger.get("PrintManager");

    protected static Runnable sAutoSaveRunnable = null;

    /**
     * Template key to running totals; it is replaced on load and otherwise read or changed under
     * BaseApplication.LOCK.
     */
    protected static Map<String, PrintInfo> sPrintInfos = new HashMap<String, PrintInfo>();
    public static final String fnPrintInfo = "PrintInfo.bin";

    /**
     * @param context 需要的上下文内容
     */
    public static void init(Context context) {
        loadPrintInfos();
    }

    public static void fini() {
        synchronized ( BaseApplication.LOCK ) {
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /**
     * notifyPages is the page count already reported to the cloud; -1 marks a record that has not
     * been reported yet.
     */
    public static class PrintInfo {
        /** 模板id */
        @JSONField public String templateID;
        /** 打印页数 */
        @JSONField public int totalPages;
        /** 标签的宽度 */
        @JSONField public int labelWidth;
        /** 打印的总长度 */
        @JSONField public int totalLength;
        /** 通知页数 */
        @JSONField public int notifyPages;
    }

    public static void loadPrintInfos() {
        Map<String, PrintInfo> infos;
        try {
            // Any exception while reading or parsing ends with infos null, which clears the map
            // instead of keeping old entries.
            infos = JSON.parseObject(FileUtils.readTextFromPath(GlobalManager.sPrivatePath + fnPrintInfo), new TypeReference<Map<String, PrintInfo>>(){});

        } catch (Exception e) {
            e.printStackTrace();

            infos = null;
        }

        synchronized ( BaseApplication.LOCK ) {
            if (infos == null) {
                sPrintInfos.clear();
            } else {
                sPrintInfos = infos;
            }
        }
    }

    /**
     * @param templateID 标识路径
     */
    public static void onCloned(String templateID) {
        // A clone counts as a zero-page print, so it reports a template with no record yet; for an
        // already-reported record the zero-page guard makes it do nothing.
        onPrinted(templateID, 0, 0, 0);
    }

    /**
     * @param labelPage 标签
     * @param shareBitmap 分享图片
     * @param printBitmap 打印图片
     * @param count 复制份数
     */
    public static void onPrinted(LabelPage labelPage, Bitmap shareBitmap, Bitmap printBitmap, int count) {
        // Adding 0.001 before truncating keeps a width such as 49.9999 from becoming 49; content
        // width goes in as labelWidth and effective width as totalLength.
        onPrinted(labelPage.getFileName(), count, (int)(labelPage.getContentWidth() + 0.001F), (int)(labelPage.getEffectiveWidth() + 0.001F));

        if (LabelViewSettings.instance.isRecordPrintHistory()) {
            HistoryManager.onPrinted(labelPage, shareBitmap, printBitmap, count);
        }
    }

    /**
     * 打印回调
     */
    public static interface OnPrintListener {
        public void onToPageNo();

        public void onPrintFinish();
    }

    /**
     * 打印方法
     *
     * @param context             上下文
     * @param labelView           标签控制器
     * @param printOptions        打印选项
     * @param printPagesList      打印的页数
     * @param useSameBitmap       是否使用相同的位图
     * @param onPrintListener     打印监听器
     */
    public static void print(Context context, final LabelView labelView, Bundle printOptions, final SortedArrayList<Integer> printPagesList, final boolean useSameBitmap, final OnPrintListener onPrintListener) {
        if (context == null || labelView == null || printOptions == null || printPagesList == null) {
            return;
        }
        
        final LabelPage labelPage = labelView.getLabelControl();

        PrintStateMonitor printStateMonior = new PrintStateMonitor(context) {
            // Page currently shown in the editor, starting at the first page to print; bitmaps are
            // drawn by offset from it, so toPageNo must keep it in step.
            int currShownPageNo = printPagesList.size() > 0 ? printPagesList.get(0) : 0;

            @Override
            public Bitmap getBitmap(int pageNo) {
                // e.g. with page 3 shown, page 5 is drawn at offset 2.
                return labelView.createBitmap(LabelControl.DrawMode.Print, pageNo - currShownPageNo);
            }

            @Override
            public boolean onFinished(Printer.PrintResult result) {
                if (onPrintListener != null) {
                    onPrintListener.onPrintFinish();
                }

                // When the setting to return after printing is on, this returns false without
                // calling the base handler.
                if (LabelViewSettings.instance.isReturnPreviousPrinted()) {
                    return false;
                }

                return super.onFinished(result);
            }

            /**
             * @param pageNo      第几张
             * @param printBitmap 打印图片
             * @param count       数量
             */
            public void onPrinted(int pageNo, Bitmap printBitmap, int count) {
                // A share image is always drawn; the print image is redrawn only when none was
                // passed in.
                Bitmap shareBitmap = labelView.createBitmap(LabelControl.DrawMode.Share, pageNo - currShownPageNo);
                if (printBitmap == null) {
                    printBitmap = getBitmap(pageNo);
                }

                PrintManager.onPrinted(labelPage, shareBitmap, printBitmap, count);
            }

            /**
             * @param status 状态码
             */
            @Override
            public void onProgress(Printer.CopyStatus status, int pageNo, int count) {
                super.onProgress(status, pageNo, count);

                // StartCopy moves the editor to the page; DataEnded records one copy with the
                // monitor's printBitmap and then drops it; Success on the last page steps past it;
                // Failed records count copies only when useSameBitmap is set and count is
                // positive.
                switch (status) {
                    case StartCopy:
                        toPageNo(pageNo);
                        break;
                    case DataEnded:
                        onPrinted(pageNo, printBitmap, 1);
                        printBitmap = null;
                        break;
                    case Success:
                        if (isLastPage()) {
                            toPageNo(pageNo + 1);
                        }
                        break;
                    case Failed:
                        if (useSameBitmap && count > 0) {
                            onPrinted(pageNo, null, count);
                        }
                        break;
                }
            }

            /**
             * @param pageNo 第几张
             */
            public void toPageNo(int pageNo) {
                // Nothing moves unless the page has image options; isSelectableFlag gets the
                // offset from the old shown page, so it must run before currShownPageNo is
                // updated.
                if (labelPage.getImageOptions() != null) {
                    int offset = pageNo - currShownPageNo;

                    labelPage.isSelectableFlag(offset);

                    currShownPageNo = pageNo;

                    if (onPrintListener != null) {
                        onPrintListener.onToPageNo();
                    }
                }
            }
        };

        // Starts the job; the overridden callbacks above then fire as the monitor reports
        // progress.
        printStateMonior.print(printPagesList, printOptions);
    }

    public static void savePrintInfos() {
        synchronized ( BaseApplication.LOCK ) {
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String infos;
                        synchronized ( BaseApplication.LOCK ) {
                            // Clearing before serialising lets any later change queue a fresh
                            // save.
                            sAutoSaveRunnable = null;
                            infos = JSON.toJSONString(sPrintInfos, false);
                        }
                        FileUtils.writeString(GlobalManager.sPrivatePath + fnPrintInfo, infos);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * @param templateID 模板id
     * @param totalPages 打印页数
     * @param labelWidth 标签的宽度
     * @param totalLength 标签的长度
     * @return 打印信息PrintInfo
     */
    public static PrintInfo onPrinted(String templateID, int totalPages, int labelWidth, int totalLength) {
        //将文件名或路径转换为模板id
        templateID = FileUtils.buildPath(templateID, "", "");

        // Rejects empty IDs and negative counts; zero pages is allowed and is how onCloned
        // reports.
        if (TextUtils.isEmpty(templateID) || totalPages < 0) {
            return null;
        }
        PrintInfo printInfo;

        synchronized ( BaseApplication.LOCK ) {
            // Lookups use the normalised key, while the record keeps the ID as given.
            printInfo = sPrintInfos.get(StringUtils.normalizeKey(templateID));
            if ( printInfo == null ) {
                // A first-seen template gets a new record marked unreported (-1) that is not put
                // in the map; it is stored only when the server accepts the report, so a failed
                // request leaves no local record.
                printInfo = new PrintInfo();
                printInfo.templateID = templateID;
                printInfo.notifyPages = -1;
                printInfo.totalPages = totalPages;
                printInfo.labelWidth = labelWidth;
                printInfo.totalLength = totalLength;
            } else {
                // A zero-page call on an already-reported record changes nothing.
                if ( printInfo.notifyPages >= 0 && totalPages == 0 ) {
                    return printInfo;
                }

                // Pages and length accumulate, while labelWidth takes the latest value.
                printInfo.totalPages += totalPages;
                printInfo.labelWidth = labelWidth;
                printInfo.totalLength += totalLength;

                savePrintInfos();

                //相差超过5页才进行通知
                if ( printInfo.notifyPages > 0 && printInfo.notifyPages + 5 >= printInfo.totalPages ) {
                    // e.g. notifyPages 10 and totalPages 15: 10 + 5 >= 15, so nothing is sent; at
                    // 16 pages a report of 6 goes out. A record whose notifyPages is 0 or -1
                    // reports on every call.
                    return printInfo;
                }
            }
        }
        
        final Print.PrintInfo request = new Print.PrintInfo();

        // Fills the cloud template details into the request before the local fields are set.
        LabelsManager.getCloudTemplateInfo(templateID, request);
        
        request.templateID = templateID;
        request.appName = LoginManager.getAppName();
        request.appVersion = LoginManager.getAppVersion();
        request.loginID = LoginManager.getLoginID();
        request.clientID = LoginManager.getClientID();
        request.printerSerialNo = LoginManager.getPrinterSerialNo();

        synchronized ( BaseApplication.LOCK ) {
            // Sends only unreported pages: total 16 with 10 reported sends 6; an unreported record
            // (-1) sends its whole total.
            request.pages = printInfo.totalPages - Math.max(0, printInfo.notifyPages);
            request.labelWidth = printInfo.labelWidth;
            request.totalLength = printInfo.totalLength;
        }

        ApiResult.request(LoginManager.sCloudURL + "/api/print", request, Print.PrintInfo.class, new ApiResult.Listener<Print.PrintInfo>() {
            @Override
            public void onSucceed(Print.PrintInfo result) {
                super.onSucceed(result);
                synchronized ( BaseApplication.LOCK ) {
                    // Looks the record up again under the lock, since the map may have been
                    // reloaded or changed while the request ran.
                    PrintInfo printInfo = sPrintInfos.get(StringUtils.normalizeKey(request.templateID));
                    if ( printInfo == null ) {
                        printInfo = new PrintInfo();

                        printInfo.templateID = request.templateID;
                        // A new record starts fully reported with the page count just sent; its
                        // totalLength stays 0.
                        printInfo.totalPages = printInfo.notifyPages = request.pages;
                        printInfo.labelWidth = request.labelWidth;

                        sPrintInfos.put(StringUtils.normalizeKey(printInfo.templateID), printInfo);
                    } else {
                        // Advances the reported count by what was sent and resets the accumulated
                        // length; pages printed while the request ran stay unreported.
                        printInfo.notifyPages = Math.max(0, printInfo.notifyPages) + request.pages;
                        printInfo.totalLength = 0;
                    }

                    savePrintInfos();
                }
            }

            @Override
            public void onFailed(ApiResult result) {

            }


        });

        // Returns the record as it was during the call; for a first-seen template this object is
        // never held in the map.
        return printInfo;
    }
}
