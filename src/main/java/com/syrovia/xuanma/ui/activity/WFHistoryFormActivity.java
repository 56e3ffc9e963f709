/*
 * Edits one waste record (a WFFormInfoBean) and, once it passes validation, sends it to
 * PrintActivity. initViews finds the views and builds the hazard-checkbox adapter around the
 * shared selectedDangerous list. initData then reads the bean from the "formData" extra, or
 * creates an empty one, and copies it into the views; it uses dangAdapter, so initViews must have
 * run first. onClick routes each row to a dialog or a selector activity, and every result comes
 * back through an apply method that writes both the bean and the row. For name, components and
 * attention, the value is also recorded in WorkflowCache under the current waste code, and the
 * name and component pickers draw their candidate lists from that cache.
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
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;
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

import app.ui.select.CheckboxListAdapter;
import app.base.BaseActivity;
import app.cache.WorkflowCache;
import core.AppContext;
import core.InputSource;
import core.RecyclerListeners;
import dialog.DatePickerDialogs;
import dialog.InputDialogs;
import dialog.SelectDialogs;

public class WFHistoryFormActivity extends BaseActivity implements RecyclerListeners.OnItemClickListener {

    public static final String TAG = "WFHistoryFormActivity";
    public SelectView organizationNameView;  //组织名称
    public SelectView organizationCodeView;//组织代码
    public SelectView contactNameView;  //联系人名称
    public SelectView contactPhoneView;   //联系人电话号码
    public SelectView wfCodeView; //废物代码
    public SelectView wfClassView;   //废物类别
    public SelectView wfNameView;  //废物名称
    public SelectView wfFormView;  //废物形态

    public SelectView dangComponentView;  // 有毒有害物质及成份
    public SelectView mainComponentView;  // 主要成份
    public SelectView needAttentionView;  // 注意事项
    public SelectView remarkView;  //备注
    public SelectView weightView;  //重量
    public SelectView dateView;  //日期

    public AppCompatButton nextButton;
    /**
     * The record being edited. Every apply and set method writes here as well as to its row, so
     * validateAndPrint and PrintActivity see the latest values.
     */
    public WFFormInfoBean formData;
    /**
     * Options from wf_form_array, used only by bindFormData to find the stored form's index. It is
     * replaced in initData by a fixed-size Arrays.asList list.
     */
    public List<String> formOptions = new ArrayList<>();
    public RecyclerView dangRecyclerView;
    /**
     * This list object is handed to the adapter's constructor and to formData.setWfDangerousDesc,
     * and is cleared and refilled in place rather than replaced, so both keep pointing at the
     * current selection.
     */
    public ArrayList<String> selectedDangerous = new ArrayList<>();
    /**
     * Position of the chosen form in wf_form_array, preselected in showFormDialog. bindFormData
     * sets it to -1 when the stored form is null or not among the options.
     */
    public int selectedFormIndex = 0;
    public CheckboxListAdapter dangAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wf_scan_decode_form;
    }

    /**
     * Static bridges let the separate listener classes reach the private handlers.
     */
    public static void onFormPicked(WFHistoryFormActivity activity, InputSource source, HashMap map) {
        // None of the apply methods these bridges forward to reads the source argument; it is
        // passed along only to fit the callback shape.
        activity.applyForm(source, map);
    }

    public static void onContactNamePicked(WFHistoryFormActivity activity, InputSource source, String name) {
        activity.applyContactName(source, name);
    }

    public static void onContactNumberPicked(WFHistoryFormActivity activity, InputSource source, String phone) {
        activity.applyContactNumber(source, phone);
    }

    public static void onWeightPicked(WFHistoryFormActivity activity, InputSource source, String weight) {
        activity.applyWeight(source, weight);
    }

    public static void onRemarkPicked(WFHistoryFormActivity activity, InputSource source, String remark) {
        activity.applyRemark(source, remark);
    }

    public static void onDatePicked(WFHistoryFormActivity activity, InputSource source, int year, int month, int day) {
        activity.applyDate(source, year, month, day);
    }

    /**
     * 应用重量更新数据
     */
    private void applyWeight(InputSource source, String weight) {
        // Weight is stored as the raw string typed in the input dialog; no number parsing happens
        // here.
        formData.setWfWeight(weight);
        weightView.setValue(weight);
    }

    /*
     * 应用备注更新数据备注
     *
     */
    private void applyRemark(InputSource source, String remark) {
        formData.setWfRemark(remark);
        remarkView.setValue(remark);
    }

    /**
     * 应用组织名称回传结果
     */
    private void applyOrganizationName(InputSource source, String organizationName) {
        formData.setOrganizationName(organizationName);
        organizationNameView.setValue(organizationName);
    }

    /*
     * 应用组织代码回传结果
     */
    private void applyOrganizationCode(InputSource source, String organizationCode) {
        // Whitespace is stripped before storing, so the stored code, the displayed code and the
        // later CreditCodeUtils check all see the same compact string.
        organizationCode = StringUtils.removeWhitespace(organizationCode);
        formData.setOrganizationCode(organizationCode);
        organizationCodeView.setValue(organizationCode);
    }

    /*
     * 应用联系人名字数据
     */
    private void applyContactName(InputSource source, String contactName) {
        formData.setContactName(contactName);
        contactNameView.setValue(contactName);
    }

    /*
     * 应用联系人电话号码
     *
     */
    private void applyContactNumber(InputSource source, String contactNumber) {
        formData.setContactNumber(contactNumber);
        contactPhoneView.setValue(contactNumber);
    }

    /*
     * 应用废物形态
     *
     */
    private void applyForm(InputSource source, HashMap map) {
        // Keys must be Integers for this cast. The loop keeps whichever key the HashMap yields
        // last; with one selection that is the only key, e.g. {2: text} gives index 2. With an
        // empty map the previous index stays.
        for (Object key : map.keySet()) {
            selectedFormIndex = (int) key;
        }
        // The value is looked up with the autoboxed index, so it matches the key just read.
        String wfForm = (String) map.get(selectedFormIndex);
        setWfForm(wfForm);
    }

    /**
     * 应用选择的废物信息
     */
    private void applyWfInfo(WFInfoBean wfInfo) {
        // A null result, such as a selector closed without a choice, leaves the form untouched.
        if (wfInfo == null) {
            return;
        }
        formData.setWfCode(wfInfo.getWfCode());
        formData.setWfClassID(wfInfo.getWfClassID());
        formData.setWfClassName(wfInfo.getWfClassName());
        // The class description joins ID and name with one space, using "" for a missing part: ID
        // "A" and name "B" give "A B", and ID "A" alone gives "A ".
        String wfClassDec = String.format("%s %s",
                StringUtils.defaultIfEmpty(formData.getWfClassID(), ""),
                StringUtils.defaultIfEmpty(formData.getWfClassName(), ""));
        formData.setWfClassDesc(wfClassDec);
        this.wfCodeView.setValue(wfInfo.getWfCode());
        this.wfClassView.setValue(wfClassDec);
        // The chosen waste's hazard spec replaces the current checkbox selection rather than
        // adding to it.
        applyDangerous(wfInfo.getWfDangerous());
    }

    /**
     * 应用时间的变更
     */
    private void applyDate(InputSource source, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Calendar.MONTH is zero-based while callers pass a 1-based month, so month 3 becomes 2
        // and prints as "-03-" in the yyyy-MM-dd result.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String collectDate = simpleDateFormat.format(calendar.getTime());
        setCollectDate(collectDate);
    }

    /**
     * 应用注意事项
     */
    private void applyNeedAttention(String needAttention) {
        // The view and bean are updated first. The value is cached only when a waste code exists,
        // because the cache is keyed by that code.
        setNeedAttention(needAttention);
        if (!StringUtils.isBlankOrEmpty(formData.getWfCode())) {
            WorkflowCache.getInstance().addNeedAttention(formData.getWfCode(), needAttention);
        }
    }

    public final void loadNeedAttentionOptions() {
        // Title and current value are captured before the asynchronous cache read, so the selector
        // shows what was on screen when it was tapped.
        final String description = String.valueOf(needAttentionView.getTitle());
        final String selected = formData.getWfNeedAttention();
        WorkflowCache.getInstance().getInputCache(map -> showNeedAttentionDialog(description, selected, map));
    }

    private void openNeedAttentionSelector(String description, String selected, ArrayList<String> candidates) {
        // Unlike the name and component fields, attention uses the multi-select screen, and its
        // result string goes through applyNeedAttention.
        MultiSelectInputActivity.start(this, description, selected, candidates, s -> applyNeedAttention(s));
    }

    /**
     * The cached map is ignored here: candidates come only from the wf_attention_array resource,
     * and a null array gives an empty list.
     */
    private void showNeedAttentionDialog(final String description, final String selected, Map<String, WFInputInfoBean> map) {
        String[] candidateArrays = ResourceUtils.getStringArray(R.array.wf_attention_array);
        final ArrayList<String> candidates = new ArrayList<>();
        if (candidateArrays != null) {
            Collections.addAll(candidates, candidateArrays);
        }
        // The selector is started through post rather than directly inside the cache callback.
        post(new Runnable() {
            @Override
            public void run() {
                openNeedAttentionSelector(description, selected, candidates);
            }
        });
    }

    /**
     * 应用有毒有害物质及成份
     */
    private void applyDangComponent(String dangComponent) {
        // Same pattern as applyNeedAttention: set the field, then remember the value for this
        // waste code only if a code is present.
        setDangComponent(dangComponent);
        if (!StringUtils.isBlankOrEmpty(formData.getWfCode())) {
            WorkflowCache.getInstance().addDangComponent(formData.getWfCode(), dangComponent);
        }
    }

    public final void loadDangComponentOptions() {
        final String description = String.valueOf(dangComponentView.getTitle());
        final String selected = formData.getWfDangComponent();
        WorkflowCache.getInstance().getInputCache(map -> showDangComponentDialog(description, selected, map));
    }

    private void openDangComponentSelector(String description, String selected, ArrayList<String> candidates) {
        // The selected string comes back through applyDangComponent, which also feeds the cache
        // this dialog reads from.
        InputInfoActivity.start(this, description, selected, candidates, s -> applyDangComponent(s));
    }


    private void showDangComponentDialog(final String description, final String selected, Map<String, WFInputInfoBean> map) {
        // LinkedHashSet keeps cached entries in their order and drops duplicates. Cache ["a","b"]
        // with current "b" gives ["a","b"], and with current "c" gives ["a","b","c"]. With no
        // waste code only the current value, if any, is offered.
        final Set<String> candidateSet = new LinkedHashSet<>();
        if (map != null && !StringUtils.isBlankOrEmpty(formData.getWfCode())) {
            WFInputInfoBean inputInfo = map.get(formData.getWfCode());
            if (inputInfo != null && !ArrayUtil.isEmpty(inputInfo.getWfDangComponent())) {
                candidateSet.addAll(inputInfo.getWfDangComponent());
            }
        }
        if (!StringUtils.isBlankOrEmpty(formData.getWfDangComponent())) {
            candidateSet.add(formData.getWfDangComponent());
        }
        final ArrayList<String> candidates = new ArrayList<>(candidateSet);
        post(new Runnable() {
            @Override
            public void run() {
                openDangComponentSelector(description, selected, candidates);
            }
        });

    }

    /**
     * 应用主要成份
     */
    private void applyMainComponent(String mainComponent) {
        setMainComponent(mainComponent);
        if (!StringUtils.isBlankOrEmpty(formData.getWfCode())) {
            WorkflowCache.getInstance().addMainComponent(formData.getWfCode(), mainComponent);
        }
    }

    public final void loadMainComponentOptions() {
        final String description = String.valueOf(mainComponentView.getTitle());
        final String selected = formData.getWfMainComponent();
        WorkflowCache.getInstance().getInputCache(map -> showMainComponentDialog(description, selected, map));
    }

    private void showMainComponentDialog(final String description, final String selected, Map<String, WFInputInfoBean> map) {
        // Built the same way as the hazardous-component candidates: cached entries for this waste
        // code first, then the current value if it is not already present.
        final Set<String> candidateSet = new LinkedHashSet<>();
        if (map != null && !StringUtils.isBlankOrEmpty(formData.getWfCode())) {
            WFInputInfoBean inputInfo = map.get(formData.getWfCode());
            if (inputInfo != null && !ArrayUtil.isEmpty(inputInfo.getWfMainComponent())) {
                candidateSet.addAll(inputInfo.getWfMainComponent());
            }
        }
        if (!StringUtils.isBlankOrEmpty(formData.getWfMainComponent())) {
            candidateSet.add(formData.getWfMainComponent());
        }
        final ArrayList<String> candidates = new ArrayList<>(candidateSet);
        post(new Runnable() {
            @Override
            public void run() {
                openMainComponentSelector(description, selected, candidates);
            }
        });
    }

    private void openMainComponentSelector(String description, String selected, ArrayList<String> candidates) {
        InputInfoActivity.start(this, description, selected, candidates, s -> applyMainComponent(s));
    }


    public final void loadNameOptions() {
        final String description = String.valueOf(wfNameView.getTitle());
        final String selected = formData.getWfName();
        WorkflowCache.getInstance().getInputCache(map -> showNameDialog(description, selected, map));
    }

    private void showNameDialog(final String description, final String selected, Map<String, WFInputInfoBean> map) {
        // Unlike the component dialogs, the current name is not appended, so the candidates are
        // only the cached names for this waste code, and none when no code is set.
        final Set<String> candidateSet = new LinkedHashSet<>();
        if (map != null && !StringUtils.isBlankOrEmpty(formData.getWfCode())) {
            WFInputInfoBean inputInfo = map.get(formData.getWfCode());
            if (inputInfo != null && !ArrayUtil.isEmpty(inputInfo.getWfName())) {
                candidateSet.addAll(inputInfo.getWfName());
            }
        }
        final ArrayList<String> candidates = new ArrayList<>(candidateSet);
        post(new Runnable() {
            @Override
            public void run() {
                openNameSelector(description, selected, candidates);
            }
        });
    }

    private void openNameSelector(String description, String selected, ArrayList<String> candidates) {
        InputInfoActivity.start(this, description, selected, candidates, s -> applyName(s));
    }

    /**
     * 应用废弃物名称
     */
    private void applyName(String name) {
        // Cached under the waste code so later forms for the same code offer this name again.
        setWfName(name);
        if (!StringUtils.isBlankOrEmpty(formData.getWfCode())) {
            WorkflowCache.getInstance().addName(formData.getWfCode(), name);
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void initData() {
        // The key matches the extra written by start. Without an extra the screen edits a fresh
        // empty bean.
        formData = getSerializable("formData");
        if (formData == null) {
            formData = new WFFormInfoBean();
        }
        formOptions = Arrays.asList(ResourceUtils.getStringArray(R.array.wf_form_array));
        // The adapter's items are the full set of hazard choices from wf_types; which ones are
        // checked comes from selectedDangerous.
        dangAdapter.setItems(Arrays.asList(getResources().getStringArray(R.array.wf_types)));
        bindFormData();
    }

    @Override
    public void initViews() {
        this.organizationNameView = (SelectView) findViewById(R.id.scan_wf_organization_name);
        this.organizationCodeView = (SelectView) findViewById(R.id.scan_wf_organization_code);
        this.contactNameView = (SelectView) findViewById(R.id.scan_wf_contact_name);
        this.contactPhoneView = (SelectView) findViewById(R.id.scan_wf_contact_phone);
        this.wfCodeView = (SelectView) findViewById(R.id.scan_wf_code);
        this.wfClassView = (SelectView) findViewById(R.id.scan_wf_class);
        this.wfNameView = (SelectView) findViewById(R.id.scan_wf_name);
        this.wfFormView = (SelectView) findViewById(R.id.scan_wf_form);
        this.dangComponentView = (SelectView) findViewById(R.id.scan_wf_dang_component);
        this.mainComponentView = (SelectView) findViewById(R.id.scan_wf_main_component);
        this.needAttentionView = (SelectView) findViewById(R.id.scan_wf_need_attention);
        this.remarkView = (SelectView) findViewById(R.id.scan_wf_remark);
        this.weightView = (SelectView) findViewById(R.id.scan_wf_weight);
        this.dateView = (SelectView) findViewById(R.id.scan_wf_date);
        this.nextButton = (AppCompatButton) findViewById(R.id.scan_next_btn);
        this.dangRecyclerView = (RecyclerView) findViewById(R.id.scan_dang_recycler_view);
        // 危险特性选择
        dangAdapter = new CheckboxListAdapter(this, selectedDangerous);
        dangAdapter.setOnItemClickListener(this);
        dangRecyclerView.setAdapter(dangAdapter);
        // 设置点击事件
        setOnClickListener(this.organizationNameView, this.organizationCodeView, this.contactNameView, this.contactPhoneView, this.wfCodeView,
                this.wfClassView, this.wfNameView, this.wfFormView, this.dangComponentView, this.remarkView,
                this.weightView, this.dateView, this.mainComponentView, this.needAttentionView, this.nextButton);
    }

    public final void showFormDialog() {
        SelectDialogs.SelectDialogBuilder formBuilder = new SelectDialogs.SelectDialogBuilder(this);
        formBuilder.titleView.setText(getString(R.string.select_wf_form_title));
        formBuilder.setList(getResources().getStringArray(R.array.wf_form_array));
        formBuilder.selectAdapter.setSingleSelect();
        // Preselects the current form. After bindFormData this may be -1 when the stored form is
        // not among the options.
        formBuilder.selectAdapter.setSelectedPositions(new int[]{selectedFormIndex});
        // The dialog calls back with a map from the selected position to its text, which applyForm
        // unpacks.
        formBuilder.listener = this::applyForm;
        formBuilder.show();
    }

    public final void openWfInfoSelector() {
        // The chosen WFInfoBean comes back through applyWfInfo, which sets code, class and hazard
        // selection together.
        SelectWFInfoActivity.start(this, wfInfoBean -> applyWfInfo(wfInfoBean));

    }

    /**
     * Rebuilds the hazard selection from a spec string: whitespace is removed, the string is split
     * into items, and each item is mapped through Constants.WFTXWordMap. Items with no or blank
     * mapping are skipped, and if two items map to the same word it is added once. A blank spec
     * just clears the selection.
     */
    public final void applyDangerous(String specification) {  //危险特性
        selectedDangerous.clear();  //执行清空,并字符串转字符串数组
        if (!StringUtils.isBlankOrEmpty(specification)) {
            specification = StringUtils.removeWhitespace(specification);
            String[] dangerousSpecs = StringUtils.splitListItems(specification);
            if (dangerousSpecs != null && dangerousSpecs.length > 0) {
                for (int i = 0; i < dangerousSpecs.length; i++) {
                    String dangerous = Constants.WFTXWordMap.get(dangerousSpecs[i]);
                    if (!StringUtils.isBlankOrEmpty(dangerous)) {
                        if (!selectedDangerous.contains(dangerous)) {
                            selectedDangerous.add(dangerous);
                        }
                    }
                }
            }

        }
        // The adapter is refreshed and the bean is re-pointed at the list so both reflect the
        // rebuilt selection.
        dangAdapter.notifyDataSetChanged();     //刷新危险特性
        refreshDangerousDesc();
    }
    /**
     * 打印之前的校验
     */
    public final void validateAndPrint() {  //校验和打印
        // Checks run in a fixed order and stop at the first failure with a message. Class, code
        // and name failures also reopen their selector. Contact, weight, remark, form, components
        // and attention are never checked. Only when every check passes is the form sent to
        // PrintActivity.
        if (formData == null) {
            showMessage("产生台账信息异常！");
            return;
        }
        if (StringUtils.isBlankOrEmpty(formData.getWfClassDesc())) {  //废物类别没有选择
            showMessage("请选择废物类别！");
            openWfInfoSelector();
            return;
        }
        if (StringUtils.isBlankOrEmpty(formData.getWfCode())) {  //废物代码没有选择
            showMessage("请选择废物代码！");
            openWfInfoSelector();
            return;
        }
        if (StringUtils.isBlankOrEmpty(formData.getWfName())) {  //废物名称没有输入
            showMessage("请填写废物名称！");
            loadNameOptions();
            return;
        }
        if (ArrayUtil.isEmpty(selectedDangerous)) {   //危险特性
            showMessage("请选择危险特性！");
            return;
        }
        if (StringUtils.isBlankOrEmpty(formData.getOrganizationName())) {  //组织名称
            showMessage("请填写组织名称！");
            return;
        }
        if (StringUtils.isBlankOrEmpty(formData.getOrganizationCode())) {  //组织代码
            showMessage("请填写组织代码！");
            return;
        }
        // Beyond being non-blank, the organization code must pass the credit-code format check.
        if (!CreditCodeUtils.isValidCreditCode(formData.getOrganizationCode())) {
            showMessage(ResourceUtils.getString(R.string.organization_valid_error));
            return;
        }

        if (StringUtils.isBlankOrEmpty(formData.getWfCollectDate())) {  //日期
            showMessage("请选择产生日期！");
            return;
        }
        PrintActivity.startPrintActivity(this, formData);
    }

    /**
     * 绑定表单数据
     */
    public final void bindFormData() {  //绑定数据
        this.organizationNameView.setValue(formData.getOrganizationName());
        this.organizationCodeView.setValue(formData.getOrganizationCode());
        this.contactNameView.setValue(formData.getContactName());
        this.contactPhoneView.setValue(formData.getContactNumber());
        this.wfCodeView.setValue(formData.getWfCode());
        String wfClassDesc = formData.getWfClassDesc();
        // Older records may lack the combined description, so it is rebuilt from ID and name and
        // written back, letting validateAndPrint test a single field.
        if (StringUtils.isBlankOrEmpty(wfClassDesc)) {
            wfClassDesc = String.format("%s %s",
                    StringUtils.defaultIfEmpty(formData.getWfClassID(), ""),
                    StringUtils.defaultIfEmpty(formData.getWfClassName(), ""));
        }
        formData.setWfClassDesc(wfClassDesc);
        this.wfClassView.setValue(wfClassDesc);
        this.wfNameView.setValue(formData.getWfName());
        String wfForm = formData.getWfForm();
        // indexOf returns -1 when wfForm is null or not an option; showFormDialog then preselects
        // nothing.
        this.selectedFormIndex = formOptions.indexOf(wfForm);
        this.wfFormView.setValue(wfForm);
        this.dangComponentView.setValue(formData.getWfDangComponent());  //有毒有害物质及成份
        this.mainComponentView.setValue(formData.getWfMainComponent());
        this.needAttentionView.setValue(formData.getWfNeedAttention());
        this.weightView.setValue(formData.getWfWeight());
        this.remarkView.setValue(formData.getWfRemark());
        this.dateView.setValue(formData.getWfCollectDate());
        // Restores the saved hazard selection into the shared list after the text fields are
        // bound.
        bindDangerousDesc();
    }

    public final void bindDangerousDesc() {
        // Appends the saved list without clearing first; bindFormData is its only caller here, at
        // start-up when the list is still empty.
        List<String> dangDesc = formData.getWfDangerousDesc();
        if (!ArrayUtil.isEmpty(dangDesc)) {
            selectedDangerous.addAll(dangDesc);
        }
        dangAdapter.notifyDataSetChanged();
    }

    /**
     * Description becomes the title and the second argument prefills the input with the current
     * value, while the resource string is the placeholder. The dialog is made non-cancelable, and
     * the result goes to the given callback.
     */
    public final void showInputDialog(String description, String hint, final InputDialogs.InputDialogCallback listener) {
        InputDialogs.InputDialogBuilder inputBuilder = new InputDialogs.InputDialogBuilder(this);
        inputBuilder.titleView.setText(description);
        inputBuilder.setContent(hint);
        String hintText = ResourceUtils.getString(R.string.input_hint);
        inputBuilder.inputView.setHint(hintText);
        inputBuilder.setCancelable(false);
        inputBuilder.listener = listener;
        inputBuilder.show();
    }


    /**
     * 设置注意事项数据
     */
    public final void setNeedAttention(String needAttention) {
        needAttentionView.setValue(needAttention);
        formData.setWfNeedAttention(needAttention);
    }

    /**
     * 设置有毒有害物质及成份
     */
    public final void setDangComponent(String dangComponent) {
        dangComponentView.setValue(dangComponent);
        formData.setWfDangComponent(dangComponent);
    }

    /**
     * 设置主要成份
     */
    public final void setMainComponent(String mainComponent) {
        mainComponentView.setValue(mainComponent);
        formData.setWfMainComponent(mainComponent);
    }

    /**
     * 设置废弃物名称
     */
    public final void setWfName(String wfName) {
        wfNameView.setValue(wfName);
        formData.setWfName(wfName);
    }

    /**
     * 设置废物的collectDate
     */
    public final void setCollectDate(String collectDate) {
        dateView.setValue(collectDate);
        formData.setWfCollectDate(collectDate);
    }


    public final void refreshDangerousDesc() {
        // Hands the bean the live selection list itself, not a snapshot.
        formData.setWfDangerousDesc(selectedDangerous);
    }

    public final void setWfForm(String wfForm) {
        wfFormView.setValue(wfForm);
        formData.setWfForm(wfForm);
    }

    @Override
    public void onClick(View view) {
        // Code and class share one selector because applyWfInfo fills both from a single choice.
        if (view == wfCodeView || view == wfClassView) {
            openWfInfoSelector();
        } else if (view == wfNameView) {
            loadNameOptions();
        } else if (view == wfFormView) {
            showFormDialog();
        } else if (view == dangComponentView) {
            loadDangComponentOptions();
        } else if (view == mainComponentView) {
            loadMainComponentOptions();
        } else if (view == needAttentionView) {
            loadNeedAttentionOptions();
        } else if (view == dateView) {
            showDatePicker();
        } else if (view == weightView) {
            // Each text row opens the input dialog prefilled with its stored value, and the method
            // reference routes the result to the matching apply method.
            showInputDialog(String.valueOf(weightView.getTitle()), formData.getWfWeight(), this::applyWeight);
        } else if (view == remarkView) {
            showInputDialog(String.valueOf(remarkView.getTitle()), formData.getWfRemark(), this::applyRemark);
        } else if (view == organizationNameView) {
            showInputDialog(String.valueOf(organizationNameView.getTitle()), formData.getOrganizationName(), this::applyOrganizationName);
        } else if (view == organizationCodeView) {
            showInputDialog(String.valueOf(organizationCodeView.getTitle()), formData.getOrganizationCode(), this::applyOrganizationCode);
        } else if (view == contactNameView) {
            showInputDialog(String.valueOf(contactNameView.getTitle()), formData.getContactName(), this::applyContactName);
        } else if (view == contactPhoneView) {
            showInputDialog(String.valueOf(contactPhoneView.getTitle()), formData.getContactNumber(), this::applyContactNumber);
        } else if (view == nextButton) {  //校验和打印
            validateAndPrint();
        }
    }

    /**
     * 选择性取消,控制危险特性字符串
     */
    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position) {  //选择特性
        // Toggles the tapped hazard: it is removed if already selected and added otherwise, then
        // the bean is re-pointed at the list.
        String selected = dangAdapter.getItem(position);
        if (selectedDangerous.contains(selected)) {
            selectedDangerous.remove(selected);
        } else {
            selectedDangerous.add(selected);
        }
        refreshDangerousDesc();
    }

    @SuppressLint("SimpleDateFormat")
    public final void showDatePicker() {
        DatePickerDialogs.DatePickerDialogBuilder builder = new DatePickerDialogs.DatePickerDialogBuilder(this);
        builder.titleView.setText(getString(R.string.date_title));
        builder.confirmView.setText(getString(R.string.common_confirm));
        builder.setCancel(getString(R.string.common_cancel));
        // Prefilled from the stored yyyy-MM-dd string. The listener's month is taken as 1-based,
        // since applyDate subtracts one.
        builder.setDate(formData.getWfCollectDate());
        builder.listener = this::applyDate;
        builder.show();
    }

    public static void start(AppContext appContext, WFFormInfoBean formData) {
        // The record is put under the same "formData" key that initData reads back with
        // getSerializable.
        Intent intent = new Intent(appContext, WFHistoryFormActivity.class);
        intent.putExtra("formData", formData);
        appContext.startActivity(intent);
    }
}
