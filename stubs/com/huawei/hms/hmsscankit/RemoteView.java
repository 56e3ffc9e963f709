// Stand-in for the Huawei scan kit's RemoteView (com.huawei.hms.hmsscankit, not served by any
// registry), written from the project's callers: the camera scan view. Its camera is
// camera.CameraPicture: while the view is resumed and scanning, each picture handed in there is read
// with zxing (ScanUtil) and the codes found go to the OnResultCallback on the main thread. A picture
// without a code gives no result, as a camera that sees none. There is no torch; the light switch only
// keeps its state.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.File;

import camera.CameraPicture;

public class RemoteView extends FrameLayout implements CameraPicture.Viewer {
    private final HmsScanAnalyzerOptions options;
    private OnResultCallback resultCallback;
    private boolean resumed;
    private boolean scanPaused;
    private boolean lightOn;

    private RemoteView(Context context, int scanTypes) {
        super(context);
        options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(scanTypes).setPhotoMode(true).create();
        setBackgroundColor(Color.BLACK);
    }

    public static class Builder {
        private Context context;
        private int scanTypes;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * The stand-in reads the whole picture, so the box does not limit where a code may lie.
         */
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        public Builder setFormat(int type, int... moreTypes) {
            scanTypes = type;
            for (int more : moreTypes) {
                scanTypes |= more;
            }
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, scanTypes);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    /**
     * Never called back: the stand-in camera has no light sensor.
     */
    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void switchLight() {
        lightOn = !lightOn;
    }

    public void pauseContinuouslyScan() {
        scanPaused = true;
    }

    public void resumeContinuouslyScan() {
        scanPaused = false;
        if (resumed) {
            CameraPicture.open(this);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
        CameraPicture.open(this);
    }

    public void onPause() {
        resumed = false;
        CameraPicture.close(this);
    }

    public void onStop() {
    }

    public void onDestroy() {
        CameraPicture.close(this);
    }

    @Override
    public void onPictureAvailable() {
        // A picture that comes while scanning is paused waits until it resumes.
        if (!resumed || scanPaused) {
            return;
        }
        String picture = CameraPicture.take();
        Bitmap bitmap = picture == null || !new File(picture).isFile() ? null : BitmapFactory.decodeFile(picture);
        if (bitmap == null) {
            return;
        }
        HmsScan[] scans = ScanUtil.decodeWithBitmap(getContext(), bitmap, options);
        if (scans.length > 0 && resultCallback != null) {
            resultCallback.onResult(scans);
        }
    }
}
