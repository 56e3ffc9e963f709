/*
 * Shows a modal consent dialog sized to part of the screen, with agree and decline buttons that
 * report to an AgreementListener and two links that open the agreement and privacy pages.
 * Construct it, then call show; the dialog it creates is kept in a field so dismissDialog can
 * close it later. Link targets come from resolveAgreementUrl, which picks a Chinese or English
 * address from the app's language setting, and from resolvePrivacyUrl. Each link either hands its
 * address to AppResources.openUri or, when openExternal is false, opens a second dialog whose
 * WebView is prepared and loaded by loadWebPage.
 */
package com.syrovia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.BaseApplication.Language;
import com.syrovia.common.AppResources;
import com.syrovia.common.StringUtils;

import java.util.Objects;

public class AgreementDialog {
    public Activity activity;
    /**
     * This value is shown as the dialog's body text by show; when it is null or empty, a default
     * message built from string resources is shown instead.
     */
    public String url;
    /**
     * True sends link clicks to AppResources.openUri; false shows the page in an in-app WebView
     * dialog instead.
     */
    public boolean openExternal;
    public AgreementListener listener;
    /**
     * Assigned only by show, so it stays null until then; dismissDialog checks for that.
     */
    public AlertDialog dialog;

    /**
     * Defaults to opening links externally and to the resource-built default message.
     */
    public AgreementDialog(Activity activity, AgreementListener listener) {
        this(activity, true, listener);
    }

    public AgreementDialog(Activity activity, boolean openExternal, AgreementListener listener) {
        this(activity, null, openExternal, listener);
    }

    public AgreementDialog(Activity activity, String url, boolean openExternal, AgreementListener listener) {
        this.activity = activity;
        this.url = url;
        this.openExternal = openExternal;
        this.listener = listener;
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity).create();

        dialog.setCancelable(false); // 设置不能通过返回键取消
        // The dialog is shown before its window is filled, and the layout set on the window below
        // replaces the AlertDialog's standard content.
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            // Without a window the dialog stays shown but empty, and none of the buttons are
            // wired, so neither listener method can be reached.
            return;
        }
        // 获取窗口参数
        window.setContentView(R.layout.layout_dialog_agreement);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_agreement);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // 获取屏幕宽度和高度
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // 设置对话框尺寸
        layoutParams.width = (int) (width * 0.85); // 窗口宽度为屏幕的85%
        // Example: a 1080 x 2340 screen gives a 918 x 1404 dialog; the int casts drop fractions.
        layoutParams.height = (int) (height * 0.6); // 窗口高度为屏幕的60%
        window.setAttributes(layoutParams);

        window.setGravity(Gravity.CENTER);

        // Any of these views may be absent from the layout, so each one is null-checked before
        // use.
        TextView tvContent = window.findViewById(R.id.tv_content);
        TextView tvCancel = window.findViewById(R.id.tv_cancel);
        TextView tvAgree = window.findViewById(R.id.tv_agree);
        TextView tvAgreement = window.findViewById(R.id.tv_agreement);
        TextView tvPrivacy = window.findViewById(R.id.tv_privacy);

        String content = url;
        if (StringUtils.isEmpty(content)) {
            // Default text is the first part with the app name formatted into it, followed by the
            // second and third parts.
            content = ResourceUtils.getFormattedString(R.string.DzCommon_splash_agreement_content1, ResourceUtils.getString(R.string.app_name)) +
                    ResourceUtils.getString(R.string.DzCommon_splash_agreement_content2) +
                    ResourceUtils.getString(R.string.DzCommon_splash_agreement_content3);
        }

        if (tvContent != null) {
            tvContent.setText(content);
        }

        if (tvAgreement != null) {
            tvAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // openExternal is read at click time, so changing the field after show still
                    // affects later clicks.
                    if (openExternal) {
                        AppResources.openUri(activity, resolveAgreementUrl());
                    } else {
                        showWebDialog(resolveAgreementUrl());
                    }
                }
            });
        }

        if (tvPrivacy != null) {
            tvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (openExternal) {
                        AppResources.openUri(activity, resolvePrivacyUrl());
                    } else {
                        showWebDialog(resolvePrivacyUrl());
                    }
                }
            });
        }

        // 取消按钮点击事件
        if (tvCancel != null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then notifies; the listener is called without a null check,
                    // so a listener must be supplied to the constructor.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    listener.onDecline();
                }
            });
        }

        // 同意按钮点击事件
        if (tvAgree != null) {
            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    listener.onAgree();
                }
            });
        }

    }

    /**
     * Opens a second, non-cancelable dialog on top of the agreement dialog; its tv_agree button
     * closes only this web dialog and leaves the agreement dialog up.
     */
    public void showWebDialog(String url) {
        AlertDialog webDialog = new AlertDialog.Builder(activity).create();
        webDialog.show();
        webDialog.setCancelable(false); // 设置不能通过返回键取消
        Window window = webDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.layout_dialog_web);
            window.setGravity(Gravity.CENTER);
            loadWebPage((WebView) window.findViewById(R.id.webview), url);

            // Unlike the lookups in show, this one is not null-checked, so layout_dialog_web must
            // contain tv_agree.
            TextView tvAgree = (TextView) window.findViewById(R.id.tv_agree);
            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webDialog.dismiss();
                }
            });
        }
    }

    /**
     * 加载URL
     */
    public final void loadWebPage(WebView webview, final String url) {
        // A null WebView, for example one missing from the layout, means nothing is loaded.
        if (webview == null) {
            return;
        }

        {
            // File URLs get no access to other files or origins, and file access is off entirely,
            // while JavaScript stays enabled for the loaded page.
            webview.getSettings().setAllowFileAccessFromFileURLs(false);
            webview.getSettings().setAllowUniversalAccessFromFileURLs(false);

            //不允许webview访问内部私有文件（防止js通过执行 xmlhttprequest访问私有主目录）
            webview.getSettings().setAllowFileAccess(false);
            webview.getSettings().setJavaScriptEnabled(true);
            //禁用JSInterface
            webview.removeJavascriptInterface("searchBoxJavaBridge_");
            webview.removeJavascriptInterface("accessibility");
            webview.removeJavascriptInterface("accessibilityTraversal");

            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webview.setWebViewClient(new WebViewClient());
            // The page starts at 120 percent scale.
            webview.setInitialScale(120);
            // Loading is deferred to a later main-thread pass; a null url throws there, inside the
            // runnable, not in this method.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl(Objects.requireNonNull(url));
                }
            });
        }
    }

    public final String resolveAgreementUrl() {
        // English is the default. Either Chinese setting switches to AGREEMENT_URL, and AUTO
        // defers to the system language: AUTO with a traditional Chinese system gives
        // AGREEMENT_URL, while AUTO with any other system language keeps the English address.
        String url = StringUtils.AGREEMENT_URL_EN;
        Language lang = BaseApplication.loadLanguage();
        if (lang == Language.SIMPLIFIED_CHINESE || lang == Language.TRADITIONAL_CHINESE) {
            url = StringUtils.AGREEMENT_URL;
        } else if (lang == Language.AUTO) {
            lang = BaseApplication.getSystemLanguage();
            if (lang == Language.SIMPLIFIED_CHINESE || lang == Language.TRADITIONAL_CHINESE) {
                url = StringUtils.AGREEMENT_URL;
            }
        }
        return url;
    }

    /**
     * The privacy address is the same for every language.
     */
    public final String resolvePrivacyUrl() {
        return StringUtils.PRIVACY_URL;
    }

    /**
     * Does nothing if show was never called or the dialog is already closed.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * One of these is called per button press, after the dialog has been dismissed.
     */
    public interface  AgreementListener {
        void onAgree();
        void onDecline();
    }
}
