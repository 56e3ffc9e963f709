/*
 * Keeps the app's cloud login state in one static LoginStatus. The state is loaded from a private
 * file in init and kept in step with the label cloud through three HTTP calls: hello, version and
 * login. Every swap of the shared reference, and most reads, happen under BaseApplication.LOCK.
 * Each change is announced on piLoginChanged with WhatLoginState or WhatLoginInfo and written back
 * through saveLoginStatus, which batches writes into one delayed runnable on the main handler.
 * Logins and version changes also fan out to the user, model and cloud-label managers. A copy of
 * the status is saved per user under the remote directory, and auto login and printer lookups read
 * those copies from disk.
 */
package com.syrovia.cloud.login;

import app.printer.Module;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import app.net.NetUtil;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.model.ModelManager;
import com.syrovia.cloud.print.Print;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.BoolValue;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.common.UrlSafeBase64;
import com.syrovia.common.FileUtils;
import com.syrovia.common.EventHub;
import com.syrovia.common.RomUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.BusyPopupView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor2.AppDirs;

import resources.R;

/**
 * Every member shown is static, so callers use the class directly rather than an instance.
 */
public abstract class LoginManager implements Module {

	/**
	 * Listeners get WhatLoginState when loginType changes and WhatLoginInfo when other login data
	 * changes; some senders attach the LoginResult as the message object, others send an empty
	 * message.
	 */
	public final static EventHub piLoginChanged = new EventHub();

	public final static int WhatLoginInfo = 12; // 用户信息变化了
	public final static int WhatLoginState = 11; // 登录状态变化了
	public final static int WhatUserChanged = 52; // 用户信息变化了
	public final static int WhatModelChanged = 51; // 打印机型号信息变化了

	// The label cloud's address: the system property xuanma.cloud.url, by default the local stand-in.
	public final static String sCloudURL = System.getProperty("xuanma.cloud.url", "http://127.0.0.1:3643");

	/**
	 * For loginType 1 or 5 this returns factoryID instead of userID, so for those logins the
	 * per-user save directory is keyed by factory; it returns null while isSuccessLogin reports
	 * false.
	 */
	public static String getLoginUserID() {
		synchronized (BaseApplication.LOCK) {
			if (!sLoginStatus.loginResult.isSuccessLogin()) return null;
			return sLoginStatus.loginResult.loginType == 1 || sLoginStatus.loginResult.loginType == 5 ? sLoginStatus.loginResult.factoryID : sLoginStatus.loginResult.userID;
		}
	}

	/**
	 * Only type 1 shows the factory name; every other type, including 5, shows the username.
	 */
	public static String getLoginShown() {
		synchronized (BaseApplication.LOCK) {
			if (!sLoginStatus.loginResult.isSuccessLogin()) return null;
			return sLoginStatus.loginResult.loginType == 1 ? sLoginStatus.loginResult.factoryName : sLoginStatus.loginResult.username;
		}
	}

	public static String getLoginID() {
		synchronized (BaseApplication.LOCK) {
			if (!sLoginStatus.loginResult.isSuccessLogin()) return null;
			return sLoginStatus.loginResult.loginID;
		}
	}

	public static String getLoginFactoryID() {
		synchronized (BaseApplication.LOCK) {
			if (!sLoginStatus.loginResult.isSuccessLogin()) return null;
			return sLoginStatus.loginResult.factoryID;
		}
	}

	/**
	 * Unlike the getters above, this returns the type even when the login has not succeeded, such
	 * as the 90 that login sets while its request is pending.
	 */
	public static int getLoginType() {
		synchronized (BaseApplication.LOCK) {
			return sLoginStatus.loginResult.loginType;
		}
	}

	/**
	 * Returns the live shared object, not a copy; the lock covers only reading the reference, so a
	 * caller that changes fields must hold BaseApplication.LOCK itself.
	 */
	public static Login.LoginStatus getLoginStatus() {
		synchronized (BaseApplication.LOCK) {
			return sLoginStatus;
		}
	}

	public static Login.LoginResult getLoginResult() {
		synchronized (BaseApplication.LOCK) {
			return sLoginStatus.loginResult;
		}
	}

	public static boolean isLoginCloud() {
		synchronized (BaseApplication.LOCK) {
			return sLoginStatus.loginResult.isSuccessLogin();
		}
	}

	/**
	 * Joins the device serial, build display ID, model name (marketing name when present, else
	 * Build.MODEL) and screen size with '@', giving a shape such as
	 * serial@display@model@1080x2340.
	 */
	public static String getClientID() {
		String model = RomUtils.getMarketingName();
		if (TextUtils.isEmpty(model)) model = Build.MODEL;
		DisplayMetrics dm = BaseApplication.getContext().getResources().getDisplayMetrics();
		return BaseApplication.getDeviceSerial() + "@" + Build.DISPLAY + "@" + model + "@" + dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getClientOS() {
		return Build.VERSION.RELEASE;
	}

	public static String getClientType() {
		return Build.MODEL;
	}

	/**
	 * Joins SDK level and release, e.g. SDK 33 on release 13 gives 33@13.
	 */
	public static String getClientVersion() {
		return Build.VERSION.SDK_INT + "@" + getClientOS();
	}

	public static String getAppName() {
		return ResourceUtils.getString(R.string.app_name_upload);
	}

	public static String getAppVersion() {
		// Prefix checks run in order: HOM_ on a Huawei Mate, else HOO_ on Harmony, else And_.
		return (RomUtils.isHuaweiMate() ? "HOM_" : RomUtils.isHarmony() ? "HOO_" : "And_") + BaseApplication.getVersionName(false);
	}

	/**
	 * Null when no printer info has been recorded yet.
	 */
	public static String getPrinterSerialNo() {
		DzPrinterInfo printerInfo = DzPrinterInfo.getLastPrinterInfo();
		return printerInfo != null ? printerInfo.mDeviceName : null;
	}

	/**
	 * The same file name is used for the private copy and for every per-user copy under the remote
	 * directory.
	 */
	public static final String fnLoginStatus = "LoginStatus.bin";
	public static final String sLoginIDName = "loginID";

	// 最后一次登录请求
	protected static Request<String> sLoginRequest = null;

	// 加载等待泡泡
	protected static BusyPopupView sLoginBusyView = null;

	// 是否启用 Toast
	protected static boolean enableShowToast = true;

	// 初始化阶段：0 未初始化，1 加载中，2 已加载
	protected static volatile int sInitStage = 0;

	public static void setEnableShowToast(boolean b) {
		enableShowToast = b;
	}

	/**
	 * 当前用户信息、打印机型号等；加载异步只能是加载到此变量中，然后通知用户
	 */
	protected static Login.LoginStatus sLoginStatus = new Login.LoginStatus();

	/**
	 * Created in init and cleared in fini; it drives the once-a-day hello while the app is
	 * visible.
	 */
	protected static Handler sAutoHelloHandler;

	/**
	 * If the saved text does not parse, the default empty status stays. A parsed status without a
	 * result gets an empty LoginResult so the getters can dereference it.
	 */
	public static void init(Context context) {
		sInitStage = 1;
		String content = FileUtils.readTextFromPath(GlobalManager.sPrivatePath + fnLoginStatus);
		Login.LoginStatus status = Base.parse(content, Login.LoginStatus.class);
		if (status != null) {
			if (status.loginResult == null) status.loginResult = new Login.LoginResult();
			sLoginStatus = status;
		}
		// Stage 2 lets setLoginResult and setLoginStatus persist changes from here on, so loading
		// itself does not rewrite the file.
		sInitStage = 2;
		// 自己的成功登录也需要更新login秘钥
		hello();

		BaseApplication.attachHandler(sAutoHelloHandler = HandlerUtils.createHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(@NonNull Message msg) {
				// Message 2 triggers a hello only while the app is visible and only when the
				// stored day string differs from today's, so at most one hello is sent per day
				// through this path.
				if (msg.what == 2 && BaseApplication.getVisibility() == BaseApplication.AppVisibility.Visible) {
					synchronized (BaseApplication.LOCK) {
						if (!StringUtils.equalsNullSafe(sLastHelloDate, DateTimeUtils.getCurrentTimeInFormat(DateTimeUtils.TimeFormat.Day))) {
							hello();
						}
					}
				}
				// Returns true for every message, marking it handled even when it is ignored.
				return true;
			}
		}));
	}

	/**
	 * Runs a pending delayed save at once, so the latest state is written now instead of after the
	 * 100 ms delay.
	 */
	public static void fini() {
		synchronized (BaseApplication.LOCK) {
			if (sAutoSaveRunnable != null) {
				sAutoSaveRunnable.run();
				sAutoSaveRunnable = null;
			}
			BaseApplication.EVENT_HUB.unregister(sAutoHelloHandler);
			sAutoHelloHandler = null;
		}
	}

	/**
	 * Day-formatted time of the last hello, compared by the auto-hello handler.
	 */
	protected static String sLastHelloDate;

	/**
	 * Sends device and app details with the current login ID, or an empty string when not logged
	 * in. It returns only whether the request was created; the reply is handled later in the
	 * listener.
	 */
	public static boolean hello() {
		Login.HelloRequest param = new Login.HelloRequest();
		if (StringUtils.isEmpty(param.loginID = getLoginID())) param.loginID = "";
		param.clientID = getClientID();
		param.clientOS = getClientOS();
		param.clientType = getClientType();
		param.appName = getAppName();
		param.appVersion = getAppVersion();
		param.printerSerialNo = getPrinterSerialNo();

		synchronized (BaseApplication.LOCK) {
			// Recorded when the request is made, not when it succeeds, so the handler does not
			// resend on the same day even after a failure.
			sLastHelloDate = DateTimeUtils.getCurrentTimeInFormat(DateTimeUtils.TimeFormat.Day);
		}

		// /api/login/hello -- 判断新旧版本用户符表是否有更新
		return ApiResult.request(sCloudURL + "/api/login/hello", param, RequestMethod.GET, Login.HelloResult.class, new ApiResult.Listener<Login.HelloResult>() {
			@Override
			public void onSucceed(Login.HelloResult info) {
				super.onSucceed(info);
				// Printer keys are updated even when not logged in, but only when both tokens
				// decode.
				byte[] helloKey = UrlSafeBase64.decodeUrlSafe(info.helloToken);
				byte[] loginKey = UrlSafeBase64.decodeUrlSafe(info.loginToken);
				if (helloKey != null && loginKey != null) {
					// 更新打印机通讯秘钥
					BluetoothPrinter.setKeys(helloKey, loginKey);
				}

				if (!isLoginCloud()) return;

				// If any of the three version strings differs, ignoring case, the new versions and
				// login ID are copied into the live result, announced and saved. The three
				// managers are then told to reload, outside the lock.
				if (!StringUtils.equalsIgnoreCase(info.userVersion, sLoginStatus.loginResult.userVersion) || !StringUtils.equalsIgnoreCase(info.modelVersion, sLoginStatus.loginResult.modelVersion) || !StringUtils.equalsIgnoreCase(info.templateVersion, sLoginStatus.loginResult.templateVersion)) {
					Login.LoginResult result = null;
					synchronized (BaseApplication.LOCK) {
						result = sLoginStatus.loginResult;
						result.loginID = info.loginID;
						result.userVersion = info.userVersion;
						result.modelVersion = info.modelVersion;
						result.templateVersion = info.templateVersion;
						piLoginChanged.sendMessage(WhatLoginInfo, result);
						saveLoginStatus();
					}
					UserManager.sUserManager.onLoginChanged(result);
					ModelManager.sModelManager.onLoginChanged(result);
					LabelsManager.sCloudLabels.onLoginChanged(result);
				} else if (!StringUtils.equalsIgnoreCase(info.loginID, sLoginStatus.loginResult.loginID)) {
					synchronized (BaseApplication.LOCK) {
						sLoginStatus.loginResult.loginID = info.loginID;
						piLoginChanged.sendMessage(WhatLoginInfo, sLoginStatus.loginResult);
						saveLoginStatus();
					}
				}
			}

			@Override
			public void onFailed(ApiResult result) {
				// Only status codes 9, 12, 19 and 20 reach the base handler and reset loginType to
				// 0; other failures, and any failure while logged out, are ignored here.
				if (!isLoginCloud()) return;

				switch (result.statusCode) {
					case 9:
					case 12:
					case 19:
					case 20:
						super.onFailed(result);
						synchronized (BaseApplication.LOCK) {
							// Checked first, so a repeated failure does not notify or save again.
							if (sLoginStatus.loginResult.loginType != 0) {
								sLoginStatus.loginResult.loginType = 0;
								piLoginChanged.sendEmptyMessage(WhatLoginState);
								saveLoginStatus();
							}
						}
						break;
				}
			}
		}) != null;
	}

	/**
	 * Runs only when logged in and sends the login ID as the loginID parameter. Unlike hello, it
	 * changes neither the login ID nor loginType.
	 */
	public static boolean version() {
		if (!isLoginCloud()) return false;

		Map<String, String> param = new HashMap<String, String>();
		param.put(sLoginIDName, getLoginID());

		// /api/version -- 判断新旧版本用户符表是否有更新
		return ApiResult.request(sCloudURL + "/api/version", param, RequestMethod.GET, Login.UserVersion.class, new ApiResult.Listener<Login.UserVersion>() {
			@Override
			public void onSucceed(Login.UserVersion info) {
				super.onSucceed(info);

				// Checked again because a logout can happen while the request is in flight.
				if (!isLoginCloud()) return;

				if (!StringUtils.equalsIgnoreCase(info.userVersion, sLoginStatus.loginResult.userVersion) || !StringUtils.equalsIgnoreCase(info.modelVersion, sLoginStatus.loginResult.modelVersion) || !StringUtils.equalsIgnoreCase(info.templateVersion, sLoginStatus.loginResult.templateVersion)) {
					Login.LoginResult result = null;
					synchronized (BaseApplication.LOCK) {
						result = sLoginStatus.loginResult;
						result.userVersion = info.userVersion;
						result.modelVersion = info.modelVersion;
						result.templateVersion = info.templateVersion;
						piLoginChanged.sendMessage(WhatLoginInfo, result);
						saveLoginStatus();
					}
					UserManager.sUserManager.onLoginChanged(result);
					ModelManager.sModelManager.onLoginChanged(result);
					LabelsManager.sCloudLabels.onLoginChanged(result);
				}
			}

			@Override
			public void onFailed(ApiResult result) {
				switch (result.statusCode) {
					case 9:
					case 12:
					case 19:
					case 20:
						super.onFailed(result);
						break;
				}
			}
		}) != null;
	}

	public static boolean login(final String factory, final String userName, final String password) {
		// Manual login: no cached status is tried.
		return login(factory, userName, password, false);
	}

	/**
	 * Only one login request is tracked at a time: a pending request is cancelled and its busy
	 * popup dismissed before a new one starts.
	 */
	public static boolean login(final String factory, final String userName, final String password, final boolean auto) {
		if (sLoginRequest != null) {
			sLoginRequest.cancel();
			sLoginRequest = null;
		}
		if (sLoginBusyView != null) {
			sLoginBusyView.dismiss(true);
			sLoginBusyView = null;
		}

		// Set when a cached per-user status was applied; the listeners read it later, so it is a
		// mutable holder rather than a local boolean.
		final BoolValue isCacheLogin = new BoolValue();
		// Snapshot restored if an auto login then fails with status code 90 or above.
		final Login.LoginStatus statusBakup = (Login.LoginStatus) getLoginStatus().clone();

		// An empty password becomes StringUtils.encodeKey(null), so it compares in the same form
		// as the stored inputPassword.
		final String finalPassword = TextUtils.isEmpty(password) ? StringUtils.encodeKey(null) : password;

		// Auto login looks for a saved per-user status whose last login succeeded with the same
		// inputs. With no factory, userName must equal the saved factory name and the saved
		// username must be empty; otherwise factory and username must both match. All comparisons,
		// including the password, ignore case.
		if (auto && !TextUtils.isEmpty(userName)) { // 尝试自动登录进行处理
			List<String> userIDs = LabelsManager.listCloudUserIDs();
			for (String uID : userIDs) {
				String content = FileUtils.readTextFromPath(FileUtils.ensureTrailingSeparator(AppDirs.sRemotePath + uID) + fnLoginStatus);
				Login.LoginStatus status = Base.parse(content, Login.LoginStatus.class);
				if (status != null && status.loginResult != null && status.loginResult.isSuccessLogin() && // 自动登录的上次一定要登陆成功
						(TextUtils.isEmpty(factory) ? StringUtils.equalsIgnoreCase(status.loginResult.factoryName, userName) && TextUtils.isEmpty(status.loginResult.username) && StringUtils.equalsIgnoreCase(status.inputPassword, finalPassword) : StringUtils.equalsIgnoreCase(status.loginResult.factoryName, factory) && StringUtils.equalsIgnoreCase(status.loginResult.username, userName) && StringUtils.equalsIgnoreCase(status.inputPassword, finalPassword))) {
					// 有查询过结果，直接查询结果进行处理
					synchronized (BaseApplication.LOCK) {
						sLoginStatus = status;
					}
					UserManager.sUserManager.onLoginChanged(status.loginResult);
					ModelManager.sModelManager.onLoginChanged(status.loginResult);
					LabelsManager.sCloudLabels.onLoginChanged(status.loginResult);
					piLoginChanged.sendEmptyMessage(WhatLoginState);
					// Offline, the cached status is final and true is returned without any
					// request. Online, the request still goes out, and isCacheLogin keeps the
					// cached state in place of the pending type.
					if (!NetUtil.isNetworkConnected(null)) {
						return true;
					} else {
						isCacheLogin.value = true;
					}
					// Only the first matching saved status is used.
					break;
				}
			}
		}

		Login.LoginRequest param = new Login.LoginRequest();
		param.factoryName = factory;
		param.username = userName;
		param.password = finalPassword;
		param.loginAuto = auto;

		param.clientID = getClientID();
		param.clientOS = getClientOS();
		param.clientType = getClientType();
		param.appName = getAppName();
		param.appVersion = getAppVersion();
		param.printerSerialNo = getPrinterSerialNo();

		param.printerSerialNo = getPrinterSerialNo();
		param.uniDevID = BaseApplication.getUniqueDeviceId();

		sLoginRequest = ApiResult.request(sCloudURL + "/api/login", param, Login.LoginResult.class, new ApiResult.Listener<Login.LoginResult>() {
			@Override
			public void onSucceed(Login.LoginResult info) {
				// Compares against mRequest, so a reply from a cancelled or replaced request is
				// dropped and only the latest one is handled.
				if (sLoginRequest != mRequest) return;
				sLoginRequest = null;
				if (sLoginBusyView != null) {
					sLoginBusyView.closeWithAnimation();
					sLoginBusyView = null;
				}

				super.onSucceed(info);

				// setLoginResult returns false only for a null result, which leads to the
				// unknown-error toast.
				if (setLoginResult(info)) {
					UserManager.sUserManager.onLoginChanged(info);
					ModelManager.sModelManager.onLoginChanged(info);
					// The sync toast shows when labels were obtained. When they were not, the
					// login-only toast shows unless a cached login was applied, and then no toast
					// appears.
					boolean obtained = LabelsManager.sCloudLabels.onLoginChanged(info);
					if (obtained) {
						if (enableShowToast) {
							ToastUtils.showResId(R.string.DzDataController_msg_login_success_sync);
						}
					} else {
						if (!isCacheLogin.value) {
							if (enableShowToast) {
								ToastUtils.showResId(R.string.msg_login_success_only);
							}
						}
					}

					piLoginChanged.sendEmptyMessage(WhatLoginState);
					saveLoginStatus();
				} else {
					if (enableShowToast) {
						ToastUtils.showResId(R.string.api_error_unknownError);
					}
					piLoginChanged.sendEmptyMessage(WhatLoginState);
				}
			}

			@Override
			public void onFailed(ApiResult result) {
				if (sLoginRequest != mRequest) return;
				sLoginRequest = null;
				if (sLoginBusyView != null) {
					sLoginBusyView.closeWithAnimation();
					sLoginBusyView = null;
				}

				// Status code 11 gives loginType 91; every other failure gives 0.
				int loginType = result.statusCode == 11 ? 91 : 0;

				// Auto login failures with code 90 or above are silent. The pre-call snapshot is
				// restored unless cached data was applied, in which case the cached login stays.
				if (auto && result.statusCode >= 90) {
					if (!isCacheLogin.value) {
						synchronized (BaseApplication.LOCK) {
							sLoginStatus = statusBakup;
							saveLoginStatus();
						}
						piLoginChanged.sendEmptyMessage(WhatLoginState);
					}
					return;
				}

				super.onFailed(result);

				synchronized (BaseApplication.LOCK) {
					// Saves only when the type actually changes, but listeners are notified either
					// way.
					if (sLoginStatus.loginResult.loginType != loginType) {
						sLoginStatus.loginResult.loginType = loginType;
						saveLoginStatus();
					}
				}
				piLoginChanged.sendEmptyMessage(WhatLoginState);
			}
		});

		// Once the request exists, loginType becomes 90 until a reply arrives, unless a cached
		// login is in place. Stored inputs are kept when an auto login already has an input
		// username or all three inputs are unchanged; otherwise a clone with the new inputs
		// replaces the status and is saved.
		if (sLoginRequest != null) {
			synchronized (BaseApplication.LOCK) {
				if (!isCacheLogin.value) {
					sLoginStatus.loginResult.loginType = 90;
				}
				if ((auto && !TextUtils.isEmpty(sLoginStatus.inputUserName)) || (StringUtils.equalsNullSafe(sLoginStatus.inputFactory, param.factoryName) && StringUtils.equalsNullSafe(sLoginStatus.inputUserName, param.username) && StringUtils.equalsNullSafe(sLoginStatus.inputPassword, param.password))) {

				} else {
					Login.LoginStatus status = (Login.LoginStatus) sLoginStatus.clone();
					status.inputFactory = param.factoryName;
					status.inputUserName = param.username;
					status.inputPassword = param.password;
					sLoginStatus = status;
					saveLoginStatus();
				}
				return true;
			}
		} else {
			// Request creation failed, so no listener will run; state is announced and false
			// returned.
			if (enableShowToast) {
				ToastUtils.showResId(R.string.api_error_unknownError);
			}
		}
		piLoginChanged.sendEmptyMessage(WhatLoginState);
		return false;
	}

	/**
	 * Cancels any pending login and sets type 0. The rest of the status, including stored inputs,
	 * is kept and saved.
	 */
	public static void logout() {
		if (sLoginRequest != null) {
			sLoginRequest.cancel();
			sLoginRequest = null;
		}
		if (sLoginBusyView != null) {
			sLoginBusyView.dismiss(true);
			sLoginBusyView = null;
		}

		synchronized (BaseApplication.LOCK) {
			sLoginStatus.loginResult.loginType = 0;
			piLoginChanged.sendEmptyMessage(WhatLoginState);
			saveLoginStatus();
		}
	}

	/**
	 * Empty text gives false; if parsing yields null, the overload also returns false.
	 */
	public static boolean setLoginResult(String info) {
		if (TextUtils.isEmpty(info)) return false;
		return setLoginResult(Base.parse(info, Login.LoginResult.class));
	}

	/**
	 * Type is compared first: a new loginType sends WhatLoginState, otherwise a different
	 * serialized form sends WhatLoginInfo. An identical result returns true with no message or
	 * save. Example: replacing a type-1 result with an otherwise equal type-2 result sends
	 * WhatLoginState.
	 */
	public static boolean setLoginResult(Login.LoginResult info) {
		if (info == null) return false;
		String strInfo = info.toString(false);

		int messageId = 0;
		synchronized (BaseApplication.LOCK) {
			if (info.loginType != sLoginStatus.loginResult.loginType) {
				messageId = WhatLoginState;
			} else if (!strInfo.equals(sLoginStatus.loginResult.toString(false))) {
				messageId = WhatLoginInfo;
			} else {
				return true;
			}
			sLoginStatus.loginResult = info;
		}
		piLoginChanged.sendEmptyMessage(messageId);
		// Nothing is saved before init finishes loading.
		if (sInitStage >= 2) saveLoginStatus();
		return true;
	}

	/**
	 * Works like setLoginResult but swaps the whole status; the type comparison needs
	 * info.loginResult to be non-null.
	 */
	public static boolean setLoginStatus(Login.LoginStatus info) {
		if (info == null) return false;
		String strInfo = info.toString(false);

		int messageId = 0;
		synchronized (BaseApplication.LOCK) {
			if (info.loginResult.loginType != sLoginStatus.loginResult.loginType) {
				messageId = WhatLoginState;
			} else if (!strInfo.equals(sLoginStatus.toString(false))) {
				messageId = WhatLoginInfo;
			} else {
				return true;
			}
			sLoginStatus = info;
		}
		piLoginChanged.sendEmptyMessage(messageId);
		if (sInitStage >= 2) saveLoginStatus();
		return true;
	}

	protected static Runnable sAutoSaveRunnable;

	/**
	 * Coalesces calls: the first call posts one runnable 100 ms later on the main handler, and
	 * calls before it runs are absorbed. A burst of changes therefore yields one write of the
	 * latest state.
	 */
	public static void saveLoginStatus() {
		synchronized (BaseApplication.LOCK) {
			if (sAutoSaveRunnable == null) { // 使用延时处理 100 ms，问题：退出处理保存情况
				sAutoSaveRunnable = new Runnable() {
					@Override
					public void run() {
						// The user ID and text are read under the lock, and the field is cleared
						// there, so any later change schedules a new save. File writes happen
						// outside the lock.
						String userID = null;
						String info = null;
						synchronized (BaseApplication.LOCK) {
							sAutoSaveRunnable = null;
							userID = LoginManager.getLoginUserID();
							info = sLoginStatus.toString(false);
						}
						FileUtils.writeString(GlobalManager.sPrivatePath + fnLoginStatus, info);
						// When logged in, the status is also mirrored into the per-user directory,
						// created as needed; auto login and printer lookups read this copy.
						if (!TextUtils.isEmpty(userID)) {
							String path = FileUtils.ensureTrailingSeparator(AppDirs.sRemotePath + userID);
							FileUtils.ensureDirectoryExists(path);
							FileUtils.writeString(path + fnLoginStatus, info);
						}
					}
				};
				HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
			}
		}
	}

	public static boolean canDeleteLocalTemplate() {
		return true;
	}

	/**
	 * Only loginType 1, 2 or 3 may upload.
	 */
	public static boolean canUploadTemplate() {
		synchronized (BaseApplication.LOCK) {
			return sLoginStatus.loginResult.loginType == 1 || sLoginStatus.loginResult.loginType == 2 || sLoginStatus.loginResult.loginType == 3;
		}
	}

	public static boolean canDeleteOnlineTemplate() {
		return false;
	}

	/**
	 * Delete permission follows upload permission.
	 */
	public static boolean canDeleteTemplate() {
		return canUploadTemplate();
	}

	/**
	 * Maps the printer name to a factory ID through ModelManager, then prefers the status saved
	 * under that factory's own directory. Failing that, it scans every saved user status for a
	 * matching factoryID, ignoring case. Any exception while reading yields null.
	 */
	public static Login.LoginResult getPrinterFactoryID(String mDeviceName) {
		String factoryID = ModelManager.getPrinterFactoryID(mDeviceName);
		if (TextUtils.isEmpty(factoryID)) return null;

		try {
			String content = FileUtils.readTextFromPath(FileUtils.ensureTrailingSeparator(AppDirs.sRemotePath + factoryID) + fnLoginStatus);
			Login.LoginStatus status = Base.parse(content, Login.LoginStatus.class);
			if (status != null && status.loginResult != null) {
				return status.loginResult;
			}

			List<String> userIDs = LabelsManager.listCloudUserIDs();
			for (String uID : userIDs) {
				content = FileUtils.readTextFromPath(FileUtils.ensureTrailingSeparator(AppDirs.sRemotePath + uID) + fnLoginStatus);
				status = Base.parse(content, Login.LoginStatus.class);
				if (status != null && status.loginResult != null && StringUtils.equalsIgnoreCase(factoryID, status.loginResult.factoryID)) {
					return status.loginResult;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills factoryID and userID from the status saved for userID. It returns false when userID is
	 * empty, info is null or no parsable status with a result is saved.
	 */
	public static boolean getCloudTemplateInfo(String userID, Print.TemplateInfo info) {

		if (!TextUtils.isEmpty(userID) && info != null) {
			String content = FileUtils.readTextFromPath(FileUtils.ensureTrailingSeparator(AppDirs.sRemotePath + userID) + fnLoginStatus);
			Login.LoginStatus status = Base.parse(content, Login.LoginStatus.class);
			if (status != null && status.loginResult != null) {
				info.factoryID = status.loginResult.factoryID;
				info.userID = status.loginResult.userID;
				return true;
			}
		}
		return false;
	}

}
