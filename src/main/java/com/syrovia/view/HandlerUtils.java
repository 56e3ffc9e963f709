/*
 * Static helpers for Android Handlers. runSafely ignores null and prints any Throwable instead of
 * rethrowing it. createHandler binds to the calling thread's Looper and falls back to the main
 * Looper on threads that have none. getMainHandler lazily creates one shared main-thread Handler.
 */
package com.syrovia.view;

import android.os.Handler;
import android.os.Looper;

public abstract class HandlerUtils {
	public static Handler mainHandler;

	public static void runSafely(Runnable r) {
		if (r != null) {
			try {
				r.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized Handler createHandler(Handler.Callback callback) {
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		return new Handler(looper, callback);
	}

	public static synchronized Handler createMainHandler(Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback);
	}

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
