/*
 * Decides whether the device screen has a notch by combining vendor-specific probes, the platform
 * cutout API and a list of manufacturer and product names. hasNotch ORs the checks in order, so
 * evaluation stops at the first one that reports true. The vendor probes reach hidden or vendor
 * classes through reflection and turn any failure into "no notch" or 0.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.syrovia.view.StatusBarUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchUtils {
    
    public static final int NOTCH_INSET_DP = 8;

    /**
     * Only consulted on Xiaomi devices; elsewhere it returns 0 without any reflection. It calls
     * the hidden SystemProperties.getInt(key, 0), so a missing property also yields 0, and
     * reflection failures are printed and give 0.
     */
    public static int getSystemPropertyInt(String key, Activity activity) {
        int ret = 0;
        if (!isXiaomi()) {
            return ret;
        }
        try {
            @SuppressLint("PrivateApi") Class<?> SystemProperties = activity.getClassLoader().loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes") Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            @SuppressWarnings("unchecked") Method getInt = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = key;
            valueArgs[1] = 0;
            // getInt is static, so the receiver passed to invoke is ignored.
            ret = (int) getInt.invoke(SystemProperties, valueArgs);
        } catch (ClassNotFoundException | InvocationTargetException | IllegalArgumentException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Any exception, including the vendor class being absent, is swallowed and reported as false.
     */
    public static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean hasOppoNotch(Context context) {
        boolean ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        return ret;
    }

    public static final int FT_NOTCH_FEATURE_ID = 32;

    public static boolean hasFtNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> FtFeature = classLoader.loadClass("android.util.FtFeature");
            // Looks up isFeatureSupport(int) and asks it about FT_NOTCH_FEATURE_ID; a missing
            // class or method leaves ret false.
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (ret) || (boolean) get.invoke(FtFeature, FT_NOTCH_FEATURE_ID);
        }catch (Exception e) {
        }
        return ret;
    }

    public static boolean hasNotch(Activity activity) {
        boolean ret;
        // For Xiaomi only the property value 1 counts. The manufacturer comparisons ignore case,
        // the Urovo match also requires product DT50, and the last check compares the status bar
        // height from StatusBarUtils against 80.
        ret = (getSystemPropertyInt("ro.miui.notch", activity) == 1) // 小米
            || (hasHuaweiNotch(activity)) // 华为
            || (hasOppoNotch(activity)) // oppo
            || (hasFtNotch(activity)) // Ft Notch
            || (getDisplayCutout(activity) != null) // 其它刘海屏
            || StringUtils.equalsIgnoreCase("samsung", Build.MANUFACTURER) // 三星
            || (StringUtils.equalsIgnoreCase("Urovo", Build.MANUFACTURER) && StringUtils.equalsIgnoreCase("DT50", Build.PRODUCT)) // 优博讯手机
            || (StringUtils.equalsIgnoreCase("iData", Build.MANUFACTURER))
            || (StringUtils.equalsIgnoreCase("DeTonger", Build.MANUFACTURER))
            || (StringUtils.equalsIgnoreCase("CHAINWAY", Build.MANUFACTURER))
            || (StringUtils.equalsIgnoreCase("DoubleBird", Build.MANUFACTURER))
            || (StatusBarUtils.getStatusBarHeight(activity) >= 80)
        ;
        return ret;
    }

    /**
     * Returns null below API 28 and whenever the decor view has no root window insets yet, such as
     * before the window is attached, so a call made that early misses the cutout.
     */
    public static DisplayCutout getDisplayCutout(Activity activity) {
        DisplayCutout cutout = null;
        View decorView = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                cutout = windowInsets.getDisplayCutout();
            }
        }
        return cutout;
    }

    public static boolean isXiaomi() {
        // Exact, case-sensitive match, unlike the case-insensitive manufacturer checks in
        // hasNotch.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }
}
