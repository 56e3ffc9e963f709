/*
 * Inflates a layout and adds it full-screen over an Activity's content. The context must be an
 * Activity for show() to work. The view closes itself on the back key, which only arrives once the
 * posted focus request has run. The shown flag keeps show and dismiss from adding or removing the
 * view twice.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * 可以盖在最前面的视图，默认大小为全屏
 *
 */
public class OverlayView {
    // 上下文
    public Context context;
    // 显示在最上层的视图
    public View view;
    // 是否已经显示
    public Boolean shown = false;

    /**
     * 传递Context并设置显示的内容视图
     *
     * @param viewId  内容视图资源id
     */
    public OverlayView(final Context context, int viewId, final View.OnClickListener clickListener) {
        this.context = context;
        // The view is built once here; each show and dismiss reuses it.
        view = createView(context, viewId, clickListener);
    }

    public final View createView(Context context, int viewId, final View.OnClickListener clickListener) {
        View view = LayoutInflater.from(context).inflate(viewId, null);
        view.setOnClickListener(clickListener);

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // onKey fires for both key down and key up, so dismiss runs twice; the second call
                // does nothing because shown is already false.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        //请求焦点，不然监听不到事件
        view.post(new Runnable() {
            @Override
            public void run() {
                // Runs from the view's message queue after it is attached, since a key listener
                // receives events only while its view holds focus.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }
        });

        return view;
    }

    public void show() {
        // A second show() while already shown returns here, so the view is never added twice.
        if (shown) {
            return;
        }
        shown = true;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LayoutParamsHelper.setLayoutInDisplayCutoutMode(layoutParams,
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        // 设置Window flag
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // 设置Window大小
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // These params go to addContentView on the Activity. asActivity returns null for a
        // non-Activity context, so that call then throws NullPointerException.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置Window重心
        layoutParams.gravity = Gravity.CENTER;

        // 添加到Activity中
        ContextHelper.asActivity(context).addContentView(view, layoutParams);
    }

    public void dismiss() {
        // The view is detached through ViewHelper only while it is shown, and the flag is cleared
        // so a later show() can add it again.
        if (shown && view!=null) {
            ViewHelper.removeFromParent(view);
            shown = false;
        }
    }

}
