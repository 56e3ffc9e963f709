/*
 * Identifies the vendor ROM of an Android device and reads system properties. The first isRom call
 * probes vendor version properties through the getprop shell command in a fixed order, then caches
 * the detected type and version in static fields. getRomType, getRomVersion and every isXxx check
 * reuse that cache, so later calls skip the probing once romType is set. Other properties are read
 * by reflection on the hidden SystemProperties class, with a caller-supplied default.
 */
package com.syrovia.common;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class RomUtils {
	public final static String TAG = "Rom";

	/** 小米 **/
	public static final String MIUI = "MIUI";
	/** 华为 **/
	public static final String EMUI = "EMUI";
	/** 魅族 **/
	public static final String FLYME = "FLYME";
	/** OPPO **/
	public static final String OPPO = "OPPO";
	/** SMARTISAN **/
	public static final String SMARTISAN = "SMARTISAN";
	/** VIVO **/
	public static final String VIVO = "VIVO";
	/// 青橙
	public static final String QIKU = "QIKU";
	/**
	 * 小米系统版本
	 */
	public static final String MIUI_VERSION_PROP = "ro.miui.ui.version.name";
	/**
	 * 华为系统版本
	 */
	public static final String EMUI_VERSION_PROP = "ro.build.version.emui";
	/**
	 * OPPO系统版本
	 */
	public static final String OPPO_VERSION_PROP = "ro.build.version.opporom";
	/**
	 * SMARTISAN系统版本
	 */
	public static final String SMARTISAN_VERSION_PROP = "ro.smartisan.version";
	/**
	 * VIVO系统版本
	 */
	public static final String VIVO_VERSION_PROP = "ro.vivo.os.version";

	/**
	 * 系统显示的版本号
	 */
	public static String getDisplayVersion() {
		return Build.DISPLAY;
	}

	/**
	 * 平台版本号
	 */
	public static String getPlatformVersion() {
		// Returns an empty string, not null, when the property is missing or unreadable.
		return getSystemPropertyReflect("hw_sc.build.platform.version", "");
	}

	/**
	 * 获取市场名称
	 */
	public static String getMarketingName() {
		return getSystemPropertyReflect("ro.config.marketing_name", null);
	}

	/**
	 * 手机ROM版本类型
	 */
	public static String romType;
	/**
	 * 手机ROM版本
	 */
	public static String romVersion;

	public static String getRomType() {
		if (romType == null) {
			// Called with an empty type only to fill romType and romVersion as a side effect, and
			// its result is ignored.
			isRom("");
		}
		return romType;
	}

	/**
	 * 获取系统版本号
	 */
	public static String getRomVersion() {
		if (romVersion == null) {
			isRom("");
		}
		return romVersion;
	}

	// 是否是360青橙系统
	public static boolean isQiku() {
		// Matches either the QIKU type or a manufacturer name of 360, which comes from the
		// fallback branch of isRom.
		return isRom(QIKU) || isRom("360");
	}

	/**
	 * 判断是否是华为EMUI系统
	 */
	public static boolean isEmui() {
		return isRom(EMUI);
	}

	/**
	 * 判断是否是 魅族flyme的系统
	 */
	public static boolean isFlyme() {
		return isRom(FLYME);
	}

	/**
	 * 判断是否是 鸿蒙系统
	 */
	public static boolean isHarmony() {
		boolean ret = false;
		try {
			Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
			// getOsBrand is invoked as a static method, and any failure, including the class being
			// absent, leaves the result false.
			Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
			ret = (osBrand != null && "Harmony".equalsIgnoreCase(osBrand.toString()));
		} catch (Throwable e) {
		}
		return ret;
	}
	
	/**
	 * 判断是否为华为Mate系列手机。
	 * 
	 * @return true:Mate系列， false:其它
	 */
	public static boolean isHuaweiMate() {
		String marketingName = RomUtils.getMarketingName();
		if (TextUtils.isEmpty(marketingName)) {
			return false;
		}
		// Requires Mate at the start or after whitespace, followed by a space or digit,
		// case-insensitively: "HUAWEI Mate 40" matches, "Mateo" does not.
		Pattern p = Pattern.compile("(?:^|\\s)Mate[\\s0-9]", Pattern.CASE_INSENSITIVE);
		return p.matcher(marketingName).find();
	}

	/**
	 * 判断是否是 小米的MIUI系统
	 */
	public static boolean isMiui() {
		return isRom(MIUI);
	}

	/**
	 * 判断是否是 OPPO的系统
	 */
	public static boolean isOppo() {
		return isRom(OPPO);
	}

	/**
	 * 判断是否是 SMARTISAN的系统
	 */
	public static boolean isSmartisan() {
		return isRom(SMARTISAN);
	}

	/**
	 * 判断是否是 VIVO的系统
	 */
	public static boolean isVivo() {
		return isRom(VIVO);
	}

	/**
	 * 判断手机系统版本号，并保存结果
	 */
	public static boolean isRom(String type) {
		if (romType != null) {
			return romType.equals(type);
		}

		// romVersion is assigned inside each test, so the first non-empty property both picks the
		// type and keeps its value as the version. The probe order decides the winner if several
		// properties are set.
		if (!TextUtils.isEmpty(romVersion = getSystemPropertyShell(MIUI_VERSION_PROP))) {
			romType = MIUI;
		} else if (!TextUtils.isEmpty(romVersion = getSystemPropertyShell(EMUI_VERSION_PROP))) {
			romType = EMUI;
		} else if (!TextUtils.isEmpty(romVersion = getSystemPropertyShell(OPPO_VERSION_PROP))) {
			romType = OPPO;
		} else if (!TextUtils.isEmpty(romVersion = getSystemPropertyShell(VIVO_VERSION_PROP))) {
			romType = VIVO;
		} else if (!TextUtils.isEmpty(romVersion = getSystemPropertyShell(SMARTISAN_VERSION_PROP))) {
			romType = SMARTISAN;
		} else {
			romVersion = Build.DISPLAY;
			// Flyme is recognised only from the build display string. Otherwise the upper-cased
			// manufacturer name becomes the type and the version is reported as unknown.
			if (romVersion.toUpperCase().contains(FLYME)) {
				romType = FLYME;
			} else {
				romVersion = "unknown";
				romType = Build.MANUFACTURER.toUpperCase();
			}
		}
		return romType.equals(type);
	}

	/**
	 * 通过shell获取系统属性
	 */
	public static String getSystemPropertyShell(String propName) {
		String line;
		BufferedReader input = null;
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			// Only the first output line is kept. If the command prints nothing, readLine yields
			// null, which callers treat as empty.
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			Log.e(TAG, "Unable to read prop " + propName, ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (p != null) {
				// The getprop process is destroyed on every path, including after a read error.
				p.destroy();
			}
		}

		return line;
	}

	/**
	 * 用反射（hide.SystemProperties.get）的方式获取系统属性
	 * 
	 * @param name
	 *            属性名
	 * @param defValue
	 *            获取失败时返回的默认值
	 * @return 获取到的属性
	 */
	public static String getSystemPropertyReflect(String name, String defValue) {
		try {
			Class<?> clsSP = Class.forName("android.os.SystemProperties");
			Method getter = clsSP.getDeclaredMethod("get", String.class);
			// The class object is passed as the receiver, which reflection ignores for a static
			// method. An empty value falls back to defValue.
			String value = (String) getter.invoke(clsSP, name);
			return TextUtils.isEmpty(value) ? defValue : value;
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return defValue;
	}
}
