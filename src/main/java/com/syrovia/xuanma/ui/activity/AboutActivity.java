package com.syrovia.xuanma.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;

import base.BaseActivity;

/**
 * 关于界面: the app's name and version, and the "about us" and "contact us" pages
 * (StringUtils.ABOUT_US_URL and CONTACT_US_URL), which open in the browser. SettingActivity
 * starts it.
 */
public final class AboutActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    public void initViews() {
        setOnClickListener(this, R.id.about_us, R.id.about_contact_us);
    }

    @Override
    public void initData() {
        TextView versionView = findViewById(R.id.about_version);
        versionView.setText(ResourceUtils.getFormattedString(R.string.about_version, BaseApplication.getVersionName(true)));
    }

    @Override
    public void onClick(View v) {
        String url = v.getId() == R.id.about_us ? StringUtils.ABOUT_US_URL : StringUtils.CONTACT_US_URL;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
