/*
 * Lists saved waste forms from WorkflowCache, sorted by their create time, and reloads them on
 * swipe-to-refresh. The cache result is moved onto the UI thread before the adapter and refresh
 * indicator are touched. Tapping a row or its print button opens that record in
 * WFHistoryFormActivity and closes this screen. The delete button asks for confirmation, removes
 * the row, and writes the adapter's remaining items back to the cache. The create button opens
 * NewWFFormActivity.
 */
package com.syrovia.xuanma.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapter.WFHistoryFormAdapter;
import app.base.BaseActivity;
import app.cache.WorkflowCache;
import core.RecyclerListeners;

/**
 * 历史表单管理
 */
public class WFHistoryFormManagerActivity extends BaseActivity implements RecyclerListeners.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RecyclerListeners.OnChildClickListener {

    public static final String TAG = "WFHistoryFormManagerActivity";

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView formRecyclerView;
    public WFHistoryFormAdapter formAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wf_form_history;
    }

    /**
     * 获取所有历史创建的数据
     */
    @Override
    public void initData() {
        loadForms();
    }

    /**
     * 点击删除和打印
     */
    @Override
    public void onChildClick(RecyclerView parent, View itemView, int position) {
        if (itemView.getId() == R.id.item_wf_delete) {
            // The position is captured at click time and used once the user confirms the deletion.
            showConfirmDialog(getString(R.string.common_delete_dialog_title), getString(R.string.common_delete), (dialog, index, text) -> deleteForm(position));
        } else if (itemView.getId() == R.id.item_wf_print) {
            openForm(position);
        }
    }

    @Override
    public void initViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.wf_history_swipe);
        formRecyclerView = (RecyclerView) findViewById(R.id.wf_history_rv);
        formAdapter = new WFHistoryFormAdapter(this);
        formAdapter.setOnItemClickListener(this);
        formAdapter.setOnChildClickListener(R.id.item_wf_delete, this);
        formAdapter.setOnChildClickListener(R.id.item_wf_print, this);
        formRecyclerView.setAdapter(formAdapter);
        // With no item animator, rows are removed and replaced without change animations.
        formRecyclerView.setItemAnimator(null);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.common_accent_color));
        swipeRefresh.setOnRefreshListener(this);
        setOnClickListenerByIds(R.id.create_wf_form_btn);
    }

    @Override
    public void onRefresh() {
        loadForms();
    }

    public final void stopRefreshing() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    public final void deleteForm(int position) {
        showMessage(getString(R.string.delete_wf_form_success));
        // The row is removed first, then the adapter's whole remaining list is saved, so the cache
        // matches what is shown.
        formAdapter.removeItemAt(position);
        WorkflowCache.getInstance().saveFormHistoryList(formAdapter.items);
    }

    public final void loadForms() {
        WorkflowCache.getInstance().getFormHistory(formInfoList -> onFormsLoaded(formInfoList));
    }

    /**
     * 产生的时间排序
     */
    private void onFormsLoaded(List<WFFormInfoBean> formInfoList) {
        // Only a non-empty list is sorted; a null or empty result is still passed on so the
        // refresh indicator stops.
        if (!ArrayUtil.isEmpty(formInfoList)) {
            Collections.sort(formInfoList, new Comparator<WFFormInfoBean>() {
                @Override
                public int compare(WFFormInfoBean o1, WFFormInfoBean o2) {
                    return compareCreateTime(o1, o2);
                }
            });
        }
        postForms(formInfoList);
    }

    /**
     * 秒为单位
     */
    public static int compareCreateTime(WFFormInfoBean o1, WFFormInfoBean o2) {
        String time1 = o1.getCreateTime();
        String time2 = o2.getCreateTime();
        // Compares the two createTime strings at one-second precision through DateTimeUtils; the
        // resulting order follows that utility's comparison.
        return DateTimeUtils.compareDatesWithFormat(time1, time2, false, DateTimeUtils.TimeFormat.Second);
    }

    public final void postForms(final List<WFFormInfoBean> formInfoList) {
        // The cache callback result is applied via runOnUiThread because the adapter and the
        // SwipeRefreshLayout are views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showForms(formInfoList);
            }
        });
    }

    private void showForms(List<WFFormInfoBean> formInfoList) {
        stopRefreshing();
        formAdapter.setItems(formInfoList);
    }

    public final void openForm(int position) {
        WFFormInfoBean formInfo = formAdapter.getItem(position);
        WFHistoryFormActivity.start(this, formInfo);
        // The history screen closes after handing the record to the form screen.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only create_wf_form_btn is registered for clicks, so any click here starts a new form
        // and closes this list.
        openActivity(NewWFFormActivity.class);
        finish();
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position) {
        openForm(position);
    }
}
