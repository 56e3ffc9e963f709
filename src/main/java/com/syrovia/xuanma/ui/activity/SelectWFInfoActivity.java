/*
 * Lets the user pick a workflow info entry from a searchable list and hands it back to the caller.
 * initData asks WorkflowCache for category info; the loaded items replace wfInfos, are sorted on a
 * background executor by class id and then code, and are posted back to the main thread for
 * display. Each change in the search box filters wfInfos off the main thread and posts the matches
 * to the same showList, so the adapter holds either the full list or a filtered one. A click
 * returns the adapter's item as a Serializable extra, which start() passes to the callback.
 */
package com.syrovia.xuanma.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.StringUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.global.GlobalApi;
import com.syrovia.xuanma.http.model.IFilter;
import com.syrovia.xuanma.http.model.wf.WFInfoBean;
import com.syrovia.xuanma.widget.StatusLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ui.StatusHost;

import base.BaseActivity;

import cache.BackgroundExecutor;
import app.cache.WorkflowCache;

import framework.AppContext;
import framework.BaseAdapter;

import app.ui.select.WfInfoAdapter;

public class SelectWFInfoActivity extends BaseActivity implements StatusHost, BaseAdapter.OnItemClickListener, TextWatcher {
    public static final String TAG = "SelectWFInfoActivity";
    public static final String RESULT_DATA_EXTRA = "resultData";
    public StatusLayout statusLayout;
    public AppCompatEditText searchEditView;
    public RecyclerView recyclerView;
    public WfInfoAdapter adapter;
    /**
     * Starts empty so a search typed before loading finishes filters an empty list instead of
     * null.
     */
    public List<WFInfoBean> wfInfos = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_wf_info;
    }

    @Override
    public void initData() {
        loadWfInfos();
    }

    @Override
    public void initViews() {
        searchEditView = findViewById(R.id.wf_search_edit_view);
        statusLayout = findViewById(R.id.select_wf_sv);
        recyclerView = findViewById(R.id.select_wf_rv);
        searchEditView.addTextChangedListener(this);
        adapter = new WfInfoAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showLoading() {
        StatusHost.super.showLoading();
    }

    @Override
    public void showLoading(int viewId) {
        StatusHost.super.showLoading(viewId);
    }

    @Override
    public void showError(StatusLayout.RetryListener retryListener) {
        StatusHost.super.showError(retryListener);
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void showStatusView(Drawable icon, CharSequence message, StatusLayout.RetryListener retryListener) {
        StatusHost.super.showStatusView(icon, message, retryListener);
    }

    @Override
    public void showStatusRes(int iconId, int messageId, StatusLayout.RetryListener retryListener) {
        StatusHost.super.showStatusRes(iconId, messageId, retryListener);
    }

    @Override
    public void showContent() {
        StatusHost.super.showContent();
    }

    @Override
    public void showEmpty() {
        StatusHost.super.showEmpty();
    }

    public interface WfInfoSelectedCallback {
        void onSelected(WFInfoBean wfInfo);
    }

    /**
     * Returns early on null data, so a result without an intent never reaches the callback even
     * when the code is OK; -1 is Activity.RESULT_OK.
     */
    public static void onWfInfoResult(WfInfoSelectedCallback callback, int resultCode, Intent data) {
        if (callback == null)
            return;
        if (data == null) return;
        WFInfoBean wfInfoBean = (WFInfoBean) data.getSerializableExtra(RESULT_DATA_EXTRA);
        if (resultCode == -1) {
            callback.onSelected(wfInfoBean);
        }
    }

    public static void start(AppContext context, WfInfoSelectedCallback callback) {
        Intent intent = new Intent(context, SelectWFInfoActivity.class);
        context.startForResult(intent, (resultCode, data) -> {
            onWfInfoResult(callback, resultCode, data);
        });

    }

    public final void loadWfInfos() {
        WorkflowCache.getInstance().getCategoryInfo(this::onWfInfoLoaded);
    }

    /**
     * A null bean leaves the screen as it is. An empty item list keeps the previous wfInfos, but
     * the sort and display still run, so on first load the screen falls back to the empty state.
     */
    private void onWfInfoLoaded(GlobalApi.Bean bean) {
        if (bean != null) {
            if (!ArrayUtil.isEmpty(bean.getItems()))
                wfInfos = bean.getItems();
            BackgroundExecutor.get().execute(this::sortWfInfos);
        }
    }

    /**
     * Runs on the background executor and reorders wfInfos in place; display is then posted
     * because adapter updates must happen on the main thread.
     */
    private void sortWfInfos() {
        Collections.sort(wfInfos,SelectWFInfoActivity::compareWfInfo);
        post(this::showWfInfos);
    }

    /**
     * Orders by class id, and only when those compare equal, by code, both through
     * StringUtils.compareNatural; e.g. two entries sharing a class id are ordered by their codes
     * alone.
     */
    public static int compareWfInfo(WFInfoBean lhs, WFInfoBean rhs) {
        int diff = StringUtils.compareNatural(lhs.getWfClassID(), rhs.getWfClassID());
        if (diff == 0) {
            diff = StringUtils.compareNatural(lhs.getWfCode(), rhs.getWfCode());
        }
        return diff;
    }

    private void showWfInfos() {
        showList(wfInfos);
    }

    /**
     * Shared by the initial display and by search results; a null or empty list shows the empty
     * state without touching the adapter, which keeps its old items behind the empty view.
     */
    public final void showList(List<WFInfoBean> wfInfos) {
        if (ArrayUtil.isEmpty(wfInfos)) {
            showEmpty();
        } else {
            showContent();
            adapter.setItems(wfInfos);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every keystroke starts a new pass over the full list rather than over the previous matches,
     * so deleting characters widens the results again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        searchWfInfos(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public final void searchWfInfos(CharSequence query) {
        BackgroundExecutor.get().execute(() -> filterWfInfos(query));
    }

    private void filterWfInfos(CharSequence query) {
        // The matching rules live in IFilter.WfInfoFilter; the query is handed over as a String.
        List<WFInfoBean> infos = IFilter.WfInfoFilter.searchWfInfoList(wfInfos, String.valueOf(query));
        post(() -> {
            showList(infos);
        });
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        // Reads from the adapter rather than wfInfos, so a click in a filtered list returns the
        // entry shown at that position; getSerializableExtra in onWfInfoResult reads it back.
        setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_DATA_EXTRA, (Serializable) adapter.getItem(position)));
        finish();
    }
}
