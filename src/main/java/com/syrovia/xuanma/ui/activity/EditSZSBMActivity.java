/*
 * Edits the waste details behind an existing digital identification code and saves them back to
 * the server. start passes the saved record as JSON plus a fallback organization code. initData
 * parses the record's key/value pairs into the shared wfFormInfo bean, and fillViews then copies
 * the bean into the row views. Each row click opens a dialog or picker whose callback writes the
 * chosen value to both the bean and the row's view, while the hazard checkbox list edits
 * selectedDangerous. The title bar's left button runs submit, which validates the bean, merges it
 * over the original pairs and sends it; on success it caches the result, sets RESULT_OK and
 * finishes.
 */
package com.syrovia.xuanma.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.select.CheckboxListAdapter;
import app.base.BaseActivity;
import cache.SzsbmInfoCache;
import app.cache.WorkflowCache;
import app.wf.WfDataHelper;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.CreditCodeUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.constant.Constants;
import com.syrovia.xuanma.http.api.szsb.SzsbmApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.szsb.KeyValueBean;
import com.syrovia.xuanma.http.model.szsb.SZSBMBean;
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;
import com.syrovia.xuanma.http.model.wf.WFInfoBean;
import com.syrovia.xuanma.http.model.wf.WFInputInfoBean;
import com.prirarel.http.factory.GsonFactory;
import com.google.gson.reflect.TypeToken;
import com.prirarel.widget.bar.TitleBar;
import com.prirarel.widget.layout.SelectView;

import core.AppContext;
import core.InputSource;
import core.RecyclerListeners;

import callback.HttpCallback;

import request.HttpRequest;

import dialog.DatePickerDialogs;
import dialog.InputDialogs;
import dialog.SelectDialogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 编辑数字识别码---废物信息
 */
public class EditSZSBMActivity extends BaseActivity implements RecyclerListeners.OnItemClickListener {

    /**
     * Called by start only when this screen ends with RESULT_OK. It carries no data, so the caller
     * must reload whatever it shows.
     */
    public interface ResultCallback {
        void onResult();
    }

    public static final String TAG = "EditSZSBMActivity";

    /**
     * Bound in initViews. After each edit, every row shows the value of one wfFormInfo field,
     * because each apply or set method writes the bean and the view together.
     */
    public SelectView organizationNameView, organizationCodeView, contactNameView, contactPhoneView, wfCodeView, wfClassView, wfNameView, wfFormView, dangComponentView, mainComponentView, needAttentionView, remarkView, weightView, collectDateView;
    public AppCompatButton nextButton;
    public RecyclerView dangRecyclerView;
    public CheckboxListAdapter dangAdapter;
    /**
     * Filled from R.array.wf_form_array in initData. fillViews uses indexOf on it to derive
     * selectedFormIndex, so it must be set before loadFormData runs.
     */
    public List<String> formTypes = new ArrayList<>();
    /**
     * Parsed from the formData extra. submit takes the code, template type and template ID from it
     * rather than from the form.
     */
    public SZSBMBean szsbmBean;
    /**
     * Holds every saved pair, including keys that loadFormData does not map into wfFormInfo.
     * buildKeyValueJson writes them back so they survive the save.
     */
    public List<KeyValueBean> keyValueList; //处理后的全部信息
    /**
     * Holds the edited values. submit validates this bean and sends its fields.
     */
    public WFFormInfoBean wfFormInfo;
    /**
     * The adapter is built with this same list instance, so changes must be made in place and
     * followed by refresh. Assigning a new list here would disconnect it from the checkboxes.
     */
    public ArrayList<String> selectedDangerous = new ArrayList<>();
    /**
     * Position of the current form in formTypes, used to preselect the single-select picker. It is
     * -1 when the saved form text is not in the array.
     */
    public int selectedFormIndex = 0;

    /**
     * Puts the record JSON and the fallback organization code into the intent. The result handler
     * ignores the returned data and accepts a null callback.
     */
    public static void start(AppContext context, String SZSBMDetailDao, String xydm, ResultCallback callback) {
        Intent intent = new Intent(context, EditSZSBMActivity.class);
        intent.putExtra("formData", SZSBMDetailDao);
        intent.putExtra("organizationCode", xydm);
        context.startActivityForResult(intent, (resultCode, data) -> {
            if (callback == null) {
                return;
            }
            if (resultCode == RESULT_OK) {
                callback.onResult();
            }
        });
    }

    /**
     * Static bridges let the separate listener classes reach the private handlers.
     */
    public static void onFormSelected(EditSZSBMActivity activity, InputSource source, HashMap map) {
        activity.onFormSelected(source, map);
    }

    public static void onDateSelected(EditSZSBMActivity activity, InputSource source, int year, int month, int day) {
        activity.onDateSelected(source, year, month, day);
    }

    // 将选择信息写入json
    public final String buildKeyValueJson() {
        // Original pairs go in first and the form map is added after them with putAll, so edited
        // fields overwrite same-keyed originals while other keys are kept. For example, originals
        // {A=1, wf_name=old} plus form {wf_name=new} give {A=1, wf_name=new}. Because a HashMap
        // holds them, the original order of the pairs is not kept in the map.
        HashMap<String, String> temp = new HashMap<>();

        // 先把原始keyValueList 放进去
        List<KeyValueBean> list = keyValueList;
        // With no saved pairs, only the form fields are written. Pairs with a blank key are
        // dropped, and for a repeated key the later value wins.
        if (!ArrayUtil.isEmpty(list)) {
            for (KeyValueBean bean : list) {
                String key = bean.getK();
                if (!StringUtils.isBlankOrEmpty(key)) {
                    temp.put(key, bean.getV());
                }
            }
        }

        // 再 put 本地表单修改后的字段
        temp.putAll(WfDataHelper.buildWfFormMap(wfFormInfo));
        List<KeyValueBean> merged = WfDataHelper.mapToKeyValueList(temp);
        return GsonFactory.getSingletonGson().toJson(merged);
    }

    /**
     * Reads the two extras and creates the bean if none exists yet. It then parses the record and
     * its keyValues string, which itself holds a JSON list of pairs. Each pair is matched by key
     * to a bean field; keys with no match are skipped here but stay in keyValueList.
     */
    public final void loadFormData() {
        String formData = getExtra("formData");
        String xydm = getExtra("organizationCode");

        if (wfFormInfo == null) {
            wfFormInfo = new WFFormInfoBean();
        }

        if (!StringUtils.isBlankOrEmpty(formData)) {
            szsbmBean = GsonFactory.getSingletonGson().fromJson(formData, SZSBMBean.class);
            if (szsbmBean != null && !StringUtils.isBlankOrEmpty(szsbmBean.getKeyValues())) {
                String keyValues = szsbmBean.getKeyValues();
                try {
                    // A TypeToken is needed so Gson can build a List of KeyValueBean instead of a
                    // raw list. A malformed string is caught below, and the screen still fills
                    // with whatever was set before the failure.
                    keyValueList = GsonFactory.getSingletonGson().fromJson(keyValues, new TypeToken<List<KeyValueBean>>() {
                    }.getType());
                    if (!ArrayUtil.isEmpty(keyValueList)) {
                        for (int i = 0; i < keyValueList.size(); i++) {
                            KeyValueBean bean = keyValueList.get(i);
                            String k = bean.getK();
                            String v = bean.getV();
                            // Most keys are compared with string resource text, and a few with
                            // fixed key names. A pair is only picked up when its key equals that
                            // text exactly.
                            if (StringUtils.equalsNullSafe(k, getString(R.string.wf_name))) {
                                wfFormInfo.setWfName(v);
                            } else if (StringUtils.equalsNullSafe(k, getString(R.string.wf_class))) {
                                wfFormInfo.setWfClassDesc(v);
                            } else if (StringUtils.equalsNullSafe(k, getString(R.string.wf_code))) {
                                wfFormInfo.setWfCode(v);
                            } else if (StringUtils.equalsNullSafe(k, getString(R.string.wf_form))) {
                                wfFormInfo.setWfForm(v);
                            } else if (StringUtils.equalsNullSafe(k, getString(R.string.wf_main_component))) {
                                wfFormInfo.setWfMainComponent(v);
                            } else if (StringUtils.equalsNullSafe(k, getString(R.string.wf_dang_component))) {
                                wfFormInfo.setWfDangComponent(v);
                            } else if (StringUtils.equalsNullSafe(k, getString(R.string.wf_need_attention))) {
                                wfFormInfo.setWfNeedAttention(v);
                            } else if (StringUtils.equalsNullSafe(k, getString(R.string.wf_dangerous))) {
                                // The raw hazard string is kept, and it is also split into a list
                                // so restoreDangerousSelection can check the matching boxes.
                                wfFormInfo.setWfDangerous(v);
                                wfFormInfo.setWfDangerousDesc(Arrays.asList(StringUtils.splitListItems(v)));
                            } else if (StringUtils.equalsNullSafe(k, getString(R.string.wf_weight))) {
                                wfFormInfo.setWfWeight(v);
                            } else if (StringUtils.equalsNullSafe(k, getString(R.string.wf_date))) {
                                wfFormInfo.setWfCollectDate(v);
                            } else if (StringUtils.equalsNullSafe(k, getString(R.string.wf_remark))) {
                                wfFormInfo.setWfRemark(v);
                            } else if (StringUtils.equalsNullSafe(k, "organizationCode")) {
                                wfFormInfo.setOrganizationCode(v);
                            } else if (StringUtils.equalsNullSafe(k, "organizationName")) {
                                wfFormInfo.setOrganizationName(v);
                            } else if (StringUtils.equalsNullSafe(k, "contactName")) {
                                wfFormInfo.setContactName(v);
                            } else if (StringUtils.equalsNullSafe(k, "contactNumber")) {
                                wfFormInfo.setContactNumber(v);
                            } else if (StringUtils.equalsNullSafe(k, getString(R.string.wf_organization))) {
                                wfFormInfo.setOrganizationName(v);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The organization code passed to start is used when the saved pairs carry none, also
        // when the code has no saved pairs at all.
        if (StringUtils.isBlankOrEmpty(wfFormInfo.getOrganizationCode())) {
            wfFormInfo.setOrganizationCode(xydm);
        }
        // The code row stays enabled and editable only while no code exists after the fallback. A
        // code from the record or from the extra locks the row.
        organizationCodeView.setEnabled(StringUtils.isBlankOrEmpty(wfFormInfo.getOrganizationCode()));
        organizationCodeView.setEditable(StringUtils.isBlankOrEmpty(wfFormInfo.getOrganizationCode()));
        // Runs last because it reads every bean field that was just set.
        fillViews();
    }

    /**
     * Adds the saved hazard descriptions to the adapter's list without clearing it first. Until
     * syncDangerous runs, the bean keeps its own parsed list, separate from selectedDangerous.
     */
    public final void restoreDangerousSelection() {
        List<String> saved = wfFormInfo.getWfDangerousDesc();
        if (!ArrayUtil.isEmpty(saved)) {
            selectedDangerous.addAll(saved);
        }
        dangAdapter.refresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wf_scan_decode_form;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void initData() {
        setMenuText(getString(R.string.common_confirm));
        formTypes = Arrays.asList(ResourceUtils.getStringArray(R.array.wf_form_array));
        dangAdapter.setItems(Arrays.asList(getResources().getStringArray(R.array.wf_types)));
        loadFormData();
    }

    @Override
    public void initViews() {
        organizationNameView = findViewById(R.id.scan_wf_organization_name);       // 组织名称
        organizationCodeView = findViewById(R.id.scan_wf_organization_code);       // 组织代码
        contactNameView = findViewById(R.id.scan_wf_contact_name);          // 联系人姓名
        contactPhoneView = findViewById(R.id.scan_wf_contact_phone);         // 联系电话
        wfCodeView = findViewById(R.id.scan_wf_code);                // 废物代码
        wfClassView = findViewById(R.id.scan_wf_class);               // 废物类别
        wfNameView = findViewById(R.id.scan_wf_name);                // 废物名称
        wfFormView = findViewById(R.id.scan_wf_form);                // 废物形态
        dangComponentView = findViewById(R.id.scan_wf_dang_component);   // 有害成份
        mainComponentView = findViewById(R.id.scan_wf_main_component);   // 主要成份
        needAttentionView = findViewById(R.id.scan_wf_need_attention);    // 注意事项
        remarkView = findViewById(R.id.scan_wf_remark);           // 备注
        weightView = findViewById(R.id.scan_wf_weight);            // 重量
        collectDateView = findViewById(R.id.scan_wf_date);              // 产生日期
        nextButton = findViewById(R.id.scan_next_btn);
        // The next button is hidden because saving is done from the title bar.
        nextButton.setVisibility(View.GONE);
        dangRecyclerView = findViewById(R.id.scan_dang_recycler_view);
        // The adapter reads checked state from selectedDangerous, the same list that onItemClick
        // and applyDangerous change.
        dangAdapter = new CheckboxListAdapter(this, selectedDangerous);
        dangAdapter.setOnItemClickListener(this);
        dangRecyclerView.setAdapter(dangAdapter);
        // 这里要开启点击监听
        setClickListeners(organizationNameView, organizationCodeView, contactNameView, contactPhoneView, wfCodeView, wfClassView, wfNameView, wfFormView, dangComponentView, remarkView, weightView, collectDateView, mainComponentView, needAttentionView);
    }

    /**
     * The title bar's left button saves the form.
     */
    @Override
    public void onLeftClick(TitleBar titleBar) {
        submit();
    }

    @Override
    public void onClick(View view) {
        // Code and class share one picker because a single WFInfoBean sets both fields.
        if (view == wfCodeView || view == wfClassView) {                 // 废物类别
            openSelectWfInfo();
        } else if (view == wfNameView) {                // 废物名称
            pickName();
        } else if (view == wfFormView) {                // 废物形态
            showFormPicker();
        } else if (view == dangComponentView) {      //有害成份
            pickDangComponent();
        } else if (view == mainComponentView) {      //主要成份
            pickMainComponent();
        } else if (view == needAttentionView) {       //注意事项
            pickNeedAttention();
        } else if (view == collectDateView) {         //产生日期
            showDatePicker();
        } else if (view == weightView) {               //重量
            // Free-text rows share showInputDialog. Each one passes its row title, the bean's
            // current value and an apply method that writes the bean and then the view.
            showInputDialog(String.valueOf(weightView.getTitle()), wfFormInfo.getWfWeight(), this::applyWeight);
        } else if (view == remarkView) {               //备注
            showInputDialog(String.valueOf(remarkView.getTitle()), wfFormInfo.getWfRemark(), this::applyRemark);
        } else if (view == organizationNameView) {    //组织名称
            showInputDialog(String.valueOf(organizationNameView.getTitle()), wfFormInfo.getOrganizationName(), this::applyOrganizationName);
        } else if (view == organizationCodeView) {    //组织代码
            showInputDialog(String.valueOf(organizationCodeView.getTitle()), wfFormInfo.getOrganizationCode(), this::applyOrganizationCode);
        } else if (view == contactNameView) {         // 联系人名称
            showInputDialog(String.valueOf(contactNameView.getTitle()), wfFormInfo.getContactName(), this::applyContactName);
        } else if (view == contactPhoneView) {        //联系电话
            showInputDialog(String.valueOf(contactPhoneView.getTitle()), wfFormInfo.getContactNumber(), this::applyContactPhone);
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position) {
        // Toggles by item text. For example, with [A] selected, tapping A gives [] and tapping B
        // gives [A, B].
        String item = dangAdapter.getItem(position);
        if (selectedDangerous.contains(item)) {
            selectedDangerous.remove(item);
        } else {
            selectedDangerous.add(item);
        }
        // Stores the list reference in the bean so the hazard selection is saved with the form.
        syncDangerous();
    }

    // --- Forms and callbacks ---
    public final void showFormPicker() {
        // A single-select list preselected at selectedFormIndex; the choice goes to
        // onFormSelected.
        SelectDialogs.SelectDialogBuilder builder = new SelectDialogs.SelectDialogBuilder(this);
        String title = getString(R.string.select_wf_form_title);
        builder.titleView.setText(title);
        SelectDialogs.SelectDialogBuilder itemsBuilder = builder.setItems(getResources().getStringArray(R.array.wf_form_array));
        itemsBuilder.adapter.setSingleSelect();
        itemsBuilder.adapter.setSelect(new int[]{selectedFormIndex});
        itemsBuilder.listener = this::onFormSelected;
        itemsBuilder.show();
    }

    private void onFormSelected(InputSource source, HashMap<Integer, String> selectDatas) {
        // The loop keeps the last key of the map, which is the only key when one item is selected.
        // With an empty map the index stays unchanged, and get returns null if that index is not a
        // key.
        for (int index : selectDatas.keySet()) {
            selectedFormIndex = index;
        }
        setForm(selectDatas.get(selectedFormIndex));
    }

    public final void openSelectWfInfo() {
        // The lambda receives the chosen waste and hands it to applyWfInfo.
        SelectWFInfoActivity.start(this, wfInfoBean -> applyWfInfo(wfInfoBean));
    }

    private void applyWfInfo(WFInfoBean wfInfoBean) {
        // A null result changes nothing.
        if (wfInfoBean == null) return;
        wfFormInfo.setWfCode(wfInfoBean.getWfCode());
        wfFormInfo.setWfClassID(wfInfoBean.getWfClassID());
        wfFormInfo.setWfClassName(wfInfoBean.getWfClassName());
        // Builds the description as "ID Name", using an empty string for a missing part; for
        // example ID "X1" and name "Oil" give "X1 Oil".
        String classDesc = String.format("%s %s",
                StringUtils.defaultIfEmpty(wfInfoBean.getWfClassID(), ""),
                StringUtils.defaultIfEmpty(wfInfoBean.getWfClassName(), ""));
        wfFormInfo.setWfClassDesc(classDesc);
        wfCodeView.setValue(wfInfoBean.getWfCode());
        wfClassView.setValue(classDesc);
        // The chosen waste's hazard codes replace the current checkbox selection.
        applyDangerous(wfInfoBean.getWfDangerous());
    }

    public final void applyDangerous(String dangerousCode) {
        // The selection is cleared even when the code string is blank, so a waste with no codes
        // unchecks everything.
        selectedDangerous.clear();
        if (!StringUtils.isBlankOrEmpty(dangerousCode)) {
            // Whitespace is removed before splitting. Each code is then looked up in
            // Constants.WFTXWordMap, and unknown codes or repeated descriptions are skipped. For
            // example, codes A and B, where only A is in the map, check one box.
            String[] codes = StringUtils.splitListItems(StringUtils.removeWhitespace(dangerousCode));
            if (codes != null && codes.length > 0) {
                for (int index = 0; index < codes.length; index++) {
                    String value = Constants.WFTXWordMap.get(codes[index]);
                    if (!StringUtils.isBlankOrEmpty(value) && !selectedDangerous.contains(value)) {
                        selectedDangerous.add(value);
                    }
                }
            }
        }
        // Refresh redraws the checkboxes after the in-place change, and syncDangerous then stores
        // the list in the bean.
        dangAdapter.refresh();
        syncDangerous();
    }

    public final void syncDangerous() {
        // After this call, the bean holds the same list instance as the adapter.
        wfFormInfo.setWfDangerousDesc(selectedDangerous);
    }

    public final void pickName() {
        // The title and the current value are captured before the asynchronous cache lookup, which
        // then calls loadNameOptions.
        String from = String.valueOf(wfNameView.getTitle());
        String current = wfFormInfo.getWfName();
        WorkflowCache.getInstance().getInputCache(data -> loadNameOptions(from, current, data));
    }

    private void loadNameOptions(String from, String current, Map<String, WFInputInfoBean> data) {
        // The options are the cached names stored under the current waste code. Without a code the
        // list is empty, and unlike the component pickers the current value is not added.
        LinkedHashSet<String> merged = new LinkedHashSet<>();
        if (data != null && !StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WFInputInfoBean input = data.get(wfFormInfo.getWfCode());
            if (input != null && !ArrayUtil.isEmpty(input.getWfName())) {
                merged.addAll(input.getWfName());
            }
        }
        ArrayList<String> list = new ArrayList<>(merged);
        // The picker activity is opened through post rather than directly inside the cache
        // callback.
        post(() -> showNamePicker(from, current, list));
    }

    private void showNamePicker(String from, String current, ArrayList<String> items) {
        InputInfoActivity.start(this, from, current, items, this::onNameInputPicked);
    }

    private void onNameInputPicked(String value) {
        setName(value);
        // A picked name is stored in the cache under the waste code so it is offered next time.
        // This is skipped when no code is chosen.
        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WorkflowCache.getInstance().addName(wfFormInfo.getWfCode(), value);
        }
    }

    public final void setName(String value) {
        wfNameView.setValue(value);
        wfFormInfo.setWfName(value);
    }

    public final void pickMainComponent() {
        String from = String.valueOf(mainComponentView.getTitle());
        String current = wfFormInfo.getWfMainComponent();
        WorkflowCache.getInstance().getInputCache(data -> loadMainComponentOptions(from, current, data));
    }

    private void loadMainComponentOptions(String from, String current, Map<String, WFInputInfoBean> data) {
        // A LinkedHashSet keeps the cached order and removes duplicates, and the current value
        // goes at the end if missing. For example, cached [a, b] with current b gives [a, b], and
        // with current c gives [a, b, c].
        LinkedHashSet<String> merged = new LinkedHashSet<>();
        if (data != null && !StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WFInputInfoBean input = data.get(wfFormInfo.getWfCode());
            if (input != null && !ArrayUtil.isEmpty(input.getWfMainComponent())) {
                merged.addAll(input.getWfMainComponent());
            }
        }
        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfMainComponent())) {
            merged.add(wfFormInfo.getWfMainComponent());
        }
        ArrayList<String> list = new ArrayList<>(merged);
        post(() -> showMainComponentPicker(from, current, list));
    }

    private void showMainComponentPicker(String from, String current, ArrayList<String> items) {
        InputInfoActivity.start(this, from, current, items, this::onMainComponentPicked);
    }

    private void onMainComponentPicked(String value) {
        setMainComponent(value);
        // A picked component is stored in the cache under the waste code so it is offered next
        // time, but only when a code is set.
        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WorkflowCache.getInstance().addMainComponent(wfFormInfo.getWfCode(), value);
        }
    }

    public final void setMainComponent(String value) {
        mainComponentView.setValue(value);
        wfFormInfo.setWfMainComponent(value);
    }

    public final void pickDangComponent() {
        String from = String.valueOf(dangComponentView.getTitle());
        String current = wfFormInfo.getWfDangComponent();
        WorkflowCache.getInstance().getInputCache(data -> loadDangComponentOptions(from, current, data));
    }

    private void loadDangComponentOptions(String from, String current, Map<String, WFInputInfoBean> data) {
        // Built the same way as the main component options: cached entries for the waste code
        // first, then the current value if it is missing.
        LinkedHashSet<String> merged = new LinkedHashSet<>();
        if (data != null && !StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WFInputInfoBean input = data.get(wfFormInfo.getWfCode());
            if (input != null && !ArrayUtil.isEmpty(input.getWfDangComponent())) {
                merged.addAll(input.getWfDangComponent());
            }
        }
        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfDangComponent())) {
            merged.add(wfFormInfo.getWfDangComponent());
        }
        ArrayList<String> list = new ArrayList<>(merged);
        post(() -> showDangComponentPicker(from, current, list));
    }

    private void showDangComponentPicker(String from, String current, ArrayList<String> items) {
        InputInfoActivity.start(this, from, current, items, this::onDangComponentPicked);
    }

    private void onDangComponentPicked(String value) {
        setDangComponent(value);
        // A picked value is stored in the cache under the waste code, and only when a code is set.
        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WorkflowCache.getInstance().addDangComponent(wfFormInfo.getWfCode(), value);
        }
    }

    public final void setDangComponent(String value) {
        dangComponentView.setValue(value);
        wfFormInfo.setWfDangComponent(value);
    }

    public final void pickNeedAttention() {
        String from = String.valueOf(needAttentionView.getTitle());
        String current = wfFormInfo.getWfNeedAttention();
        WorkflowCache.getInstance().getInputCache(data -> loadNeedAttentionOptions(from, current, data));
    }

    private void loadNeedAttentionOptions(String from, String current, Map<String, WFInputInfoBean> data) {
        // The options come only from the fixed attention array. The cache data passed in is not
        // used.
        String[] systemItems = ResourceUtils.getStringArray(R.array.wf_attention_array);
        ArrayList<String> list = new ArrayList<>();
        if (systemItems != null) {
            Collections.addAll(list, systemItems);
        }
        post(() -> showNeedAttentionPicker(from, current, list));
    }

    private void showNeedAttentionPicker(String from, String current, ArrayList<String> items) {
        // A multi-select picker; its callback receives one string for the whole choice.
        MultiSelectInputActivity.start(this, from, current, items, this::onNeedAttentionPicked);
    }

    private void onNeedAttentionPicked(String value) {
        setNeedAttention(value);
        // The choice is cached under the waste code like the other pickers, even though the
        // options above ignore the cache.
        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WorkflowCache.getInstance().addNeedAttention(wfFormInfo.getWfCode(), value);
        }
    }

    public final void setNeedAttention(String value) {
        needAttentionView.setValue(value);
        wfFormInfo.setWfNeedAttention(value);
    }

    @SuppressLint("SimpleDateFormat")
    public final void showDatePicker() {
        DatePickerDialogs.DatePickerDialogBuilder builder = new DatePickerDialogs.DatePickerDialogBuilder(this);
        String date_title = getString(R.string.date_title);
        builder.titleView.setText(date_title);
        String confirm_text = getString(R.string.common_confirm);
        builder.confirmView.setText(confirm_text);
        String cancel_text = getString(R.string.common_cancel);
        DatePickerDialogs.DatePickerDialogBuilder dateBuilder = builder.setNegativeText(cancel_text)
                .setDate(wfFormInfo.getWfCollectDate());
        dateBuilder.listener = this::onDateSelected;
        dateBuilder.show();
    }

    private void onDateSelected(InputSource source, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // The picker month is 1-based and Calendar months are 0-based, so month 3 becomes
        // Calendar.MONTH 2. The format writes it back as "03".
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // The time of day from getInstance is dropped by the date-only pattern.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        setCollectDate(date);
    }

    public final void setCollectDate(String date) {
        collectDateView.setValue(date);
        wfFormInfo.setWfCollectDate(date);
    }

    public final void showInputDialog(String title, String value, InputDialogs.InputDialogCallback callback) {
        InputDialogs.InputDialogBuilder builder = new InputDialogs.InputDialogBuilder(this);
        builder.titleView.setText(title);
        // The dialog opens with the current bean value as its text, on a single line, and passes
        // the entered text to the callback.
        InputDialogs.InputDialogBuilder textBuilder = builder.setInitialText(value);
        textBuilder.inputView.setHint(ResourceUtils.getString(R.string.input_hint));
        InputDialogs.InputDialogBuilder dialogBuilder = textBuilder.setMultiLine(false);
        dialogBuilder.listener = callback;
        dialogBuilder.show();
    }

    private void applyRemark(InputSource source, String value) {
        wfFormInfo.setWfRemark(value);
        remarkView.setValue(value);
    }

    private void applyWeight(InputSource source, String value) {
        wfFormInfo.setWfWeight(value);
        weightView.setValue(value);
    }

    private void applyOrganizationName(InputSource source, String value) {
        wfFormInfo.setOrganizationName(value);
        organizationNameView.setValue(value);
    }

    private void applyOrganizationCode(InputSource source, String value) {
        // Whitespace is removed so the credit-code check in submit sees the compacted code; for
        // example "91 1100" becomes "911100".
        String trimmed = StringUtils.removeWhitespace(value);
        wfFormInfo.setOrganizationCode(trimmed);
        organizationCodeView.setValue(trimmed);
    }

    private void applyContactName(InputSource source, String value) {
        wfFormInfo.setContactName(value);
        contactNameView.setValue(value);
    }

    private void applyContactPhone(InputSource source, String value) {
        wfFormInfo.setContactNumber(value);
        contactPhoneView.setValue(value);
    }

    public final void setForm(String value) {
        wfFormView.setValue(value);
        wfFormInfo.setWfForm(value);
    }

    public final void fillViews() {
        if (wfFormInfo == null) return;
        organizationNameView.setValue(wfFormInfo.getOrganizationName());
        organizationCodeView.setValue(wfFormInfo.getOrganizationCode());
        contactNameView.setValue(wfFormInfo.getContactName());
        contactPhoneView.setValue(wfFormInfo.getContactNumber());
        wfCodeView.setValue(wfFormInfo.getWfCode());
        wfClassView.setValue(wfFormInfo.getWfClassDesc());
        wfNameView.setValue(wfFormInfo.getWfName());
        String wfFormDesc = wfFormInfo.getWfForm();
        // indexOf gives -1 when the saved form is missing or not in the array.
        selectedFormIndex = formTypes.indexOf(wfFormDesc);
        wfFormView.setValue(wfFormDesc);
        dangComponentView.setValue(wfFormInfo.getWfDangComponent());
        mainComponentView.setValue(wfFormInfo.getWfMainComponent());
        needAttentionView.setValue(wfFormInfo.getWfNeedAttention());
        weightView.setValue(wfFormInfo.getWfWeight());
        remarkView.setValue(wfFormInfo.getWfRemark());
        collectDateView.setValue(wfFormInfo.getWfCollectDate());
        // Done last so the checkboxes match the loaded bean.
        restoreDangerousSelection();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing a message. Missing class,
     * code or name also reopens the matching picker, and since class is checked first, a form
     * missing both opens the picker once. Contact fields, form, components, attention, weight and
     * remark are not required.
     */
    public final void submit() {
        if (wfFormInfo == null) {
            showMessage("数字识别码信息异常！");
            return;
        }
        if (StringUtils.isBlankOrEmpty(wfFormInfo.getWfClassDesc())) {
            showMessage("请选择废物类别！");
            openSelectWfInfo();
            return;
        }
        if (StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            showMessage("请选择废物代码！");
            openSelectWfInfo();
            return;
        }
        if (StringUtils.isBlankOrEmpty(wfFormInfo.getWfName())) {
            showMessage("请填写废物名称！");
            pickName();
            return;
        }
        if (ArrayUtil.isEmpty(selectedDangerous)) {
            showMessage("请选择危险特性！");
            return;
        }
        if (StringUtils.isBlankOrEmpty(wfFormInfo.getOrganizationName())) {
            showMessage("请填写组织名称！");
            return;
        }
        if (StringUtils.isBlankOrEmpty(wfFormInfo.getOrganizationCode())) {
            showMessage("请填写组织代码！");
            return;
        }
        // The organization code must pass the credit-code check, not just be present.
        if (!CreditCodeUtils.isValidCreditCode(wfFormInfo.getOrganizationCode())) {
            showMessage(ResourceUtils.getString(R.string.organization_valid_error));
            return;
        }
        if (StringUtils.isBlankOrEmpty(wfFormInfo.getWfCollectDate())) {
            showMessage("请选择产生日期！");
            return;
        }

        //保存数字识别码信息
        SzsbmApi api = new SzsbmApi();
        // Identity and template fields come from the parsed record. keyValues carries the original
        // pairs merged with the edited fields.
        api.setSzsbm(szsbmBean.getSZSBM()) //编码
                .setKeyValues(buildKeyValueJson())
                .setCreate(0)
                .setTemplateType(szsbmBean.getTemplateType())
                .setTemplateID(szsbmBean.getTemplateID())
                .setOrganizationCode(wfFormInfo.getOrganizationCode())
                .setOrganizationName(wfFormInfo.getOrganizationName())
                .setContactName(wfFormInfo.getContactName())
                .setContactNumber(wfFormInfo.getContactNumber())
                .setWfCode(wfFormInfo.getWfCode())
                .setCollectDate(wfFormInfo.getWfCollectDate());
        new HttpRequest(this)
                .request(api)
                .enqueue(new HttpCallback<HttpData<SzsbmApi.Bean>>(this) {
                    @Override
                    public void onSuccess(HttpData<SzsbmApi.Bean> result) {
                        // Only a response with data counts as success. It caches the returned info
                        // under the organization code, then RESULT_OK makes start's callback run
                        // before the screen finishes. Without data, the screen stays open.
                        if (result.getData() != null) {
                            EditSZSBMActivity.this.showMessage(getString(R.string.update_szsbm_success));
                            SzsbmInfoCache.getInstance().save(wfFormInfo.getOrganizationCode(), result.getData().getSzsbmInfo());
                            EditSZSBMActivity.this.setResult(RESULT_OK);
                            EditSZSBMActivity.this.finish();
                        }
                    }
                });
    }
}
