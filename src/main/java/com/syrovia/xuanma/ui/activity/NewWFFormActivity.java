/*
 * Collects a waste record into one WFFormInfoBean and opens PrintActivity once the required parts
 * are present. Each field has a setter that writes both the on-screen SelectView and the bean, so
 * the two stay matched. onClick routes each row to a picker, dialog or sub-screen whose result
 * comes back through one of those setters. Choosing a waste entry fills code, class and
 * components, then prefills from the entries WorkflowCache remembers under that waste code; values
 * the user picks later are added back to the cache under the same code. initViews has to run
 * before initData, which sets the defaults through the views it creates.
 */
package com.syrovia.xuanma.ui.activity;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.constant.Constants;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;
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
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.base.BaseActivity;
import app.cache.OrganizationCache;
import app.cache.WorkflowCache;
import app.listeners.NewWFFormMapListener;
import app.listeners.NewWFFormStringListener;
import app.listeners.NewWFFormStringListener2;
import app.listeners.NewWFFormThreeIntListener;
import app.ui.select.CheckboxListAdapter;

import framework.InputSource;
import framework.RecyclerListeners;

import dialog.CommonDialogs;
import dialog.DatePickerDialogs;
import dialog.InputDialogs;
import dialog.SelectDialogs;

public class NewWFFormActivity extends BaseActivity implements RecyclerListeners.OnItemClickListener {
    public static final String TAG = "NewWFFormActivity";

    public SelectView organizationSelect;
    public SelectView contactSelect;
    public SelectView classSelect;
    public SelectView codeSelect;
    public SelectView nameSelect;
    public SelectView formSelect;
    public SelectView dangComponentSelect;
    public SelectView mainComponentSelect;
    public SelectView attentionSelect;
    public SelectView weightSelect;
    public SelectView remarkSelect;
    public SelectView dateSelect;
    public AppCompatButton nextButton;

    public RecyclerView typeRecycler;
    public CheckboxListAdapter typeAdapter;


    public WFFormInfoBean wfFormInfo;
    /**
     * The same list instance is given to typeAdapter in initViews, so it is cleared and refilled
     * in place rather than reassigned. Its entries are display words, not hazard codes, and
     * syncDangerousDesc copies them into the bean.
     */
    public ArrayList<String> dangerousTypes = new ArrayList<>();
    /**
     * Index of the chosen row in the wf_form_array resource. It starts at 0, so the first row is
     * preselected before any choice is made.
     */
    public int formIndex = 0;

    public OrganizationBean selectedOrganization;

    /**
     * The four static dispatch methods let separate listener classes reach the private handlers.
     * Each only forwards its arguments, and none of the handlers uses the InputSource argument.
     */
    public static void dispatchDate(NewWFFormActivity activity, InputSource ins, int year, int month, int day) {
        activity.onDateSet(ins, year, month, day);
    }

    public static void dispatchRemark(NewWFFormActivity activity, InputSource ins, String remark) {
        activity.applyRemark(ins, remark);
    }

    public static void dispatchWeight(NewWFFormActivity activity, InputSource ins, String weight) {
        activity.applyWeight(ins, weight);
    }

    public static void dispatchForm(NewWFFormActivity activity, InputSource ins, HashMap maps) {
        activity.applyForm(ins, maps);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wf_form;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void initData() {

        // Must come before the setters below, which all write into this bean.
        wfFormInfo = new WFFormInfoBean();

        typeAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.wf_types)));

        // Defaults the collection date to today in yyyy-MM-dd form.
        setCollectDate(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTimeInMillis()));

        // The form defaults to the literal "固态" while formIndex stays 0, and showFormPicker
        // preselects the row from that index.
        setForm("固态");

        // onOrganizationSelected stores each choice as the cache's default, so a new form starts
        // with the last organization; a null default leaves the organization fields empty.
        selectedOrganization = OrganizationCache.getInstance().getDefaultOrganization();
        refreshOrganizationFields();
    }

    @Override
    public void initViews() {

        organizationSelect = findViewById(R.id.select_wf_organization);
        contactSelect = findViewById(R.id.select_wf_contact);

        codeSelect = findViewById(R.id.select_wf_code);
        classSelect = findViewById(R.id.select_wf_class);

        nameSelect = findViewById(R.id.select_wf_name);
        formSelect = findViewById(R.id.select_wf_form);

        dangComponentSelect = findViewById(R.id.select_wf_dang_component);
        mainComponentSelect = findViewById(R.id.select_wf_main_component);
        attentionSelect = findViewById(R.id.select_wf_need_attention);
        remarkSelect = findViewById(R.id.select_wf_remark);

        weightSelect = findViewById(R.id.select_wf_weight);
        dateSelect = findViewById(R.id.select_wf_date);

        nextButton = findViewById(R.id.wf_next_btn);

        typeRecycler = findViewById(R.id.wf_type_recycler_view);

        typeAdapter = new CheckboxListAdapter(this, dangerousTypes);
        typeAdapter.setOnItemClickListener(this);
        typeRecycler.setAdapter(typeAdapter);

        // codeSelect and classSelect are registered here but have no branch of their own in
        // onClick; they reach the final else, which opens the waste-entry picker.
        setOnClickListener(organizationSelect, contactSelect, codeSelect, classSelect, nameSelect, formSelect,
                dangComponentSelect, remarkSelect, weightSelect, dateSelect, mainComponentSelect,
                attentionSelect, nextButton);
    }


    @Override
    public void onClick(View v) {
        // Organization and contact share one picker because both are filled from the same
        // OrganizationBean.
        if (v == organizationSelect || v == contactSelect) {
            showOrganizationPicker();
        } else if (v == nameSelect) {
            loadWfNameOptions();
        } else if (v == formSelect) {
            showFormPicker();
        } else if (v == dangComponentSelect) {
            loadDangComponentOptions();
        } else if (v == mainComponentSelect) {
            loadMainComponentOptions();
        } else if (v == attentionSelect) {
            loadAttentionOptions();
        } else if (v == dateSelect) {
            showDatePicker();
        } else if (v == weightSelect) {
            // Weight and remark use free-text dialogs seeded with the current value; the results
            // are handled by applyWeight and applyRemark through the dispatch methods.
            showTextInput(
                    String.valueOf(weightSelect.getTitle()),
                    wfFormInfo.getWfWeight(),
                    new NewWFFormStringListener(this)
            );
        } else if (v == remarkSelect) {
            showTextInput(
                    String.valueOf(remarkSelect.getTitle()),
                    wfFormInfo.getWfRemark(),
                    new NewWFFormStringListener2(this)
            );
        } else if (v == nextButton) {
            submit();
        } else {
            showWfInfoPicker();
        }
    }

    // Toggles the tapped hazard type
    @Override
    public void onItemClick(RecyclerView rv, View iv, int pos) {
        // Membership is checked by text, so the row's display word is what gets stored, the same
        // kind of entry setDangerousAttributes puts in the list.
        String itemData = typeAdapter.getItem(pos);
        if (dangerousTypes.contains(itemData)) {
            dangerousTypes.remove(itemData);
        } else {
            dangerousTypes.add(itemData);
        }
        syncDangerousDesc();
    }

    public final void submit() {
        // Checks run in this order and stop at the first gap, opening the matching picker where
        // there is one. Weight, remark, form and contact are not required. Example: with class and
        // code chosen but no name, only the name message shows and the name screen opens.
        if (wfFormInfo == null || StringUtils.isBlankOrEmpty(wfFormInfo.getWfClassID())) {
            showMessage("请选择废物类别！");
            showWfInfoPicker();
        } else if (StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            showMessage("请选择废物代码！");
            showWfInfoPicker();
        } else if (StringUtils.isBlankOrEmpty(wfFormInfo.getWfName())) {
            showMessage("请填写废物名称！");
            loadWfNameOptions();
        } else if (ArrayUtil.isEmpty(dangerousTypes)) {
            showMessage("请选择危险特性！");
        } else if (StringUtils.isBlankOrEmpty(wfFormInfo.getOrganizationCode())) {
            showMessage("请选择产生单位信息！");
            showOrganizationPicker();
        } else if (StringUtils.isBlankOrEmpty(wfFormInfo.getWfCollectDate())) {
            showMessage("请选择产生日期！");
        } else {
            PrintActivity.startPrintActivity(this, wfFormInfo);
        }
    }

    public final void showFormPicker() {
        SelectDialogs.SelectDialogBuilder builder = new SelectDialogs.SelectDialogBuilder(this);
        builder.titleView.setText(getString(R.string.select_wf_form_title));
        SelectDialogs.SelectDialogBuilder listBuilder =
                builder.setSelectItems(getResources().getStringArray(R.array.wf_form_array));
        listBuilder.adapter.setSingleSelect();
        // Preselects the form chosen last time, with the picked row handed to
        // NewWFFormMapListener.
        listBuilder.adapter.setSelectedItems(new int[]{formIndex});
        listBuilder.listener = new NewWFFormMapListener(this);
        listBuilder.show();
    }


    public final void showWfInfoPicker() {
        // The chosen entry arrives in fillWfInfo; a null result changes nothing on the form.
        SelectWFInfoActivity.start(this, this::fillWfInfo);
    }

    private void fillWfInfo(WFInfoBean info) {
        if (info == null) return;
        String wfClassName = info.getWfClassName();
        wfFormInfo.setWfCode(info.getWfCode());
        wfFormInfo.setWfClassID(info.getWfClassID());
        wfFormInfo.setWfClassName(info.getWfClassName());

        // Joins ID and name with a space, and a missing part becomes empty: ID "X1" and name "Oil"
        // give "X1 Oil", while ID "X1" with no name gives "X1 " with a trailing space.
        String classDesc = String.format("%s %s",
                StringUtils.defaultIfEmpty(info.getWfClassID(), ""),
                StringUtils.defaultIfEmpty(wfClassName, "")
        );
        wfFormInfo.setWfClassDesc(classDesc);
        // The name is cleared because remembered names are kept per waste code; the prefill below
        // may supply one for the new code.
        wfFormInfo.setWfName("");
        wfFormInfo.setWfDangComponent(info.getWfDangComponent());
        wfFormInfo.setWfMainComponent(info.getWfMainComponent());
        wfFormInfo.setWfNeedAttention(info.getWfNeedAttention());

        codeSelect.setValue(info.getWfCode());
        classSelect.setValue(classDesc);
        nameSelect.setValue("");
        dangComponentSelect.setValue(info.getWfDangComponent());
        mainComponentSelect.setValue(info.getWfMainComponent());
        attentionSelect.setValue(info.getWfNeedAttention());

        // applyInputInfo runs later, once the cache answers and the posted task executes.
        // Remembered first entries for this code then replace the name and component values set
        // just above, where they exist. The hazard types below are set right away.
        loadWfInfoFromServer();
        setDangerousAttributes(info.getWfDangerous());
    }

    public final void showOrganizationPicker() {
        OrganizationManageActivity.startForResult(
                this, selectedOrganization, "setDefault",
                this::onOrganizationSelected
        );
    }

    private void onOrganizationSelected(OrganizationBean organization) {
        selectedOrganization = organization;
        refreshOrganizationFields();
        // Saving it as the default makes the next form start with the same organization in
        // initData.
        OrganizationCache.getInstance().setDefaultOrganization(organization);
    }

    @SuppressLint("SimpleDateFormat")
    public final void showDatePicker() {
        CommonDialogs.CommonDialogBuilder builder = new DatePickerDialogs.DatePickerDialogBuilder(this);
        builder.titleView.setText(getString(R.string.date_title));
        builder.confirmView.setText(getString(R.string.common_confirm));
        DatePickerDialogs.DatePickerDialogBuilder datePicker =
                ((DatePickerDialogs.DatePickerDialogBuilder) builder.setCancel(getString(R.string.common_cancel)))
                        .setDate(wfFormInfo.getWfCollectDate());
        datePicker.listener = new NewWFFormThreeIntListener(this);
        datePicker.show();
    }

    private void onDateSet(InputSource ins, int y, int m, int d) {

        // getInstance starts from the current moment; only the date part set below ends up in the
        // formatted string.
        Calendar dc = Calendar.getInstance();
        dc.set(Calendar.YEAR, y);
        // Calendar counts months from zero, while this handler treats the incoming month as
        // one-based: month 3, day 15 sets MONTH to 2 and formats as "-03-15".
        dc.set(Calendar.MONTH, m - 1);
        dc.set(Calendar.DAY_OF_MONTH, d);

        String date = new SimpleDateFormat("yyyy-MM-dd").format(dc.getTime());

        setCollectDate(date);
    }

    /**
     * Each load method captures the row title and current value first, then waits for the cache
     * map before building its list; the screen itself is launched through post.
     */
    public final void loadAttentionOptions() {
        String title = String.valueOf(attentionSelect.getTitle());
        String existing = wfFormInfo.getWfNeedAttention();
        WorkflowCache.getInstance()
                .getInputCache(parsed -> showAttentionDialog(title, existing, parsed));
    }

    public final void loadDangComponentOptions() {
        String title = String.valueOf(dangComponentSelect.getTitle());
        String existing = wfFormInfo.getWfDangComponent();
        WorkflowCache.getInstance()
                .getInputCache(parsed -> showDangComponentSelector(title, existing, parsed));
    }

    public final void loadMainComponentOptions() {
        String title = String.valueOf(mainComponentSelect.getTitle());
        String existing = wfFormInfo.getWfMainComponent();
        WorkflowCache.getInstance()
                .getInputCache(parsed -> showMainComponentSelector(title, existing, parsed));
    }

    public final void loadWfNameOptions() {
        String title = String.valueOf(nameSelect.getTitle());
        String existing = wfFormInfo.getWfName();
        WorkflowCache.getInstance()
                .getInputCache(parsed -> showWfNameSelector(title, existing, parsed));
    }

    public final void showTextInput(String title, String existing, InputDialogs.InputDialogCallback listener) {
        InputDialogs.InputDialogBuilder builder = new InputDialogs.InputDialogBuilder(this);
        builder.titleView.setText(title);
        InputDialogs.InputDialogBuilder contentBuilder = builder.setContent(existing);
        contentBuilder.inputView.setHint(ResourceUtils.getString(R.string.input_hint));
        InputDialogs.InputDialogBuilder dialogBuilder = contentBuilder.setKeyboardEnable(false);
        dialogBuilder.listener = listener;
        dialogBuilder.show();
    }

    public final void loadWfInfoFromServer() {
        // applyInputInfo is handed to post instead of running inside the cache callback, since it
        // writes to views.
        WorkflowCache.getInstance().getInputCache(map -> post(() -> applyInputInfo(map)));
    }

    // Prefills the fields with the first remembered entries for the current waste code
    private void applyInputInfo(Map<String, WFInputInfoBean> map) {
        if (map == null) {
            return;
        }

        // A missing code or no entry for it leaves the form untouched, and each list overrides its
        // field only when it has at least one entry.
        WFInputInfoBean info = map.get(wfFormInfo.getWfCode());

        if (info != null) {

            List<String> names = info.getWfName();
            if (!ArrayUtil.isEmpty(names)) {
                setWfName(names.get(0));
            }
            List<String> components = info.getWfDangComponent();
            if (!ArrayUtil.isEmpty(components)) {
                setDangComponent(components.get(0));
            }

            List<String> mainComponent = info.getWfMainComponent();
            if (!ArrayUtil.isEmpty(mainComponent)) {
                setMainComponent(mainComponent.get(0));
            }

            List<String> needs = info.getWfNeedAttention();
            if (!ArrayUtil.isEmpty(needs)) {
                setNeedAttention(needs.get(0));
            }
        }
    }

    public final void refreshOrganizationFields() {
        // A null organization blanks all four bean fields and both rows, so an earlier selection
        // does not stay visible.
        wfFormInfo.setOrganizationName(selectedOrganization != null ? selectedOrganization.getOrganizationName() : "");
        wfFormInfo.setOrganizationCode(selectedOrganization != null ? selectedOrganization.getOrganizationCode() : "");
        wfFormInfo.setContactName(selectedOrganization != null ? selectedOrganization.getContactName() : "");
        wfFormInfo.setContactNumber(selectedOrganization != null ? selectedOrganization.getContactNumber() : "");

        organizationSelect.setValue(StringUtils.defaultIfEmpty(wfFormInfo.getOrganizationName(), ""));
        // The contact row shows name and number separated by a space, and either part may be
        // empty.
        String contactText = String.format("%s %s",
                StringUtils.defaultIfEmpty(wfFormInfo.getContactName(), ""),
                StringUtils.defaultIfEmpty(wfFormInfo.getContactNumber(), ""));
        contactSelect.setValue(contactText);
    }

    private void showAttentionDialog(String title, String existing, Map<String, WFInputInfoBean> map) {

        // The attention choices come from the fixed wf_attention_array resource; the cache map
        // passed in does not feed this list.
        String[] sources = ResourceUtils.getStringArray(R.array.wf_attention_array);
        ArrayList<String> values = new ArrayList<>();

        if (sources != null) {
            Collections.addAll(values, sources);
        }

        post(() -> launchAttentionSelect(title, existing, values));
    }

    private void showDangComponentSelector(String title, String existing, Map<String, WFInputInfoBean> map) {
        // LinkedHashSet keeps remembered entries in stored order and drops repeats, and the
        // current value is added last only if it is not already among them. Example: remembered
        // "a","b" with current "b" give ["a","b"], while current "c" gives ["a","b","c"].
        LinkedHashSet<String> values = new LinkedHashSet<>();
        if (map != null && !StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WFInputInfoBean item = map.get(wfFormInfo.getWfCode());
            if (item != null && !ArrayUtil.isEmpty(item.getWfDangComponent())) {
                values.addAll(item.getWfDangComponent());
            }
        }

        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfDangComponent())) {
            values.add(wfFormInfo.getWfDangComponent());
        }
        ArrayList<String> list = new ArrayList<>(values);
        post(() -> launchDangComponentInput(title, existing, list));
    }

    private void showMainComponentSelector(String title, String existing, Map<String, WFInputInfoBean> map) {
        LinkedHashSet<String> values = new LinkedHashSet<>();
        if (map != null && !StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WFInputInfoBean item = map.get(wfFormInfo.getWfCode());
            if (item != null && !ArrayUtil.isEmpty(item.getWfMainComponent())) {
                values.addAll(item.getWfMainComponent());
            }
        }

        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfMainComponent())) {
            values.add(wfFormInfo.getWfMainComponent());
        }

        ArrayList<String> list = new ArrayList<>(values);
        post(() -> launchMainComponentInput(title, existing, list));
    }

    private void showWfNameSelector(String title, String existing, Map<String, WFInputInfoBean> map) {
        // Unlike the component lists, the current name is not added to the choices; it is only
        // passed as the starting text.
        LinkedHashSet<String> values = new LinkedHashSet<>();
        if (map != null && !StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WFInputInfoBean item = map.get(wfFormInfo.getWfCode());
            if (item != null && !ArrayUtil.isEmpty(item.getWfName())) {
                values.addAll(item.getWfName());
            }
        }

        ArrayList<String> list = new ArrayList<>(values);
        post(() -> launchWfNameInput(title, existing, list));
    }

    private void launchAttentionSelect(String title, String existing, ArrayList<String> dataList) {
        // Attention is the one field that uses the multi-select screen, so its result joins tapped
        // keywords and typed text into one string.
        MultiSelectInputActivity.start(this, title, existing, dataList, this::onAttentionChanged);
    }

    private void launchDangComponentInput(String title, String existing, ArrayList<String> dataList) {
        InputInfoActivity.start(this, title, existing, dataList, this::onDangComponentChanged);
    }

    private void onDangComponentChanged(String value) {
        setDangComponent(value);
        // The value is remembered only when a waste code is set, since the cache is keyed by code;
        // without one it stays on this form alone.
        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WorkflowCache.getInstance().addDangComponent(wfFormInfo.getWfCode(), value);
        }
    }

    private void launchMainComponentInput(String title, String existing, ArrayList<String> dataList) {
        InputInfoActivity.start(this, title, existing, dataList, this::onMainComponentChanged);
    }

    private void onMainComponentChanged(String value) {
        setMainComponent(value);
        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WorkflowCache.getInstance().addMainComponent(wfFormInfo.getWfCode(), value);
        }
    }

    private void launchWfNameInput(String title, String existing, ArrayList<String> dataList) {
        InputInfoActivity.start(this, title, existing, dataList, this::onWfNameChanged);
    }

    private void onWfNameChanged(String value) {
        setWfName(value);
        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WorkflowCache.getInstance().addName(wfFormInfo.getWfCode(), value);
        }
    }

    private void onAttentionChanged(String value) {
        setNeedAttention(value);
        if (!StringUtils.isBlankOrEmpty(wfFormInfo.getWfCode())) {
            WorkflowCache.getInstance().addNeedAttention(wfFormInfo.getWfCode(), value);
        }
    }




    // Maps each listed hazard code to its display word, without duplicates
    public final void setDangerousAttributes(String text) {
        // Called from fillWfInfo with the entry's hazard codes, so any earlier ticks are
        // discarded, including ones the user set by hand.
        dangerousTypes.clear();
        if (!StringUtils.isBlankOrEmpty(text)) {
            String source = StringUtils.removeWhitespace(text);
            String[] dangerous = StringUtils.splitListItems(source);
            if (dangerous != null && dangerous.length > 0) {
                for (int i = 0; i < dangerous.length; i++) {
                    // Codes missing from WFTXWordMap or mapping to a blank word are skipped, and
                    // two codes mapping to the same word add it once.
                    String text2 = Constants.WFTXWordMap.get(dangerous[i]);
                    if (!StringUtils.isBlankOrEmpty(text2) && !dangerousTypes.contains(text2)) {
                        dangerousTypes.add(text2);
                    }
                }
            }
        }
        // The type list is rebound because dangerousTypes changed in place, and then the list is
        // copied to the bean.
        typeAdapter.notifyDataSetChanged();
        syncDangerousDesc();
    }

    /**
     * These setters write the view and the bean together; changing only one would let the shown
     * value differ from what is printed.
     */
    public final void setCollectDate(String date) {
        dateSelect.setValue(date);
        wfFormInfo.setWfCollectDate(date);
    }

    private void applyWeight(InputSource inputSource, String data) {
        wfFormInfo.setWfWeight(data);
        weightSelect.setValue(data);
    }

    private void applyRemark(InputSource inputSource, String data) {
        wfFormInfo.setWfRemark(data);
        remarkSelect.setValue(data);
    }

    // The selection map holds the chosen index and its text
    private void applyForm(InputSource inputSource, HashMap data) {
        Iterator it = data.keySet().iterator();
        while (it.hasNext()) {
            // Each key is a selected row's index, and the last one iterated wins; with the
            // single-select list there is one key. showFormPicker preselects this index next time.
            formIndex = (int) it.next();
        }
        // The text is looked up under the same Integer key, so the map's value for it must be the
        // row's text.
        String form = (String) data.get(formIndex);
        setForm(form);
    }

    public final void setForm(String form) {
        formSelect.setValue(form);
        wfFormInfo.setWfForm(form);
    }

    public final void setNeedAttention(String attention) {
        attentionSelect.setValue(attention);
        wfFormInfo.setWfNeedAttention(attention);
    }

    public final void setDangComponent(String component) {
        dangComponentSelect.setValue(component);
        wfFormInfo.setWfDangComponent(component);
    }

    public final void setMainComponent(String mainComponent) {
        mainComponentSelect.setValue(mainComponent);
        wfFormInfo.setWfMainComponent(mainComponent);
    }

    public final void setWfName(String name) {
        nameSelect.setValue(name);
        wfFormInfo.setWfName(name);
    }

    public final void syncDangerousDesc() {
        // Called after every change to dangerousTypes so the bean's description matches the ticked
        // rows.
        wfFormInfo.setWfDangerousDesc(dangerousTypes);
    }
}
