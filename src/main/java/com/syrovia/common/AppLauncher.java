/*
 * Finds this app's own launcher activity and either brings an already running task to the front or
 * starts that activity in a new task. getLauncherActivities lists every MAIN/LAUNCHER activity on
 * the device, sorted by label. findOwnLauncherInfo picks from that list the first entry whose
 * package matches the context's package. launchMainActivity starts that entry, optionally with one
 * Parcelable extra. focusOrLaunchAppWithExtra chooses between launching and moving a task to the
 * front, based on the window records kept by WindowHelper.
 */
package com.syrovia.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syrovia.view.WindowHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLauncher {

    public static final String NDEF_INTENT_EXTRA = "com.syrovia.manager.EXTRA_NDEF_INTENT";

    /**
     * Collections.sort reorders the list returned by queryIntentActivities in place.
     * DisplayNameComparator loads each label through the same PackageManager. The list may be
     * empty, and the flags value 0 adds no match restrictions.
     */
    public static List<ResolveInfo> getLauncherActivities(Context packageContext) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = packageContext.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

        return apps;
    }

    /**
     * Null in gives null out. Otherwise the component is built from the activity's package and
     * class name; entries from an activity query carry a non-null activityInfo.
     */
    public static ComponentName toComponentName(ResolveInfo info) {
        if (info == null) {
            return null;
        }
        ActivityInfo activityInfo = info.activityInfo;
        return new ComponentName(activityInfo.packageName, activityInfo.name);
    }

    /**
     * This is a linear scan in label order, so if the package has several launcher activities, the
     * one whose label sorts first wins. Returns null when the package has no launcher entry.
     */
    public static ResolveInfo findOwnLauncherInfo(Context packageContext) {
        List<ResolveInfo> apps = getLauncherActivities(packageContext);

        String packageName = packageContext.getPackageName();
        for (ResolveInfo appInfo : apps) {
            if (appInfo.activityInfo.packageName.equals(packageName)) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * moveTaskToFront can throw, for example SecurityException when the REORDER_TASKS permission
     * is missing. Every Throwable is turned into false, so callers only see success or failure.
     */
    public static boolean bringTaskToFront(Context context, int taskId) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(taskId, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static int focusOrLaunchApp(Activity currentApp) {
        return focusOrLaunchAppWithExtra(currentApp, null, null);
    }

    /**
     * Returns 0 when nothing was done, 1 when the launcher activity was started, and 2 when an
     * existing task was moved to the front. A null currentApp falls back to the visible activity,
     * and if there is none the method returns 0.
     */
    public static int focusOrLaunchAppWithExtra(Activity currentApp, String extraName, Parcelable extra) {
        if (currentApp == null) {
            currentApp = WindowHelper.getVisibleActivity();
            if (currentApp == null) {
                return 0;
            }
        }

        // 获取所有活动窗口
        ArrayList<WindowHelper.ViewInfo> viewRecords = WindowHelper.getViewInfos();
        // 如果没有窗口或只有本窗口，则启动主入口窗口
        int count = viewRecords == null ? 0 : viewRecords.size();
        // No records, or a single record that is currentApp itself, means nothing else is open, so
        // the main activity is launched. A single record of a different activity takes the
        // else-branch and brings that activity's task forward.
        if (count < 1 || (count == 1 && viewRecords.get(0).activity == currentApp)) {
            return launchMainActivity(currentApp, extraName, extra) ? 1 : 0;
        } else if (bringTaskToFront(currentApp, viewRecords.get(0).activity.getTaskId())) {
            return 2;
        }
        return 0;
    }

    /**
     * Returns true as soon as startActivity has been called. It returns false only when the
     * package has no launcher activity.
     */
    public static boolean launchMainActivity(Context context, String extraName, Parcelable extra) {
        ResolveInfo info = findOwnLauncherInfo(context);
        if (info == null) {
            return false;
        }
        ComponentName name = toComponentName(info);
        if (name == null) {
            return false;
        }
        Intent intent = new Intent();
        // The extra is attached only when both the key is non-empty and the value is non-null;
        // otherwise the intent carries no extras.
        if (!TextUtils.isEmpty(extraName) && extra != null) {
            intent.putExtra(extraName, extra);
        }
        intent.setComponent(name);
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity, and
        // starting an activity from a non-Activity context without it throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
