/*
 * Drives a label print screen for a workflow form: it turns the form passed in the intent into a
 * variable map, picks a template owner ID, loads that owner's label template, asks the server for
 * an SZSBM code, and renders all of it in a label preview that is then sent to the printer. The
 * main chain runs loadLabelInfo, onLabelInfoLoaded, regenerateSzsbm, refreshLabelInfoView,
 * updateLabelPreview, updateSzsbmDisplay and applyPreviewSettings, each step feeding the next
 * through the shared fields labelInfo, szsbmCode and printDataMap. Printing first registers the
 * code with the server while createMode is set, then prints, and afterwards saves settings, form
 * history and a print count. A switch lets a scanned custom QR text replace the server scan URL on
 * the label.
 */
package com.syrovia.xuanma.ui.activity;

import app.base.ScanBaseActivity;
import app.cache.GlobalManagerCache;
import app.cache.LabelCache;
import app.cache.OrganizationCache;
import app.cache.WorkflowCache;
import app.editor2.AppDirs;
import app.label.LengthValue;
import app.listeners.PrintStringListener;
import app.listeners.PrintSuccessListener;
import app.printer.PrinterManager;
import app.wf.ClickGuard;
import app.wf.WfDataHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.print.PrintManager;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LabelPage;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.printer.Printer;
import com.syrovia.view.PrintStateMonitor;
import com.syrovia.view.PrinterSearchFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.constant.Constants;
import com.syrovia.xuanma.http.api.szsb.SZSBMManagerApi;
import com.syrovia.xuanma.http.api.szsb.SzsbmApi;
import com.syrovia.xuanma.http.api.szsb.SzsbmPrintStatisticsApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;
import com.syrovia.xuanma.http.model.setting.PrintSettingBean;
import com.syrovia.xuanma.http.model.szsb.KeyValueBean;
import com.syrovia.xuanma.http.model.szsb.SZSBMBean;
import com.syrovia.xuanma.http.model.szsb.SZSBMCodeBean;
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;
import com.syrovia.xuanma.http.model.wf.WFTemplateBean;
import com.prirarel.http.factory.GsonFactory;
import com.prirarel.widget.layout.SelectView;
import com.prirarel.widget.view.NumberControlBar;
import com.prirarel.widget.view.SwitchButton;
import com.google.gson.reflect.TypeToken;

import app.ui.AppContext;
import app.ui.InputSource;

import app.util.ContextHelper;
import app.util.IntentHelper;
import app.util.MainThread;

import app.callback.HttpCallback;

import app.request.ApiRequest;
import app.request.ManagerRequest;

import app.dialog.InputDialogs;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Acts as its own listener for clicks, the page-count edit area and the custom QR switch, so those
 * events arrive in onClick, onEditClick and onCheckedChanged below.
 */
public final class PrintActivity
        extends ScanBaseActivity
        implements NumberControlBar.EditClickListener, SwitchButton.OnCheckedChangeListener {

    /** 传递打印数据的 Intent Key */
    public static final String EXTRA_PRINT_DATA = "printData";

    /** 数字识别码文本 */
    public AppCompatTextView szsbmTextView;
    /** 打印页数控制条 */
    public NumberControlBar printPagesControl;
    /** 标签预览控件 */
    public LabelView labelPreview;
    /** 自定义扫码内容容器 */
    public LinearLayout customScanContainer;
    /** 自定义二维码开关 */
    public SwitchButton customScanSwitch;
    /** 自定义二维码显示文本 */
    public AppCompatTextView customScanContent;
    /** 标签模板选择入口 */
    public SelectView selectLabelModel;

    /**
     * 工作流表单信息（由上一页携带）
     */
    public WFFormInfoBean wfFormInfo;
    /**
     * 当前数字识别码实体
     */
    public SZSBMCodeBean szsbmCode;
    /**
     * 是否处于"创建"模式（首次发起创建接口）
     */
    public boolean createMode = true;

    /**
     * 是否使用自定义二维码
     */
    public boolean useCustomQrCode;
    /**
     * 默认模板 UserID
     */
    public String defaultTemplateId;
    /**
     * 当前生效模板 UserID
     */
    public String templateUserId;
    /**
     * 模板映射变量（供标签渲染使用）
     */
    public Map<String, String> printDataMap;
    /**
     * 最近一次加载的模板信息
     */
    public LabelsManager.LabelInfo labelInfo;
    /**
     * 自定义二维码内容
     */
    public String customQrCodeText;

    /**
     * Public static bridge to the private applyPagesInput, giving code outside this class a way to
     * pass dialog input in.
     */
    public static void dispatchPagesInput(PrintActivity activity, InputSource inputSource, String inputText) {
        activity.applyPagesInput(inputSource, inputText);
    }

    /**
     * Public static bridge to the private setCustomQrCode, giving code outside this class a way to
     * pass a scanned code in.
     */
    public static void dispatchCustomQrCode(PrintActivity activity, String code) {
        activity.setCustomQrCode(code);
    }

    /**
     * 启动打印页面
     */
    public static void startPrintActivity(AppContext context, final WFFormInfoBean printData) {
        Intent intent = new Intent(context, PrintActivity.class);
        // initData reads the form back under the same EXTRA_PRINT_DATA key.
        intent.putExtra(EXTRA_PRINT_DATA, printData);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.print_activity;
    }

    @Override
    public void initData() {
        // Order matters: the map must exist before collectDangerousDescs, which returns early when
        // printDataMap is null, and templateUserId must be settled before loadLabelInfo uses it.
        wfFormInfo = (WFFormInfoBean) IntentHelper.getExtra(this, EXTRA_PRINT_DATA);
        printDataMap = WfDataHelper.buildWfFormMap(wfFormInfo);
        collectDangerousDescs();
        // The saved factory template JSON only supplies a fallback owner ID; an empty value or a
        // parse failure leaves defaultTemplateId null.
        String templatreFactoryInfo = String.valueOf(
                BaseApplication.PREFS.getValue(ResourceUtils.getString(R.string.TEMPLATE_FACTORY_INFO), ""));
        if (!StringUtils.isEmpty(templatreFactoryInfo)) {
            try {
                WFTemplateBean facTemplateBean = GsonFactory.getSingletonGson()
                        .fromJson(templatreFactoryInfo, new TypeToken<WFTemplateBean>() {
                        }.getType());
                if (facTemplateBean != null) {
                    defaultTemplateId = facTemplateBean.getTemplateDefUserID();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        templateUserId = defaultTemplateId;

        // The organization's own template user ID wins; defaultIfEmpty falls back to the factory
        // default when it is empty, and with no organization the default stands.
        OrganizationBean organizationBean = OrganizationCache.getInstance().getOrganization();
        if (organizationBean != null) {
            templateUserId = StringUtils.defaultIfEmpty(organizationBean.getTemplateUserID(), defaultTemplateId);
        }
        // loadLabelInfo hands its result to onLabelInfoLoaded, which requests a fresh code and so
        // leads on to the preview.
        loadLabelInfo();
        // Restores page count and custom QR flag; this touches printPagesControl and the switch,
        // so those views must already be bound when initData runs.
        loadPrintSettings();
    }

    @Override
    public void initViews() {
        szsbmTextView = findViewById(R.id.szsbm_text_view);
        selectLabelModel = findViewById(R.id.select_label_model);
        printPagesControl = findViewById(R.id.print_pages_control_view);
        labelPreview = findViewById(R.id.print_label_preview);
        customScanContainer = findViewById(R.id.custom_scan_content_container);
        customScanSwitch = findViewById(R.id.custom_scan_switch);
        customScanContent = findViewById(R.id.custom_scan_content);
        // The back icon and the edit-form button share one branch in onClick.
        setOnClickListeners(this,
                R.id.title_bar_back_icon, R.id.printer_status_view, R.id.select_label_model,
                R.id.custom_scan_btn, R.id.refresh_szsbm, R.id.print_btn, R.id.edit_print_form_btn);
        // Taps on the number bar's edit area go to onEditClick, which opens showPagesDialog.
        printPagesControl.setOnEditClickLisener(this);
        customScanSwitch.setOnCheckedChangeListener(this);
        customScanSwitch.setColor(getColor(R.color.common_accent_color), getColor(R.color.white));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.select_label_model) {
            openTemplateSelect();
        } else if (viewId == R.id.title_bar_back_icon || viewId == R.id.edit_print_form_btn) {
            onBackPressed();
        } else if (viewId == R.id.printer_status_view) {
            PrinterSearchFragment.open(this, null);
        } else if (viewId == R.id.custom_scan_btn) {
            // Scan results come back through the listener that getScanListener returns.
            requestScan(true);
        } else if (viewId == R.id.refresh_szsbm) {
            // A manual refresh replaces the current code and resets createMode, so the next print
            // registers the new one.
            regenerateSzsbm();
        } else if (viewId == R.id.print_btn) {
            submitSzsbmAndPrint();
        }
    }

    @Override
    public ScanBaseActivity.ScanResultListener getScanListener() {
        // A new listener bound to this activity is built on each call.
        return new PrintSuccessListener(this);
    }

    /**
     * 模板信息加载完成后在主线程重新生成识别码
     */
    private void onLabelInfoLoaded(LabelsManager.LabelInfo info) {
        // Stored before regenerating, because refreshLabelInfoView and updateLabelPreview read
        // labelInfo once the code arrives; the follow-up is posted to the main thread since it
        // ends in view updates.
        labelInfo = info;
        MainThread.runOnMain(this, this::regenerateSzsbm);
    }

    @Override
    public void onEditClick(View view) {
        showPagesDialog();
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean checked) {
        // The flag is set first so refreshCustomScanState and updateSzsbmDisplay see the new
        // value.
        useCustomQrCode = checked;
        refreshCustomScanState();
    }

    /**
     * 恢复已保存的打印设置
     */
    public final void loadPrintSettings() {
        // Reads the JSON that savePrintSettings writes under the same preference key.
        String printSettingsJson = String.valueOf(
                BaseApplication.PREFS.getValue(getResources().getString(R.string.DEFAULT_PRINT_SETTING), ""));
        if (!StringUtils.isEmpty(printSettingsJson)) {
            try {
                PrintSettingBean settingBean = GsonFactory.getSingletonGson()
                        .fromJson(printSettingsJson, new TypeToken<PrintSettingBean>() {
                        }.getType());
                // JSON that parses to null makes this line throw; that and malformed JSON both end
                // in the catch, leaving the page count and QR flag unchanged.
                int savedPages = settingBean.getPrintPages();
                printPagesControl.setInitValue(savedPages);
                useCustomQrCode = settingBean.isUseCustomQrCode();
                refreshCustomScanState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从 WF 数据中收集危险品描述并写入打印数据
     */
    public final void collectDangerousDescs() {
        // Needs both the form and the map built in initData; otherwise nothing is added.
        if (wfFormInfo == null || printDataMap == null) {
            return;
        }
        List<String> dangerousDescs = wfFormInfo.getWfDangerousDesc();
        if (ArrayUtil.isEmpty(dangerousDescs)) {
            return;
        }
        // Placeholder slots count as free while their value is null, which the inner loop checks.
        Map<String, String> dangerousMap = WfDataHelper.buildDangerImagePlaceholders();
        for (int i = 0; i < dangerousDescs.size(); i++) {
            String desc = dangerousDescs.get(i);
            if (StringUtils.isEmpty(desc)) {
                continue;
            }
            printDataMap.put(desc, "\u221a");
            // 填入第一个尚未占用的图片占位
            for (String key : dangerousMap.keySet()) {
                // Slots are taken in dangerousMap's iteration order: with descriptions A and B and
                // free slots s1 and s2, A's image goes to s1 and B's to s2. A description that
                // finds no free slot still gets its mark but no image.
                if (dangerousMap.get(key) != null) {
                    continue;
                }
                // If the lookup yields null, null is stored, so the slot still reads as free and
                // the next description can take it.
                dangerousMap.put(key, Constants.WFTypeResMap.get(desc));
                printDataMap.put(key, Constants.WFTypeResMap.get(desc));
                break;
            }
        }
    }

    /**
     * 将打印数据应用到标签预览并重绘
     */
    public final void applyPreviewSettings() {
        // Until a label file is loaded the control may be null, and there is nothing to redraw.
        LabelPage labelPage = labelPreview.getLabelControl();
        if (labelPage == null) {
            return;
        }
        // Clearing first drops anything set earlier before the current printDataMap is applied.
        labelPage.clearDataMap();
        labelPage.setDataMap(printDataMap);
        labelPreview.invalidate();
    }

    /**
     * 弹出页数输入框
     */
    public final void showPagesDialog() {
        // Numeric input only, prefilled with the current count, and the dialog cannot be
        // cancelled; the entered text is handled by PrintStringListener.
        new InputDialogs.InputDialogBuilder(ContextHelper.asContext(this))
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setTitle(ResourceUtils.getString(R.string.print_pages))
                .setInitialText(String.valueOf(printPagesControl.getValue()))
                .setHint(ResourceUtils.getString(R.string.input_hint))
                .setCancelable(false)
                .setListener(new PrintStringListener(this))
                .show();
    }

    /**
     * 保存打印设置到本地
     */
    public final void savePrintSettings(final int printPages) {
        final PrintSettingBean settingBean = new PrintSettingBean();
        // Auto paging is always saved as on; only the page count and the custom QR flag vary.
        settingBean.setAutoPaging(true);
        settingBean.setPrintPages(printPages);
        settingBean.setUseCustomQrCode(useCustomQrCode);
        // Overwrites the single stored settings entry that loadPrintSettings reads.
        BaseApplication.PREFS.putValue(
                getResources().getString(R.string.DEFAULT_PRINT_SETTING),
                GsonFactory.getSingletonGson().toJson(settingBean));
    }

    /**
     * 保存工作流表单历史
     */
    public final void saveWfForm() {
        if (wfFormInfo == null) {
            return;
        }
        // Stamps the print time before the form is added to the history.
        wfFormInfo.setCreateTime(DateTimeUtils.getCurrentTime());
        WorkflowCache.getInstance().addFormHistory(wfFormInfo, null);
    }

    /**
     * 尝试提交数字识别码并触发打印
     */
    public final void submitSzsbmAndPrint() {
        // Checks run in order: code, template (which also opens the picker), custom QR text, then
        // the fast-click guard, so a blocked tap still shows the relevant message.
        if (szsbmCode == null) {
            ToastUtils.showTextAnywhere("无数字识别码信息！");
            return;
        }
        if (labelInfo == null) {
            ToastUtils.showTextAnywhere("无标签模板信息！");
            openTemplateSelect();
            return;
        }
        if (useCustomQrCode && StringUtils.isBlankOrEmpty(customQrCodeText)) {
            ToastUtils.showTextAnywhere("请填写自定义二维码！");
            return;
        }
        if (ClickGuard.isFastClick()) {
            return;
        }
        String keyValuesJson = buildKeyValuesJson();
        // templateType is derived from the label width by WfDataHelper.
        int templateType = WfDataHelper.sizeToDensityLevel(labelInfo.labelWidth);
        // createMode is true after each regenerateSzsbm, so the first print of a new code
        // registers it with the server; later prints of the same code go straight to printLabel.
        if (createMode) {
            SzsbmApi szsbmApi = new SzsbmApi();
            // setCreate sends 2 when the custom QR switch is on and 1 otherwise; the form's
            // organization, contact and workflow fields go along with the key-value JSON.
            szsbmApi.setSzsbm(szsbmCode.getSZSBM())
                    .setKeyValues(keyValuesJson)
                    .setCreate(useCustomQrCode ? 2 : 1)
                    .setTemplateType(templateType)
                    .setTemplateID(labelInfo.template)
                    .setOrganizationCode(wfFormInfo.getOrganizationCode())
                    .setOrganizationName(wfFormInfo.getOrganizationName())
                    .setContactName(wfFormInfo.getContactName())
                    .setContactNumber(wfFormInfo.getContactNumber())
                    .setWfCode(wfFormInfo.getWfCode())
                    .setCollectDate(wfFormInfo.getWfCollectDate());
            ApiRequest apiRequest = new ApiRequest(this);
            apiRequest.request(szsbmApi);
            apiRequest.execute(new HttpCallback<HttpData<SzsbmApi.Bean>>(this) {
                @Override
                public void onSuccess(HttpData<SzsbmApi.Bean> data) {
                    // Cleared only on success, so a failed registration is tried again on the next
                    // tap.
                    createMode = false;
                    SzsbmApi.Bean result = data.getData();
                    if (result != null && result.getSzsbmInfo() != null) {
                        SZSBMBean szsbmBean = result.getSzsbmInfo();
                        // regenerateSzsbm can set szsbmCode to null while this request runs, hence
                        // the guard.
                        if (szsbmCode == null) {
                            szsbmCode = new SZSBMCodeBean();
                        }
                        // The server's code and scan URL replace the local ones, and
                        // updateSzsbmDisplay then writes them into printDataMap before printing.
                        szsbmCode.setSZSBM(szsbmBean.getSZSBM());
                        szsbmCode.setScanUrl(szsbmBean.getScanUrl());
                    }
                    updateSzsbmDisplay();
                    printLabel();
                }
            });
        } else {
            printLabel();
        }
    }

    /**
     * 更新数字识别码展示并刷新打印数据
     */
    public final void updateSzsbmDisplay() {
        // Without the map nothing is shown or rendered.
        if (printDataMap == null) {
            return;
        }
        if (szsbmCode != null) {
            szsbmTextView.setText(StringUtils.defaultDashIfEmpty(szsbmCode.getSZSBM()));
            // The code and the server scan URL are stored under keys taken from string resources.
            printDataMap.put(ResourceUtils.getString(R.string.szsbm), szsbmCode.getSZSBM());
            printDataMap.put(ResourceUtils.getString(R.string.qr_code), szsbmCode.getScanUrl());
        }
        // Runs after the scan URL is written, so a non-blank custom QR text wins; with the switch
        // off or the text blank, the server URL stays.
        if (useCustomQrCode && !StringUtils.isBlankOrEmpty(customQrCodeText)) {
            printDataMap.put(ResourceUtils.getString(R.string.qr_code), customQrCodeText);
        }
        applyPreviewSettings();
    }

    /**
     * 打开模板选择页面
     */
    public final void openTemplateSelect() {
        // Without an owner ID the picker is not opened.
        if (StringUtils.isEmpty(templateUserId)) {
            ToastUtils.showTextAnywhere("缺少厂商ID！");
            return;
        }
        // Passes the current template to the picker, or an empty string when none is loaded.
        String selectedTemplate = labelInfo != null ? labelInfo.template : "";
        // After a choice the callback reloads label info, which also regenerates the code and
        // resets createMode.
        SelectTemplateActivity.start(this, templateUserId, selectedTemplate, () -> loadLabelInfo());
    }

    /**
     * 按模板 UserID 加载标签模板信息
     */
    public final void loadLabelInfo() {
        LabelCache.getInstance().load(
                templateUserId,
                this::onLabelInfoLoaded);
    }

    /**
     * 刷新模板与预览 UI
     */
    public final void refreshLabelInfoView() {
        if (labelInfo != null) {
            // Builds text like name(W x H), with a dash for an empty name and each size formatted
            // by LengthValue.
            String labelInfoName = StringUtils.defaultDashIfEmpty(labelInfo.labelName);
            String labelWidth = new LengthValue(labelInfo.labelWidth).toSimpleString();
            String labelHeight = new LengthValue(labelInfo.labelHeight).toSimpleString();
            String labelSize = String.format("%s(%s x %s)", labelInfoName, labelWidth, labelHeight);
            selectLabelModel.setValue(labelSize);
            updateLabelPreview();
        } else {
            selectLabelModel.setValue("");
            labelPreview.setVisibility(View.GONE);
        }
    }

    /**
     * 构造标准化 key/value JSON
     */
    public final String buildKeyValuesJson() {
        // Starts from a fresh map of the form and copies only the QR and code values from
        // printDataMap.
        Map<String, String> keyValues = WfDataHelper.buildWfFormMap(wfFormInfo);
        if (printDataMap != null) {
            // The QR value is sent under its resource key and as qrCode, and the code as both
            // savedSZSBM and shownSZSBM; entries absent from printDataMap go in as null.
            keyValues.put(ResourceUtils.getString(R.string.qr_code), printDataMap.get(ResourceUtils.getString(R.string.qr_code)));
            keyValues.put("qrCode", printDataMap.get(ResourceUtils.getString(R.string.qr_code)));
            keyValues.put("savedSZSBM", printDataMap.get(ResourceUtils.getString(R.string.szsbm)));
            keyValues.put("shownSZSBM", printDataMap.get(ResourceUtils.getString(R.string.szsbm)));
        }
        // The map becomes a list of key-value beans, serialized to JSON for the create request.
        List<KeyValueBean> beans = WfDataHelper.mapToKeyValueList(keyValues);
        return GsonFactory.getSingletonGson().toJson(beans);
    }

    /**
     * 初始化并加载标签预览
     */
    public final void updateLabelPreview() {
        if (labelInfo == null) {
            return;
        }
        labelPreview.setVisibility(View.VISIBLE);
        labelPreview.setGlobalManager(GlobalManagerCache.instance);
        ViewGroup.LayoutParams layoutParams = labelPreview.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The preview spans the width and takes a height WfDataHelper computes for this label.
        layoutParams.height = WfDataHelper.maxLabelViewHeight(this, labelInfo);
        labelPreview.setLayoutParams(layoutParams);
        // When getFileName() is blank the path is built as onlineDir/templateUserId/fileName, so
        // owner U1 with file name f gives onlineDir/U1/f; otherwise getFileName() is used as the
        // path as is.
        String labelPath = StringUtils.isBlankOrEmpty(labelInfo.getFileName()) ? String.format("%s/%s/%s", AppDirs.onlineDir, templateUserId, labelInfo.fileName) : labelInfo.getFileName();
        // A file that fails to load hides the preview, clears labelInfo and evicts this owner's
        // cache entry; a later print tap then reports the missing template and opens the picker.
        if (!labelPreview.loadLabelFile(labelPath)) {
            labelPreview.setVisibility(View.GONE);
            selectLabelModel.setValue("");
            labelInfo = null;
            LabelCache.getInstance().evict(templateUserId);
        } else {
            updateSzsbmDisplay();
        }
    }

    /**
     * 触发真正的打印动作
     */
    public final void printLabel() {
        // With no printer connected this opens the printer search and stops before any print.
        if (PrinterManager.isDisconnected()) {
            PrinterSearchFragment.open(this, null);
            ToastUtils.showTextAnywhere("请连接打印机！");
            return;
        }
        // Falls back to one copy when the control is absent.
        int printCopies = printPagesControl != null ? printPagesControl.getValue() : 1;
        Bundle extras = WfDataHelper.buildPrintSettingsBundle(labelPreview);
        // print is called with 1, printCopies, true and the extras bundle; page images come from
        // getBitmap and results from onProgress.
        new PrintStateMonitor(this) {
            @Override
            public Bitmap getBitmap(int index) {
                // Every index renders the same current label page.
                return labelPreview.getLabelControl().renderBitmap(true);
            }

            @Override
            public void onProgress(Printer.CopyStatus status, int position, int totalCount) {
                super.onProgress(status, position, totalCount);
                switch (status) {
                    case Success:
                        // Bookkeeping runs once, on the last successful page, reporting
                        // printCopies as the count; printBitmap is cleared afterwards.
                        if (isLastPage()) {
                            onPrinted(position, printBitmap, printCopies);
                            printBitmap = null;
                        }
                        break;
                    case Failed:
                        // A failure with a positive total still records the run, with no original
                        // bitmap and totalCount as the count, so onPrinted renders one itself.
                        if (totalCount > 0) {
                            onPrinted(position, null, totalCount);
                        }
                        break;
                    default:
                        break;
                }
            }

            public void onPrinted(int index, Bitmap originBitmap, int totalCount) {
                // A preview-mode bitmap is made for the record alongside the printed one.
                Bitmap printBitmap = labelPreview.createBitmap(LabelControl.DrawMode.Preview, index);
                if (originBitmap == null) {
                    originBitmap = getBitmap(index);
                }
                // Settings, form history and the print count are saved only here, so a run that
                // never reaches onPrinted saves none of them.
                savePrintSettings(printCopies);
                saveWfForm();
                // szsbmCode is non-null here, since submitSzsbmAndPrint checks it before printing.
                SzsbmPrintStatisticsApi statisticsApi = new SzsbmPrintStatisticsApi()
                        .setSZSBM(szsbmCode.getSZSBM())
                        .setCount(totalCount);
                ApiRequest apiRequest = new ApiRequest(PrintActivity.this);
                apiRequest.request(statisticsApi);
                // The statistics response is ignored, and the empty onStart overrides
                // HttpCallback's own onStart.
                apiRequest.execute(new HttpCallback<HttpData<String>>(PrintActivity.this) {
                    @Override
                    public void onStart(Call call) {
                    }

                    @Override
                    public void onSuccess(HttpData<String> data) {
                    }
                });
                // Hands the control, both bitmaps and the count to PrintManager after the local
                // bookkeeping.
                PrintManager.onPrinted(labelPreview.getLabelControl(), printBitmap, originBitmap, totalCount);
            }
        }.print(1, printCopies, true, extras);
    }

    /**
     * 重新生成数字识别码
     */
    public final void regenerateSzsbm() {
        // Reset before the null check, so even without a form the next print goes through
        // registration.
        createMode = true;
        if (wfFormInfo == null) {
            return;
        }
        SZSBMManagerApi szsbmManagerApi = new SZSBMManagerApi()
                .setOrganizationCode(wfFormInfo.getOrganizationCode())
                .setCollectDate(wfFormInfo.getWfCollectDate())
                .setWfCode(wfFormInfo.getWfCode());
        ManagerRequest request = new ManagerRequest(this);
        request.request(szsbmManagerApi);
        request.execute(new HttpCallback<HttpData<SZSBMCodeBean>>(this) {
            @Override
            public void onStart(Call call) {
                // A loading indicator is requested while the code request runs.
                showLoadingAfterDelay("正在重新生成数字识别码");
            }

            @Override
            public void onFinish(Call call) {
                // The indicator is hidden 500 ms after the request finishes, on the main thread.
                MainThread.runOnMainDelayed(PrintActivity.this, () -> PrintActivity.this.hideLoadingAfterDelay(), 500L);
            }

            @Override
            public void onSuccess(HttpData<SZSBMCodeBean> data) {
                // Replaces the code with whatever the server returns, possibly null, then redraws
                // template text and preview, which pulls in the new code.
                szsbmCode = data.getData();
                refreshLabelInfoView();
            }
        });
    }

    /**
     * 同步自定义二维码显示与开关状态
     */
    public final void refreshCustomScanState() {
        // Keeps the switch in step with the flag when the flag came from saved settings.
        customScanSwitch.setChecked(useCustomQrCode);
        updateCustomScanView();
        updateSzsbmDisplay();
    }

    /**
     * 根据开关状态刷新自定义二维码 UI
     */
    public final void updateCustomScanView() {
        // The custom QR area shows only while the switch is on.
        customScanContainer.setVisibility(useCustomQrCode ? View.VISIBLE : View.GONE);
        if (useCustomQrCode && !StringUtils.isBlankOrEmpty(customQrCodeText)) {
            customScanContent.setVisibility(View.VISIBLE);
            // Whitespace is removed only in the displayed text; the stored value used on the label
            // keeps it.
            customScanContent.setText(StringUtils.removeWhitespace(customQrCodeText));
        } else {
            customScanContent.setVisibility(View.GONE);
        }
    }

    /**
     * 保存自定义二维码文本
     */
    private void setCustomQrCode(String code) {
        // Stores the text and refreshes both the custom QR area and the label data.
        customQrCodeText = code;
        updateCustomScanView();
        updateSzsbmDisplay();
    }

    /**
     * 将输入的页数写入页数控制条
     */
    private void applyPagesInput(InputSource inputSource, String inputText) {
        // The raw text goes to the control; inputSource is not used.
        printPagesControl.setInputValue(inputText);
    }


}
