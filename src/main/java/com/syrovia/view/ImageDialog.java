/*
 * Full-screen dialog that shows one image object and lets the user drag and pinch-zoom it through
 * a matrix on its ImageView. Callers post images through setImage, postImage, postPreview or
 * showImageNow. Each stores the object in pendingImage under lock and queues a message; the
 * handler later sets that object on the view and, for a preview or close message, calls show().
 * The lock guards imageView, pendingImage, displayed and every check-then-send on the handler
 * queue, so background loaders and the dialog's own callbacks do not queue duplicates. A quick
 * second tap, or a tap with no movement, dismisses it.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.BitmapUtils;
import com.syrovia.common.DrawableUtils2;
import com.syrovia.common.IntValue;
import com.syrovia.common.PhotoUtils;
import com.syrovia.common.StringUtils;

public class ImageDialog extends Dialog {
    /**
     * Static, so all instances share it; isQuickClick measures tap gaps against it.
     */
    public static long lastClickTime;

    public final static int MSG_SET_IMAGE = 0;
    public final static int MSG_SET_PREVIEW = 1;
    public final static int MSG_CLOSE = 2;

    public final Context context;
    public final boolean cancelable;

    public final Object lock = new Object();

    public volatile Object pendingImage;
    public volatile boolean displayed;

    public ImageView imageView;
    public final Matrix imageMatrix = new Matrix();// 变换矩阵
    public final Matrix savedMatrix = new Matrix();
    public final Matrix originMatrix = new Matrix();

    public boolean matrixSaved = false;

    // 显示状态
    public final static int STATE_NONE = 0;// 初始状态
    public final static int STATE_DRAG = 1;// 拖动
    public final static int STATE_ZOOM = 2;// 缩放
    public int mode = STATE_NONE;// 现实状态mode
    // 用于记录开始时候的坐标位置
    public final PointF startPoint = new PointF();
    // 两个手指的开始距离
    public float oldDist = 1f;
    public PointF midPoint = new PointF();

    /**
     * MSG_SET_PREVIEW falls through into the MSG_CLOSE case, so a preview is set on the view and
     * then the dialog is shown. MSG_SET_IMAGE only sets the image, and MSG_CLOSE only calls
     * show().
     */
    public final Handler handler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg == null) return true;
            switch (msg.what) {
            case MSG_SET_IMAGE:
            case MSG_SET_PREVIEW: {
                ImageView iv;
                Object pi;
                // Both fields are read together under lock so a concurrent setPendingImage is not
                // half seen. Setting displayed marks pendingImage as consumed, which onStart
                // checks.
                synchronized (lock) {
                    iv = imageView;
                    pi = pendingImage;
                    displayed = true;
                }

                ViewHelper.setImageObject(iv, pi);

                if (msg.what == MSG_SET_IMAGE) {
                    break;
                }
            }
            case MSG_CLOSE: {
                show();
                break;
            }
            }

            return true;
        }
    });

    public ImageDialog(Context context, Object image) {
        this(context, image, true);
    }

    /**
     * cancelable is stored here and applied in onCreate, once the dialog window exists.
     */
    public ImageDialog(Context context, Object image, boolean cancelable) {
        super(context, R.style.ShowImageDialog);
        this.context = context;
        pendingImage = image;
        displayed = false;
        this.cancelable = cancelable;
    }

    public void setImage(Object target, Object preview) {
        // With both null nothing is queued and the dialog is not shown.
        if ((target == null) && (preview == null)) return;

        // A preview message both sets the preview and shows the dialog; without a preview,
        // MSG_CLOSE is queued, which also shows it.
        if (preview != null) {
            postPreview(preview);
        } else {
            postClose();
        }

        // Strings are loaded on a new thread: a value starting with "http" goes to loadFromUrl,
        // anything else to loadBitmap. target is nulled so the final postImage is skipped, and the
        // loaded drawable is posted only if a bitmap came back.
        if (target instanceof String) {
            final String path = (String) target;
            target = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp = StringUtils.startsWithSafe(path, "http") ? BitmapUtils.loadFromUrl(path)
                            : BitmapUtils.loadBitmap(path);
                    if (bmp != null) {
                        Drawable dr = new android.graphics.drawable.BitmapDrawable(getContext(
                                ).getResources(), bmp);
                        postImage(dr);
                    }
                }
            }).start();
        } else if (target instanceof Integer) {
            // Non-negative ints are used as drawable resource ids and negative ones as colour
            // ints; an opaque colour such as 0xFF000000 is negative as an int, so it lands here.
            // If the resource lookup throws, the value is used as a colour instead.
            try {
                int id = (int) target;
                Log.d("ShowImageDialog", "int target to id = " + id + ", "
                        + IntValue.formatHex(id, false, ArrayUtil.HexPrefix.WithOx));
                if (id >= 0) {
                    target = ResourceUtils.getDrawable(id);
                } else {
                    target = new ColorDrawable((int) target);
                }
            } catch (Throwable e) {
                Log.d("ShowImageDialog", "int target value is not drawable res id, try color int" +
                        ", int target = " + target + ", " + IntValue.formatHex((int) target, false
                        , ArrayUtil.HexPrefix.WithOx));
                target = new ColorDrawable((int) target);
            }
        } else if (target instanceof Color) {
            // Color.toArgb needs API 26 (O); on earlier versions the target is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                target = new ColorDrawable(((Color) target).toArgb());
            } else {
                target = null;
            }
        } else if ((target instanceof Drawable) || (target instanceof Bitmap)) {

        } else {

            target = null;
        }

        if (target != null) {
            postImage(target);
        }
    }

    public void postImage(Object target) {
        synchronized (lock) {
            setPendingImage(target);
            // The handler reads pendingImage when it runs, so one queued message already shows the
            // newest object. Two postImage calls before the handler runs give one message that
            // shows the second object.
            if (!handler.hasMessages(MSG_SET_IMAGE) && !handler.hasMessages(MSG_SET_PREVIEW)) {
                handler.sendEmptyMessage(MSG_SET_IMAGE);
            }
        }
    }

    public void postPreview(Object target) {
        synchronized (lock) {
            setPendingImage(target);
            // A preview is queued unless a preview message is already pending, or both an image
            // and a close message are pending.
            if (!handler.hasMessages(MSG_SET_PREVIEW)
                    && (!handler.hasMessages(MSG_SET_IMAGE)
                    || !handler.hasMessages(MSG_CLOSE))) {
                handler.sendEmptyMessage(MSG_SET_PREVIEW);
            }
        }
    }

    public void showImageNow(Object target) {
        postImage(target);
        // show() runs right away, while the image itself waits for the handler.
        show();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#dismiss()
     */
    @Override
    public void dismiss() {
        // Removing the messages under lock keeps queued ones from updating or re-showing the
        // dialog after it is dismissed.
        synchronized (lock) {
            handler.removeMessages(MSG_SET_IMAGE);
            handler.removeMessages(MSG_SET_PREVIEW);
            handler.removeMessages(MSG_CLOSE);
        }
        super.dismiss();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_showimage);

        // The same flag controls both outside-touch and back-key cancelling.
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                // The fullscreen and layout flags put the content under the status bar; the window
                // flag is the fallback when there is no decor view.
                int uiOptions =
                        View.SYSTEM_UI_FLAG_FULLSCREEN // hide the status bar
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // lay the content out under the status bar
                decorView.setSystemUiVisibility(uiOptions);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // A dim amount of 1 fully darkens whatever lies behind the dialog.
            window.setDimAmount(1);
        }

        synchronized (lock) {
            // imageView is assigned under lock because the handler reads it. The queued message
            // shows the image given to the constructor unless a set message is already pending.
            imageView = (ImageView) findViewById(R.id.imageView);
            if (!handler.hasMessages(MSG_SET_IMAGE) && !handler.hasMessages(MSG_SET_PREVIEW)) {
                // 显示大图
                handler.sendEmptyMessage(MSG_SET_IMAGE);
            }

            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!(v instanceof ImageView)) return true;
                    ImageView iv = (ImageView) v;
                    // 关键代码 一定要加
                    iv.setScaleType(ImageView.ScaleType.MATRIX);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // 手指按下
                    case MotionEvent.ACTION_DOWN:
                        // originMatrix captures the first fitted matrix once; onStop restores it.
                        if (!matrixSaved) {
                            originMatrix.set(iv.getImageMatrix());
                            matrixSaved = true;
                        }
                        // savedMatrix is the baseline that move events translate from.
                        imageMatrix.set(iv.getImageMatrix());
                        savedMatrix.set(imageMatrix);
                        startPoint.set(event.getX(), event.getY());
                        mode = STATE_DRAG;
                        break;
                    // 手指抬起
                    case MotionEvent.ACTION_UP:
                        // A second up within 200 ms dismisses, and so does an up in drag mode with
                        // the matrix unchanged, which is a plain tap.
                        if (isQuickClick()) {
                            dismiss();
                            return false;
                        }
                        boolean dragging = mode == STATE_DRAG;
                        if (imageMatrix.equals(savedMatrix) & dragging) {
                            dismiss();
                            return false;
                        }
                        break;
                    // 手指离开屏幕
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting a second finger ends zoom; later moves do nothing until the next
                        // down.
                        mode = STATE_NONE;
                        break;
                    // 手指放在屏幕上
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        oldDist = calcSpacing(event);
                        // Zoom starts only when the fingers are more than 10 px apart, which keeps
                        // the scale ratio from dividing by a tiny distance.
                        if (oldDist > 10f) {
                            savedMatrix.set(imageMatrix);
                            midPoint = calcMidPoint(event);
                            mode = STATE_ZOOM;
                        }
                        break;
                    }

                    // 划动
                    case MotionEvent.ACTION_MOVE:
                        if (mode == STATE_DRAG) {
                            // 是一个手指拖动
                            imageMatrix.set(savedMatrix);
                            imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() -
                                    startPoint.y);

                        } else if (mode == STATE_ZOOM) {
                            // 两个手指滑动
                            float newDist = calcSpacing(event);

                            if (newDist > 10f) {
                                imageMatrix.set(savedMatrix);
                                // Fingers moving from 100 px to 150 px apart give a scale of 1.5
                                // around the midpoint taken at pointer down.
                                float scale = (newDist / oldDist);
                                imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);// 縮放
                            }
                        }
                        break;
                    }
                    // The matrix is applied after every event, including a down with no change.
                    iv.setImageMatrix(imageMatrix);
                    return true;
                }
            });
        }

        ImageView downloadBtn = (ImageView) findViewById(R.id.download);
        // The button is raised above the image. A click encodes the current drawable as PNG bytes
        // and saves it through PhotoUtils.
        downloadBtn.bringToFront();
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable drawable;
                synchronized (lock) {
                    drawable = imageView.getDrawable();
                }
                PhotoUtils.saveImage(context, DrawableUtils2.toPngBytes(drawable), "");
            }
        });
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        synchronized (lock) {
            // Queues the image again when the pending one was never displayed, for example when
            // the dialog is shown again after setPendingImage.
            if (!displayed && !handler.hasMessages(MSG_SET_IMAGE) && !handler.hasMessages(MSG_SET_PREVIEW)) {
                handler.sendEmptyMessage(MSG_SET_IMAGE);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onStop()
     */
    @Override
    public void onStop() {
        // Restoring the original matrix and FIT_CENTER makes the next show start unzoomed.
        if (matrixSaved && (imageView != null)) {
            imageView.setImageMatrix(originMatrix);
        }
        if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        super.onStop();
    }

    public void dismissAfterShow(Object target) {
        synchronized (lock) {
            // Drops preview and close messages so the dialog is not shown again, then queues the
            // image. super.dismiss skips this class's message removal, so MSG_SET_IMAGE stays
            // queued and updates the view after dismissal.
            handler.removeMessages(MSG_SET_PREVIEW);
            handler.removeMessages(MSG_CLOSE);
            postImage(target);
        }
        super.dismiss();
    }

    public void setPendingImage(Object pendingImage_) {
        synchronized (lock) {
            pendingImage = pendingImage_;
            // Clearing displayed lets onStart queue the new object again.
            displayed = false;
        }
    }

    public void postClose() {
        synchronized (lock) {
            // A close is skipped while a preview is pending, because the preview case already ends
            // in show().
            if (!handler.hasMessages(MSG_CLOSE) && !handler.hasMessages(MSG_SET_PREVIEW)) {
                handler.sendEmptyMessage(MSG_CLOSE);
            }
        }
    }

    // 计算两个手指间的距离
    public final float calcSpacing(MotionEvent event) {
        // Uses pointers 0 and 1, so the event needs two pointers; offsets 3 and 4 give 5. The
        // double from sqrt is turned into a float through its string form.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Float.parseFloat(String.valueOf(Math.sqrt(x * x + y * y)));
    }

    public final PointF calcMidPoint(MotionEvent event) {
        // The midpoint is the average of the two pointer positions.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

    public static boolean isQuickClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only a gap strictly between 0 and 200 ms counts. A quick tap does not update
        // lastClickTime, so a third tap is measured from the first.
        if (0 < timeD && timeD < 200) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
