/*
 * Drives the home screen. It builds a fixed three-item menu, starts the startup downloads that
 * cache remote configuration in preferences or WorkflowCache, and turns scan results into
 * navigation. A scan opens the browser for the forms URL prefix, enters the QR decode loop, or
 * shows the raw text in a dialog. The decode loop posts the code to the decode API. When that
 * fails with a ResultException, the error body is treated as forwarding instructions, replayed
 * with a ForwardRequest, and the forwarded response is posted back to the decoder. Login state is
 * re-read on every resume and drives the title bar text and the left-button target.
 */
package com.syrovia.xuanma.ui.activity;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.select.HomeMenuAdapter;
import app.base.ScanBaseActivity;
import cache.DataCache;
import app.cache.LoginManager2;
import cache.SdkManager;
import app.cache.WorkflowCache;
import callbacks.HttpCallback;
import dialog.MessageDialog;
import engine.EngineManager;
import ui.TitleBarHelper;
import listeners.HomeScanListener;
import app.printer.PrinterManager;
import requests.ForwardRequest;
import requests.GetRequest;
import requests.PostRequest;
import tools.ActivityLauncher;
import tools.DelayRunner;
import util.DoubleClickHelper;
import app.wf.OcrHelper;

import com.syrovia.cloud.update.DzCheckUpdate;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.api.global.CustomApi;
import com.syrovia.xuanma.http.api.global.GlobalApi;
import com.syrovia.xuanma.http.api.szsb.SzsbmQrCodeDecodeApi;
import com.syrovia.xuanma.http.exception.ResultException;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.base.HomeMenuBean;
import com.syrovia.xuanma.http.model.login.LoginBean;
import com.syrovia.xuanma.http.model.organization.OrganizationPatternBean;
import com.syrovia.xuanma.http.model.szsb.DecodeForwardResponseBean;
import com.syrovia.xuanma.http.model.szsb.QRDecodePatternBean;
import com.syrovia.xuanma.http.model.szsb.WFDecodeInfoBean;
import com.syrovia.xuanma.http.model.wf.WFTemplateBean;
import com.prirarel.http.factory.GsonFactory;
import com.prirarel.widget.bar.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The static methods below take the activity as an explicit argument and forward to its instance
 * steps. Menu item clicks arrive through onItemClick.
 */
public final class HomeActivity extends ScanBaseActivity implements core.RecyclerListeners.OnItemClickListener {
    public static final String TAG = "HomeActivity";

    public CardView qrCodeMenu;

    public RecyclerView menuRecyclerView;
    public HomeMenuAdapter adapter;
    /**
     * Recomputed by refreshLoginState on each resume; onLeftClick reads it, so it stays false
     * until the first onResume.
     */
    public boolean isLoggedIn = false;
    public LoginBean loginBean;

    /**
     * Reloads the class list unless a cached bean exists whose version equals the remote one, so a
     * null cache always reloads. Example: remote "5" against cached "4" reloads; against cached
     * "5" it does nothing.
     */
    private void reloadClassListIfChanged(String version, GlobalApi.Bean bean) {
        boolean shouldReload = true;
        if (bean != null && StringUtils.equalsNullSafe(version, bean.getVersion())) {
            shouldReload = false;
        }
        if (shouldReload) {
            loadClassList();
        }
    }

    /**
     * Blank or empty results are dropped before routing. The branches below are tested in order,
     * so a forms link that would also pass the QR check goes to the browser, not the decoder.
     */
    private void handleScanResult(String scanResult) {
        if (StringUtils.isBlankOrEmpty(scanResult)) {
            return;
        }

        // The prefix is matched case-insensitively from position 0, so an upper-case scheme or
        // host with the same prefix still opens in BrowserActivity.
        if (StringUtils.isHttpUrl(scanResult) && scanResult.regionMatches(true, 0, "https://portal.example/forms/", 0, "https://portal.example/forms/".length())) {
            BrowserActivity.start(this, scanResult);
        } else if (OcrHelper.isQrCodeValid(scanResult)) {
            decodeQrCode(scanResult);
        } else {
            // Anything that is neither a forms link nor a recognised QR code is shown as text in a
            // one-button dialog with no listener.
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.messageView.setText(StringUtils.defaultDashIfEmpty(scanResult));
            builder.confirmView.setText(getString(R.string.common_confirm));
            builder.setListener(null).show();
        }
    }

    private void openWfForm(List formList) {
        // 如果本地有数据，就跳转到申报历史列表页，否则跳转到新申报页
        if (ArrayUtil.isEmpty(formList)) {
            ActivityLauncher.start(this, NewWFFormActivity.class);
        } else {
            ActivityLauncher.start(this, WFHistoryFormManagerActivity.class);
        }
    }

    /**
     * 退出时，清空所有缓存数据
     */
    public static void releaseResources() {
        // Tears down the SDK, the engine, the login caches and the shared data cache.
        // onBackPressed runs it 300 ms after the task moves to the back. onDestroy repeats the
        // first three steps but does not clear DataCache.
        SdkManager.INSTANCE.fini();
        EngineManager.release();
        LoginManager2.getInstance().resetCaches();
        DataCache.getInstance().clear();
    }

    public static void onScanResult(HomeActivity activity, String scanResult) {
        // Static bridge into the private scan handler.
        activity.handleScanResult(scanResult);
    }

    public static void forwardDecodeRequest(HomeActivity activity, String qrDataUrl, String forwardJson) {
        // Static bridge into forwardDecodeRequestBody; the failure branch of decodeQrCodeRemote
        // uses it to start a forwarded round.
        activity.forwardDecodeRequestBody(qrDataUrl, forwardJson);
    }

    public static void onForwardResponse(HomeActivity activity, String qrDataUrl,
                                         DecodeForwardResponseBean.DecodeForwardBean resultInfo, String resultJson) {
        // Static bridge back into decodeQrCodeRemote, carrying the forward step info and the
        // forwarded response text.
        activity.decodeQrCodeRemote(qrDataUrl, resultInfo, resultJson);
    }

    public static void onClassVersionFetched(HomeActivity activity, String remoteVersion) {
        // Static bridge from the loadClassVersion callback into compareClassVersion.
        activity.compareClassVersion(remoteVersion);
    }

    /**
     * 加载外部数据模板信息，写入缓存
     */
    public final void loadWfTemplateInfo() {
        new GetRequest(this)
                .api(new GlobalApi().setType("templateInfo"))
                .request(new HttpCallback<HttpData<WFTemplateBean>>(this) {
                    @Override
                    public void onSucceed(HttpData<WFTemplateBean> data) {
                        WFTemplateBean templateInfo = data.getData();
                        // A null payload skips the write, so the previously stored template info
                        // under TEMPLATE_FACTORY_INFO stays in place.
                        if (templateInfo != null) {
                            BaseApplication.PREFS.putValue(ResourceUtils.getString(R.string.TEMPLATE_FACTORY_INFO), GsonFactory.getSingletonGson().toJson(templateInfo));
                        }
                    }
                });
    }

    /**
     * 加载统一信用代码提取模式，写入缓存
     */
    public final void loadScIdPattern() {
        new GetRequest(this)
                .api(new GlobalApi().setType("uniScIDExtractPattern"))
                .request(new HttpCallback<HttpData<OrganizationPatternBean>>(this) {
                    @Override
                    public void onSucceed(HttpData<OrganizationPatternBean> data) {
                        BaseApplication.PREFS.putValue(ResourceUtils.getString(R.string.SC_ID_PATTERN), GsonFactory.getSingletonGson().toJson(data.getData()));
                    }
                });
    }

    public final void loadClassList() {
        // Hands the category data to WorkflowCache. It runs from reloadClassListIfChanged only
        // when the version check finds the cache missing or out of date.
        new GetRequest(this)
                .api(new GlobalApi().setType("classList"))
                .request(new HttpCallback<HttpData<GlobalApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<GlobalApi.Bean> dataBean) {
                        if (dataBean == null) {
                            return;
                        }
                        WorkflowCache.getInstance().saveCategoryInfo(dataBean.getData());
                    }
                });
    }

    public final void openCollectWf() {
        // 查询本地是否有数据，如果有就跳转到申报历史列表页，否则跳转到新申报页
        WorkflowCache.getInstance().getFormHistory(formList -> openWfForm(formList));
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_activity;
    }

    public final void initHomeMenu() {
        // The item order here fixes the positions that onItemClick switches on (0, 1, 2), so
        // reordering or inserting items must be mirrored there. The adapter comes from initViews,
        // which must have run first.
        ArrayList<HomeMenuBean> datalist = new ArrayList<>();
        HomeMenuBean szsb = new HomeMenuBean();
        szsb.setTitle(getResources().getString(R.string.szsb_code_menu));
        szsb.setIconResId(R.mipmap.number_manager_icon);
        datalist.add(szsb);
        HomeMenuBean organization = new HomeMenuBean();
        organization.setTitle(getResources().getString(R.string.organization_menu));
        organization.setIconResId(R.mipmap.organization_icon);
        datalist.add(organization);
        HomeMenuBean collectWf = new HomeMenuBean();
        collectWf.setTitle(getResources().getString(R.string.collect_wf_menu));
        collectWf.setIconResId(R.mipmap.printer_icon);
        datalist.add(collectWf);

        adapter.setData(datalist);
    }

    @Override
    public void initData() {
        initHomeMenu();
        loadRemoteData();

        // 检查更新
        new DzCheckUpdate().check();

        // The menu, the remote loads, the update check and the printer auto-connect all start here
        // on each initData call.
        PrinterManager.autoConnect(this);
    }

    public final void loadRemoteData() {
        // 初始化
        SdkManager.INSTANCE.init(this);

        // 统一信用代码提取模式下载
        loadScIdPattern();

        // 请求二维码解析模式
        loadQrDecodePattern();

        // 检查外部数据模板信息版本
        loadClassVersion();

        // 请求外部数据模板信息
        loadWfTemplateInfo();

        // 刷新组织机构
        fetchOrganizations();
    }

    public final void refreshLoginState() {
        // 刷新登录状态
        loginBean = LoginManager2.getInstance().getLoginBean();
        // Logged in means a saved bean with a non-empty phone. The title menu then shows the
        // masked name when it is not blank, otherwise the masked phone. A logged-out state shows
        // the login label.
        isLoggedIn = loginBean != null && !StringUtils.isEmpty(loginBean.getPhone());
        if (isLoggedIn) {
            if (!StringUtils.isBlankOrEmpty(loginBean.getName())) {
                TitleBarHelper
                        .setMenuText(this, StringUtils.maskMiddle(loginBean.getName()));
            } else {
                TitleBarHelper
                        .setMenuText(this, StringUtils.maskPhoneNumber(loginBean.getPhone()));
            }
        } else {
            TitleBarHelper.setMenuRes(this, R.string.login_text);
        }
    }

    @Override
    public void initViews() {
        qrCodeMenu = (CardView) findViewById(R.id.home_qr_code_menu);
        menuRecyclerView = (RecyclerView) findViewById(R.id.home_menu_rv);
        adapter = new HomeMenuAdapter(this);
        adapter.setOnItemClickListener(this);
        menuRecyclerView.setAdapter(adapter);

        setOnClickListener(this, qrCodeMenu);
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // The target depends on isLoggedIn as of the last onResume.
        if (isLoggedIn) {
            ActivityLauncher.start(this, PersonalInfoActivity.class);
        } else {
            ActivityLauncher.start(this, LoginActivity.class);
        }
    }

    @Override
    public void onRightClick(TitleBar titleBar) {
        ActivityLauncher.start(this, SettingActivity.class);
    }

    @Override
    public ScanBaseActivity.ScanResultListener getScanListener() {
        // Each call creates a new HomeScanListener bound to this activity.
        return new HomeScanListener(this);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows the exit hint. A press that DoubleClickHelper counts as a
        // double click sends the task to the back instead of finishing the activity, and
        // moveTaskToBack(false) acts only when this activity is the task root.
        if (DoubleClickHelper.isOnDoubleClick()) {
            moveTaskToBack(false);
            // 退出应用
            DelayRunner.postDelayed(this, HomeActivity::releaseResources, 300L);
        } else {
            // 提示“再按一次退出应用”
            ToastUtils.showResId(R.string.home_exit_hint);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the QR card is registered in initViews, so other views fall through with no effect.
        if (v == qrCodeMenu) {
            toReadQrCode(true);
            return;
        }
    }

    // ================================================ 生命周期 ======================================================================================

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 落幕，释放资源
        SdkManager.INSTANCE.fini();
        EngineManager.release();
        LoginManager2.getInstance().resetCaches();
    }

    @Override
    public void onResume() {
        // Re-reading here makes the title bar reflect a login or logout done in another activity
        // once this screen returns to the foreground.
        super.onResume();

        // 刷新登录状态
        refreshLoginState();
    }

    public final void loadClassVersion() {
        new GetRequest(this)
                .api(new GlobalApi().setType("classVersion"))
                .request(new HttpCallback<HttpData<GlobalApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<GlobalApi.Bean> dataBean) {
                        // This is the first step of the version check. A null version bean stops
                        // the chain, and the class list is then not refreshed.
                        GlobalApi.Bean versionBean = dataBean.getData();
                        if (versionBean != null) {
                            onClassVersionFetched(HomeActivity.this, versionBean.getVersion());
                        }
                    }
                });
    }

    public final void compareClassVersion(String remoteVersion) {
        // The cached category info arrives through a callback, and the comparison runs inside it
        // with remoteVersion captured.
        WorkflowCache.getInstance().getCategoryInfo(localBean ->
                reloadClassListIfChanged(remoteVersion, localBean));
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View v, int position) {
        // Positions match the order built in initHomeMenu; any other position does nothing.
        switch (position) {
            case 0:
                ActivityLauncher.start(this, SzsbmManageActivity.class);
                break;
            case 1:
                ActivityLauncher.start(this, OrganizationManageActivity.class);
                break;
            case 2:
                // 查询本地是否有数据，如果有就跳转到申报历史列表页，否则跳转到新申报页
                openCollectWf();
                break;
        }
    }

    /**
     * 转发解析请求的body参数
     * @param qrDataUrl 二维码解码值
     * @param forwardJson 转发数据
     */
    public final void forwardDecodeRequestBody(String qrDataUrl, String forwardJson) {
        // The catch turns any parse or request-building exception into an error toast, so a
        // malformed forward body never reaches the network.
        try {
            DecodeForwardResponseBean bean = GsonFactory.getSingletonGson().fromJson(forwardJson, DecodeForwardResponseBean.class);
            if (bean == null) {
                return;
            }
            // 返回数据
            DecodeForwardResponseBean.DecodeForwardBean decodeForwardBean = bean.getResultInfo();
            // A null parse result, missing result info or blank URL ends the chain with no
            // message.
            if (decodeForwardBean == null || StringUtils.isBlankOrEmpty(decodeForwardBean.getUrl())) {
                return;
            }
            String method = decodeForwardBean.getMethod();
            String url = decodeForwardBean.getUrl();
            String param = decodeForwardBean.getArgs();
            List cookies = decodeForwardBean.getHeaders();

            // Method, headers and args come straight from the server's instructions. The raw
            // response body is passed on as a string so it can be posted back to the decoder.
            new ForwardRequest(this)
                    .setForwardParams(method, cookies, param)
                    .api(new CustomApi().setUrl(url))
                    .request(new HttpCallback<String>(this) {
                        @Override
                        public void onSucceed(String result) {
                            onForwardResponse(HomeActivity.this, qrDataUrl, decodeForwardBean, result);
                        }
                    });
        } catch (Exception e) {
            ToastUtils.showTextAnywhere(getString(R.string.http_data_explain_error));
            e.printStackTrace();
        }
    }

    public final void decodeQrCode(String qrCodeUrl) {
        // Entry point for a fresh scan, with no forward info and no prior result.
        decodeQrCodeRemote(qrCodeUrl, null, null);
    }

    // ================================================ QrDecode ====================================================================================

    /**
     * 解析二维码的值
     * @param qrDataUrl     二维码数据
     * @param resultInfo    请求数据转发信息
     * @param resultJson    转发请求返回的内容
     */
    public final void decodeQrCodeRemote(String qrDataUrl, @Nullable DecodeForwardResponseBean.DecodeForwardBean resultInfo, @Nullable String resultJson) {
        SzsbmQrCodeDecodeApi req = new SzsbmQrCodeDecodeApi();
        // setM gets 0, and setQ and setZ both get the scanned value. prev and step are copied only
        // when resultInfo is present, and result only when resultJson is not blank, so a first
        // call sends just the scanned value.
        req.setM(0).setQ(qrDataUrl).setZ(qrDataUrl);
        if (resultInfo != null) {
            req.setPrev(resultInfo.getPrev());
            req.setStep(resultInfo.getStep());
        }
        if (!StringUtils.isBlankOrEmpty(resultJson)) {
            req.setResult(resultJson);
        }

        new PostRequest(this)
                .api(req)
                .request(new HttpCallback<HttpData<WFDecodeInfoBean>>(this) {
                    @Override
                    public void onSucceed(HttpData<WFDecodeInfoBean> data) {
                        // A null body or null data ends silently without navigation.
                        if (data == null) {
                            return;
                        }
                        WFDecodeInfoBean wfDecodeInfoBean = data.getData();
                        if (wfDecodeInfoBean != null) {
                            // 跳转到通过扫描二维码识别数据的申报表格页
                            wfDecodeInfoBean.setQrCodeUrl(qrDataUrl);

                            // The scanned value is attached to the decoded bean before starting,
                            // so the form screen receives both together.
                            WFScanDecodeFormActivity.start(HomeActivity.this, wfDecodeInfoBean);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A ResultException carries the server's raw reply, which is tried as
                        // forwarding instructions. Each forwarded round ends back in this method.
                        // The loop continues until decoding succeeds, a forward body fails to
                        // parse, or a non-ResultException error is shown as a toast.
                        if (e instanceof ResultException) {
                            String json = ((ResultException) e).getRequestResult();
                            forwardDecodeRequest(HomeActivity.this, qrDataUrl, json);
                        } else {
                            ToastUtils.showTextAnywhere(e.getMessage());
                        }
                    }
                });
    }

    /**
     * 加载二维码解析模式，用来判断二维码是否为【申报二维码】
     */
    public final void loadQrDecodePattern() {
        new GetRequest(this)
                .api(new GlobalApi().setType("qrDecodePattern"))
                .request(new HttpCallback<HttpData<QRDecodePatternBean>>(this) {
                    @Override
                    public void onSucceed(HttpData<QRDecodePatternBean> data) {
                        // Uses the same storage pattern as the other config loads, as JSON under
                        // the QR_DECODE_PATTERN key.
                        BaseApplication.PREFS.putValue(ResourceUtils.getString(R.string.QR_DECODE_PATTERN), GsonFactory.getSingletonGson().toJson(data.getData()));
                    }
                });
    }
}
