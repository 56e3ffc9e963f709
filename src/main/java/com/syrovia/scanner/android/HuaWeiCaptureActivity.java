/*
 * Runs a camera barcode scan through the HMS Scan Kit RemoteView, or decodes a picture picked from
 * the album, and ends with notifyOk carrying the text or with notifyCancel. onCreate reads the
 * title, scan types, layout and manual-input flag from the launching Intent, then sizes a square
 * scan box. It then builds the RemoteView and hooks its result and flash-visibility callbacks; the
 * lifecycle overrides forward to it from then on. Album picks return through onActivityResult. The
 * manual-input dialog pauses camera scanning while it is open. The back key and onBackClick set
 * RESULT_CANCELED and finish.
 */
package com.syrovia.scanner.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DisplayUtils;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import dialog.DialogBuilder;
import scanner.R;
import scanner.ScanData;

import java.io.IOException;

import listener.DismissListener;
import listener.ItemClickListener;

public class HuaWeiCaptureActivity extends DzActivity {
    /**
     * Request code that links the album picker started in onAlbumClick to its branch in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_ALBUM = 0x1113;

    public RemoteView remoteView;
    public int screenWidth;
    /**
     * Height of the area the scan box is centred in, set in onCreate to 85% of the screen height.
     */
    public int scanHeight;

    /**
     * Side of the square scan box in dp; onCreate converts it to pixels with the display density.
     */
    public final int boxSizeDp = 240;

    public LinearLayout flashLayout;
    public String middleTitleName = null;

    /**
     * Scan formats from the launching Intent, possibly null; the first entry is used as the main
     * format.
     */
    public int[] supportedScanTypes;

    public boolean manualInputEnabled;

    /**
     * Pauses continuous scanning first so the camera does not deliver a result behind the dialog;
     * closing the dialog cancels and finishes the activity.
     */
    public final void showDecodeError() {
        pauseScanning();
        DialogUtils.showSimpleCloseDialog(this, R.string.DzScanner_title_decode_fail, R.string.DzScanner_msg_decode_image_fail,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        notifyCancel();
                        finish();
                    }
                });
    }

    /**
     * 返回扫描结果。
     */
    public final void returnScanResult(HmsScan obj, Bitmap bmp) {
        // A null scan is reported as a cancel, and either way the activity finishes. Camera
        // results pass a null bitmap, album results pass the decoded picture.
        if (obj != null) {
            notifyOk(new ScanData.ScanResult(obj.getOriginalValue(), bmp));
            finish();
        } else {
            notifyCancel();
            finish();
        }
    }

    public void pauseScanning() {
        remoteView.pauseContinuouslyScan();
    }

    public void resumeScanning() {
        remoteView.resumeContinuouslyScan();
    }

    /**
     * 更改闪光灯的图标
     *
     */
    public final void updateFlashIcon(boolean on, int id) {
        int res = 0, text = 0;
        // Only the two flash view ids select resources; for any other id res stays 0 and nothing
        // changes. on means the light is now lit, so the icon and text offer to turn it off.
        if (id == R.id.btn_flash_img || id == R.id.btn_flash_txt) {
            res = on ? R.drawable.scan_close_light : R.drawable.scan_open_light;
            text = on ? R.string.DzScanner_press_to_light_off : R.string.DzScanner_press_to_light_on;
        }
        if (res != 0) {
            // The icon goes on the view with the given id, while the label is always updated on
            // btn_flash_txt.
            ImageView img = (ImageView) findViewById(id);
            img.setImageResource(res);
            TextView tv = (TextView) findViewById(R.id.btn_flash_txt);
            tv.setText(getResources().getText(text));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for the album request is handled; other results only reach the
        // superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ALBUM) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());

                // 构造HmsScanAnalyzerOptions对象
                HmsScanAnalyzerOptions.Creator options = new HmsScanAnalyzerOptions.Creator();
                // With several types, the first is the main type and the rest are passed as extra
                // types, so {A,B,C} gives main A with extras {B,C}. With none, the analyzer
                // options keep their defaults.
                if (!ArrayUtil.isEmpty(supportedScanTypes)) {
                    if (supportedScanTypes.length > 1) {
                        int[] subTypes = ArrayUtil.copyOfRange(supportedScanTypes, 1, supportedScanTypes.length);
                        options.setHmsScanTypes(supportedScanTypes[0], subTypes);
                    } else {
                        options.setHmsScanTypes(supportedScanTypes[0]);
                    }
                }
                // Decodes the still bitmap with photo mode switched on.
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, bitmap, options.setPhotoMode(true).create());

                // Only the first result is used, and only if its text is non-empty; otherwise the
                // error dialog is shown, as it is when loading the picture throws an IOException.
                if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                    returnScanResult(hmsScans[0], bitmap);
                } else {
                    showDecodeError();
                }
            } catch (IOException e) {
                showDecodeError();
            }
        }
    }

    /**
     * Open the album.
     */
    public void onAlbumClick(View view) {
        // The picker starts only after storage permission is granted, and its result arrives in
        // onActivityResult under REQUEST_CODE_ALBUM. A refusal shows an alert whose message is the
        // permission string passed to onFailure.
        PermissionUtils.requestStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onSuccess() {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickIntent, REQUEST_CODE_ALBUM);
            }

            @Override
            public void onFailure(String permission) {
                new DialogBuilder(null, permission, null,
                        null, new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)},
                        HuaWeiCaptureActivity.this, DialogBuilder.DialogType.Alert, null).show();
            }
        });
    }

    /**
     * Ends with RESULT_CANCELED directly, the same way as the back key.
     */
    public void onBackClick(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * kit:1、Life Cycle: create RemoteView
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        middleTitleName = intent.getStringExtra("scanMiddleTitleName");

        supportedScanTypes = intent.getIntArrayExtra("supportScanType");

        manualInputEnabled = intent.getBooleanExtra("enableManualInput", false);

        int layoutId = intent.getIntExtra("scanLayout", R.layout.huawei_capture);
        // A missing or non-positive layout id falls back to huawei_capture. Any layout passed in
        // must contain the container, btn_flash, scan_manual_input and scan_tip views used below.
        setContentView(layoutId > 0 ? layoutId : R.layout.huawei_capture);

        // The custom title is optional: a layout without that TextView leaves it unset, and any
        // failure here is only printed.
        if (!StringUtils.isEmpty(middleTitleName)) {
            try {
                TextView tv = findViewById(R.id.scan_middle_title_name);
                if (tv != null) {
                    tv.setText(middleTitleName);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        FrameLayout frameLayout = findViewById(R.id.container);
        float density = getResources().getDisplayMetrics().density;

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Worked example: on a 2340 px high screen, scanHeight is 2340 − 351 = 1989.
        int scanHeight = (int) (screenHeight - screenHeight * 0.15);
        this.scanHeight = scanHeight;

        Rect rect = new Rect();
        // The box is centred horizontally on the screen and vertically within scanHeight. At
        // density 3 it is 720 px, so on a 1080 px wide screen left is 540 − 360 = 180 and right is
        // 900. With scanHeight 1989, top is 994 − 360 = 634 and bottom is 1354.
        rect.left = screenWidth / 2 - (int) (boxSizeDp * density) / 2;
        rect.right = screenWidth / 2 + (int) (boxSizeDp * density) / 2;
        rect.top = scanHeight / 2 - (int) (boxSizeDp * density) / 2;
        rect.bottom = scanHeight / 2 + (int) (boxSizeDp * density) / 2;

        RemoteView.Builder builder = new RemoteView.Builder().setContext(this).setBoundingBox(rect);

        // A single type is set alone. With several, the first is passed as the main format and the
        // whole array, first entry included, as the extra ones.
        int length = supportedScanTypes == null ? 0 : supportedScanTypes.length;
        if (length == 0) {
            // 未指定码制时支持全部类型
            builder.setFormat(8191);
        } else if (length == 1) {
            builder.setFormat(supportedScanTypes[0]);
        } else {
            builder.setFormat(supportedScanTypes[0], supportedScanTypes);
        }
        remoteView = builder.build();

        flashLayout = findViewById(R.id.btn_flash);

        // The flash button is only ever made visible here; a later false does not hide it again.
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                if (visible) {
                    flashLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // A usable result needs a first entry with non-empty text; anything else reports a cancel,
        // so one callback always ends the activity.
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    HuaWeiCaptureActivity.this.returnScanResult(result[0], null);
                } else {
                    HuaWeiCaptureActivity.this.returnScanResult(null, null);
                }
            }
        });

        //手工输入
        final TextView manualInput = findViewById(R.id.scan_manual_input);
        TextView scanTip = findViewById(R.id.scan_tip);
        // Manual input and the scan tip are mutually exclusive: one is visible and the other gone.
        manualInput.setVisibility(manualInputEnabled ? View.VISIBLE : View.GONE);
        scanTip.setVisibility(manualInputEnabled ? View.GONE : View.VISIBLE);
        if (manualInputEnabled) {
            manualInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pauseScanning();

                    final EditText input = new EditText(HuaWeiCaptureActivity.this);

                    DisplayUtils.setupDecimalEditText(input, null, null, false);

                    DialogBuilder dialog = new DialogBuilder(
                            ResourceUtils.getString(R.string.DzScanner_scan_manual_input_dialog_title), null,
                            ResourceUtils.getString(R.string.DzCommon_cancel), null, new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)},
                            HuaWeiCaptureActivity.this, DialogBuilder.DialogType.Alert,
                            new ItemClickListener() {
                                @Override
                                public void onItemClick(Object dialog, int which) {
                                    // A which value of -1 returns without a result and keeps the
                                    // activity open. Any other button takes the text with all
                                    // whitespace removed, so an empty field still reports an empty
                                    // string through notifyOk.
                                    if (which == -1) return;
                                    String s = StringUtils.removeWhitespace(input.getText().toString());
                                    ScanData.ScanResult result = new ScanData.ScanResult(s, null);
                                    notifyOk(result);
                                    finish();
                                }
                            });
                    dialog.setView(input);
                    // Dismissal, however it happens, resumes the scan that was paused when the
                    // dialog opened.
                    dialog.dismissListener = new DismissListener() {
                        @Override
                        public void onDismiss(Object dlg) {
                            resumeScanning();
                        }
                    };
                    dialog.show();
                }
            });
        }

        // The RemoteView receives its onCreate with the saved state only after all its callbacks
        // are set, and is then added to fill the container.
        remoteView.onCreate(savedInstanceState);

        FrameLayout.LayoutParams view_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(remoteView, view_params);
    }

    /**
     * kit：3、Lifecycle: call remoteView's onDestroy function.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // remoteView is built in onCreate, so this and the other lifecycle forwards assume
        // onCreate has already run.
        remoteView.onDestroy();
    }

    /**
     * 切换闪光灯。
     *
     */
    public void onFlashClick(View v) {
        // Both branches call switchLight, so every click toggles the light; the icon is then
        // updated to the new state, !on.
        boolean on = remoteView.getLightStatus();
        if (on) {
            // Turn off the flash in front of the current screen.
            remoteView.switchLight();
        } else {
            remoteView.switchLight();
        }
        updateFlashIcon(!on, R.id.btn_flash_img);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Custom processing for press back key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
            // Camera, focus and volume keys toggle the flash like the button does and are
            // consumed, so the volume keys do not change the volume on this screen.
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                onFlashClick(flashLayout);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 4：Lifecycle: call the onPause function.
     */
    @Override
    public void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    /**
     * 5：Lifecycle: call the onResume function.
     */
    @Override
    public void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    /**
     * 6：Lifecycle: call the onStart function.
     */
    @Override
    public void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    /**
     * 7：Lifecycle: call the onStop function.
     */
    @Override
    public void onStop() {
        super.onStop();
        remoteView.onStop();
    }

}
