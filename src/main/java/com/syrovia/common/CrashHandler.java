/*
 * Replaces the default uncaught-exception handler so that a crash is reduced to its root cause and
 * formatted with device, version and thread details. The report is written to an app file when a
 * listener is given, or copied to the clipboard otherwise. Installing with a listener first
 * reports and deletes any report saved by an earlier crash. The handler can show a toast for a few
 * seconds and then restarts the app.
 */
package com.syrovia.common;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.syrovia.view.ResourceUtils;

/**
 * 用指定的方式保存程序意外中断时的相关信息，以便于定位错误
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String CRASH_INFO_FILE = "DzCrashInfo.bin";

	public static interface OnCrashInfoListener {
		void onCrashInfo(String infos, int nRestart);
	}

	public final boolean showMessage, exitAppOnCrash;
	public final OnCrashInfoListener listener;

	public CrashHandler() {
		this(null, false, true);
	}

	public CrashHandler(OnCrashInfoListener listener, boolean showMessage, boolean exitAppOnCrash) {
		this.listener = listener;
		this.showMessage = showMessage;
		this.exitAppOnCrash = exitAppOnCrash;
	}

	public static void install(OnCrashInfoListener listener) {
		// With this overload a toast is shown only when no listener is given, and the app is
		// always restarted on a crash.
		install(listener, listener == null, true);
	}

	/**
	 * 
	 * @param listener
	 *            崩溃信息监听，如果为null，表示保存到剪切板
	 * @param showMessage
	 *            遇到崩溃错误时是否显示出提示
	 * @param exitAppOnCrash
	 *            遇到崩溃错误时是否退出程序
	 */
	public static void install(OnCrashInfoListener listener, boolean showMessage, boolean exitAppOnCrash) {
		if (listener != null) {
			try {
				// The report left by the previous crash is deleted before the listener runs, so a
				// saved report is delivered at most once. Failures here never prevent installing
				// the handler.
				String crashInfo = BaseApplication.readAppFile(CRASH_INFO_FILE);
				if (!TextUtils.isEmpty(crashInfo)) {
					BaseApplication.deleteAppFile(CRASH_INFO_FILE);
					listener.onCrashInfo(crashInfo, 2);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(listener, showMessage, exitAppOnCrash));
	}

	public static String formatStackTrace(Throwable ex) {
		// Only the innermost cause's message and frames are included, and outer wrapper exceptions
		// are dropped.
		ex = getRootCause(ex);
		StringBuilder sb = new StringBuilder();
		sb.append("\n" + ex.toString() + "\n");
		StackTraceElement[] elements = ex.getStackTrace();
		if (elements != null && elements.length > 0) {
			for (StackTraceElement element : elements) {
				sb.append(element.toString() + "\n");
			}
		}

		return sb.toString();
	}

	public static Throwable getRootCause(Throwable ex) {
		if (ex == null) {
			return null;
		}
		// Follows getCause until it returns null, so for A caused by B caused by C, C is returned.
		while (ex.getCause() != null) {
			ex = ex.getCause();
		}

		return ex;
	}

	/**
	 * 收集相关信息，并保存到文件里
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable rootEx) {
		try {
			rootEx = getRootCause(rootEx);
			rootEx.printStackTrace();

			String infos = ResourceUtils.getFormattedString(R.string.DzCommon_uncaughtExceptionDetail, DateTimeUtils.getCurrentTime(),
					Build.MODEL + "@" + Build.MANUFACTURER, Build.VERSION.SDK, Build.VERSION.RELEASE, BaseApplication
							.getVersionName(true), thread.toString(), formatStackTrace(rootEx), ResourceUtils
							.getString(R.string.app_name));

			// 有监听时保存到文件，否则放入到"剪切板"里
			if (listener != null) {
				BaseApplication.writeAppFile(CRASH_INFO_FILE, infos);
			} else {
				ClipboardUtils.copyToClipboard(infos);
			}

			if (showMessage) {
				final String message = ResourceUtils.getFormattedString(R.string.DzCommon_uncaughtExceptionMessage,
						DateTimeUtils.getCurrentTime(), ResourceUtils.getString(R.string.app_name), BaseApplication
								.getVersionName(true), Build.MODEL + "@" + Build.MANUFACTURER, Build.VERSION.RELEASE,
						rootEx.toString());

				new Thread() {

					@Override
					public void run() {
						// 必须启动另一个线程显示一个提示,并使用Looper.prepare()和Looper.loop()，以让Toast显示出来。
						Looper.prepare();
						ToastUtils.showTextAnywhere(message);
						Looper.loop();
					}

				}.start();

				// 延时一段时间的程序退出， 让用户看到提示信息
				Thread.sleep(4500);
			}

			if (exitAppOnCrash)
				BaseApplication.restartApp();
		} catch (Throwable ex) {
			// Any failure while collecting or saving the report still restarts the app, even when
			// exitAppOnCrash is false.
			BaseApplication.restartApp();
		}
	}
}
