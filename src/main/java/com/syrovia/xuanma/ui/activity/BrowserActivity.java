package com.syrovia.xuanma.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.syrovia.xuanma.R;

import app.base.BaseActivity;

/**
 * The browser screen: shows the page at the URL it is given (HomeActivity opens it for a scanned
 * form URL). The title bar shows the URL.
 */
public final class BrowserActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";

    public WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.browser_web_view);
    }

    @Override
    public void initData() {
        String url = getString(EXTRA_URL);
        setTitle(url);
        webView.loadUrl(url);
    }
}
