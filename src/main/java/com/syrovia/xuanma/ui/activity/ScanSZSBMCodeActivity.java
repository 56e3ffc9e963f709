/*
 * Scans QR codes from the live camera preview or from a picked gallery image and acts on the
 * decoded result. There are two modes, QR (0) and label (1), and the choice is saved under
 * SCAN_PRINT_MODE. Once the preview surface exists, startCamera opens the driver and creates a
 * DecodeHandler. That handler starts the preview and asks for one frame per second on a background
 * thread. Each frame is decoded with ScanUtil, and an accepted code goes back to the main thread
 * and into handleScanResult. Gallery decoding sets the shared decoding flag, which pauses frame
 * requests. scanRect, refreshed after layout, decides whether a detected code counts.
 */
package com.syrovia.xuanma.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.DisplayUtils;
import com.syrovia.common.PhotoUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.szsb.DecodeForwardResponseBean;
import com.syrovia.xuanma.http.model.wf.ScanDecodeInfoBean;
import com.prirarel.http.factory.GsonFactory;
import com.google.gson.reflect.TypeToken;
import com.prirarel.permission.DZPermissions;
import com.prirarel.permission.Permission;
import com.prirarel.widget.bar.TitleBar;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

import scanner.Scanner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import action.ScanAction;

import basedialog.BaseDialog;

import camera.CameraManager;

import dialog.MessageDialog;

import scanbase.BaseScanActivity;

/**
 * The activity implements the radio group listener so that tapping a mode button runs
 * switchToLabelMode or switchToQrcodeMode.
 */
public class ScanSZSBMCodeActivity extends BaseScanActivity implements RadioGroup.OnCheckedChangeListener {

    public static final String TAG = "ScanSZSBMCodeActivity";

    public CameraManager cameraManager;
    public SurfaceHolder surfaceHolder;
    public SurfaceCallback surfaceCallback;
    public DecodeHandler decodeHandler;
    /**
     * Set when the preview surface is first created and cleared when it is destroyed. onResume
     * uses it to choose between opening the camera at once and waiting for surfaceCreated.
     */
    public boolean cameraStarted;
    /**
     * True while a gallery image is being decoded, and for 3 seconds afterwards. While it is set,
     * requestNextFrame asks the camera for no frames.
     */
    public boolean decoding;

    public RelativeLayout labelContainer;
    public AppCompatImageView scanAreaRect;
    public RadioGroup modeRadioGroup;
    public AppCompatTextView modeFooter;

    /**
     * Screen-coordinate area that a detected code's centre must lie inside. It stays null until a
     * posted update runs, and while it is null isRectInScanArea rejects every code.
     */
    public RectF scanRect;

    public int printMode;


    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_szsbm_code;
    }

    @Override
    public void onSetupTitleBar(TitleBar titleBar) {
        // Once every storage permission is granted, onStoragePermissionResult opens the image
        // picker with request code 10002. onActivityResult waits for that same code.
        DZPermissions.with(this).permission(Permission.Group.STORAGE).request(this::onStoragePermissionResult);
    }

    private void onStoragePermissionResult(List<String> permissions, boolean all) {
        if (!all) {
            return;
        }
        startActivityForResult(PhotoUtils.createPickImageIntent(), 10002, null);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setupScanner() {

        // With no saved preference the default is 0, so the first launch starts in QR mode.
        printMode = (Integer) BaseApplication.PREFS.getValue(ResourceUtils.getString(R.string.SCAN_PRINT_MODE), 0);


        // If bindViews has already registered the listener, this check also runs the matching
        // switch method, which saves the mode again and refreshes the footer.
        modeRadioGroup.check(printMode == 0 ?
                R.id.scan_qrcode_radio_button : R.id.scan_label_radio_button);

        cameraManager = new CameraManager();
        surfaceCallback = new SurfaceCallback();
        SurfaceView surfaceView = findViewById(R.id.scan_surfaceView);
        adjustPreviewSize(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        // Starting false makes the first onResume register surfaceCallback rather than open the
        // camera before any surface exists.
        cameraStarted = false;
    }

    @Override
    public void bindViews() {
        labelContainer = findViewById(R.id.scan_szsbm_label_container);
        scanAreaRect = findViewById(R.id.scan_area_rect);
        modeRadioGroup = findViewById(R.id.scan_mode_radio_group);
        modeFooter = findViewById(R.id.scan_mode_footer);
        modeRadioGroup.setOnCheckedChangeListener(this);
        layoutScanViews();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the label button, including a cleared selection, falls through to QR
        // mode.
        if (checkedId == R.id.scan_label_radio_button) {
            switchToLabelMode(false);
        } else {
            switchToQrcodeMode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result for request 10002 that carries an image Uri is decoded.
        // Any other result is ignored.
        if (resultCode == RESULT_OK && data != null && requestCode == 10002 && data.getData() != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                decodeBitmapFromGallery(bitmap);
            } catch (IOException e) {
                // A failed image load is reported as a decode failure.
                e.printStackTrace();
                toast(R.string.DzScanner_title_decode_fail);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The preview is stopped and the decode thread ended before the driver is closed.
        // decodeHandler is set to null so that the next startCamera builds a new handler with a
        // fresh thread.
        cameraManager.stopPreview();
        if (decodeHandler != null) {
            decodeHandler.quitDecodeThread();
            decodeHandler = null;
        }
        cameraManager.closeDriver();
        // If the surface never came up, the callback is removed here because onResume adds it
        // again. Without this it would be registered twice.
        if (!cameraStarted) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // cameraStarted true means the surface survived the pause, so the camera reopens directly.
        // Otherwise the camera opens from surfaceCreated.
        if (cameraStarted) {
            startCamera();
        } else {
            surfaceHolder.addCallback(surfaceCallback);
        }
        // Refreshing the mode UI here also re-posts the scanRect update, because view positions
        // may have changed while paused.
        updateModeUi();
    }

    @Override
    public void onDecodeForwardResult(Scanner.ScanResult scanResult, DecodeForwardResponseBean responseBean) {
        // A missing response or a missing result info shows an error toast and closes the
        // activity.
        if (responseBean == null || responseBean.getResultInfo() == null) {
            showToast("数据解析异常，请稍后再试！");
            finish();
            return;
        }
        DecodeForwardResponseBean.DecodeForwardBean info = responseBean.getResultInfo();
        // Results whose method is OCRTEXT take the dialog path. Any other method must map to a
        // ScanAction through resolveAction, or the activity closes as unsupported.
        if (StringUtils.equalsNullSafe(info.getMethod(), "OCRTEXT")) {
            handleOcrResult(scanResult, info);
            return;
        }
        ScanAction cfg = resolveAction(info);
        if (cfg == null) {
            showToast("不支持的请求！");
            finish();
            return;
        }
        executeAction(cfg, scanResult, info);
    }

    public final void handleOcrResult(final Scanner.ScanResult scanResult,
                                      DecodeForwardResponseBean.DecodeForwardBean forwardBean) {
        // prev is parsed as a JSON HttpData<ScanDecodeInfoBean>. Any parse exception leaves the
        // value null, which leads to the error dialog in QR mode.
        String str = forwardBean.getPrev();
        HttpData<ScanDecodeInfoBean> decodeInfoBeanHttpData;
        try {
            decodeInfoBeanHttpData = (HttpData<ScanDecodeInfoBean>) GsonFactory.getSingletonGson().fromJson(str, new TypeToken<HttpData<ScanDecodeInfoBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            decodeInfoBeanHttpData = null;
        }
        // Label mode (1) always forwards the result. In QR mode the inherited forwardDirectly flag
        // skips both dialogs.
        if (printMode == 0) {
            if (forwardDirectly) {
                forwardResult(scanResult, forwardBean);
            } else {
                // A parsed response with code 0 offers a choice. Cancel applies the decoded data;
                // confirm switches to label scanning.
                if (decodeInfoBeanHttpData != null && decodeInfoBeanHttpData.getCode() == 0) {
                    final ScanDecodeInfoBean decodeBean = decodeInfoBeanHttpData.getData();
                    MessageDialog.Builder builder = new MessageDialog.Builder(this);
                    builder.messageView.setText(getString(R.string.scan_qrcode_success_tip));
                    builder.confirmView.setText(getString(R.string.use_scan_label));
                    MessageDialog.Builder dialogBuilder = builder
                            .setCancel(getString(R.string.use_scan_data))
                            .setCancelable(false);
                    dialogBuilder.listener = new MessageDialog.OnListener() {

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            applyDecodeInfo(decodeBean, scanResult);
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // Passing true restarts the frame loop. After a handled result the
                            // loop does not reschedule itself.
                            switchToLabelMode(true);
                        }
                    };
                    dialogBuilder.show();

                } else {
                    // A failed or non-zero response offers label scanning on confirm. Cancel
                    // closes the activity.
                    MessageDialog.Builder builder = new MessageDialog.Builder(this);
                    builder.messageView.setText(getString(R.string.scan_qrcode_error_tip));
                    builder.confirmView.setText(getString(R.string.use_scan_label));
                    MessageDialog.Builder dialogBuilder = builder
                            .setCancel(getString(R.string.common_cancel))
                            .setCancelable(false);
                    dialogBuilder.listener = new MessageDialog.OnListener() {

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            finish();
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            switchToLabelMode(true);
                        }
                    };
                    dialogBuilder.show();
                }
            }

        } else {
            forwardResult(scanResult, forwardBean);
        }
    }

    public final void decodeBitmapFromGallery(Bitmap bitmap) {
        // Camera frame requests pause for the whole decode. The flag is cleared 3000 ms later
        // whether or not a code was found.
        decoding = true;
        // Photo mode is used for still images, while live preview frames are decoded with photo
        // mode off.
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE)
                .setPhotoMode(true).create();
        HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, bitmap, options);
        if (hmsScans == null || hmsScans.length <= 0 || hmsScans[0] == null || TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
            toast(R.string.DzScanner_title_decode_fail);
        } else {
            // The picked bitmap is attached to the scan so handleScanResult can wrap it in a
            // Scanner.ScanResult. The true flag marks a gallery result, unlike camera results,
            // which pass false.
            hmsScans[0].originalBitmap = bitmap;
            handleScanResult(hmsScans[0], true);
        }
        postDelayed(() -> decoding = false, 3000);
    }

    /**
     * If openDriver throws, the error is only logged and no DecodeHandler is made, so no frames
     * are requested. An existing handler is reused rather than replaced.
     */
    public final void startCamera() {
        try {
            cameraManager.openDriver(surfaceHolder);
            if (decodeHandler == null) {
                decodeHandler = new DecodeHandler(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the preview to cover the screen at a 1080x1920 ratio, centring the overflow with a
     * negative margin. For a 1080x2400 screen, wScale is 1.0 and hScale is 1.25. The width becomes
     * 1350, and leftMargin becomes -(1350-1080)/2 = -135.
     */
    public final void adjustPreviewSize(SurfaceView surfaceView) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        if (getSystemService(WINDOW_SERVICE) != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            Point p = new Point();
            display.getRealSize(p);
            float screenWidth = p.x;
            float screenHeight = p.y;

            // 按 1080x1920 的比例铺满屏幕，超出部分居中裁切
            float wScale = screenWidth / 1080;
            float hScale = screenHeight / 1920;
            if (wScale > hScale) {
                params.height = (int) (wScale * 1920);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                int offsetY = (int) (-(params.height - screenHeight) / 2);
                // Only a negative offset is applied. When the two scales are equal the offset is 0
                // and the margin is left alone.
                if (offsetY < 0) {
                    params.topMargin = offsetY;
                }
            } else {
                params.width = (int) (hScale * 1080);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                int offsetX = (int) (-(params.width - screenWidth) / 2);
                if (offsetX < 0) {
                    params.leftMargin = offsetX;
                }
            }

        }

    }

    public final void layoutScanViews() {
        // The label container is a square of screen width minus 48 dp, and the scan area is a
        // third of it. At 1080 px and density 3 that gives 1080-144 = 936 and 312.
        int size = (int) (DisplayUtils.getScreenWidth(this) - DisplayUtils.getDensity(this) * 48);
        ViewGroup.LayoutParams labelParams = labelContainer.getLayoutParams();
        labelParams.width = size;
        labelParams.height = size;
        labelContainer.setLayoutParams(labelParams);

        int scanRectSize = size / 3;
        ViewGroup.LayoutParams scanRectParams = scanAreaRect.getLayoutParams();
        scanRectParams.width = scanRectSize;
        scanRectParams.height = scanRectSize;
        scanAreaRect.setLayoutParams(scanRectParams);
    }

    /**
     * Marks the inherited resultHandled flag before passing the scan on. The method is
     * synchronized because gallery and camera results can both reach it.
     */
    public final synchronized void handleScanResult(HmsScan result, boolean needUpload) {
        resultHandled = true;
        processScanResult(new Scanner.ScanResult(result, result.getOriginalBitmap()), needUpload);
    }

    private void resetDecoding() {
        decoding = false;
    }

    /**
     * If the label button was not already checked, check() fires onCheckedChanged, which runs this
     * method again with false. The outer call still schedules the frame.
     */
    public final void switchToLabelMode(boolean immediateDecode) {
        printMode = 1;
        labelContainer.setVisibility(View.VISIBLE);
        modeRadioGroup.check(R.id.scan_label_radio_button);
        BaseApplication.PREFS.putValue(ResourceUtils.getString(R.string.SCAN_PRINT_MODE), 1);
        updateModeUi();
        // Restarts the decode loop, which stops after it accepts a code, so scanning continues in
        // label mode.
        if (immediateDecode && decodeHandler != null) {
            decodeHandler.scheduleNextFrame();
        }
    }

    public final void switchToQrcodeMode() {
        printMode = 0;
        labelContainer.setVisibility(View.INVISIBLE);
        modeRadioGroup.check(R.id.scan_qrcode_radio_button);
        BaseApplication.PREFS.putValue(ResourceUtils.getString(R.string.SCAN_PRINT_MODE), 0);
        updateModeUi();
    }

    /**
     * In label mode scanRect becomes the small scan area; in QR mode it becomes the whole label
     * container. Both are read in a post so the bounds come after layout.
     */
    public final void updateModeUi() {
        if (printMode == 1) {
            modeFooter.setText(ResourceUtils.getString(R.string.scan_label_footer));
            scanAreaRect.post(this::updateLabelAreaRect);
        } else {
            modeFooter.setText(ResourceUtils.getString(R.string.scan_qrcode_footer));
            labelContainer.post(this::updateLabelContainerRect);
        }
    }

    private void updateLabelAreaRect() {
        Rect rect = new Rect();
        scanAreaRect.getGlobalVisibleRect(rect);
        scanRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }

    private void updateLabelContainerRect() {
        Rect rect = new Rect();
        labelContainer.getGlobalVisibleRect(rect);
        scanRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }


    /**
     * The handler is created on the main thread by startCamera, so handleMessage and the frame
     * scheduling run there. Decoding runs on its own HandlerThread. A weak reference lets the
     * activity be released while messages are still queued.
     */
    public static class DecodeHandler extends Handler {

        public static final double SCALE_FACTOR = 1.0d;
        public final WeakReference<ScanSZSBMCodeActivity> activityRef;
        public Handler decodeLooperHandler;
        public HandlerThread decodeThread;
        /**
         * In label mode this counts detections outside scanRect. It drops 4, 3, 2, 1, 0, so the
         * fourth out-of-area detection is accepted anyway. It is never reset for the handler's
         * lifetime.
         */
        public int retryCount = 4;

        public DecodeHandler(ScanSZSBMCodeActivity activity) {
            decodeThread = new HandlerThread("DecodeThread");
            decodeThread.start();
            // Frame messages carry width in arg1, height in arg2 and NV21 bytes in obj. Their what
            // code is copied into the result message, and only code 0 is acted on.
            decodeLooperHandler = new Handler(decodeThread.getLooper()) {
                @Override
                public void handleMessage(android.os.Message message) {
                    if (message == null) {
                        return;
                    }
                    try {
                        Bitmap bitmap = yuvToBitmap(message.arg1, message.arg2, (byte[]) message.obj);
                        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                                .setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE)
                                .setPhotoMode(false).create();
                        HmsScan[] hmsScans = null;
                        if (activityRef.get() != null) {
                            hmsScans = ScanUtil.decodeWithBitmap(activityRef.get(), bitmap, options);
                        }
                        boolean handled = false;
                        if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                            RectF rect = new RectF(hmsScans[0].getBorderRect());

                            // In QR mode a code is accepted only when its centre lies inside
                            // scanRect; label mode also allows the retry fallback.
                            handled = isRectInScanArea(rect);
                            // 标签模式下码不在扫描框内时，重试若干次后仍采用该结果
                            if (activityRef.get().printMode == 1 && !handled) {
                                retryCount--;
                                handled = retryCount <= 0;
                            }
                            if (handled) {
                                // bitmap 需旋转90度
                                Matrix matrix = new Matrix();
                                matrix.postRotate(90);
                                Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                hmsScans[0].originalBitmap = bitmap1;
                                android.os.Message msg = new android.os.Message();
                                msg.what = message.what;
                                msg.obj = hmsScans[0];
                                // The result goes through the main-thread handler so
                                // handleScanResult runs on the UI thread.
                                DecodeHandler.this.sendMessage(msg);

                            }
                        }
                        // The unrotated frame bitmap is recycled in every non-exception case; only
                        // the rotated copy travels with the result.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        // Unaccepted or failed frames try again in a second. Accepted ones end the
                        // loop until scheduleNextFrame is called again.
                        if (!handled) {
                            scheduleNextFrame();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        scheduleNextFrame();
                    }
                }
            };
            activityRef = new WeakReference<>(activity);
            if (activityRef.get() != null) {
                activityRef.get().cameraManager.startPreview();
                scheduleNextFrame();
            }
        }

        public void scheduleNextFrame() {
            // The delay is posted on this main-thread handler, so requestNextFrame runs on the UI
            // thread.
            postDelayed(this::requestNextFrame, 1000);
        }

        private void requestNextFrame() {
            // No frame is requested while a gallery image is being decoded; the active handler
            // tries again later.
            if (activityRef != null && activityRef.get() != null && activityRef.get().decoding) {
                if (activityRef.get().decodeHandler == this) {
                    scheduleNextFrame();
                }
            } else if (activityRef != null && activityRef.get() != null) {
                // The frame is delivered to decodeLooperHandler, the background thread's handler.
                activityRef.get().cameraManager.requestPreviewFrame(decodeLooperHandler, SCALE_FACTOR);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().handleScanResult((HmsScan) msg.obj, false);
                    }
                    return;
                default:
            }
        }

        public void quitDecodeThread() {
            try {
                // quitSafely lets messages that are already due finish, and join waits at most 500
                // ms for the thread to end.
                decodeLooperHandler.getLooper().quitSafely();
                decodeThread.join(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final Bitmap yuvToBitmap(int width, int height, byte[] data) {
            // The frame goes from NV21 to a full-quality JPEG, and that JPEG is decoded to get a
            // Bitmap.
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
            return BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.toByteArray().length);

        }

        /**
         * Scales a value from a 1080-unit reference to the screen. On a 1080-wide screen the
         * result equals the input.
         */
        public final float scaleWidth(int screenWidth, float value) {
            return ((float) screenWidth / 1080) * value;
        }

        /**
         * Scales a value from a 1920-unit reference to the screen. On a 2400-tall screen, 800 maps
         * to 1000.
         */
        public final float scaleHeight(int screenHeight, float value) {
            return ((float) screenHeight / 1920) * value;
        }

        /**
         * Maps the border rect from a 1920x1080 landscape frame to portrait screen space: frame y
         * becomes mirrored screen x, and frame x becomes screen y. On a 1080x2400 screen, the rect
         * (800,400,1000,600) maps to (480,1000,680,1250), centred at (580,1125). The comparisons
         * are strict, so a centre exactly on an edge fails.
         */
        public final boolean isRectInScanArea(RectF rect) {
            boolean handled = false;
            if (activityRef != null && activityRef.get() != null) {
                int screenWidth = DisplayUtils.getScreenWidth(activityRef.get());
                int screenHeight = DisplayUtils.getScreenHeight(activityRef.get());
                // 将预览帧坐标旋转90度后映射到屏幕坐标
                RectF viewRect = new RectF();
                viewRect.left = screenWidth - scaleWidth(screenWidth, rect.bottom);
                viewRect.top = scaleHeight(screenHeight, rect.left);
                viewRect.right = screenWidth - scaleWidth(screenWidth, rect.top);
                viewRect.bottom = scaleHeight(screenHeight, rect.right);
                float viewCenterX = viewRect.centerX();
                float viewCenterY = viewRect.centerY();
                if (activityRef.get().scanRect != null && viewCenterX > activityRef.get().scanRect.left && viewCenterX < activityRef.get().scanRect.right
                        && viewCenterY > activityRef.get().scanRect.top && viewCenterY < activityRef.get().scanRect.bottom) {
                    handled = true;
                }
            }
            return handled;
        }
    }


    /**
     * A non-static inner class, so it can read and set the activity's cameraStarted flag and call
     * startCamera.
     */
    public class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Opens the camera only on the first creation after a destroy, because
            // surfaceDestroyed clears the flag.
            if (!cameraStarted) {
                cameraStarted = true;
                startCamera();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            cameraStarted = false;
        }
    }


    @Override
    public BaseScanActivity.LoadingHelper getLoadingHelper() {
        return null;
    }

}
