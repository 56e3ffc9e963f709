/*
 * Shows a label preview filled from scanned waste data and prints it. initData turns the decoded
 * QR data into a placeholder map, adds waste hazard items, chooses the template user ID, and loads
 * that user's label template through LabelCache. The loaded template flows through applyLabelInfo,
 * updateLabelTitle, loadLabelPreview and refreshPreview into the preview. Printing starts at
 * submitAndPrint. While saveToServer is true, it first uploads the record and stores the returned
 * code, then calls printLabels. The print monitor in printLabels saves a local form history entry
 * and reports the printed count after each finished job.
 */
package com.syrovia.xuanma.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import app.base.BaseActivity;

import cache.GlobalManagerHolder;
import cache.LabelCache;
import app.cache.OrganizationCache;
import app.cache.WorkflowCache;

import callback.HttpCallback;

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
import com.syrovia.xuanma.http.api.szsb.SzsbmApi;
import com.syrovia.xuanma.http.api.szsb.SzsbmPrintStatisticsApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;
import com.syrovia.xuanma.http.model.szsb.KeyValueBean;
import com.syrovia.xuanma.http.model.szsb.SZSBMBean;
import com.syrovia.xuanma.http.model.szsb.WFDecodeInfoBean;
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;
import com.syrovia.xuanma.http.model.wf.WFTemplateBean;
import com.prirarel.http.factory.GsonFactory;
import com.prirarel.widget.layout.SelectView;
import com.prirarel.widget.view.NumberControlBar;

import core.AppContext;
import core.InputSource;

import dialog.InputDialogs;

import helper.ActivityHelper;
import helper.ExtraHelper;
import helper.ThreadHelper;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

import app.printer.PrinterManager;

import com.google.gson.reflect.TypeToken;

import request.HttpRequest;

import app.editor2.AppDirs;

import app.label.LengthValue;

import wf.SubmitGuard;
import app.wf.WfDataHelper;

/**
 * desc   : 扫码打印页面
 */
public final class ScanPrintActivity extends BaseActivity
        implements NumberControlBar.EditClickListener {

    // 扫码数据
    public static final String SCAN_PRINT_DATA = "scanPrintData";

    /**
     * The decoded bean travels as an Intent extra and is read back in initData.
     */
    public static void start(AppContext context, WFDecodeInfoBean bean) {
        Intent intent = new Intent(context, ScanPrintActivity.class);
        intent.putExtra(SCAN_PRINT_DATA, bean);
        context.startActivity(intent);
    }

    /**
     * decodeInfoBean is the whole scan result, decodeInfo its decoded part, and labelValues maps
     * template placeholder names to the values drawn on the label.
     */
    public WFDecodeInfoBean decodeInfoBean; // 二维码数据
    public WFDecodeInfoBean.DecodeInfoBean decodeInfo; // 已解析数据
    public Map<String, String> labelValues; // 标签占位符映射表

    /**
     * userId picks which user's templates are loaded and selected. templateId is only its fallback
     * from cached factory info.
     */
    public String userId; // 用户ID
    public String templateId; // 模板默认用户ID
    public LabelsManager.LabelInfo labelInfo; // 当前使用的标签模版

    /**
     * Set to false after the first successful upload, so a later print from this screen skips the
     * upload.
     */
    public boolean saveToServer = true; // 是否需要保存到服务端

    public AppCompatTextView szsbmText;
    public SelectView templateView; // 模板选择视图
    public NumberControlBar pagesControl; // 打印页数控制
    public LabelView labelPreview; // 标签预览视图

    @Override
    public int getLayoutId() {
        return R.layout.scan_print_activity;
    }

    @Override
    public void initData() {
        // A missing extra or missing decoded info falls back to empty beans, so the later code
        // here works on non-null objects.
        if (ExtraHelper.getExtra(this, SCAN_PRINT_DATA) != null) decodeInfoBean = (WFDecodeInfoBean) ExtraHelper.getExtra(this, SCAN_PRINT_DATA);
        else decodeInfoBean = new WFDecodeInfoBean();

        if (decodeInfoBean.getDecodedInfo() != null) decodeInfo = decodeInfoBean.getDecodedInfo();
        else decodeInfo = new WFDecodeInfoBean.DecodeInfoBean();

        // 获取二维码数据
        labelValues = WfDataHelper.buildDecodeInfoMap(decodeInfoBean);
        // 加入危弃物的TX
        populateWasteItems();

        // 缓存中原有数据
        String info = String.valueOf(BaseApplication.PREFS.getValue(ResourceUtils.getString(R.string.TEMPLATE_FACTORY_INFO), ""));
        // Reads the template owner from cached JSON. A parse failure is only logged and templateId
        // stays null.
        WFTemplateBean bean = null;
        if (!StringUtils.isEmpty(info)) {
            try {
                bean = GsonFactory.getSingletonGson().fromJson(info, new TypeToken<WFTemplateBean>() {
                }.getType());
                if (bean != null) {
                    templateId = bean.getTemplateDefUserID();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The organization's template user ID wins when non-empty, otherwise templateId is used.
        // For example, an organization value of "A" gives "A", and an empty one gives templateId.
        userId = templateId;
        // 优先使用机构的模板用户ID
        OrganizationBean organization = OrganizationCache.getInstance().getOrganization();
        if (organization != null) {
            userId = StringUtils.defaultIfEmpty(organization.getTemplateUserID(), templateId);
        }
        // Asynchronous: the preview fills in later through applyLabelInfo.
        loadUserTemplate();

        // Only a positive copy count from the scan overrides the counter's starting value.
        if (decodeInfo != null) {
            int copies = decodeInfo.getCopies();
            if (copies > 0)
                pagesControl.setInitValue(copies);
        }
    }

    @Override
    public void initView() {
        szsbmText = findViewById(R.id.szsbm_text_view);
        templateView = findViewById(R.id.select_label_template);
        pagesControl = findViewById(R.id.scan_print_pages_control_view);
        labelPreview = findViewById(R.id.scan_print_label_preview);

        setOnClickListenersById(this, R.id.scan_print_back, R.id.printer_status_view, R.id.select_label_template, R.id.edit_wf_form_btn, R.id.scan_print_btn);
        pagesControl.setOnEditClickLisener(this);
    }

    /**
     * Stores the template first, then schedules the title update through
     * ThreadHelper.runWhenReady. That update also loads the preview.
     */
    private void applyLabelInfo(LabelsManager.LabelInfo info) {
        labelInfo = info;
        ThreadHelper.runWhenReady(this, () -> updateLabelTitle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_label_template:
                selectTemplate(); // 选择标签模板
                break;
            case R.id.scan_print_back:
                onBackPressed(); // 退出当前页面
                break;
            case R.id.printer_status_view:
                PrinterSearchFragment.open(this, null); // 打印机连接/断开
                break;
            // Editing the form means going back to the previous screen.
            case R.id.edit_wf_form_btn:
                onBackPressed(); // 重新选择
                break;
            case R.id.scan_print_btn:
                submitAndPrint();
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEditClick(View v) {
        showPagesInput();
    }

    /**
     * 选择模板
     */
    public final void selectTemplate() {
        // Without a user ID there are no templates to choose from. templateCode tells the picker
        // which template is current, and the picker's callback reloads the template for userId.
        if (StringUtils.isEmpty(userId)) {
            ToastUtils.showTextAnywhere("缺少厂商ID！");
            return;
        }
        String templateCode = labelInfo != null ? labelInfo.template : "";
        SelectTemplateActivity.start(this, userId, templateCode, () -> loadUserTemplate());
    }

    /**
     * 按用户ID加载标签模板
     */
    public final void loadUserTemplate() {
        LabelCache.getInstance().loadLabelInfo(userId, info -> applyLabelInfo(info));
    }

    /**
     * 更新模板名称(模板部分信息)
     */
    public final void updateLabelTitle() {
        if (labelInfo != null) {
            // Produces text such as "name(w x h)" from LengthValue's short form, with a dash when
            // the name is empty.
            String title = String.format("%s(%s x %s)",
                    StringUtils.defaultDashIfEmpty(labelInfo.labelName),
                    new LengthValue(labelInfo.labelWidth).toSimpleString(),
                    new LengthValue(labelInfo.labelHeight).toSimpleString()
            );
            templateView.setValue(title);
            loadLabelPreview(); // 再加载模板信息
        } else {
            templateView.setValue("");
            labelPreview.setVisibility(View.GONE);
        }
    }

    /**
     * 加载模板文件到{@link #labelPreview}，加载失败则清空模板；成功后设置占位符并刷新预览。
     */
    public final void loadLabelPreview() {
        // Also reached from updateLabelTitle. It sizes the view, loads the template file and then
        // fills in placeholders.
        if (labelInfo == null) return;
        labelPreview.setVisibility(View.VISIBLE);
        labelPreview.setGlobalManager(GlobalManagerHolder.INSTANCE);

        ViewGroup.LayoutParams layoutParams = labelPreview.getLayoutParams();
        // -1 is MATCH_PARENT. The height comes from WfDataHelper based on the label's size.
        layoutParams.width = -1;
        layoutParams.height = WfDataHelper.maxLabelViewHeight(this, labelInfo);
        labelPreview.setLayoutParams(layoutParams);

        String file = "";
        // When getFileName() is blank, the path is built as onlineDir/userId/fileName. Otherwise
        // getFileName() is used as given.
        if (StringUtils.isBlankOrEmpty(labelInfo.getFileName()))
            file = String.format("%s/%s/%s", AppDirs.onlineDir, userId, labelInfo.fileName);
        else file = labelInfo.getFileName();
        // If the file does not load, the preview, title and current template are cleared, and the
        // cached entry for userId is removed.
        if (!labelPreview.loadLabelFile(file)) {
            labelPreview.setVisibility(View.GONE);

            templateView.setValue("");
            labelInfo = null;
            LabelCache.getInstance().removeLabelInfo(userId);
            return;
        }

        // 统一设置占位符
        if (labelValues != null) {
            if (decodeInfo != null) {
                szsbmText.setText(StringUtils.defaultDashIfEmpty(decodeInfo.getShownSZSBM()));
                labelValues.put(ResourceUtils.getString(R.string.szsbm), decodeInfo.getShownSZSBM());
            }
            if (decodeInfoBean != null)
                labelValues.put(ResourceUtils.getString(R.string.qr_code), decodeInfoBean.getQrCodeUrl());
        }
        // Pushes the now complete placeholder map into the loaded page.
        refreshPreview();
    }

    /**
     * 构建服务端上传的键值数据
     */
    public final String buildKeyValuesJson() {
        // map转化为list
        List<KeyValueBean> list = WfDataHelper.mapToKeyValueList(WfDataHelper.buildDecodeInfoMap(decodeInfoBean));
        // Rebuilds the map from decodeInfoBean instead of using labelValues, so the check marks,
        // hazard images and preview-time values are not part of the upload.
        return GsonFactory.getSingletonGson().toJson(list);
    }

    /**
     * 危废物危险特性项：标记选中的项，并依次填入空闲的占位符
     */
    public final void populateWasteItems() {
        // For each non-empty item, puts "√" under the item's name. It then stores the item's
        // WFTypeResMap value in the first placeholder whose value is still null, in the map's key
        // order. For example, items X and Y with free slots p1 and p2 give p1 the value for X and
        // p2 the value for Y. An item with no WFTypeResMap entry leaves its slot null, so the next
        // item reuses it. Items beyond the free slots get only the check mark.
        if (decodeInfo == null || labelValues == null) return;

        List<String> TX = decodeInfo.getWasteWFWXTX();
        if (ArrayUtil.isEmpty(TX)) return;

        Map<String, String> itemIndexKeys = WfDataHelper.buildDangerImagePlaceholders();
        String key;
        for (int i = 0; i < TX.size(); i++) {
            String item = TX.get(i);
            if (StringUtils.isEmpty(item)) continue;
            labelValues.put(item, "√");
            for (String placeholder : itemIndexKeys.keySet()) {
                if (itemIndexKeys.get(placeholder) == null) {
                    key = placeholder;
                    itemIndexKeys.put(key, Constants.WFTypeResMap.get(item));
                    labelValues.put(key, Constants.WFTypeResMap.get(item));
                    break;
                }
            }
        }
    }

    /**
     * 刷新预览
     */
    public final void refreshPreview() {
        // Null when no template is loaded in the preview.
        LabelPage labelPage = labelPreview.getLabelControl();
        if (labelPage == null) return;
        // 设置模版变量
        labelPage.resetVariables();
        labelPage.putVariables(labelValues);
        labelPreview.invalidate();
    }

    /**
     * 打印操作
     */
    public final void printLabels() {
        // When no printer is connected, opens the printer search and stops without printing.
        if (PrinterManager.isDisconnected()) {
            PrinterSearchFragment.open(this, null); // 打印机连接/断开
            ToastUtils.showTextAnywhere("请连接打印机！");
            return;
        }

        // 页数、份数
        int total = 1;
        // The counter's value is the copy count, or 1 when there is no counter. The page count is
        // fixed at 1.
        int copies = pagesControl != null ? pagesControl.getValue() : 1;
        Bundle printOptions = WfDataHelper.buildPrintSettingsBundle(labelPreview);

        // 打印监听
        new PrintStateMonitor(this) {
            // The bitmap handed to the printer is rendered from the current label page for every
            // index.
            @Override
            public Bitmap getBitmap(int index) {
                LabelPage labelControl = labelPreview.getLabelControl();
                return labelControl.renderBitmap(true);
            }

            // Runs once per finished job. It renders a preview bitmap, falls back to getBitmap
            // when none was given, saves the form history, reports printCopies to the statistics
            // API, and hands both bitmaps to PrintManager. The statistics request's outcome is not
            // acted on.
            public void onPrinted(int index, Bitmap previewBitmap, int printCopies) {
                Bitmap renderBitmap = labelPreview.createBitmap(LabelControl.DrawMode.Preview, index);
                if (null == previewBitmap) previewBitmap = getBitmap(index);
                saveForm();
                // 统计打印张数
                new HttpRequest(ScanPrintActivity.this).api(new SzsbmPrintStatisticsApi().setSZSBM(decodeInfo.getSavedSZSBM()).setCount(printCopies)).request(new HttpCallback<HttpData<String>>(ScanPrintActivity.this) {
                    @Override
                    public void onStart(Call call) {

                    }

                    @Override
                    public void onSuccess(HttpData<String> stringHttpData) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                // 处理打完后的Bitmap
                PrintManager.onPrinted(labelPreview.getLabelControl(), renderBitmap, previewBitmap, printCopies);
            }

            @Override
            public void onProgress(Printer.CopyStatus status, int index, int printCopies) {
                super.onProgress(status, index, printCopies);
                switch (status) {
                    case Success:
                        // Success reports only after the last page, using the monitor's
                        // accumulated printBitmap and printCopies, then clears the bitmap. Failed
                        // still reports any copies already printed, with a null bitmap.
                        if (isLastPage()) {
                            onPrinted(index, printBitmap, this.printCopies);
                            printBitmap = null;
                        }
                        break;
                    case Failed:
                        if (printCopies > 0) {
                            onPrinted(index, null, printCopies);
                        }
                        break;
                }
            }
        }.print(total, copies, true, printOptions);
    }

    /**
     * 保存表单记录
     */
    public final void saveForm() {
        // Copies the decoded waste, organization and contact fields into a history record stamped
        // with the current time. It does nothing without decoded info.
        if (decodeInfo == null) return;

        WFFormInfoBean bean = new WFFormInfoBean();
        bean.setWfCode(decodeInfo.getWasteCode()); // 代码
        bean.setWfClassName(decodeInfo.getClassName()); // 类别名称
        bean.setWfClassID(decodeInfo.getClassID()); // 类别编号
        bean.setWfClassDesc(decodeInfo.getClassDesc()); // 类别描述
        bean.setWfName(decodeInfo.getWasteName()); // 名称
        bean.setWfForm(decodeInfo.getWasteWFXT());// 形态
        bean.setWfMainComponent(decodeInfo.getMainComponents()); // 主要成分
        bean.setWfDangComponent(decodeInfo.getHarmfulComponents()); // 有害成分
        bean.setWfNeedAttention(decodeInfo.getMattersAttention()); // 注意事项
        bean.setWfDangerous(decodeInfo.getWasteWXTX()); // 危险特性
        bean.setWfDangerousDesc(decodeInfo.getWasteWFWXTX());// 危弃物危险特性
        bean.setWfWeight(decodeInfo.getWasteWeight()); // 重量
        bean.setWfCollectDate(decodeInfo.getCollectDate());// 收集日期
        bean.setWfRemark(decodeInfo.getComments());// 备注、说明
        bean.setOrganizationName(decodeInfo.getOrganizationName()); // 公司名称
        bean.setOrganizationCode(decodeInfo.getOrganizationCode()); // 公司编码
        bean.setContactName(decodeInfo.getContactName());// 联系人
        bean.setContactNumber(decodeInfo.getContactNumber());// 联系方式
        bean.setCreateTime(DateTimeUtils.getCurrentTime());
        WorkflowCache.getInstance().addFormHistory(bean, null);
    }

    /**
     * 打印份数
     */
    public final void showPagesInput() {
        // Opens a digits-only dialog seeded with the counter's current value. The result goes to
        // setPagesValue.
        InputDialogs.InputDialogBuilder builder = new InputDialogs.InputDialogBuilder(ActivityHelper.getActivity(this));
        builder.inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.titleView.setText(ResourceUtils.getString(R.string.print_pages));
        builder = builder.setInputValue(String.valueOf(pagesControl.getValue()));
        builder.inputView.setHint(ResourceUtils.getString(R.string.input_hint));
        builder = builder.setCancelable(false);
        builder.listener = (source, value) -> setPagesValue(source, value);
        builder.show();
    }

    private void setPagesValue(InputSource source, String value) {
        // Passes the raw text to the counter, which does the parsing.
        pagesControl.setInputValue(value);

    }

    /**
     * A missing template shows a toast and opens template selection. Missing decoded info stops
     * here. The early return on SubmitGuard.isSubmitting skips this call while a submission is
     * reported as running.
     */
    public final void submitAndPrint() {
        //  判断标签模板是否为空
        if (labelInfo == null) {
            ToastUtils.showTextAnywhere("无标签模板信息！");
            selectTemplate();
            return;
        }

        if (decodeInfo == null) {
            ToastUtils.showTextAnywhere("生成模板数据异常！");
            return;
        }
        if (SubmitGuard.isSubmitting())
            return;

        String keyValuesList = buildKeyValuesJson();
        // The template type sent to the server is derived from the label width.
        int templateType = WfDataHelper.sizeToDensityLevel(labelInfo.labelWidth);

        // 保存到服务器
        if (saveToServer) {
            SzsbmApi api = new SzsbmApi();
            api.setSzsbm(decodeInfo.getSavedSZSBM())
                    .setKeyValues(keyValuesList)
                    .setCreate(3)
                    .setTemplateType(templateType)
                    .setTemplateID(labelInfo.template)
                    //企业
                    .setOrganizationCode(decodeInfo.getOrganizationCode())
                    .setOrganizationName(decodeInfo.getOrganizationName())
                    //联系人
                    .setContactInfo(decodeInfo.getContactInfo())
                    .setContactName(decodeInfo.getContactName())//联系人
                    .setContactNumber(decodeInfo.getContactNumber())//联系人电话
                    //企业地址
                    .setAddress(decodeInfo.getAddress())
                    .setFwcssbjd(decodeInfo.getFwcssbjd() )
                    .setFwcssbwd(decodeInfo.getFwcssbwd())
                    //废物
                    .setWfCode(decodeInfo.getWasteCode())//危废代码
                    .setCollectDate(decodeInfo.getCollectDate());

            new HttpRequest(this).api(api).request(new HttpCallback<HttpData<SzsbmApi.Bean>>(this) {
                @Override
                public void onSuccess(HttpData<SzsbmApi.Bean> o) {
                    // Clears the flag and takes the server's code as the saved code before
                    // printing, so the statistics report uses the returned value.
                    saveToServer = false;
                    SzsbmApi.Bean responseData = o.getData();
                    if (responseData != null && responseData.getSzsbmInfo() != null) {
                        SZSBMBean szsbmInfo = responseData.getSzsbmInfo();
                        decodeInfo.setSavedSZSBM(szsbmInfo.getSZSBM());
                    }
                    printLabels();
                }
            });
            // Printing is started from the upload callback, so returning here stops a second print
            // call from running.
            return;
        }
        // 立即打印
        printLabels();
    }
}
