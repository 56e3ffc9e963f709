/*
 * Lists the records held by the current organization and lets the user switch organization, pull
 * to refresh, delete or edit an entry, or show its QR code. Setting the organization derives
 * organizationCode. Then SzsbmCache hands the cached manager bean, possibly null, to
 * fetchSzsbmManagerData. That method requests fresh data with the cached maxTimeVersion, and
 * handleSzsbmManagerResult either merges the response with the cache on a background executor or
 * falls back to the cached list. The merge deduplicates, keeps state 0 items, sorts them by update
 * time, writes the result back to the cache and shows it on the UI thread.
 */
package com.syrovia.xuanma.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;
import cache.BackgroundExecutor;
import app.cache.OrganizationCache;
import cache.SzsbmCache;
import adapters.SzsbmAdapter;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ImageDialog;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.szsb.SZSBMManagerApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;
import com.syrovia.xuanma.http.model.szsb.KeyValueBean;
import com.syrovia.xuanma.http.model.szsb.SZSBMBean;
import com.syrovia.xuanma.http.model.szsb.SZSBMManagerBean;
import com.syrovia.xuanma.widget.StatusLayout;
import com.prirarel.http.factory.GsonFactory;
import com.prirarel.widget.bar.TitleBar;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.tencent.bugly.crashreport.CrashReport;

import ui.RecyclerListeners;

import com.google.gson.reflect.TypeToken;

import callback.ResponseCallback;

import requests.DeleteSzsbmRequest;
import requests.FetchSzsbmManagerRequest;

import ui.StatusHost;
import ui.StatusLayoutHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * As a StatusHost, it lets StatusLayoutHelper route loading, empty and error states into
 * statusLayout, while row button clicks and pull-to-refresh come back through the two listener
 * interfaces.
 */
public class SzsbmManageActivity extends BaseActivity implements StatusHost, RecyclerListeners.OnItemChildClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "SzsbmManageActivity";

    public StatusLayout statusLayout;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public SzsbmAdapter adapter;

    /**
     * Either set straight from the organization cache, from the newest loaded organization or from
     * the picker; may stay null when nothing is available.
     */
    public OrganizationBean organization;
    /**
     * Derived from organization in refreshOrganizationView and null without one. Used as the cache
     * key and request parameter, and read by callbacks to drop stale responses.
     */
    public String organizationCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_szsbm_manage;
    }

    @Override
    public void initData() {
        final OrganizationBean organization = OrganizationCache.getInstance().getCurrentOrganization();
        // A cached current organization with a usable code is shown at once; otherwise the screen
        // waits for the organization list to arrive.
        if (organization != null && !StringUtils.isBlankOrEmpty(organization.getOrganizationCode())) {
            this.organization = organization;
            refreshOrganizationView();
        } else {
            OrganizationCache.getInstance().subscribe(this::onOrganizationsLoaded);
        }
    }

    @Override
    public void initViews() {
        this.statusLayout = findViewById(R.id.szsbm_manage_sv);
        this.refreshLayout = findViewById(R.id.szsbm_manage_swipe);
        this.recyclerView = findViewById(R.id.szsbm_manage_rv);

        this.adapter = new SzsbmAdapter(this);
        this.adapter.addChildClickViewId(R.id.item_szsbm_qrcode, this);
        this.adapter.addChildClickViewId(R.id.item_szsbm_edit, this);
        this.adapter.addChildClickViewId(R.id.item_szsbm_delete, this);

        this.recyclerView.setAdapter(this.adapter);

        // With no item animator, setData and removeItem change rows without animated transitions.
        this.recyclerView.setItemAnimator(null);

        this.refreshLayout.setColorSchemeColors(getColor(R.color.common_accent_color));
        this.refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // Opens the organization picker in "select" mode with the current choice. The picked
        // organization comes back through onOrganizationSelected.
        OrganizationManageActivity.startForResult(
                this,
                this.organization,
                "select",
                this::onOrganizationSelected
        );
    }

    @Override
    public void onRefresh() {
        // Re-reads the cache and fetches again; the spinner is stopped in showSzsbms once any
        // result, even an empty or cached one, is displayed.
        watchSzsbmChanges();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return this.statusLayout;
    }

    @Override
    public void showRawAnim(int anim) {
        StatusLayoutHelper.showLoadingAnim(this, anim);
    }

    @Override
    public void hideLayout() {
        StatusLayoutHelper.showLoading(this);
    }

    @Override
    public void showStatusView(@Nullable Drawable icon, @Nullable CharSequence text, StatusLayout.RetryListener listener) {
        StatusLayoutHelper.showStatusView(this, icon, text, listener);
    }

    @Override
    public void showStatusRes(int icon, int title, StatusLayout.RetryListener listener) {
        StatusLayoutHelper.showResStatus(this, icon, title, listener);
    }

    @Override
    public void setRetryListener(StatusLayout.RetryListener listener) {
        StatusLayoutHelper.showErrorStatus(this, listener);
    }

    @Override
    public void clearStatus() {
        StatusLayoutHelper.showEmpty(this);
    }

    @Override
    public void showContent() {
        StatusLayoutHelper.hideStatus(this);
    }

    @Override
    public void onItemChildClick(RecyclerView rv, View view, int position) {
        final int viewId = view.getId();
        // Delete waits for the confirm dialog; the position captured at click time is passed along
        // when the user confirms.
        if (viewId == R.id.item_szsbm_delete) {
            showConfirmDialog(getString(R.string.common_delete_dialog_title), getString(R.string.common_delete),
                    (dialog, which, text) -> deleteSzsbm(position));
        } else if (viewId == R.id.item_szsbm_qrcode) {
            showQrCode(position);
        } else if (viewId == R.id.item_szsbm_edit) {
            editSzsbm(position);
        }
    }

    /**
     * Both comparators compare updateTime strings at second precision through DateTimeUtils. The
     * false flag is passed as is, so the resulting order direction is decided there.
     */
    public static int compareSzsbmByUpdateTime(SZSBMBean a, SZSBMBean b) {
        return DateTimeUtils.compareDatesWithFormat(a.getUpdateTime(), b.getUpdateTime(), false, DateTimeUtils.TimeFormat.Second);
    }

    public static int compareOrganizationByUpdateTime(OrganizationBean a, OrganizationBean b) {
        return DateTimeUtils.compareDatesWithFormat(a.getUpdateTime(), b.getUpdateTime(), false, DateTimeUtils.TimeFormat.Second);
    }

    private void onOrganizationsLoaded(List<OrganizationBean> organizationBeans) {
        if (!ArrayUtil.isEmpty(organizationBeans)) {
            // After sorting, element 0 becomes the organization. On an empty or null list the
            // previous value, possibly null, is kept and the view is still refreshed.
            Collections.sort(organizationBeans, SzsbmManageActivity::compareOrganizationByUpdateTime);
            this.organization = organizationBeans.get(0);
        }
        post(this::refreshOrganizationView);
    }

    private void onOrganizationSelected(OrganizationBean organizationBean) {
        this.organization = organizationBean;
        refreshOrganizationView();
    }

    /**
     * The item at the clicked position is read when the delete is confirmed. After the server
     * confirms the delete, that item is removed wherever it then sits in the list.
     */
    public final void deleteSzsbm(int position) {
        SZSBMBean item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        // The delete request identifies the record only by its SZSBM value.
        DeleteSzsbmRequest request = (DeleteSzsbmRequest) new DeleteSzsbmRequest(this).request(new SZSBMManagerApi().setSZSBM(item.getSZSBM()));
        request.execute(new ResponseCallback<HttpData<String>>(this) {
            @Override
            public void onSuccess(HttpData<String> data) {
                showMessage(getString(R.string.delete_szsbm_success));
                adapter.removeItem(item);
                SzsbmCache szsbmCache = SzsbmCache.getInstance();
                // Once the row is gone, the cached bean for the organization is fetched so its
                // list can be replaced by what the adapter now holds.
                szsbmCache.subscribe(organizationCode, this::updateCache);
            }

            private void updateCache(@Nullable SZSBMManagerBean szsbmManagerBean) {
                if (szsbmManagerBean != null) {
                    // The cached bean is given the adapter's own item list, so later cache reads
                    // reflect the list after removal.
                    szsbmManagerBean.setSZSBMInfos(adapter.items);
                    SzsbmCache szsbmCache = SzsbmCache.getInstance();
                    szsbmCache.put(organizationCode, szsbmManagerBean);
                }
            }
        });
    }

    public final void editSzsbm(int position) {
        SZSBMBean item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        // The item travels to the edit screen as JSON. When the edit screen reports back,
        // watchSzsbmChanges reloads the list.
        final String szsbmJson = GsonFactory.getSingletonGson().toJson(item);
        EditSZSBMActivity.start(this, szsbmJson, this.organizationCode, this::watchSzsbmChanges);
    }

    private void watchSzsbmChanges() {
        SzsbmCache szsbmCache = SzsbmCache.getInstance();
        // The subscriber receives the cached bean for this code, or null when none is cached.
        szsbmCache.subscribe(this.organizationCode, this::fetchSzsbmManagerData);
    }

    public final void fetchSzsbmManagerData(@Nullable SZSBMManagerBean bean) {
        // With no cached bean, an empty time version is sent.
        String maxTimeVersion = "";
        if (bean != null) {
            maxTimeVersion = bean.getMaxTimeVersion();
        }

        final String timeVersion = maxTimeVersion;
        // Captured at request time. If the user picks organization B while A's request is pending,
        // A's response no longer matches organizationCode and is ignored.
        final String requestCode = this.organizationCode;

        FetchSzsbmManagerRequest request = (FetchSzsbmManagerRequest) new FetchSzsbmManagerRequest(this).request(
                new SZSBMManagerApi().setOrganizationCode(this.organizationCode).setTimeVersion(timeVersion)
        );
        request.execute(new ResponseCallback<HttpData<SZSBMManagerBean>>(this) {
            @Override
            public void onSuccess(HttpData<SZSBMManagerBean> data) {
                if (!StringUtils.equalsNullSafe(requestCode, organizationCode)) {
                    return;
                }
                SZSBMManagerBean managerBean = data.getData();
                handleSzsbmManagerResult(managerBean, bean);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (!StringUtils.equalsNullSafe(requestCode, organizationCode)) {
                    return;
                }
                // A failed request still leaves the screen showing the cached list, or the empty
                // state when nothing is cached.
                handleSzsbmManagerResult(null, bean);
            }
        });
    }

    public final void refreshOrganizationView() {
        if (this.organization != null) {
            // The menu shows the name with its middle masked.
            setMenuText(StringUtils.maskMiddle(this.organization.getOrganizationName()));
            this.organizationCode = this.organization.getOrganizationCode();
        } else {
            setMenuText(ResourceUtils.getString(R.string.select_organization));
            this.organizationCode = null;
        }

        // Without a code there is nothing to fetch, so the empty state is shown and no
        // subscription is made.
        if (StringUtils.isBlankOrEmpty(this.organizationCode)) {
            showSzsbmsOnUiThread(null);
            return;
        }

        watchSzsbmChanges();
    }

    public final void showQrCode(int position) {
        SZSBMBean item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        // The QR content defaults to the scan URL and is replaced by the value of the first entry
        // whose key equals the qr_code string, if that value is non-blank. A matching entry with a
        // blank value still stops the search.
        final String szsbm = item.getScanUrl();
        String content = szsbm;
        String keyValuesJSON = item.getKeyValues();
        try {
            List<KeyValueBean> keyValues = GsonFactory.getSingletonGson().fromJson(keyValuesJSON, new TypeToken<List<KeyValueBean>>() {
            }.getType());
            for (int i = 0; i < keyValues.size(); i++) {
                KeyValueBean keyValueBean = keyValues.get(i);
                if (keyValueBean != null) {
                    if (StringUtils.equalsNullSafe(keyValueBean.getK(), ResourceUtils.getString(R.string.qr_code))) {
                        if (!StringUtils.isBlankOrEmpty(keyValueBean.getV())) {
                            content = keyValueBean.getV();
                        }
                        break;
                    }
                }
            }
        } catch (Exception exception) {
            // Malformed JSON, or null JSON that makes keyValues null, lands here and keeps the
            // scan URL as content.
            exception.printStackTrace();
        }
        HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator().create();
        try {
            // Builds a 300 by 300 QR bitmap. An encoding failure is reported to Bugly and no
            // dialog is shown.
            Bitmap bitmap = ScanUtil.buildBitmap(content, HmsScanBase.QRCODE_SCAN_TYPE, 300, 300, options);
            new ImageDialog(this, bitmap, true).show();
        } catch (WriterException e) {
            CrashReport.postCatchedException(e);
        }
    }

    public final void showSzsbmsOnUiThread(List<SZSBMBean> szsbmInfos) {
        // Results arrive from network callbacks and from the background merge, so display is
        // always moved to the UI thread.
        runOnUiThread(() -> this.showSzsbms(szsbmInfos));
    }

    private void showSzsbms(List<SZSBMBean> szsbmInfos) {
        hideRefreshing();
        // A null or empty list switches to the empty status view instead of passing the list to
        // the adapter.
        if (ArrayUtil.isEmpty(szsbmInfos)) {
            clearStatus();
        } else {
            showContent();
            this.adapter.setData(szsbmInfos);
        }
    }

    public final void handleSzsbmManagerResult(@Nullable SZSBMManagerBean szsbmManagerBean, @Nullable SZSBMManagerBean cachedOne) {
        if (szsbmManagerBean != null) {
            BackgroundExecutor backgroundExecutor = BackgroundExecutor.getInstance();
            // A server answer is merged off the main thread because the merge hashes, filters,
            // sorts and writes the cache.
            backgroundExecutor.execute(() -> mergeSzsbmInfos(szsbmManagerBean, cachedOne));
        } else {
            // With no server answer, the cached items are shown unmerged and the cache is left
            // untouched.
            showSzsbmsOnUiThread(cachedOne == null ? null : cachedOne.getSZSBMInfos());
        }
    }

    public final void hideRefreshing() {
        if (this.refreshLayout != null && this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }
    }

    private void mergeSzsbmInfos(@NonNull SZSBMManagerBean fetchResult, @Nullable SZSBMManagerBean cachedOne) {
        // Fetched items are added before cached ones. HashSet keeps the first of two equal
        // elements, so on a duplicate the fetched copy wins, with equality defined by SZSBMBean's
        // equals and hashCode.
        HashSet<SZSBMBean> szsbmSet = new HashSet<>();
        List<SZSBMBean> szsbmInfos = fetchResult.getSZSBMInfos();
        if (!ArrayUtil.isEmpty(szsbmInfos)) {
            szsbmSet.addAll(szsbmInfos);
        }

        if (cachedOne != null && !ArrayUtil.isEmpty(cachedOne.getSZSBMInfos())) {
            szsbmSet.addAll(cachedOne.getSZSBMInfos());
        }

        final ArrayList<SZSBMBean> validSzsbmInfos = new ArrayList<>();
        for (SZSBMBean szsbm : szsbmSet) {
            // Only state 0 items survive, and the others are dropped from both the display and the
            // cache.
            if (szsbm.getState() == 0) {
                validSzsbmInfos.add(szsbm);
            }
        }
        Collections.sort(validSzsbmInfos, SzsbmManageActivity::compareSzsbmByUpdateTime);

        // The fetch result, now holding the merged list, becomes the cached bean, so the next
        // fetch sends its maxTimeVersion.
        fetchResult.setSZSBMInfos(validSzsbmInfos);

        SzsbmCache szsbmCache = SzsbmCache.getInstance();
        // The cache key is organizationCode as read when the merge runs, not the code the request
        // was made for.
        szsbmCache.put(this.organizationCode, fetchResult);

        showSzsbmsOnUiThread(validSzsbmInfos);
    }
}
