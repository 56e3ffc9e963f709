/*
 * Reports whether the default locale lays out text right to left, using the platform's
 * locale-to-direction lookup.
 */
package com.syrovia.common;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * 定义通过Android配置系统相关的相关数据
 */
public class DeviceFlags
{
    /**
     * 当前环境的字符串显示方向是否为RTL
     */
    public static boolean isRtl()
    {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
