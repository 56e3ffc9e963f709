/*
 * Shows the organization list, searches it, and lets the user pick, edit, delete or create
 * organizations. refreshOrganizations fetches the list from the server, stores it in organizations
 * and saves it to OrganizationCache; if the request fails, the list comes from a cache
 * subscription instead. Each load, refresh or keystroke filters organizations by keyword on
 * BackgroundExecutor and posts the result to the UI thread, where it is sorted by name and handed
 * to the adapter. In the "select" and "setDefault" modes a tap returns the organization as the
 * activity result; in other modes a tap opens the edit page. A new organization can start from a
 * scanned code that the server decodes, from a photographed business license read by the OCR SDK,
 * or from an empty form.
 */
package com.syrovia.xuanma.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.select.OrganizationAdapter;
import app.base.ScanBaseActivity;
import cache.BackgroundExecutor;
import app.cache.OrganizationCache;
import app.listeners.OrganizationManageIntObjectListener;
import app.listeners.OrganizationManageIntObjectListener2;
import app.listeners.OrganizationManagePermissionListener;
import app.listeners.OrganizationManageSuccessListener;
import app.wf.OcrHelper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.organization.OrganizationDecodeApi;
import com.syrovia.xuanma.http.api.organization.OrganizationManagerApi;
import com.syrovia.xuanma.http.api.organization.OrganizationOperationApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.IFilter;
import com.syrovia.xuanma.http.model.ocr.BusinessLicenseBean;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;
import com.syrovia.xuanma.http.model.organization.OrganizationDecodeBean;
import com.syrovia.xuanma.widget.StatusLayout;
import com.prirarel.http.factory.GsonFactory;
import com.prirarel.permission.DZPermissions;
import com.prirarel.permission.Permission;
import com.prirarel.widget.bar.TitleBar;
import com.tencent.bugly.crashreport.CrashReport;

import core.AppContext;
import core.InputSource;
import core.RecyclerAdapter;

import image.ImageFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import okhttp3.Call;

import callback.HttpCallback;

import request.OrganizationOperationRequest;
import request.OrganizationRequest;

import ui.StatusHost;
import ui.StatusLayoutHelper;

import dialog.ListDialog;

/**
 * 企业/机构管理
 */
public class OrganizationManageActivity extends ScanBaseActivity implements StatusHost,
        RecyclerAdapter.OnChildClickListener, RecyclerAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher {

    public static final String TAG = "OrganizationManageActivity";

    /**
     * Intent extra key for the page mode. The code treats "select" and "setDefault" as selection
     * modes, and any other value, including null, as management mode.
     */
    public static final String SELECT_TYPE = "selectType";
    /**
     * Intent extra key for the organization that is selected when the page opens. initView reads
     * it as a Serializable and gives it to the adapter.
     */
    public static final String DEFAULT_DATA = "defaultData";

    /**
     * Result extra key for the chosen organization. handleSelectResult reads it back and passes it
     * to the caller's callback.
     */
    public static final String SELECT_DATA = "selectData";


    /**
     * 状态布局
     */
    public StatusLayout statusLayout;

    /**
     * 列表更新
     */
    public SwipeRefreshLayout refreshLayout;

    public RecyclerView recyclerView;

    /**
     * Each text change stores its text in keyword and starts a new background filter pass.
     */
    public AppCompatEditText searchView;

    /**
     * 适配器
     */
    public OrganizationAdapter adapter;

    /**
     * 内存上的数据
     */
    public List<OrganizationBean> organizations = new ArrayList<>();

    /**
     * 最后一次筛选数据
     */
    public String keyword;

    /**
     * 当前选择的组织机构
     */
    public OrganizationBean selectedOrganization;

    /**
     * 页面类型
     */
    public String selectType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_organization_manage;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.organization_manage_sv);
        refreshLayout = findViewById(R.id.organization_manage_swipe);
        recyclerView = findViewById(R.id.organization_manage_rv);
        searchView = findViewById(R.id.organization_search_view);
        // Mode and default selection are read before the adapter is built, because the adapter
        // constructor takes both of them.
        selectType = getString(SELECT_TYPE);
        selectedOrganization = (OrganizationBean) getSerializable(DEFAULT_DATA);
        adapter = new OrganizationAdapter(this, selectType, selectedOrganization);
        adapter.setOnItemClickListener(this);
        // Only the edit and delete views inside a row go to onChildClick; any other tap on the row
        // goes to onItemClick.
        adapter.setOnChildClickListener(R.id.organization_edit, this);
        adapter.setOnChildClickListener(R.id.organization_delete, this);
        recyclerView.setAdapter(adapter);
        searchView.addTextChangedListener(this);
        // 设置进度条的颜色主题
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.common_accent_color));
        // 设置下拉刷新监听
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        // The first load passes false, so the default organization from the intent stays selected.
        refreshOrganizations(false);
    }

    /**
     * 加载数据
     */
    public final void loadOrganizations(boolean setDefault) {
        // Filtering, and the sort by update time when one is needed, run on the background
        // executor. Only the final list update is posted to the UI thread.
        BackgroundExecutor.getInstance().execute(() -> {
            // 筛选数据
            List<OrganizationBean> organizations = IFilter.OrganizationInfoFilter.searchOrganizationList(OrganizationManageActivity.this.organizations, keyword);
            // setDefault only takes effect in a selection mode. There the old selection is dropped
            // and the first entry after the update-time sort becomes the new one; an empty result
            // leaves it null. The adapter's field is set too, so the highlighted row matches.
            if (setDefault && (StringUtils.equalsNullSafe(selectType, "select") ||
                    StringUtils.equalsNullSafe(selectType, "setDefault"))) {
                selectedOrganization = null;
                // This sort only decides which entry becomes the default. updateOrganizationList
                // later sorts the displayed list by name.
                Collections.sort(organizations, (o1, o2) -> DateTimeUtils.compareDatesWithFormat(
                        o1.getUpdateTime(), o2.getUpdateTime(), false, DateTimeUtils.TimeFormat.Second));
                if (!ArrayUtil.isEmpty(organizations)) {
                    selectedOrganization = organizations.get(0);
                }
                adapter.selectedOrganization = selectedOrganization;
            }
            // 展示数据
            updateOrganizations(organizations);
        });
    }

    /**
     * 列表下拉刷新回调
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh fetches from the server again and keeps the current selection, because
        // it passes false.
        refreshOrganizations(false);
    }

    @Override
    public void setRetryListener(StatusLayout.RetryListener retryListener) {
        StatusLayoutHelper.showErrorStatus(this, retryListener);
    }

    @Override
    public ScanBaseActivity.ScanResultListener getScanListener() {
        // Each call builds a new scan listener bound to this activity.
        return new OrganizationManageSuccessListener(this);
    }

    /**
     * 隐藏列表更新
     */
    public final void stopRefreshing() {
        SwipeRefreshLayout layout = refreshLayout;
        // The null check covers a call made before initView has assigned the view. The refreshing
        // check avoids resetting an indicator that is already stopped.
        if (layout != null && layout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position) {
        // In both selection modes a tap returns that row's organization with RESULT_OK and closes
        // the page. In any other mode the tap opens the edit page.
        if (StringUtils.equalsNullSafe(selectType, "setDefault")
                || StringUtils.equalsNullSafe(selectType, "select")) {
            selectedOrganization = adapter.getItem(position);
            setResult(RESULT_OK, new Intent().putExtra(SELECT_DATA, selectedOrganization));
            finish();
        } else {
            editOrganization(position);
        }
    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View view, int position) {
        if (view.getId() == R.id.organization_edit) {
            editOrganization(position);
        } else if (view.getId() == R.id.organization_delete) {
            // Deletion is not done here. A confirmation dialog is shown, and its listener gets
            // this activity and the row position.
            showConfirmDialog(getString(R.string.common_delete_dialog_title), getString(R.string.common_delete),
                    new OrganizationManageIntObjectListener2(this, position));
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK and the current selection, which can be null. The
        // caller's callback therefore runs even when no row was tapped.
        setResult(RESULT_OK, new Intent().putExtra(SELECT_DATA, selectedOrganization));
        super.onBackPressed();
    }

    @Override
    public void clearStatus() {
        // Shows the empty state. updateOrganizationList uses it when the filtered list is null or
        // empty.
        StatusLayoutHelper.showEmpty(this);
    }

    @Override
    public void showContent() {
        StatusLayoutHelper.hideStatus(this);
    }

    @Override
    public void showRawAnim(int data) {
        StatusLayoutHelper.showLoadingAnim(this, data);
    }

    @Override
    public void showStatusRes(int data, int status, StatusLayout.RetryListener retryListener) {
        StatusLayoutHelper.showResStatus(this, data, status, retryListener);
    }

    @Override
    public void showStatusView(Drawable icon, CharSequence hint, StatusLayout.RetryListener retryListener) {
        StatusLayoutHelper.showStatusView(this, icon, hint, retryListener);
    }

    @Override
    public void hideLayout() {
        // Shows the loading state through StatusLayoutHelper.
        StatusLayoutHelper.showLoading(this);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The start, before and count arguments are not used. The whole current text becomes the
        // keyword, and each change queues its own filter pass.
        keyword = String.valueOf(charSequence);
        filterInBackground();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 标题栏右侧点击，选择新建企业/机构的方式
     */
    public void onRightClick(TitleBar titleBar) {
        // The menu entries come from a string-array resource. The listener built with this
        // activity handles the entry that is picked.
        List<String> items = Arrays.asList(getResources().getStringArray(R.array.identify_menu_array));
        ListDialog.Builder builder = new ListDialog.Builder(this)
                .setTitle(ResourceUtils.getString(R.string.select_create_organization_dialog_title))
                .setList(items);
        builder.listener = new OrganizationManageIntObjectListener(this);
        builder.show();
    }


    public final void subscribeCache() {
        // Used when the network request fails. The cache passes its list to applyOrganizations,
        // which replaces the in-memory list and filters it again.
        OrganizationCache.getInstance().subscribe(OrganizationManageActivity.this::applyOrganizations);
    }

    /**
     * 跳转到企业/机构新建页面
     */
    public final void openAddOrganization(OrganizationBean data) {
        // data is null for manual entry, or is prefilled from OCR or server decoding. When the add
        // page calls back, the list reloads with setDefault true, so in a selection mode the most
        // recently updated entry becomes selected.
        OrganizationActivity.start(this, data, "add", () -> refreshOrganizations(true));
    }

    /**
     * 跳转到企业/机构编辑
     */
    public final void editOrganization(int position) {
        OrganizationBean data = adapter.getItem(position);
        // A row without an organization code cannot be edited. A message is shown and no page
        // opens.
        if (StringUtils.isEmpty(data.getOrganizationCode())) {
            showMessage("企业信息组织代码不存在！");
        } else {
            OrganizationActivity.start(this, data, "modify", () -> refreshOrganizations(true));
        }
    }

    /**
     * 删除企业/机构信息
     */
    public final void deleteOrganization(int position) {
        OrganizationBean data = adapter.getItem(position);
        // The row's organization code identifies the record to delete. It is sent as the original
        // organization code.
        String organizationCode = data.getOrganizationCode();
        // 执行删除企业/机构信息
        new OrganizationOperationRequest(this)
                .api(new OrganizationOperationApi()
                        .setOriginOrganizationCode(organizationCode))
                .request(new HttpCallback<HttpData<OrganizationBean>>(this) {
                    @Override
                    public void onSuccess(HttpData<OrganizationBean> result) {
                        showMessage("删除成功！");
                        // Reloading with setDefault true moves the selection to the most recently
                        // updated remaining entry when the page is in a selection mode.
                        refreshOrganizations(true);
                    }
                });
    }

    /**
     * 刷新数据
     */
    public final void refreshOrganizations(boolean setDefault) {
        new OrganizationRequest(this)
                .api(new OrganizationManagerApi())
                .request(new HttpCallback<HttpData<OrganizationManagerApi.Bean>>(this) {
                    @Override
                    public void onSuccess(HttpData<OrganizationManagerApi.Bean> result) {
                        OrganizationManagerApi.Bean data = result.getData();
                        // With non-null data, the list is replaced, filtered and shown, then saved
                        // to the cache. With null data, both the list and the view stay as they
                        // were.
                        if (data != null) {
                            organizations = data.getOrganizations();
                            loadOrganizations(setDefault);
                            OrganizationCache.getInstance().saveOrganizations(organizations);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // After the default error handling, the page falls back to the cache
                        // subscription, so the last saved list can still be shown.
                        super.onError(e);
                        subscribeCache();
                    }
                });
    }

    /**
     * 跳转到摄像头页面
     */
    public final void startCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        // The camera writes its photo to the temp image file; handleOcrResult later reads the same
        // path.
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                ImageFileHelper.getTempImageFile(getApplicationContext()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_GENERAL);
        startActivityForResult(intent, this::handleOcrResult);
    }

    /**
     * 切换到主线程更新数据
     */
    public final void updateOrganizations(List<OrganizationBean> organizations) {
        // Callers run on the background executor, so the adapter and the status views are only
        // touched inside runOnUiThread.
        runOnUiThread(() -> updateOrganizationList(organizations));
    }

    /**
     * 使用线程池子线程进行数据过滤
     */
    public final void filterInBackground() {
        // filterOrganizations reads organizations and keyword on a worker thread when it runs, not
        // when it is queued.
        BackgroundExecutor.getInstance().execute(this::filterOrganizations);
    }

    /**
     * 过滤企业/机构信息
     */
    private void filterOrganizations() {
        // 过滤企业/机构信息
        List<OrganizationBean> filtered = IFilter.OrganizationInfoFilter.searchOrganizationList(organizations, keyword);
        // 展示数据
        updateOrganizations(filtered);
    }

    private void applyOrganizations(List<OrganizationBean> data) {
        // The cached list replaces the in-memory one, so later keyword searches run against the
        // cached data.
        organizations = data;
        // 异步更新UI
        filterInBackground();
    }

    /**
     * 更新企业/机构信息
     */
    private void updateOrganizationList(List<OrganizationBean> organizations) {
        // The refresh indicator stops in every case. A null or empty list shows the empty state
        // and does not call setItems.
        stopRefreshing();
        if (ArrayUtil.isEmpty(organizations)) {
            clearStatus();
        } else {
            showContent();
            // The list is sorted in place by natural order of name before it goes to the adapter.
            // It is always a filtered list, so organizations itself keeps its order.
            Collections.sort(organizations, (o1, o2) -> StringUtils.compareNatural(o1.getOrganizationName(), o2.getOrganizationName()));
            adapter.setItems(organizations);
        }
    }

    /**
     * 识别组织结构回调
     */
    private void handleOcrResult(int resultCode, Intent data) {
        // 营业执照识别
        if (resultCode == RESULT_OK) {
            // Any result code other than RESULT_OK, such as a cancelled capture, does nothing.
            OcrRequestParams param = new OcrRequestParams();
            // 设置图像参数
            param.setImageFile(new File(ImageFileHelper.getTempImageFile(getApplicationContext()).getAbsolutePath()));
            // Loading shows before the recognition call, and both the result callback and the
            // error callback hide it.
            showLoading();
            // 调用营业执照识别服务
            OCR.getInstance(this).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
                @Override
                public void onResult(OcrResponseResult result) {
                    hideLoading();
                    try {
                        // A missing field in the recognition result throws into the catch, which
                        // prints the stack trace and shows a failure message; no page opens then.
                        BusinessLicenseBean businessLicenseBean = GsonFactory.getSingletonGson().fromJson(result.getJsonRes(), new TypeToken<BusinessLicenseBean>() {
                        }.getType());
                        String scId = businessLicenseBean.getWords_result().getSocialCode().getWords();
                        String unitName = businessLicenseBean.getWords_result().getUnitName().getWords();
                        // The social credit code becomes the organization code and the unit name
                        // becomes the organization name. The add page opens prefilled with them.
                        OrganizationBean organizationBean = new OrganizationBean();
                        organizationBean.setOrganizationCode(scId);
                        organizationBean.setOrganizationName(unitName);
                        openAddOrganization(organizationBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("识别失败！");
                    }
                }

                @Override
                public void onError(OCRError error) {
                    hideLoading();
                    showMessage("识别失败！");
                    // Recognition errors are sent to crash reporting as caught exceptions, after
                    // the user has been told.
                    CrashReport.postCatchedException(error);
                }
            });
        }
    }

    /**
     * 识别编码
     */
    public final void decodeOrganizationCode(String code) {
        // The scanned code is sent in two request fields at once. Loading appears after a delay
        // when the request starts and is hidden when it finishes, whether it succeeds or fails.
        new OrganizationRequest(this)
                .api(new OrganizationDecodeApi()
                        .setExtraContent(code)
                        .setZ(code))
                .request(new HttpCallback<HttpData<OrganizationDecodeBean>>(this) {
                    @Override
                    public void onStart(Call call) {
                        showLoadingAfterDelay("正在识别");
                    }

                    @Override
                    public void onFinish(Call call) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(HttpData<OrganizationDecodeBean> result) {
                        OrganizationDecodeBean decodeBean = result.getData();
                        // The add page opens only when the server returns decoded data; a null
                        // payload does nothing more.
                        if (decodeBean != null) {
                            OrganizationBean organizationBean = new OrganizationBean();
                            organizationBean.setOrganizationCode(decodeBean.getUniScID());
                            organizationBean.setOrganizationName(decodeBean.getEntName());
                            openAddOrganization(organizationBean);
                        }
                    }
                });
    }

    /**
     * 相机权限申请结果，授权后初始化识别再打开相机
     */
    private void requestCameraPermission(List<String> permissions, boolean allGranted) {
        // If any permission is denied, the method returns with no message. Otherwise the OCR
        // access token is set up first, and the camera opens only when that succeeds.
        if (!allGranted) {
            return;
        }
        OcrHelper.initOcrAccessToken(this, new OcrHelper.OcrInitCallback() {
            @Override
            public void onSuccess() {
                startCamera();
            }

            @Override
            public void onFailure(String error) {
                // A failure message is shown only when it is non-empty.
                if (!StringUtils.isEmpty(error)) {
                    showMessage(error);
                }
            }
        });
    }

    /**
     * 处理新建方式菜单的选择
     */
    private void onPermissionOption(InputSource inputSource, int which, String result) {
        // Index 0 starts a code scan. Index 1 asks for the camera and storage permissions. Index 2
        // opens an empty add page. Any other index does nothing.
        if (which == 0) {
            startScan(false);
        } else if (which == 1) {
            DZPermissions.with(this)
                    .permission("android.permission.CAMERA")
                    .permission(Permission.Group.STORAGE)
                    .request(new OrganizationManagePermissionListener(this));
        } else if (which == 2) {
            openAddOrganization(null);
        }
    }

    /**
     * 处理扫码结果
     */
    private void handleRecognizedCode(String code) {
        // Only codes that pass isScIdValid reach the server decode call; any other code shows an
        // unsupported-match message.
        if (OcrHelper.isScIdValid(code)) {
            decodeOrganizationCode(code);
        } else {
            showMessage(getString(R.string.un_support_match));
        }
    }

    public interface OrganizationSelectCallback {
        /**
         * 回调企业
         */
        void onOrganizationSelected(OrganizationBean organizationBean);
    }

    /**
     * The caller chooses the page mode and the default selection. The result is sent through
     * handleSelectResult to the callback.
     */
    public static void startForResult(AppContext context, OrganizationBean defaultData, String currentType, OrganizationSelectCallback callback) {
        context.startActivityForResult(
                new Intent(context, OrganizationManageActivity.class)
                        .putExtra(SELECT_TYPE, currentType)
                        .putExtra(DEFAULT_DATA, defaultData),
                (resultCode, data) -> handleSelectResult(callback, resultCode, data));
    }

    /**
     * These static methods take the activity as their first argument, so other classes can reach
     * its instance methods, private methods and fields.
     */
    public static List<OrganizationBean> getOrganizations(OrganizationManageActivity activity) {
        return activity.organizations;
    }

    public static List<OrganizationBean> setOrganizations(OrganizationManageActivity activity, List<OrganizationBean> value) {
        activity.organizations = value;
        return value;
    }

    public static void reloadOrganizations(OrganizationManageActivity activity, boolean setDefault) {
        activity.loadOrganizations(setDefault);
    }

    public static void subscribeOrganizationCache(OrganizationManageActivity activity) {
        activity.subscribeCache();
    }

    public static void forwardAddOrganization(OrganizationManageActivity activity, OrganizationBean data) {
        activity.openAddOrganization(data);
    }

    public static void refreshOrganizationsStatic(OrganizationManageActivity activity, boolean setDefault) {
        activity.refreshOrganizations(setDefault);
    }

    public static void openCameraStatic(OrganizationManageActivity activity) {
        activity.startCamera();
    }

    /**
     * Uses the same update-time comparison as the default-selection sort in loadOrganizations.
     */
    public static int compareByUpdateTime(OrganizationBean o1, OrganizationBean o2) {
        return DateTimeUtils.compareDatesWithFormat(
                o1.getUpdateTime(), o2.getUpdateTime(), false, DateTimeUtils.TimeFormat.Second);
    }

    /**
     * Uses the same natural name order as updateOrganizationList.
     */
    public static int compareByName(OrganizationBean o1, OrganizationBean o2) {
        return StringUtils.compareNatural(o1.getOrganizationName(), o2.getOrganizationName());
    }

    /**
     * Nothing happens when the callback is null, the result is not RESULT_OK, or there is no
     * result intent. Otherwise the callback gets the SELECT_DATA extra, which may itself be null
     * after a back press with nothing selected.
     */
    public static void handleSelectResult(OrganizationSelectCallback callback, int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        callback.onOrganizationSelected((OrganizationBean) data.getSerializableExtra(SELECT_DATA));
    }

    /**
     * The source, index and text arguments are ignored; only the row position decides which
     * organization is deleted.
     */
    public static void onDeleteRequest(OrganizationManageActivity activity, int position, InputSource inputSource, int which, String result) {
        activity.deleteOrganization(position);
    }

    public static void onPermissionOptionStatic(OrganizationManageActivity activity, InputSource inputSource, int which, String result) {
        activity.onPermissionOption(inputSource, which, result);
    }

    public static void requestCameraPermissionStatic(OrganizationManageActivity activity, List<String> permissions, boolean allGranted) {
        activity.requestCameraPermission(permissions, allGranted);
    }

    public static void handleRecognizedCodeStatic(OrganizationManageActivity activity, String code) {
        activity.handleRecognizedCode(code);
    }

}
