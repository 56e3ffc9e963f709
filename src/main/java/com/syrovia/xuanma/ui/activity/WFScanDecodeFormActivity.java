/*
 * Shows the details decoded from a scanned waste label as a form, fills gaps automatically where
 * it can, lets the user correct fields, and hands the finished record to ScanPrintActivity. On
 * start, initData loads the passed record and bindDecodeInfo copies it into the views, locks
 * fields by a bit flag, then starts the auto-decode chain. If the record is incomplete, lookups
 * against the workflow and organization caches run on a background executor, counted by a latch.
 * Once the latch is released or two seconds pass, the result is checked back on the main thread.
 * Every handler writes into the single shared decodeInfo model and mirrors the value into its
 * view.
 */
package com.syrovia.xuanma.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.CreditCodeUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.constant.Constants;
import com.syrovia.xuanma.http.api.global.GlobalApi;
import com.syrovia.xuanma.http.model.IFilter;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;
import com.syrovia.xuanma.http.model.szsb.WFDecodeInfoBean;
import com.syrovia.xuanma.http.model.wf.WFInfoBean;
import com.syrovia.xuanma.http.model.wf.WFInputInfoBean;
import com.prirarel.widget.layout.SelectView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.base.BaseActivity;

import core.CoreActivity;
import core.CoreAdapter;
import core.CoreDialog;

import manager.BackgroundExecutor;
import app.cache.OrganizationCache;
import app.cache.WorkflowCache;

import app.ui.select.CheckboxListAdapter;

import app.wf.WfDataHelper;

import dialog.CommonDialogs;
import dialog.DatePickerDialogs;
import dialog.InputDialogs;
import dialog.SelectDialogs;

/**
 * 扫码解析页面
 **/
public class WFScanDecodeFormActivity extends BaseActivity implements CoreAdapter.OnItemClickListener {

    public static final String TAG = "WFScanDecodeFormActivity";

    /**
     * Intent key under which start stores the record and initData reads it back.
     */
    public static final String EXTRA_DECODE_DATA = "decodeData";

    public SelectView organizationNameView;  //组织名称选择控件
    public SelectView organizationCodeView;  //组织代码选择控件
    public SelectView contactNameView;  //联系人姓名选择控件
    public SelectView contactPhoneView;  //联系电话选择控件
    public SelectView wasteCodeView;   //废物代码选择控件
    public SelectView classView;   //废物类别选择控件
    public SelectView wasteNameView;   //废物名称输入控件
    public SelectView formView;  //废物形态选择控件
    public SelectView dangComponentView; //危险组分选择控件
    public SelectView mainComponentView; //主要成分选择控件
    public SelectView attentionView; //注意事项选择控件
    public SelectView remarkView;   //其他备注输入控件

    public SelectView weightView;   //重量输入
    public SelectView dateView;  //日期选择控件

    public AppCompatButton nextButton; //完成按钮

    public RecyclerView dangRecyclerView;//多选回显数据
    public CheckboxListAdapter adapter;//回显表格适配器

    /**
     * Wrapper passed in by the caller; its decoded part is replaced by decodeInfo before printing.
     */
    public WFDecodeInfoBean decodeInfoBean;
    /**
     * The one mutable model every handler edits; background matchers also write to it before
     * posting a view refresh.
     */
    public WFDecodeInfoBean.DecodeInfoBean decodeInfo;

    /**
     * Replaced in initData by the resource array; its positions are the indices used by
     * selectedFormIndex and the form dialog.
     */
    public List<String> formOptions = new ArrayList<>(); // 从资源加载的形态选项
    /**
     * Risk traits currently checked; the same instance is handed to the checkbox adapter and set
     * on decodeInfo, so it is cleared and refilled in place rather than reassigned.
     */
    public ArrayList<String> selectedWfwxtx = new ArrayList<>();

    /**
     * The record must be Serializable because it travels as an intent extra and is read back with
     * getSerializable in initData.
     */
    public static void start(CoreActivity context, WFDecodeInfoBean decodeInfoBean) {
        Intent starter = new Intent(context, WFScanDecodeFormActivity.class);
        starter.putExtra(EXTRA_DECODE_DATA, decodeInfoBean);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wf_scan_decode_form;
    }

    /**
     * Uses adapter and every view, so initViews must already have run. A missing extra or missing
     * decoded part falls back to an empty model, so later code never sees a null decodeInfo.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void initData() {
        // 初始化从资源加载的形态选项
        formOptions = Arrays.asList(ResourceUtils.getStringArray(R.array.wf_form_array));

        // Every risk-trait label becomes a checkbox row; the checked ones are those held in
        // selectedWfwxtx.
        List<String> dangerWfwxtMaps = Arrays.asList(getResources().getStringArray(R.array.wf_types));
        adapter.setItems(dangerWfwxtMaps);

        //先初始化数据
        if(getSerializable(EXTRA_DECODE_DATA) != null){
            decodeInfoBean = (WFDecodeInfoBean) getSerializable(EXTRA_DECODE_DATA);
        }else{
            decodeInfoBean = new WFDecodeInfoBean();
        }

        // A null decoded part is replaced by an empty bean, which bindDecodeInfo then shows as
        // blank fields.
        if(decodeInfoBean.getDecodedInfo() != null){
            decodeInfo = decodeInfoBean.getDecodedInfo();
        }else{
            decodeInfo = new WFDecodeInfoBean.DecodeInfoBean();
        }
        // 实体数据绑定到控件
        bindDecodeInfo();
    }

    // 自动解析逻辑入口
    public final void startAutoDecode() {
        // The loading indicator is closed later by finishDecodeCheck on failure or by
        // proceedToPrint on success.
        showLoadingAfterDelay(ResourceUtils.getString(R.string.auto_decode_loading));
        // 1. 先检查信息是否完整
        if (!WfDataHelper.isDecodeInfoComplete(decodeInfo)) {
            // 2. 如果不完整，则异步去查询和补全
            runDecodeLookups();
        } else {
            // 3. 如果已经很完整，则直接生成结果
            scheduleDecodeResult();
        }
    }

    /**
     * Counts how many cache lookups are needed and waits for them with a latch of that size. A
     * waste class is looked up only when the class text is blank and a waste code exists. For the
     * organization, a missing code is found by name, or a missing name by code. The two
     * organization cases exclude each other, so the count is at most two. Example: blank class,
     * code present, name present but organization code blank gives a count of 2.
     */
    public final void runDecodeLookups() {
        int taskCount = 0;
        // 规则1: 废物代码和废物类别要填充一个
        boolean hasWfClass = !StringUtils.isBlankOrEmpty(decodeInfo.getClassDesc());
        boolean hasWasteCode = !StringUtils.isBlankOrEmpty(decodeInfo.getWasteCode());
        if (!hasWfClass && hasWasteCode) {
            taskCount++; // 需要根据代码查类别
        }

        // 规则2: 组织代码和名称要填充一个
        boolean hasOrgCode = !StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationCode());
        boolean hasOrgName = !StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationName());
        if (!hasOrgCode && hasOrgName) {
            taskCount++; // 需要根据名称查代码
        }
        // This cannot hold together with the case above, because each needs the opposite field to
        // be blank.
        if (!hasOrgName && hasOrgCode) {
            taskCount++; // 需要根据代码查名称
        }
        // With nothing to look up, the check runs at once on the calling thread.
        if (taskCount > 0) {
            // 创建计数器
            CountDownLatch checkLatch = new CountDownLatch(taskCount);

            // 执行所有需要的异步查找
            if (StringUtils.isBlankOrEmpty(decodeInfo.getClassDesc()) && !StringUtils.isBlankOrEmpty(decodeInfo.getWasteCode())) {
                // These conditions must match the counting above exactly. Each countDown must pair
                // with one counted task, or the latch would only be released by the timeout.
                WorkflowCache.getInstance().getCategoryInfo(data -> onWfInfoLoaded(checkLatch, data));
            }
            if (StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationCode()) && !StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationName())) {
                OrganizationCache.getInstance().getOrganizationList(data -> loadOrgsByName(checkLatch, data));
            }
            if (StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationName()) && !StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationCode())) {
                OrganizationCache.getInstance().getOrganizationList(data -> loadOrgsByCode(checkLatch, data));
            }

            // 设置超时和异常处理: the wait runs off the main thread, which must stay free to show
            // the loading dialog and run the posted view refreshes; the check then runs on it.
            BackgroundExecutor.get().execute(() -> {
                // The await result is not checked, so a timeout leads to the same check as
                // success. Any lookup still pending simply leaves its field blank.
                try {
                    // 等待查找任务完成，最多等2秒
                    checkLatch.await(2000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Posting returns the completeness check and any dialog work to the main thread.
                post(this::finishDecodeCheck);
            });
        } else {
            finishDecodeCheck();
        }
    }

    // 检查完成后的最终方法
    public final void finishDecodeCheck() {
        // Checks the model, not the views. Lookups write decodeInfo before posting their own
        // refresh, so this can run before the views catch up.
        if (WfDataHelper.isDecodeInfoComplete(decodeInfo)) {
            // 如果检查通过，则执行自动解析逻辑
            scheduleDecodeResult();
        } else {
            // 如果检查后仍然不完整，提示用户
            hideLoading();
            showMessage(ResourceUtils.getString(R.string.require_check_error));
        }
    }

    public final void scheduleDecodeResult() {
        // The fixed 600 ms delay comes before the form is handed to the print screen.
        postDelayed(this::proceedToPrint, 600L);
    }


    /**
     * Creates the adapter around the shared selectedWfwxtx list. initData depends on this adapter
     * and these views.
     */
    @Override
    public void initViews() {
        organizationNameView = findViewById(R.id.scan_wf_organization_name); //组织名称输入控件
        organizationCodeView = findViewById(R.id.scan_wf_organization_code); //组织代码控件
        contactNameView = findViewById(R.id.scan_wf_contact_name); //联系人姓名输入控件
        contactPhoneView = findViewById(R.id.scan_wf_contact_phone); //联系电话输入控件
        wasteCodeView = findViewById(R.id.scan_wf_code);  //废物代码输入控件
        classView = findViewById(R.id.scan_wf_class);  //废物类别输入控件
        wasteNameView = findViewById(R.id.scan_wf_name);  //废物名称输入控件
        formView = findViewById(R.id.scan_wf_form);   //废物形态选择控件
        dangComponentView = findViewById(R.id.scan_wf_dang_component); //危险组分选择控件
        mainComponentView = findViewById(R.id.scan_wf_main_component); //主要成分选择控件
        attentionView = findViewById(R.id.scan_wf_need_attention); //注意事项选择控件
        remarkView = findViewById(R.id.scan_wf_remark);  //其他备注选择控件
        weightView = findViewById(R.id.scan_wf_weight);  //重量输入控件
        dateView = findViewById(R.id.scan_wf_date);  //日期选择控件
        nextButton = findViewById(R.id.scan_next_btn);  //完成按钮

        dangRecyclerView = findViewById(R.id.scan_dang_recycler_view);
        adapter = new CheckboxListAdapter(this, selectedWfwxtx);
        adapter.setOnItemClickListener(this);
        dangRecyclerView.setAdapter(adapter);

        // Routes taps on all listed fields and the button to onClick.
        setOnClickListener(organizationNameView, organizationCodeView, contactNameView, contactPhoneView, wasteCodeView, classView, wasteNameView, formView, dangComponentView, remarkView, weightView, dateView, mainComponentView, attentionView, nextButton);

    }

    /**
     * 将解析数据绑定到控件
     */
    public final void bindDecodeInfo() {
        // Copies each field of the model into its view, sets the adapter and field lock states,
        // then starts auto-decode. Calling it again would start a new lookup round.
        if (decodeInfo == null) {
            return;
        }
        // 基础字段
        organizationNameView.setValue(StringUtils.defaultIfEmpty(decodeInfo.getOrganizationName(), ""));
        organizationCodeView.setValue(StringUtils.defaultIfEmpty(decodeInfo.getOrganizationCode(), ""));

        contactNameView.setValue(StringUtils.defaultIfEmpty(decodeInfo.getContactName(), ""));
        contactPhoneView.setValue(StringUtils.defaultIfEmpty(decodeInfo.getContactNumber(), ""));

        String type = decodeInfo.getWasteCode();
        wasteCodeView.setValue(type);

        // 处理分类
        String wfName = decodeInfo.getClassName();
        // The class text is always reset to the bare class name here. So completeness checks and
        // the lookup rule in runDecodeLookups depend on className, not on any earlier classDesc.
        decodeInfo.setClassDesc(wfName);
        classView.setValue(decodeInfo.getClassDesc());

        // 处理废物名称
        wasteNameView.setValue(decodeInfo.getWasteName());

        // 处理废物形态
        String wasteWfxt = decodeInfo.getWasteWFXT();
        // 找到对应的选项索引
        int index = formOptions.indexOf(wasteWfxt);
        // indexOf returns -1 when the stored form is null or not among the resource options. That
        // value is later given to the form dialog as its preselection.
        selectedFormIndex = index;
        formView.setValue(wasteWfxt);

        // 处理危险成分和主要成分
        dangComponentView.setValue(decodeInfo.getHarmfulComponents());

        mainComponentView.setValue(decodeInfo.getMainComponents());
        // 处理注意事项
        attentionView.setValue(decodeInfo.getMattersAttention());

        // 处理重量
        weightView.setValue(decodeInfo.getWasteWeight());

        // 处理备注
        remarkView.setValue(decodeInfo.getComments());

        dateView.setValue(decodeInfo.getCollectDate());

        // 处理危险特性
        updateWfwxtxFromText(decodeInfo.getWasteWXTX());
        // Trait checkboxes stay editable when flag bit 0x200 is set or when the text yielded no
        // traits. Otherwise the decoded traits stay fixed.
        adapter.enabled = (decodeInfo.getFlag() & 0x200) != 0 || ArrayUtil.isEmpty(selectedWfwxtx);
        adapter.refresh();
        refreshFieldStates();  //更新字段状态
        // 开始自动解析流程
        startAutoDecode();
    }

    /**
     * 更新字段状态的统一方法
     */
    public final void refreshFieldStates() {
        if (decodeInfo == null) {
            return;
        }

        // Each field stays editable if its flag bit is set or its value is blank; otherwise it is
        // locked. Contact name and phone share bit 0x400. Example: flag 0x9 sets bits 0x1 and 0x8,
        // so organization name and waste code stay editable even when filled, while a filled
        // remark is locked.
        final int flag = decodeInfo.getFlag();

        // 组织名称
        final boolean organizationNameEnabled = (flag & 0x1) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationName());

        // 组织代码
        final boolean organizationCodeEnabled = (flag & 0x2) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationCode());

        // 联系人姓名
        final boolean contactNameEnabled = (flag & 0x400) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getContactName());

        // 联系人电话
        final boolean contactNumberEnabled = (flag & 0x400) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getContactNumber());

        // 废物代码
        final boolean wasteCodeEnabled = (flag & 0x8) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getWasteCode());

        // 废物名称
        final boolean wasteNameEnabled = (flag & 0x20) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getWasteName());

        // 废物形态
        final boolean wasteWFXTEnabled = (flag & 0x4) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getWasteWFXT());

        // 危险成分
        final boolean harmfulComponentsEnabled = (flag & 0x80) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getHarmfulComponents());

        // 主要成分
        final boolean mainComponentsEnabled = (flag & 0x40) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getMainComponents());

        // 注意事项
        final boolean mattersAttentionEnabled = (flag & 0x100) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getMattersAttention());

        // 废物重量
        final boolean wasteWeightEnabled = (flag & 0x800) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getWasteWeight());

        // 备注
        final boolean remarkEnabled = (flag & 0x2000) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getComments());

        // 废物类别描述
        final boolean classDescEnabled = (flag & 0x10) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getClassDesc());

        // 收集日期
        final boolean collectDateEnabled = (flag & 0x1000) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getCollectDate());

        // Each view receives the same value for enabled and editable, so a locked field neither
        // takes taps nor edits.
        organizationNameView.setEnabled(organizationNameEnabled);
        organizationNameView.setEditable(organizationNameEnabled);
        organizationCodeView.setEnabled(organizationCodeEnabled);
        organizationCodeView.setEditable(organizationCodeEnabled);
        contactNameView.setEnabled(contactNameEnabled);
        contactNameView.setEditable(contactNameEnabled);
        contactPhoneView.setEnabled(contactNumberEnabled);
        contactPhoneView.setEditable(contactNumberEnabled);
        wasteCodeView.setEnabled(wasteCodeEnabled);
        wasteCodeView.setEditable(wasteCodeEnabled);
        wasteNameView.setEnabled(wasteNameEnabled);
        wasteNameView.setEditable(wasteNameEnabled);
        formView.setEnabled(wasteWFXTEnabled);
        formView.setEditable(wasteWFXTEnabled);
        dangComponentView.setEnabled(harmfulComponentsEnabled);
        dangComponentView.setEditable(harmfulComponentsEnabled);
        mainComponentView.setEnabled(mainComponentsEnabled);
        mainComponentView.setEditable(mainComponentsEnabled);
        attentionView.setEnabled(mattersAttentionEnabled);
        attentionView.setEditable(mattersAttentionEnabled);
        weightView.setEnabled(wasteWeightEnabled);
        weightView.setEditable(wasteWeightEnabled);
        remarkView.setEnabled(remarkEnabled);
        remarkView.setEditable(remarkEnabled);
        classView.setEnabled(classDescEnabled);
        classView.setEditable(classDescEnabled);
        dateView.setEnabled(collectDateEnabled);
        dateView.setEditable(collectDateEnabled);
    }

    /**
     * 刷新组织相关视图
     */
    public final void refreshOrganizationViews() {
        // Repeats the organization part of refreshFieldStates after a background match. A field
        // filled by the lookup becomes locked unless its flag bit is set.
        organizationNameView.setValue(StringUtils.defaultIfEmpty(decodeInfo.getOrganizationName(), ""));
        boolean organizationNameEnabled = (decodeInfo.getFlag() & 0x1) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationName());
        organizationNameView.setEnabled(organizationNameEnabled);
        organizationNameView.setEditable(organizationNameEnabled);

        organizationCodeView.setValue(StringUtils.defaultIfEmpty(decodeInfo.getOrganizationCode(), ""));
        boolean organizationCodeEnabled = (decodeInfo.getFlag() & 0x2) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationCode());
        organizationCodeView.setEnabled(organizationCodeEnabled);
        organizationCodeView.setEditable(organizationCodeEnabled);
    }


    /**
     * 刷新废物信息相关视图
     */
    private void refreshClassView() {
        // Same rule as refreshFieldStates, limited to the class view, for use after a background
        // class match.
        classView.setValue(decodeInfo.getClassDesc());

        // 更新类别选择视图的可编辑状态
        boolean classEnabled = (decodeInfo.getFlag() & 0x10) != 0
                || StringUtils.isBlankOrEmpty(decodeInfo.getClassDesc());

        classView.setEnabled(classEnabled);
        classView.setEditable(classEnabled);
    }

    /**
     * Finds every key of WFTXDescMap that appears as a substring of the free text and collects its
     * mapped trait once. Blank mapped values are skipped. Order follows the map's key iteration.
     * Blank or null text leaves the selection empty.
     */
    public final void updateWfwxtxFromText(String text) {
        selectedWfwxtx.clear();
        if (!StringUtils.isBlankOrEmpty(text)) {
            for (String key : Constants.WFTXDescMap.keySet()) {
                if (StringUtils.containsSafe(text, key)) {
                    String value = Constants.WFTXDescMap.get(key);
                    if (!StringUtils.isBlankOrEmpty(value) && !selectedWfwxtx.contains(value)) {
                        selectedWfwxtx.add(value);
                    }
                }
            }
        }
        // Writes the shared list back to the model so the model and checkboxes agree.
        decodeInfo.setWasteWFWXTX(selectedWfwxtx);
    }

    /**
     * Takes a list-style string of trait words, removes all whitespace, splits it into items, and
     * maps each by exact lookup in WFTXWordMap. Unknown words, blank values and duplicates are
     * dropped.
     */
    public final void updateWfwxtxFromWords(String words) {
        selectedWfwxtx.clear();

        if (!StringUtils.isBlankOrEmpty(words)) {
            // 去除空白后拆分为各个危险特性
            String[] wordsArray = StringUtils.splitListItems(StringUtils.removeWhitespace(words));

            if (wordsArray != null && wordsArray.length > 0) {
                for (int i = 0; i < wordsArray.length; i++) {
                    String value = Constants.WFTXWordMap.get(wordsArray[i]);
                    if (!StringUtils.isBlankOrEmpty(value) && !selectedWfwxtx.contains(value)) {
                        selectedWfwxtx.add(value);
                    }
                }
            }
        }
        // 更新选中的危险特性集合
        decodeInfo.setWasteWFWXTX(selectedWfwxtx);
    }

    /**
     * Static bridges let the separate listener classes reach the private handlers.
     */
    public static void onFormSelected(WFScanDecodeFormActivity activity, CoreDialog dialog, HashMap map) {
        // Each bridge forwards its arguments unchanged; the dialog argument is ignored by the
        // handlers.
        activity.updateWasteForm(dialog, map);
    }

    public static void onNameInput(WFScanDecodeFormActivity activity, CoreDialog dialog, String name) {
        activity.updateContactName(dialog, name);
    }

    public static void onWeightInput(WFScanDecodeFormActivity activity, CoreDialog dialog, String weight) {
        activity.updateWasteWeight(dialog, weight);
    }

    public static void onRemarkInput(WFScanDecodeFormActivity activity, CoreDialog dialog, String remark) {
        activity.updateComments(dialog, remark);
    }

    public static void onPhoneInput(WFScanDecodeFormActivity activity, CoreDialog dialog, String phone) {
        activity.updateContactPhone(dialog, phone);
    }

    /**
     * The input handlers below store raw dialog text in the model and then show it. Input is not
     * checked here; submitForm does the checks.
     */
    private void updateWasteWeight(CoreDialog dialog, String input) {
        decodeInfo.setWasteWeight(input);
        weightView.setValue(input);
    }

    private void updateComments(CoreDialog dialog, String input) {
        decodeInfo.setComments(input);
        remarkView.setValue(input);
    }

    private void updateOrganizationName(CoreDialog dialog, String input) {
        decodeInfo.setOrganizationName(input);
        organizationNameView.setValue(input);
    }

    private void updateOrganizationCode(CoreDialog dialog, String input) {
        // Spaces typed inside the code are stripped before storing. This lets the credit-code
        // check in submitForm see a continuous code.
        String formatted = StringUtils.removeWhitespace(input);
        decodeInfo.setOrganizationCode(formatted);
        organizationCodeView.setValue(formatted);
    }

    private void updateContactName(CoreDialog dialog, String input) {
        decodeInfo.setContactName(input);
        contactNameView.setValue(input);
    }

    private void updateContactPhone(CoreDialog dialog, String input) {
        decodeInfo.setContactNumber(input);
        contactPhoneView.setValue(input);
    }

    /**
     * Index into formOptions for the current form. Starts at 0 but is overwritten by
     * bindDecodeInfo, possibly with -1.
     */
    public int selectedFormIndex = 0;

    /**
     * The dialog result maps option index to option text. The loop keeps the last key, which is
     * the only one under single selection. On an empty map the index stays as it was and the
     * lookup returns null, so the form becomes null.
     */
    private void updateWasteForm(CoreDialog dialog, HashMap input) {
        for (Object key : input.keySet()) {
            selectedFormIndex = (Integer) key;
        }
        String formText = (String) input.get(selectedFormIndex);
        decodeInfo.setWasteWFXT(formText);
        formView.setValue(formText);
    }

    /**
     * The first argument gets the waste code from the picker callback. A non-blank code also
     * records the input in WorkflowCache under that code, so it can be suggested next time. The
     * three similar methods below follow the same pattern.
     */
    private void updateMainComponents(String formText, String input) {
        decodeInfo.setMainComponents(input);
        mainComponentView.setValue(StringUtils.defaultIfEmpty(input, ""));
        if (!StringUtils.isBlankOrEmpty(formText)) {
            WorkflowCache.getInstance().addMainComponent(formText, input);
        }
    }

    private void updateMattersAttention(String formText, String input) {
        decodeInfo.setMattersAttention(input);
        attentionView.setValue(StringUtils.defaultIfEmpty(input, ""));
        if (!StringUtils.isBlankOrEmpty(formText)) {
            WorkflowCache.getInstance().addNeedAttention(formText, input);
        }
    }

    private void updateHarmfulComponents(String formText, String input) {
        decodeInfo.setHarmfulComponents(input);
        dangComponentView.setValue(StringUtils.defaultIfEmpty(input, ""));
        if (!StringUtils.isBlankOrEmpty(formText)) {
            WorkflowCache.getInstance().addDangComponent(formText, input);
        }
    }

    /**
     * The picker gives a one-based month, and Calendar months are zero-based, hence the minus one.
     * Example: month 3 becomes index 2 and is formatted as 03. Time-of-day fields keep the current
     * time but do not appear in the pattern.
     */
    private void updateCollectDate(CoreDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear - 1);
        c.set(Calendar.DATE, dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(c.getTime());
        decodeInfo.setCollectDate(dateString);
        dateView.setValue(dateString);
    }

    private void updateWasteName(String formText, String input) {
        decodeInfo.setWasteName(input);
        wasteNameView.setValue(StringUtils.defaultIfEmpty(input, ""));

        if (!StringUtils.isBlankOrEmpty(formText)) {
            WorkflowCache.getInstance().addName(formText, input);
        }

    }

    /**
     * Both waste code and class open the same selector, because applyWfInfo sets both together.
     * The plain text fields share one input dialog, fed with their title and current value.
     */
    @Override
    public void onClick(View view) {
        if (view == wasteCodeView || view == classView) {
            openWfInfoSelect();
        } else if (view == wasteNameView) {
            openWasteNamePicker();
        } else if (view == formView) {
            showFormDialog();
        } else if (view == mainComponentView) {
            openMainPicker();
        } else if (view == dangComponentView) {
            openHarmfulPicker();
        } else if (view == dateView) {
            showDatePicker();
        } else if (view == attentionView) {
            openAttentionPicker();
        } else if (view == organizationNameView) {
            showInputDialog(String.valueOf(organizationNameView.getTitle()), decodeInfo.getOrganizationName(),
                    (dialog, inputOrganizationName) -> updateOrganizationName(dialog, inputOrganizationName));
        } else if (view == organizationCodeView) {
            showInputDialog(String.valueOf(organizationCodeView.getTitle()), decodeInfo.getOrganizationCode(),
                    (dialog, inputOrganizationCode) -> updateOrganizationCode(dialog, inputOrganizationCode));
        } else if (view == contactNameView) {
            showInputDialog(String.valueOf(contactNameView.getTitle()), decodeInfo.getContactName(),
                    (dialog, inputContactname) -> updateContactName(dialog, inputContactname));
        } else if (view == contactPhoneView) {
            showInputDialog(String.valueOf(contactPhoneView.getTitle()), decodeInfo.getContactNumber(),
                    (dialog, inputContactphone) -> updateContactPhone(dialog, inputContactphone));
        } else if (view == weightView) {
            showInputDialog(String.valueOf(weightView.getTitle()), decodeInfo.getWasteWeight(),
                    (dialog, inputWeight) -> updateWasteWeight(dialog, inputWeight));
        } else if (view == remarkView) {
            showInputDialog(String.valueOf(remarkView.getTitle()), decodeInfo.getComments(),
                    (dialog, inputRemark) -> updateComments(dialog, inputRemark));
        } else if (view == nextButton) {
            submitForm();
        }
    }

    /**
     * Checks required fields in a fixed order and stops at the first gap with a message. For
     * class, code and name, it also reopens the picker that fills that field. Contact details,
     * weight, components, notes and remark are optional.
     */
    public final void submitForm() {
        if (decodeInfoBean == null || decodeInfo == null) {
            showMessage("扫码解析内容异常！");
            return;
        }
        if (StringUtils.isBlankOrEmpty(decodeInfo.getClassDesc())) {
            showMessage("请填写废物类别！");
            openWfInfoSelect();
            return;
        }
        if (StringUtils.isBlankOrEmpty(decodeInfo.getWasteCode())) {
            showMessage("请填写废物代码！");
            openWfInfoSelect();
            return;
        }
        if (StringUtils.isBlankOrEmpty(decodeInfo.getWasteName())) {
            showMessage("请填写废物名称！");
            openWasteNamePicker();
            return;
        }
        if (StringUtils.isBlankOrEmpty(decodeInfo.getWasteWFXT())) {
            showMessage("请选择废物形态！");
            return;
        }
        if (StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationName())) {
            showMessage("请填写组织名称！");
            return;
        }
        if (StringUtils.isBlankOrEmpty(decodeInfo.getOrganizationCode())) {
            showMessage("请填写组织代码！");
            return;
        } else {
            //验证组织代码
            boolean code = CreditCodeUtils.isValidCreditCode(decodeInfo.getOrganizationCode());
            if (!code) {
                showMessage(ResourceUtils.getString(R.string.organization_valid_error));
                return;
            }
        }

        if (StringUtils.isBlankOrEmpty(decodeInfo.getCollectDate())) {
            showMessage("请选择产生日期！");
            return;
        }
        // The edited model is put back into the wrapper so the print screen gets the user's
        // changes.
        decodeInfoBean.setDecodedInfo(decodeInfo);
        ScanPrintActivity.start(this, decodeInfoBean);
    }

    public final void openWfInfoSelect() {
        // The selector returns a WFInfoBean that applyWfInfo writes into code, class and traits.
        SelectWFInfoActivity.start(this, this::applyWfInfo);
    }

    /**
     * Title, current value and waste code are read before the async cache call, so the picker uses
     * the values from the moment of the tap.
     */
    public final void openWasteNamePicker() {
        String formText = String.valueOf(wasteNameView.getTitle());
        String initText = decodeInfo.getWasteName();
        String filterText = decodeInfo.getWasteCode();
        WorkflowCache.getInstance().getInputCache(data -> loadWasteNameOptions(filterText, formText, initText, data));
    }

    /**
     * Suggestions come only from the cache entry for the current waste code. A blank code or a
     * missing entry gives an empty list. The LinkedHashSet removes duplicates while keeping cache
     * order.
     */
    private void loadWasteNameOptions(String filterText, String formText, String initText, Map<String, WFInputInfoBean> data) {
        Set<String> inputSet = new LinkedHashSet<>();
        if (data != null && !StringUtils.isBlankOrEmpty(filterText)) {
            WFInputInfoBean inputItem = data.get(filterText);
            if (inputItem != null && !ArrayUtil.isEmpty(inputItem.getWfName())) {
                inputSet.addAll(inputItem.getWfName());
            }
        }
        ArrayList<String> items = new ArrayList<>(inputSet);
        // The cache callback thread is not assumed; the post opens the input screen on the main
        // thread.
        post(() -> pickWasteName(formText, initText, items, filterText));
    }

    private void pickWasteName(String formText, String initText, ArrayList<String> items, String filterText) {
        InputInfoActivity.start(this, formText, initText, items, input -> updateWasteName(filterText, input));
    }

    public final void openMainPicker() {
        String formText = String.valueOf(mainComponentView.getTitle());
        String initText = decodeInfo.getMainComponents();
        String filterText = decodeInfo.getWasteCode();
        WorkflowCache.getInstance().getInputCache(data -> loadMainOptions(filterText, formText, initText, data));
    }

    private void loadMainOptions(String filterText, String formText, String initText, Map<String, WFInputInfoBean> data) {
        Set<String> inputSet = new LinkedHashSet<>();
        if (data != null && !StringUtils.isBlankOrEmpty(filterText)) {
            WFInputInfoBean inputItem = data.get(filterText);
            if (inputItem != null && !ArrayUtil.isEmpty(inputItem.getWfMainComponent())) {
                inputSet.addAll(inputItem.getWfMainComponent());
            }
        }
        ArrayList<String> items = new ArrayList<>(inputSet);
        post(() -> pickMainComponents(formText, initText, items, filterText));
    }

    private void pickMainComponents(String formText, String initText, ArrayList<String> items, String filterText) {
        InputInfoActivity.start(this, formText, initText, items, input -> updateMainComponents(filterText, input));
    }

    public final void openHarmfulPicker() {
        String formText = String.valueOf(dangComponentView.getTitle());
        String initText = decodeInfo.getHarmfulComponents();
        String filterText = decodeInfo.getWasteCode();
        WorkflowCache.getInstance().getInputCache(data -> loadHarmfulOptions(filterText, formText, initText, data));
    }

    private void loadHarmfulOptions(String filterText, String formText, String initText, Map<String, WFInputInfoBean> data) {
        Set<String> inputSet = new LinkedHashSet<>();
        if (data != null && !StringUtils.isBlankOrEmpty(filterText)) {
            WFInputInfoBean inputItem = data.get(filterText);
            if (inputItem != null && !ArrayUtil.isEmpty(inputItem.getWfDangComponent())) {
                inputSet.addAll(inputItem.getWfDangComponent());
            }
        }
        ArrayList<String> items = new ArrayList<>(inputSet);
        post(() -> pickHarmfulComponents(formText, initText, items, filterText));
    }

    private void pickHarmfulComponents(String formText, String initText, ArrayList<String> items, String filterText) {
        InputInfoActivity.start(this, formText, initText, items, input -> updateHarmfulComponents(filterText, input));
    }

    public final void openAttentionPicker() {
        String formText = String.valueOf(attentionView.getTitle());
        String initText = decodeInfo.getMattersAttention();
        String filterText = decodeInfo.getWasteCode();
        WorkflowCache.getInstance().getInputCache(data -> loadAttentionOptions(formText, initText, filterText, data));
    }

    /**
     * Options here come from a fixed resource array, and the cache data is not used. The cache
     * call in openAttentionPicker only delays the picker until the cache responds.
     */
    private void loadAttentionOptions(String formText, String initText, String filterText, Map<String, WFInputInfoBean> data) {
        String[] attentionOptions = ResourceUtils.getStringArray(R.array.wf_attention_array);
        ArrayList<String> items = new ArrayList<>();
        if (attentionOptions != null) {
            Collections.addAll(items, attentionOptions);
        }
        post(() -> pickMattersAttention(formText, initText, items, filterText));
    }

    private void pickMattersAttention(String formText, String initText, ArrayList<String> items, String filterText) {
        MultiSelectInputActivity.start(this, formText, initText, items, input -> updateMattersAttention(filterText, input));
    }

    @SuppressLint("SimpleDateFormat")
    public final void showDatePicker() {
        // Title and confirm text are set on the base builder first. The cast then reaches setDate,
        // which preselects the stored collect date.
        CommonDialogs.Builder builder = new DatePickerDialogs.DatePickerDialogBuilder(this);
        builder.titleView.setText(getString(R.string.date_title));
        builder.confirmView.setText(getString(R.string.common_confirm));
        DatePickerDialogs.DatePickerDialogBuilder dateBuilder = ((DatePickerDialogs.DatePickerDialogBuilder) builder
                .setCancel(getString(R.string.common_cancel)))
                .setDate(decodeInfo.getCollectDate());
        dateBuilder.listener = (dialog, year, month, day) -> updateCollectDate(dialog, year, month, day);
        dateBuilder.show();
    }

    /**
     * A null result from the selector changes nothing. Otherwise it sets the code, class ID, name
     * and combined text, then re-derives the risk traits from the entry's danger words. Lock
     * states and adapter.enabled are not recalculated here.
     */
    private void applyWfInfo(WFInfoBean wfInfoBean) {
        if (wfInfoBean != null) {
            String wfCode = wfInfoBean.getWfCode();
            decodeInfo.setWasteCode(wfCode);
            wasteCodeView.setValue(StringUtils.defaultIfEmpty(wfCode, ""));

            String wfName = wfInfoBean.getWfClassName();
            String wfCodeText = wfInfoBean.getWfClassID();
            // Joins ID and name with a space. Example: ID A1 and name Oil give "A1 Oil". A missing
            // ID leaves a leading space, " Oil".
            String wfNameText = String.format("%s %s", StringUtils.defaultIfEmpty(wfCodeText, ""), StringUtils.defaultIfEmpty(wfName, ""));

            decodeInfo.setClassID(wfCodeText);
            decodeInfo.setClassName(wfName);
            decodeInfo.setClassDesc(wfNameText);
            classView.setValue(wfNameText);
            updateWfwxtxFromWords(wfInfoBean.getWfDangerous());
            adapter.refresh();
        }
    }


    /**
     * A null response releases its latch slot at once so the waiting thread is not held. Otherwise
     * matching moves to the background executor.
     */
    private void onWfInfoLoaded(CountDownLatch checkLatch, GlobalApi.Bean data) {
        if (data != null) {
            List<WFInfoBean> wfInfoBeans = data.getItems();
            BackgroundExecutor.get().execute(() -> matchWfClass(wfInfoBeans, checkLatch));
        } else {
            checkLatch.countDown();
        }
    }


    /**
     * Runs on a background thread and writes into decodeInfo directly. Only the first search
     * result is used; with no match the class stays blank. The latch is released whether or not a
     * match was found.
     */
    private void matchWfClass(List<WFInfoBean> dataList, CountDownLatch checkLatch) {

        List<WFInfoBean> wfInfoBeans = IFilter.WfInfoFilter.searchWfInfoList(dataList, decodeInfo.getWasteCode());
        if (!ArrayUtil.isEmpty(wfInfoBeans) && wfInfoBeans.get(0) != null) {
            decodeInfo.setClassName(wfInfoBeans.get(0).getWfClassName());
            decodeInfo.setClassID(wfInfoBeans.get(0).getWfClassID());
            decodeInfo.setClassDesc(String.format("%s %s", StringUtils.defaultIfEmpty(decodeInfo.getClassID(), ""), StringUtils.defaultIfEmpty(decodeInfo.getClassName(), "")));
        }
        // The countDown comes before the view refresh is posted, so the waiting check may run
        // before the class view is updated.
        checkLatch.countDown();
        post(() -> refreshClassView());
    }


    /**
     * Hands the full organization list to a background search keyed by the decoded name.
     */
    private void loadOrgsByName(CountDownLatch checkLatch, List<OrganizationBean> data) {
        BackgroundExecutor.get().execute(() -> matchOrganizationByName(data, checkLatch));
    }

    /**
     * Takes the first result of the search and overwrites both code and name with it. A name that
     * is matched loosely is therefore replaced by the listed name.
     */
    private void matchOrganizationByName(List<OrganizationBean> data, CountDownLatch checkLatch) {
        List<OrganizationBean> organizationBeans = IFilter.OrganizationInfoFilter.searchOrganizationList(data, decodeInfo.getOrganizationName());
        if (!ArrayUtil.isEmpty(organizationBeans) && organizationBeans.get(0) != null) {
            decodeInfo.setOrganizationCode(organizationBeans.get(0).getOrganizationCode());
            decodeInfo.setOrganizationName(organizationBeans.get(0).getOrganizationName());
        }
        checkLatch.countDown();
        post(() -> refreshOrganizationViews());
    }


    private void loadOrgsByCode(CountDownLatch checkLatch, List<OrganizationBean> data) {
        BackgroundExecutor.get().execute(() -> matchOrganizationByCode(data, checkLatch));
    }


    /**
     * Mirrors matchOrganizationByName but searches with the decoded code. Both fields again come
     * from the first result.
     */
    private void matchOrganizationByCode(List<OrganizationBean> data, CountDownLatch checkLatch) {
        List<OrganizationBean> organizationBeans = IFilter.OrganizationInfoFilter.searchOrganizationList(data, decodeInfo.getOrganizationCode());
        if (!ArrayUtil.isEmpty(organizationBeans) && organizationBeans.get(0) != null) {
            decodeInfo.setOrganizationCode(organizationBeans.get(0).getOrganizationCode());
            decodeInfo.setOrganizationName(organizationBeans.get(0).getOrganizationName());
        }
        checkLatch.countDown();
        post(() -> refreshOrganizationViews());
    }

    /**
     * Final step of the automatic path; it skips the field checks of submitForm.
     */
    private void proceedToPrint() {
        hideLoading();
        decodeInfoBean.setDecodedInfo(decodeInfo);
        showMessage(ResourceUtils.getString(R.string.decode_success_tip));
        ScanPrintActivity.start(this, decodeInfoBean);

    }

    /**
     * The dialog opens prefilled with the current value. It cannot be dismissed by tapping
     * outside, so it closes only through its own buttons.
     */
    public final void showInputDialog(String title, String desc, InputDialogs.InputDialogCallback callback) {
        InputDialogs.InputDialogBuilder builder = new InputDialogs.InputDialogBuilder(this);
        builder.titleView.setText(title);
        builder = builder.setContent(desc);
        builder.inputView.setHint(ResourceUtils.getString(R.string.input_hint));
        builder = builder.setCancelable(false);
        builder.listener = callback;
        builder.show();
    }

    public final void showFormDialog() {
        SelectDialogs.SelectDialogBuilder builder = new SelectDialogs.SelectDialogBuilder(this);
        builder.titleView.setText(getString(R.string.select_wf_form_title));
        builder = builder.setList(formOptions);
        builder.adapter.setSingleSelect();
        //默认选中下标
        builder.adapter.setSelect(new int[]{selectedFormIndex});
        builder.listener = (dialog, data) -> updateWasteForm(dialog, data);
        builder.show();
    }

    /**
     * Toggles the tapped trait in the shared list and writes it back to the model. The adapter is
     * not refreshed here.
     */
    @Override
    public void onItemClick(RecyclerView parent, View v, int position) {
        String type = adapter.getItem(position);
        if (selectedWfwxtx.contains(type)) {
            selectedWfwxtx.remove(type);
        } else {
            selectedWfwxtx.add(type);
        }
        decodeInfo.setWasteWFWXTX(selectedWfwxtx);
    }

}
