/*
 * Base splash screen that requests required and optional runtime permissions in one call, then
 * either hands off to the subclass's onProceed or explains the refusal and closes.
 * requestPermissions2 starts the request, and its callback stores a result code in
 * permissionResult and schedules proceedAfterPermissions after a delay. proceedAfterPermissions
 * acts on the code and then sets it to -1, so only the first of the delayed task or a splash tap
 * to run acts. Subclasses pass the permission lists to the constructor and implement onProceed.
 */
package com.syrovia.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.PermissionUtil;

public abstract class SplashActivity2 extends DzActivity {
    public final String[] requiredPermissions;
    public final String[] optionalPermissions;
    public final int successDelay;
    public final int failureDelay;
    /**
     * 0 means no result yet, 1 success, 2 a failure whose grantResultsRequired is below the
     * required count, 3 any other failure, and -1 handled or abandoned.
     */
    public int permissionResult = 0;

    public SplashActivity2(String[] requiredPermissions, String[] optionalPermissions) {
        // These overridable getters run inside the constructor, before a subclass's own field
        // initializers, so an override sees subclass fields at their default values.
        this.successDelay = getSuccessDelay();
        this.failureDelay = getFailureDelay();

        this.requiredPermissions = requiredPermissions;
        this.optionalPermissions = optionalPermissions;
    }

    public int getSuccessDelay() {
        return 1500;
    }

    public int getFailureDelay() {
        return 800;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 清空 Handler 列表
        handlers = new Handler[0];

        // 被带到前台时直接结束
        if (shouldFinishIfRestored()) {
            // An activity launched only to bring an existing task forward closes without showing
            // the splash.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
        }

        // 设置开场界面
        setContentView(R.layout.activity_splash);
    }

    public boolean shouldFinishIfRestored() {
        return true;
    }

    public boolean shouldDelayNavigation() {
        return true;
    }

    public void requestPermissions2() {
        // Example: two required and one optional permission give a three-element array, with
        // required at indices 0 and 1 and optional at 2; requiredLength is also the threshold used
        // in onFailed.
        int requiredLength = (requiredPermissions == null) ? 0 : requiredPermissions.length;
        String[] permissions = new String[requiredLength + ((optionalPermissions == null) ? 0 : optionalPermissions.length)];

        // 复制必需权限列表
        ArrayUtil.copy(permissions, 0, requiredPermissions);

        // 复制可选权限列表
        ArrayUtil.copy(permissions, requiredLength, optionalPermissions);

        PermissionUtil.requestPermissions(this, permissions, new PermissionUtil.PermissionCallback() {

            @Override
            public void onSuccess(String[] permissionsDenied) {
                // 申请运行时权限成功
                permissionResult = 1;
                // Waits successDelay, 1500 ms by default, unless shouldDelayNavigation returns
                // false.
                HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proceedAfterPermissions();
                    }
                }, shouldDelayNavigation() ? successDelay : 0);
            }

            @Override
            public void onFailed(String[] permissionsDenied, int grantResultsRequired) {
                // Example: with two required permissions, a count of 1 gives 2 and the denial
                // dialog, while 2 gives 3 and the app proceeds after failureDelay.
                permissionResult = (grantResultsRequired < requiredLength) ? 2 : 3;
                HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proceedAfterPermissions();
                    }
                }, shouldDelayNavigation() ? failureDelay : 0);
            }
        });
    }

    public void proceedAfterPermissions() {
        // Codes 0 and -1 match no case, so calls before a result or after handling do nothing.
        switch (permissionResult) {
            case 1:
            case 3:
                onProceed(permissionResult);
                break;
            case 2:
                showPermissionDenied(permissionResult);
                break;
        }
        // Consumes the result so later calls do nothing.
        permissionResult = -1;
    }

    public abstract void onProceed(int permissionResult);

    /**
     * 显示权限获取失败
     */
    public void showPermissionDenied(int permissionResult) {
        // 向用户解释为何需要申请权限
        DialogUtils.showSimpleCloseDialog(SplashActivity2.this,
                R.string.app_name,
                ResourceUtils.getFormattedString(R.string.DzCommon_shouldShowRequestPermissionRationale,
                        ResourceUtils.getString(R.string.DzCommon_readWriteExternalStorage)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing close, or the back key, which cancels into the close button,
                        // ends the splash.
                        finish();
                    }
                }
        );
    }

    public void onSplashClick(View view) {
        // Taps before any result are ignored; afterwards a tap skips the remaining wait, and the
        // still-pending delayed task then finds -1 and does nothing.
        if (permissionResult != 0) {
            HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    proceedAfterPermissions();
                }
            }, 10);
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the result as handled so a pending delayed proceedAfterPermissions does nothing,
        // then finishes shortly after.
        permissionResult = -1;
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10);
    }
}
