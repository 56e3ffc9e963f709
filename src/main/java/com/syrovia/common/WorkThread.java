/*
 * Runs an Android Looper on its own thread and offers a Handler-based messaging API for it. start
 * launches the thread and blocks in waitInit until run has called init and released LOCK; isValid
 * then reports whether a handler exists. Subclasses override init, init2, handleMessage, loop and
 * fini, and messages reach handleMessage on the worker thread. The accessors touch mThisHandler
 * only under LOCK's monitor. After quit or fini clears the handler, sends return false and obtains
 * return null.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 工作线程基类<br>
 */
public abstract class WorkThread implements Runnable {
    public static final AppLogger Log = AppLogger.get("DzWorkThread");
    /**
     * Set in init on the worker thread and cleared by quit or fini; null means not running.
     */
    protected Handler mThisHandler = null;
    /**
     * Serves two purposes: its monitor guards mThisHandler, and acquire/release let start block
     * until run has finished init.
     */
    protected final CountingSemaphore LOCK = new CountingSemaphore();

    public WorkThread() {
    }

    /**
     * 获取当前工作线程
     *
     * @return 如果当前工作线程还尚未未初始化、或者已经反初始化了，就返回为null<br>
     */
    public Handler getThisHandler() {
        synchronized (LOCK) {
            return mThisHandler;
        }
    }

    /**
     * 当前工作线程是否已经有效,线程已启动，并初始化成功
     *
     * @return 如果当前工作线程还尚未未初始化、或者已经反初始化了，就返回为false<br>
     */
    public boolean isValid() {
        synchronized (LOCK) {
            return mThisHandler != null;
        }
    }

    /**
     * 初始化工作线程，派生类中使用<br>
     *
     * @return 初始化成功，就返回true<br>
     */
    public boolean init() {
        Log.verbose("WorkThread.init()");
        // Created on the worker thread after Looper.prepare, so the handler is bound to that
        // thread's looper and handleMessage runs there.
        mThisHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return WorkThread.this.handleMessage(msg);
            }
        });
        return true;
    }

    /**
     * 初始化工作线程第二部分，派生类中使用<br>
     */
    public void init2() {
        Log.verbose("WorkThread.init2()");
    }

    /**
     * 等待工作线程初始化结束，信号量在init结束后（无论成功与否）释放。<br>
     */
    public void waitInit() {
        // Called by start on the launching thread. It returns once run releases LOCK after init,
        // whether init succeeded or not.
        LOCK.acquire();
    }

    /**
     * 发送一条消息
     *
     * @param m 需要发送的消息<br>
     */
    public boolean sendMessage(Message m) {
        if(m == null) return false;
        synchronized (LOCK) {
            return mThisHandler != null ? mThisHandler.sendMessage(m) : false;
        }
    }
    public boolean sendMessageDelayed(Message m, long delay) {
        if(m == null) return false;
        synchronized (LOCK) {
            return mThisHandler != null ? mThisHandler.sendMessageDelayed(m, delay) : false;
        }
    }
    public boolean sendMessageAtFrontOfQueue(Message m) {
        if(m == null) return false;
        synchronized (LOCK) {
            return mThisHandler != null ? mThisHandler.sendMessageAtFrontOfQueue(m) : false;
        }
    }
    public Message obtainMessage() {
        synchronized (LOCK) {
            return mThisHandler != null ? mThisHandler.obtainMessage() : null;
        }
    }
    public Message obtainMessage(int what) {
        synchronized (LOCK) {
            return mThisHandler != null ? mThisHandler.obtainMessage(what) : null;
        }
    }
    public Message obtainMessage(int what, Object obj) {
        synchronized (LOCK) {
            return mThisHandler != null ? mThisHandler.obtainMessage(what, obj) : null;
        }
    }
    public Message obtainMessage(int what, int arg1) {
        // Only one int argument is exposed; arg2 is always set to 0.
        synchronized (LOCK) {
            return mThisHandler != null ? mThisHandler.obtainMessage(what, arg1, 0) : null;
        }
    }
    public Message obtainMessage(int what, int arg1, Object obj) {
        synchronized (LOCK) {
            return mThisHandler != null ? mThisHandler.obtainMessage(what, arg1, 0, obj) : null;
        }
    }
    public void removeCallbacks(Runnable r) {
        synchronized (LOCK) {
            if(mThisHandler != null) {
                mThisHandler.removeCallbacks(r);
            }
        }
    }
    public void removeMessages(int what) {
        synchronized (LOCK) {
            if(mThisHandler != null) {
                mThisHandler.removeMessages(what);
            }
        }
    }
    public void removeMessages(int what, Object obj) {
        synchronized (LOCK) {
            if(mThisHandler != null) {
                mThisHandler.removeMessages(what, obj);
            }
        }
    }
    public void removeMessages(Object obj) {
        synchronized (LOCK) {
            if(mThisHandler != null) {
                // Passing null removes every pending callback and message, which is what
                // removeAllMessages relies on.
                mThisHandler.removeCallbacksAndMessages(obj);
            }
        }
    }
    public void removeAllMessages() {
        removeMessages(null);
    }

    public boolean sendMessage(int what) {
        synchronized (LOCK) {
            // Re-enters LOCK through sendMessage(Message). Java monitors are reentrant, so the
            // thread does not block on itself.
            return mThisHandler != null ? sendMessage(mThisHandler.obtainMessage(what)) : false;
        }
    }
    public boolean sendMessage(int what, int arg1) {
        synchronized (LOCK) {
            return mThisHandler != null ? sendMessage(mThisHandler.obtainMessage(what, arg1, 0)) : false;
        }
    }
    public boolean sendMessage(int what, Object arg1) {
        synchronized (LOCK) {
            return mThisHandler != null ? sendMessage(mThisHandler.obtainMessage(what, arg1)) : false;
        }
    }
    public boolean sendMessage(int what, int arg1, Object arg2) {
        synchronized (LOCK) {
            return mThisHandler != null ? sendMessage(mThisHandler.obtainMessage(what, arg1, 0, arg2)) : false;
        }
    }
    public boolean sendMessageDelayed(int what, long delay) {
        synchronized (LOCK) {
            return mThisHandler != null ? sendMessageDelayed(mThisHandler.obtainMessage(what), delay) : false;
        }
    }
    public boolean sendMessageDelayed(int what, int arg1, long delay) {
        synchronized (LOCK) {
            return mThisHandler != null ? sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0), delay) : false;
        }
    }
    public boolean sendMessageDelayed(int what, Object arg1, long delay) {
        synchronized (LOCK) {
            return mThisHandler != null ? sendMessageDelayed(mThisHandler.obtainMessage(what, arg1), delay) : false;
        }
    }
    public boolean sendMessageDelayed(int what, int arg1, Object arg2, long delay) {
        synchronized (LOCK) {
            return mThisHandler != null ? sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0, arg2), delay) : false;
        }
    }
    public boolean postRunnable(Runnable r) {
        synchronized (LOCK) {
            return mThisHandler != null ? mThisHandler.post(r) : false;
        }
    }
    public boolean postRunnableDelayed(Runnable r, long delay) {
        synchronized (LOCK) {
            return mThisHandler != null ? mThisHandler.postDelayed(r, delay) : false;
        }
    }

    // 下面是供派生类重载的函数
    // 处理消息
    public boolean handleMessage(Message msg) {
        // The default leaves every message unhandled; subclasses override it to process messages
        // sent through the helpers above.
        return false;
    }

    /**
     * 启动工作线程
     *
     * @param priority 工作线程优先级
     *
     * @return 如果初始化成功，就返回true<br>
     */
    public boolean start(int priority) {
        Thread thread = new Thread(this);
        thread.setPriority(priority);
        thread.start();
        // Blocks until the new thread has run init; isValid then reflects the outcome of init.
        waitInit();
        return isValid();
    }

    /**
     * 启动工作线程
     *
     * @return 如果初始化成功，就返回true<br>
     */
    public boolean start() {
        return start(Thread.NORM_PRIORITY);
    }

    /**
     * 退出工作线程
     *
     * @param waitAllCallbackFinish 是否要等待所有回调结束
     */
    public void quit(boolean waitAllCallbackFinish) {
        synchronized (LOCK) {
            if(mThisHandler != null) {
                // With waiting, the quit is queued behind messages already posted, so they run
                // first; without it the looper stops at once. In both cases the handler is cleared
                // immediately, so later sends fail even before the looper exits.
                if(waitAllCallbackFinish) {
                    final Looper looper = mThisHandler.getLooper();
                    mThisHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            looper.quit();
                        }
                    });
                } else {
                    mThisHandler.getLooper().quit();
                }
                mThisHandler = null;
            }
        }
    }

    /**
     * 退出工作线程，等待已投递的回调结束
     */
    public void quit() {
        quit(true);
    }

    /**
     * 反初始化工作线程
     */
    public void fini() {
        synchronized (LOCK) {
            mThisHandler = null;
        }
        Log.verbose("WorkThread.fini()");
    }

    public void loop() {
        // Blocks until the looper is quit; subclasses may override it to wrap the loop.
        Looper.loop();
    }
    // 上面是供派生类重载的函数

    // 实现 Runnable
    @Override
    public void run() {
        // Must come before init so that the Handler created there finds this thread's looper.
        Looper.prepare();

        // On failure the semaphore is still released so that start does not wait forever, and the
        // handler is cleared so that isValid reports false.
        if(!init()) {
            quit(false);
            synchronized (LOCK) {
                mThisHandler = null;
            }
            // 释放信号量
            LOCK.release();
        } else {
            // 释放信号量
            LOCK.release();

            // init2 runs after the starter has been released, so it overlaps with the caller's
            // work. Messages sent in the meantime wait in the queue until loop starts.
            init2();
            loop();
            // Runs after the looper exits and clears the handler again, which also covers a quit
            // made from inside a message.
            fini();
        }
    }
}
