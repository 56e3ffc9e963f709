/*
 * Shows a pull-to-refresh list of label templates for a template user and returns RESULT_OK once
 * one is picked. When the intent carries a user id, initData asks LabelsManager to load that
 * user's online labels and registers a handler on the shared sOnlineLabels change notifier. The
 * handler copies the loaded labels into the labels field and redraws the list, and a refresh
 * repeats the load. Without a user id nothing is loaded, so the empty state is shown. A click
 * stores the chosen label in TemplateCache under the user id, and start() turns an OK result into
 * a callback.
 */
package com.syrovia.xuanma.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.StringUtils;
import com.syrovia.view.HandlerUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.widget.StatusLayout;

import java.util.List;

import ui.StatusHost;

import base.BaseActivity;

import cache.TemplateCache;

import framework.AppContext;
import framework.BaseAdapter;

import app.ui.select.LabelSelectAdapter;

import util.IntentUtils;

public final class SelectTemplateActivity extends BaseActivity implements StatusHost, BaseAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TEMPLATE_USER_ID_EXTRA = "templateUserID";
    public static final String DEFAULT_TEMPLATE_ID_EXTRA = "defaultTemplateID";
    public SwipeRefreshLayout swipeRefreshLayout;
    public StatusLayout statusLayout;
    public RecyclerView recyclerView;
    /**
     * Set only from the online label store when its change message arrives; stays null until then,
     * which updateLabelList treats as empty.
     */
    public List<LabelsManager.LabelInfo> labels;
    public LabelSelectAdapter adapter;
    public String templateUserId;
    public String defaultTemplateId;
    /**
     * Called with no arguments when the screen closes with RESULT_OK; the choice itself is left in
     * TemplateCache.
     */
    public interface TemplateSelectedCallback {
        void onSelected();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_template;
    }

    @Override
    public void initData() {
        templateUserId = IntentUtils.getString(this, TEMPLATE_USER_ID_EXTRA);
        defaultTemplateId = IntentUtils.getString(this, DEFAULT_TEMPLATE_ID_EXTRA);

        // recyclerView is used here, so this relies on initViews having already bound it; the
        // adapter is built here because both ids come from the intent.
        adapter = new LabelSelectAdapter(this, defaultTemplateId, templateUserId);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Only a non-empty user id triggers a load; otherwise the list is drawn at once from the
        // still-null labels and shows the empty state.
        if (!StringUtils.isEmpty(templateUserId)) {
            loadOnlineLabels();
        } else {
            updateLabelList();
        }
    }

    @Override
    public void initViews() {
        swipeRefreshLayout = findViewById(R.id.select_template_swipe);
        statusLayout = findViewById(R.id.select_template_sv);
        recyclerView = findViewById(R.id.select_template_rv);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.common_accent_color));
        swipeRefreshLayout.setOnRefreshListener(this);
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
    public void showEmpty() {
        StatusHost.super.showEmpty();
    }

    @Override
    public void showContent() {
        StatusHost.super.showContent();
    }

    /**
     * The null check covers calls made before initViews has bound the view; only an active spinner
     * is stopped.
     */
    public final void stopRefreshing() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only message code 10 replaces labels with the store's current list; any other code redraws
     * the existing list, which still stops the spinner. Returning true marks the message handled.
     */
    private boolean handleLabelMessage(Message msg) {
        if (msg.what == 10) {
            labels = LabelsManager.sOnlineLabels.getLabels();
        }
        updateLabelList();
        return true;
    }

    /**
     * Clearing before registering leaves a single handler for this screen, so repeated
     * pull-to-refresh calls do not stack up handlers that would each redraw the list.
     */
    public final void loadOnlineLabels() {
        LabelsManager.loadOnlineLabelInfos(templateUserId);
        LabelsManager.sOnlineLabels.piLabelChanged.clear();
        LabelsManager.sOnlineLabels.piLabelChanged.register(HandlerUtils.createHandler(this::handleLabelMessage));
    }

    public static void start(AppContext context, String templateUserId, String defaultTemplateId, TemplateSelectedCallback callback) {
        Intent intent = new Intent(context, SelectTemplateActivity.class);

        intent.putExtra(TEMPLATE_USER_ID_EXTRA, templateUserId);
        intent.putExtra(DEFAULT_TEMPLATE_ID_EXTRA, defaultTemplateId);
        context.startForResult(intent, (resultCode, data) -> onTemplateResult(callback, resultCode, data));
    }

    /**
     * -1 is Activity.RESULT_OK; a null callback or any other result is ignored, and data is never
     * read.
     */
    public static void onTemplateResult(TemplateSelectedCallback callback, int resultCode, Intent data) {
        if (callback == null) return;
        if (resultCode == -1) {
            callback.onSelected();
        }
    }

    @Override
    public void onRefresh() {
        loadOnlineLabels();
    }

    @Override
    public void onDestroy() {
        // Listeners are only registered in online mode, so only then are they cleared, dropping
        // the handler bound to this activity.
        if (!StringUtils.isEmpty(templateUserId)) {
            LabelsManager.sOnlineLabels.piLabelChanged.clear();
        }
        super.onDestroy();
    }

    /**
     * Runs on first draw and on each label message; the spinner is stopped first so a refresh ends
     * even when the result is empty.
     */
    public final void updateLabelList() {
        stopRefreshing();
        if (ArrayUtil.isEmpty(labels)) {
            showEmpty();
        } else {
            showContent();
            adapter.setItems(labels);
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        // The position indexes labels directly, matching the list last handed to the adapter in
        // updateLabelList.
        LabelsManager.LabelInfo labelInfo = labels.get(position);
        if (labelInfo != null) {
            TemplateCache.getInstance().setTemplate(templateUserId, labelInfo);
        }
        // The result is OK even if the entry at that position was null and nothing was cached.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
