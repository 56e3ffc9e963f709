/*
 * Hosts a camera capture screen inside a FrameLayout. The constructor resolves the output file,
 * inflates the layout, wires the album and shutter buttons, and then starts the embedded
 * CameraView. Pressing the shutter hands photoFile and pictureCallback to the CameraView. The
 * bitmap that comes back is written as JPEG on a new background thread, and only a successful
 * write is reported through OCRCameraCallback. Hosts must forward onPause and onResume to the
 * camera. With no callback registered, album clicks and finished captures produce no notification.
 */
package com.baidu.ocr.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ocr.R;
import util.FileUtil;

public class OCRCameraView extends FrameLayout {

    /**
     * Read only in initViews during construction; changing it later needs setShowAlbumButton so
     * the button's visibility follows.
     */
    public boolean showAlbumButton = true;
    public String filePath;
    public File photoFile;
    public CameraView cameraView;
    public OCRCameraCallback callback;

    public OnClickListener albumClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onAlbumClick();
            }
        }
    };

    public OnClickListener takePhotoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            cameraView.o(photoFile, pictureCallback);
        }
    };

    /**
     * Compression and file writing are moved off the delivering thread onto a new Thread, so
     * onPictureTaken is called on that worker thread.
     */
    public CameraView.e_2 pictureCallback = new CameraView.e_2() {
        @Override
        public void a(final Bitmap bitmap) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileOutputStream fos = new FileOutputStream(photoFile);
                        // Quality 100 is the highest JPEG setting; a false return means the image
                        // was not written, so the callback is skipped.
                        boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        if (!saved) return;

                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Reached only if the write above succeeded; the callback always
                    // receives the same filePath.
                    if (callback != null) {
                        callback.onPictureTaken(filePath);
                    }
                }
            }).start();
        }
    };

    public OCRCameraView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Order matters: initFilePath must run before inflating so photoFile is set for the shutter
     * listener, and initView must run before the camera call because cameraView is only assigned
     * inside initViews.
     */
    public OCRCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFilePath();
        initView(context, attrs);
        cameraView.h().a();
    }

    public final void initViews() {
        ImageView album = findViewById(R.id.ocr_album_button);
        album.setOnClickListener(albumClickListener);
        if (showAlbumButton) {
            album.setVisibility(VISIBLE);
        } else {
            album.setVisibility(GONE);
        }

        ImageView takePhotoButton = findViewById(R.id.ocr_take_photo_button);
        takePhotoButton.setOnClickListener(takePhotoClickListener);

        // Assigned after the shutter listener that dereferences it is installed, which works
        // because clicks can only arrive once construction has finished.
        cameraView = findViewById(R.id.camera_view);

        cameraView.setMaskType(0, getContext());
    }

    public final void initFilePath() {
        File file = FileUtil.getSaveFile(getContext());
        filePath = file.getAbsolutePath();
        photoFile = new File(filePath);
    }

    public final void initView(Context context, AttributeSet attrs) {
        // 加载相机布局
        inflate(context, R.layout.wd_bd_ocr_take_picture, this);
        initViews();
    }

    public void setShowAlbumButton(boolean enable) {
        showAlbumButton = enable;
        findViewById(R.id.ocr_album_button).setVisibility(enable ? VISIBLE : GONE);
        invalidate();
    }

    public void onPause() {
        cameraView.m();
    }

    public void onResume() {
        cameraView.n();
    }

    /**
     * 设置相机回调
     */
    public void setOCRCameraCallback(OCRCameraCallback callback) {
        this.callback = callback;
    }

    /**
     * 相机回调接口
     */
    public interface OCRCameraCallback {
        /**
         * 点击相册
         */
        void onAlbumClick();

        /**
         * 拍照结束，拍照结果为这张照片存储的绝对路径
         */
        void onPictureTaken(String filePath);
    }
}
