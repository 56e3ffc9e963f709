package config;

import android.app.Activity;

import com.prirarel.permission.IPermissionInterceptor;
import com.prirarel.permission.OnPermissionCallback;
import com.syrovia.common.PermissionUtil;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.BaseActivity;
import com.syrovia.view.PermissionRequest;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;

import java.util.List;

/**
 * The app's permission interceptor (AppApplication installs it): while the system prompt is up, a
 * banner tells why each permission is asked for (PermissionRequest); after a denial the callback
 * is told first, then a toast names what cannot work without the permission, and, when the system
 * will not ask again, that it must be granted in the system settings.
 */
public final class PermissionInterceptor implements IPermissionInterceptor {
    public PermissionRequest request;

    @Override
    public void onRequestStart(Activity activity, List<String> permissions) {
        if (activity instanceof BaseActivity) {
            request = new PermissionRequest((BaseActivity) activity, permissions.toArray(new String[0]));
            request.start();
        }
    }

    @Override
    public void onRequestEnd(Activity activity, List<String> permissions) {
        if (request != null) {
            request.stop();
            request = null;
        }
    }

    @Override
    public void deniedPermissions(Activity activity, List<String> denied, boolean never, OnPermissionCallback callback) {
        IPermissionInterceptor.super.deniedPermissions(activity, denied, never, callback);
        String message = null;
        for (String permission : denied) {
            message = PermissionUtil.getPrivacyMessage(permission);
            if (!StringUtils.isEmpty(message)) {
                break;
            }
        }
        if (StringUtils.isEmpty(message)) {
            message = ResourceUtils.getString(R.string.dzview_permission_denied);
        }
        if (never) {
            message = message + "\n" + ResourceUtils.getString(R.string.dzview_permission_denied_never);
        }
        ToastUtils.showTextAnywhere(message);
    }
}
