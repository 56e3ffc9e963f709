/*
 * Wraps one Runnable in a Handler bound to the creating thread's Looper, so the task always runs
 * on that thread. schedule cancels any pending run before posting again, so at most one run is
 * queued. repost reuses the last delay, and runNow runs the task immediately on the caller's
 * thread.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 延时执行的任务，可以主动维护状态进行取消、刷新、复位时机等动作<br>
 */
public class DelayedTask extends Handler {

    /**
     * Public and mutable. Swapping it while a run is pending leaves the old Runnable queued,
     * because cancel removes only the current one.
     */
    public Runnable task;
    public long delayMillis = 0;

    public DelayedTask(Runnable task) {
        // Looper.myLooper() is null on a thread without a Looper, and the Handler constructor then
        // throws. The object must therefore be created on a looper thread, such as the main
        // thread.
        super(Looper.myLooper());
        this.task = task;
    }

    public DelayedTask(Runnable task, long delayMillis) {
        this(task);
        this.delayMillis = delayMillis;
    }

    @Override
    public void handleMessage(Message msg) {
        // 任务通过Runnable投递，这里无需处理消息
    }

    /**
     * removeCallbacks drops every pending post of this Runnable on this handler.
     */
    public void cancel() {
        if (task != null) {
            removeCallbacks(task);
        }
    }

    public void repost() {
        schedule(delayMillis);
    }

    /**
     * Runs synchronously and does not cancel a pending scheduled run, so the task can run twice.
     */
    public void runNow() {
        if (task != null) {
            task.run();
        }
    }

    public void schedule(long delayMillis) {
        if (task == null) return;

        // Cancelling first keeps at most one pending run, so repeated calls push the deadline
        // back, as a debounce does.
        cancel();

        // The delay is stored so that a later repost uses the same interval.
        this.delayMillis = delayMillis;
        this.postDelayed(task, delayMillis);
    }
}
