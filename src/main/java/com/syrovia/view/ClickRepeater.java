package com.syrovia.view;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 重复触发监听辅助类<br>
 * 将 View 的点击事件、长按事件封装为重复触发。
 */
public class ClickRepeater {
    /**
     * 初始延时
     */
    public static final long INITIAL_DELAY = 200L;

    /**
     * 开始加速的重复次数
     */
    public static final long MIN_ACCELERATE_COUNT = 5;

    /**
     * 速度缩小的次数间隔
     */
    public static final long ACCELERATE_RANGE = 15;

    /**
     * 最小延时
     */
    public static final long MIN_DELAY = 50;

    /**
     * 获取指定次数的延时
     *
     * @param i 第几次重复
     * @return 返回 i 对应的延时
     */
    public static long getDelay(long i) {
        // Delay schedule by repeat count: 200 ms up to the 5th repeat, then 10 ms shorter per
        // repeat, reaching the 50 ms floor from the 20th repeat on.
        if (i >= MIN_ACCELERATE_COUNT + ACCELERATE_RANGE) {
            return MIN_DELAY;
        } else if (i <= MIN_ACCELERATE_COUNT) {
            return INITIAL_DELAY;
        } else {
            // Multiplying before dividing keeps integer precision; for i = 10 this gives 200 - 150
            // * 5 / 15 = 150 ms.
            return INITIAL_DELAY - (INITIAL_DELAY - MIN_DELAY) * (i - MIN_ACCELERATE_COUNT) / ACCELERATE_RANGE;
        }
    }

    /**
     * 创建一个 ClickRepeater 并安装到指定的 View 上
     *
     * @param view          要安装的 View
     * @param clickListener 点击监听器
     * @param callback      事件回调
     */
    public static void attach(View view, OnClickListener clickListener, RepeatCallback callback) {
        // The instance is not kept here; the listeners installed on the view hold the only
        // reference to it.
        new ClickRepeater(clickListener, view, callback);
    }

    /**
     * 单击事件相关的回调接口
     */
    public static class RepeatCallback {
        /**
         * 事件回调标识：表示单击事件
         */
        public static final long CLICK = 0;

        /**
         * 事件回调标识：表示“非单击”事件，即长按事件
         */
        public static final long LONG_CLICK = 1;

        /**
         * 单击结束或长按松开时回调
         *
         * @param v      触发事件的 View
         * @param repeat 重复触发的次数
         */
        public void onClick(View v, long repeat) {
        }

        /**
         * 单击或长按开始时回调
         *
         * @param v      触发事件的 View
         * @param repeat CLICK 或 LONG_CLICK
         */
        public void onLongClick(View v, long repeat) {
        }

    }

    /**
     * 用于监听单击、长击事件的分发
     */
    public OnClickListener clickListener;

    /**
     * 点击事件、长击事件的回调接口
     */
    public RepeatCallback callback;

    public ClickRepeater() {
    }

    public ClickRepeater(OnClickListener clickListener) {
        this(clickListener, null, null);
    }

    public ClickRepeater(OnClickListener clickListener, View view) {
        this(clickListener, view, null);
    }

    public ClickRepeater(OnClickListener clickListener, View view, RepeatCallback callback) {
        setClickListener(clickListener);
        setCallback(callback);
        if (view != null)
            attachView(view);
    }

    /**
     * 为指定的 View 安装重复点击监听器
     */
    public void attachView(View view) {
        // A null view is ignored. Otherwise this replaces any click and long-click listeners
        // already set on the view.
        if (view == null)
            return;
        // 设置点击事件监听器
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a plain click, onLongClick and onClick both receive CLICK, around a single
                // dispatch.
                notifyLongClick(v, RepeatCallback.CLICK);
                dispatchClick(v, RepeatCallback.CLICK);
                notifyClick(v, RepeatCallback.CLICK);
            }
        });
        // 设置长按事件监听器
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                notifyLongClick(v, RepeatCallback.LONG_CLICK);
                dispatchClick(v, RepeatCallback.LONG_CLICK);
                // The long press itself counts as the first repeat; the next one follows after
                // INITIAL_DELAY.
                HandlerUtils.getMainHandler().postDelayed(new RepeatRunnable(v), INITIAL_DELAY);
                // Returning true consumes the long press, so the view does not also deliver a
                // click on release.
                return true;
            }
        });
    }

    /**
     * 设置点击监听器
     */
    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置点击事件、长击事件回调
     */
    public void setCallback(RepeatCallback callback) {
        this.callback = callback;
    }

    /**
     * 执行点击操作，调用外部回调监听器
     *
     * @param view 触发点击操作的控件
     */
    public void performClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * 分发点击事件，默认只有一个监听函数
     *
     * @param v 触发事件的 View
     * @param repeat 重复触发的次数
     */
    public void dispatchClick(View v, long repeat) {
        performClick(v);
    }

    /**
     * 通知事件结束回调（onClick）
     *
     * @param v 触发事件的 View
     * @param repeat 重复触发的次数
     */
    public void notifyClick(View v, long repeat) {
        if (callback != null)
            callback.onClick(v, repeat);
    }

    /**
     * 通知事件开始回调（onLongClick）
     *
     * @param v 触发事件的 View
     * @param repeat 重复触发的次数
     */
    public void notifyLongClick(View v, long repeat) {
        if (callback != null)
            callback.onLongClick(v, repeat);
    }


    /**
     * 重复执行的任务
     */
    public class RepeatRunnable implements Runnable {
        public final View view;
        public long pressCount;

        public RepeatRunnable(View view) {
            // Starts at 1 because the long press has already dispatched once.
            this.pressCount = 1;
            this.view = view;
        }

        @Override
        public void run() {
            // Repeats continue only while the view stays pressed; on release onClick gets the
            // total count instead of another dispatch.
            if (view.isPressed()) {
                ++pressCount;
                dispatchClick(view, pressCount);
                // The delay comes from the updated count, so the interval shrinks as the press
                // goes on.
                HandlerUtils.getMainHandler().postDelayed(this, getDelay(pressCount));
            } else {
                notifyClick(view, pressCount);
            }
        }

    }

}
