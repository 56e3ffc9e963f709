/*
 * Settings screen with five rows and a footer line; initViews sends clicks on all five rows to
 * onClick, which opens the matching page or runs an update check.
 */
package com.syrovia.xuanma.ui.activity;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.cloud.update.DzCheckUpdate;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.view.DzWebViewActivity;
import com.syrovia.view.PermissionActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemShape;
import com.syrovia.xuanma.R;

import base.BaseActivity;

import util.ActivityUtils;

/**
 * 设置界面
 *
 */
public final class SettingActivity extends BaseActivity {
    public AppCompatTextView footerTipView;

    @Override
    public int getLayoutId() {
        return R.layout.setting_activity;
    }
    @Override
    public void initViews() {
        footerTipView = findViewById(R.id.footer_tip_view);
        setOnClickListener(this, R.id.st_setting_permissions, R.id.st_setting_agreement, R.id.st_setting_about, R.id.st_setting_policy, R.id.st_setting_check_update);
    }

    @Override
    public void initData() {
        // Fills the dzview_version format with the app name, the version name, the beian string
        // and the current year, in that order.
        footerTipView.setText(ResourceUtils.getFormattedString(R.string.dzview_version, ResourceUtils.getString(R.string.app_name), BaseApplication.getVersionName(false),
                ResourceUtils.getString(R.string.dzview_beian), DateTimeUtils.getCurrentTimeInFormat(DateTimeUtils.TimeFormat.Year)));
    }
    @Override
    public void onClick(View v) {
        // Each id matches one row registered in initViews; a click from any other view does
        // nothing.
        int id = v.getId();
        if (id == R.id.st_setting_agreement) {
            DzWebViewActivity.startUserAgreement(this, null);

        } else if (id == R.id.st_setting_about) {
            ActivityUtils.start(this, AboutActivity.class);

        } else if (id == R.id.st_setting_policy) {
            DzWebViewActivity.startPrivacyPolicy(this, null);

        } else if (id == R.id.st_setting_permissions) {
            PermissionActivity.launchWithShape(this, ItemShape.RoundedRectangle, null);

        } else if (id == R.id.st_setting_check_update) {
            // A new checker is made on each click, so repeated taps each start their own check.
            new DzCheckUpdate().check(this);

        }
    }
}
