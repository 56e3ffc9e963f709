/*
 * Base activity for barcode scanning. requestScan starts ScanManager directly when camera
 * permission is held; otherwise it asks for the permission first. Results arrive as handler
 * messages with the text under "resultText" and go to the subclass's listener. Scanning stops in
 * onPause, and the result callback is registered again in each onResume. Denying permission sends
 * a string resource message to the listener's onFailed.
 */
package app.base;

import android.os.Message;

import androidx.annotation.NonNull;

import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.prirarel.permission.DZPermissions;
import com.prirarel.permission.OnPermissionCallback;

import scanner.ScanManager;

import java.util.List;

public abstract class ScanBaseActivity extends BaseActivity {
    public interface ScanResultListener {
        void onSuccess(String barCode);
        void onFailed(String message);
    }

    public abstract ScanResultListener getScanListener();

    /**
     * 请求扫描，未获得相机权限时先申请权限
     */
    public void requestScan(boolean isMtp) {
        if (ScanManager.hasCameraPermission()) {
            startScanner(isMtp);
            return;
        }

        DZPermissions.with(this)
                .permission("android.permission.CAMERA")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        // If only part of the permissions is granted, nothing happens and the
                        // listener gets no failure call.
                        if (!all) return;
                        startScannerFromPermission(ScanBaseActivity.this, isMtp);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        // getScanListener may return null; then results and failures are dropped.
                        if (getScanListener() != null) {
                            getScanListener().onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_camera_permission_for_scan_code));
                        }
                    }
                });
    }

    public void toReadQrCode(boolean isMtp) {
        requestScan(isMtp);
    }

    public void startScan(boolean isMtp) {
        requestScan(isMtp);
    }

    public static void startScannerFromPermission(ScanBaseActivity activity, boolean isMtp) {
        activity.startScanner(isMtp);
    }

    /**
     * 启动扫描
     */
    public final void startScanner(boolean isMtp) {
        ScanManager.startScan(this, ScanManager.SCAN_MODE, isMtp, HandlerUtils.createHandler(this::onScanResultDelivered));
    }

    /**
     * 处理扫描结果交付
     * @param msg 消息对象
     * @return 是否处理完成
     */
    private boolean onScanResultDelivered(Message msg) {
        // The value is null when the message carries no "resultText" entry, and it is passed on as
        // is.
        String value = msg.getData().getString("resultText");
        if (getScanListener() != null) {
            getScanListener().onSuccess(value);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        ScanManager.stopScan(); // 停止扫描
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new handler is created on every resume to pair with stopScan in onPause.
        ScanManager.registerResultCallback(HandlerUtils.createHandler(this::onScanResultReceived));
    }

    /**
     * 处理扫描结果接收
     * @param msg 消息对象
     * @return 是否处理完成
     */
    private boolean onScanResultReceived(Message msg) {
        String value = msg.getData().getString("resultText");
        if (getScanListener() != null) {
            getScanListener().onSuccess(value);
        }
        return true;
    }
}
