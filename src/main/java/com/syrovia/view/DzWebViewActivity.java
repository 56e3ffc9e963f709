/*
 * Shows the user agreement, the privacy policy or another agreement page in a WebView. The static
 * agreementType chooses the page: startWithType sets it before launch, and onSaveInstanceState
 * stores it so that a recreated activity reads it back. onCreate sets the title for the type and
 * calls loadAgreement. loadAgreement sets up the WebView, picks the URL by type and by language,
 * and loads it only when the network is connected. Cookies and cache are cleared when loading
 * starts and again in onDestroy.
 */
package com.syrovia.view;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;

import app.net.NetUtil;

/**
 * 显示用户协议与隐私政策网页的页面
 */
public class DzWebViewActivity extends DzActivity {

    public static final int TYPE_USER_AGREEMENT = 1;
    public static final int TYPE_PRIVACY_POLICY = 2;
    public static final int TYPE_AGREEMENT_OTHER = 3;
    /**
     * Static, set by startWithType() before the activity starts. onCreate reads whatever the last
     * start call set, or the saved type when the activity is recreated.
     */
    public static int agreementType;

    private static final String KEY_AGREEMENT_TYPE = "agreementType";

    public WebView webView;

    /**
     * The type must be stored before showClass because onCreate reads it from the static field,
     * not from the launch intent.
     */
    public static void startWithType(Context context, int type, ActivityCallback callback) {
        agreementType = type;
        showClass(DzWebViewActivity.class, context, callback);
    }

    public static void startUserAgreement(Context context, ActivityCallback callback) {
        startWithType(context, TYPE_USER_AGREEMENT, callback);
    }

    public static void startPrivacyPolicy(Context context, ActivityCallback callback) {
        startWithType(context, TYPE_PRIVACY_POLICY, callback);
    }

    public static void startOtherAgreement(Context context, ActivityCallback callback) {
        startWithType(context, TYPE_AGREEMENT_OTHER, callback);
    }

    /**
     * 清除网页缓存
     */
    public final void clearWebCache() {
        webView.clearCache(true);
        // CookieManager is shared by the whole process, so this removes cookies for every WebView
        // in the app.
        CookieManager.getInstance().removeAllCookie();
    }

    public final void loadAgreement() {
        // The field is first assigned here, after setContentView, so clearWebCache and onDestroy
        // rely on loadAgreement having run.
        webView = findViewById(R.id.wv_agreement);
        // --- 清除缓存中的Cookie ---
        clearWebCache();

        // --- 文件安全拦截JS代码 ---
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // File access through file URLs is turned off before JavaScript is enabled below.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // 设置是否允许访问文件数据
        webView.getSettings().setAllowFileAccess(false);

        // --- 支持启用JavaScript ---
        webView.getSettings().setJavaScriptEnabled(true);

        // --- 去掉部分系统自带接口 ---
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Removes any JavaScript bridges under these names so the loaded page cannot call them.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // --- 在WebView内部处理页面加载 ---
        webView.setWebViewClient(new WebViewClient());
        // Starts the page at 150 percent zoom.
        webView.setInitialScale(150);

        BaseApplication.Language language = BaseApplication.loadLanguage();
        String agreementURL;
        // For the user agreement the Chinese URL is used when the app language is simplified or
        // traditional Chinese, or when it is AUTO and the system language is one of those; every
        // other case uses the English URL. Unknown type values also use the English URL.
        switch (agreementType) {
            case TYPE_AGREEMENT_OTHER:
                agreementURL = StringUtils.AGREEMENT_REGISTER_URL;
                break;
            case TYPE_PRIVACY_POLICY:
                // The privacy URL comes from a string resource and is passed through
                // StringUtils.encodeText before loading.
                agreementURL = StringUtils.encodeText(ResourceValues.getStringOr(R.string.agreement_web_privacy_page_url, ""));
                break;
            //用户协议：中文环境与其他语言使用不同的协议地址
            case TYPE_USER_AGREEMENT:
                agreementURL = StringUtils.AGREEMENT_URL_EN;
                if (language == BaseApplication.Language.SIMPLIFIED_CHINESE || language == BaseApplication.Language.TRADITIONAL_CHINESE) {
                    agreementURL = StringUtils.AGREEMENT_URL;
                } else if (language == BaseApplication.Language.AUTO) {
                    language = BaseApplication.getSystemLanguage();
                    if (language == BaseApplication.Language.SIMPLIFIED_CHINESE || language == BaseApplication.Language.TRADITIONAL_CHINESE) {
                        agreementURL = StringUtils.AGREEMENT_URL;
                    }
                }
                break;
            default:
                agreementURL = StringUtils.AGREEMENT_URL_EN;
                break;
        }

        if (NetUtil.isNetworkConnected(this)) {
            // The anonymous Runnable can only capture an effectively final variable, so the URL is
            // copied here.
            String finalAgreementURL = agreementURL;
            // post makes the load run later from the view's message queue instead of inside
            // onCreate.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(finalAgreementURL);
                }
            });
        } else {
            // With no network a toast is shown and no page is loaded.
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.dzview_msg_not_open_network));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved type wins over the static field; the field's current value is only the
            // fallback when no value was saved.
            agreementType = savedInstanceState.getInt(KEY_AGREEMENT_TYPE, agreementType);
        }
        setContentView(R.layout.activity_agreement);
        // Types other than these three leave the title unchanged.
        switch (agreementType) {
            case TYPE_USER_AGREEMENT:
                setTitle(R.string.dzview_agreement_user);
                break;
            case TYPE_PRIVACY_POLICY:
                setTitle(R.string.DzCommon_privacy_policy);
                break;
            case TYPE_AGREEMENT_OTHER:
                setTitle(R.string.dzview_agreement_user);
                break;
        }
        loadAgreement();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_AGREEMENT_TYPE, agreementType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears cookies and cache each time the activity is destroyed, after the base class has
        // run.
        clearWebCache();
    }
}
