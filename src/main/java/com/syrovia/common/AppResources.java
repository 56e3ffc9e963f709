/*
 * Static helpers that pass work to other installed apps through Android intents: opening links and
 * files, the dialer, mail, QQ, WeChat and map navigation. They also check for installed packages,
 * resolvable actions and running services. Most launch helpers follow one pattern. From Android 11
 * (R) the activity is started directly and any exception is swallowed; on older versions the
 * intent is resolved first and skipped silently when nothing handles it. navigateTo geocodes a
 * place name through LocationUtils, converts the result with CoordinateTransform, then uses
 * isPackageInstalled to pick the first installed map app in a fixed order.
 */
package com.syrovia.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.syrovia.view.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关资源使用，如果检测安装、第三方使用浏览器打开等
 */
public class AppResources
{
    /** 高德地图包名 */
    public static final String AMAP_PACKAGE = "com.autonavi.minimap";
    /** 谷歌地图的包名 */
    public static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";
    /** 百度地图的包名 */
    public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    /** QQ地图包名 */
    public static final String TENCENT_MAP_PACKAGE = "com.tencent.map";

    /**
     * 判断当前系统是否存在可处理特定Action请求的应用程序。
     * @param context 上下文实例。
     * @param action Action标识。
     * @return 返回true表示存在可处理特定Action请求的应用程序，否则返回false。
     */
    public static boolean canResolveAction(Context context, String action)
    {
        // The intent carries only the action, so any activity in the default category that matches
        // it counts; an empty result list gives false.
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList.size() > 0;
    }

    /**
     * 判断某个应用是否安装
     * @param context
     * @param packageName 应用的包名，如com.google.zxing.client.android
     * @return true表示安装 false表示没有安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Lists every installed package with flag 0 (no extra details), collects their names and
        // then checks membership, so the cost grows with the number of installed apps.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        for (int i = 0; i < packages.size(); i++) {
            packageNames.add(packages.get(i).packageName);
        }

        return packageNames.contains(packageName);
    }

    /**
     * 判断某个服务是否启动
     * @param context
     * @param clazz 服务的Class名称：如MyService.class.getName()
     * @return true表示已启动 false表示没有启动
     */
    public static boolean isServiceRunning(Context context, String clazz) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean serviceRunning = false;
        // Only the first 100 running services reported by the system are scanned. The loop does
        // not stop at a match, it only sets the flag, so the result is true when any scanned
        // service has exactly the given class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(100)) {
            if (service.service.getClassName().equals(clazz)) {
                serviceRunning = true;
            }
        }

        return serviceRunning;
    }

    public static void openUri(final Activity activity,String url){
        // Uri.parse does not validate the text, so a malformed url only fails at launch time,
        // where the branches below swallow or skip it.
        Intent baseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets the viewer start in its own task; dialPhone and sendEmail
        // set the same flag, openFile does not.
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Neither branch gives the user any feedback when no app handles the link.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.startActivity(baseIntent);
            } catch (Exception e) { /* Do Nothing */ }
        } else {
            if (baseIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(baseIntent);
            }
        }
    }

    public static void dialPhone(final Activity activity, String phoneNumber)
    {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call; the number is appended as is after tel:, e.g. 12345 gives tel:12345.
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + phoneNumber));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.startActivity(i);
            } catch (Exception e) { /* Do Nothing */ }
        } else {
            if (i.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(i);
            }
        }
    }

    public static void sendEmail(final Activity activity, String email)
    {
        // ACTION_SENDTO with a mailto: URI limits the handlers to apps that accept that scheme,
        // with the address appended unchanged after the scheme.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:" + email));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.startActivity(i);
            } catch (Exception e) { /* Do Nothing */ }
        } else {
            if (i.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(i);
            }
        }
    }

    /**
     * 导航
     *
     * @param activity
     * @param toPlace 目的位置的名称
     */
    public static void navigateTo(final Activity activity, final String toPlace) {
        // Stays null when no supported map app is installed, which ends the method right after the
        // toast below.
        Intent intent = null;

        try {
            // When geocoding fails, getLocationFromName returns a Location with latitude and
            // longitude 0, so the coordinate-based links below carry the converted 0,0 point
            // instead of failing.
            Location location = LocationUtils.getLocationFromName(activity, toPlace);
            // The converted pair is used only by the Tencent and Google branches; the Baidu and
            // Amap links pass the place name alone.
            double[] outPutValues = CoordinateTransform.wgs84ToGcj02Pair(location.getLatitude(), location.getLongitude());
            // Apps are tried in a fixed priority: Baidu, Amap, Tencent, then Google Maps. Only the
            // first installed one gets an intent.
            if (isPackageInstalled(activity, BAIDU_MAP_PACKAGE)) {
                intent = new Intent();
                intent.setData(Uri.parse("baidumap://map/direction?destination=" + toPlace + "&coord_type=bd09ll&mode=driving"));
            } else if (isPackageInstalled(activity, AMAP_PACKAGE)) {
                intent = new Intent();
                intent.setData(Uri.parse("amapuri://route/plan?dname=" + toPlace + "&dev=0&t=0"));
            } else if (isPackageInstalled(activity, TENCENT_MAP_PACKAGE)) {
                intent = new Intent();
                intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to=" + toPlace
                        + "&tocoord=" + outPutValues[0] + "," + outPutValues[1] + "&referer=sampleapp"));
            } else if (isPackageInstalled(activity, GOOGLE_MAPS_PACKAGE)) {
                // Google's navigation URI takes coordinates, and setPackage restricts the intent
                // to Google Maps, so no other app or chooser can take it.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + outPutValues[0] + "," + outPutValues[1]));
                intent.setPackage(GOOGLE_MAPS_PACKAGE);
            } else {
                ToastUtils.showResId(R.string.noMapApplication);
            }

            if (intent == null) {
                return;
            }

            // Below Android 11 the intent is resolved first and the method returns here either
            // way; from Android 11 control leaves the try block and the launch at the end swallows
            // any exception.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
                return;
            }
        } catch (Exception e) {
            // Any exception while geocoding, converting or building the intent shows the same
            // no-map toast as when no app is installed.
            ToastUtils.showResId(R.string.noMapApplication);
            return;
        }

        try {
            activity.startActivity(intent);
        } catch (Exception e) { /* Do Nothing */ }
    }

    /**
     * 使用高德地图进行导航
     *
     * @param act       Activity
     * @param pointName 目标点名称
     * @param longitude 目标点的经度
     * @param latitude  目标点的纬度
     */
    public static void navigateByAmap(final Activity act, String pointName, String longitude, String latitude) {
        try {
            // Unlike navigateTo, the destination arrives as coordinates plus a name, so no
            // geocoding or conversion happens; sourceApplication carries this app's name from
            // resources.
            if (isPackageInstalled(act, AMAP_PACKAGE)) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("amapuri://route/plan?sourceApplication=" + ResourceUtils.getString(R.string.app_name)
                        + "&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + pointName + "&dev=0&t=0"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        act.startActivity(intent);
                    } catch (Exception e) { /* Do Nothing */ }
                } else {
                    if (intent.resolveActivity(act.getPackageManager()) != null) {
                        act.startActivity(intent);
                    }
                }
            } else {
                ToastUtils.showTextAnywhere("没有安装高德地图客户端，请先下载该地图应用");
            }
        } catch (Exception e) {
            // Exceptions are only printed; the user sees nothing.
            e.printStackTrace();
        }
    }

    public static void openFile(final Activity activity, String url)
    {
        // The extension is taken from the URL text and mapped to a MIME type; an unknown extension
        // yields a null type, so the intent is typed only by its data URI.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);
        // No NEW_TASK flag is set here, so the viewer opens in the calling activity's task.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(url), type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.startActivity(i);
            } catch (Exception e) { /* Do Nothing */ }
        } else {
            if (i.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(i);
            }
        }
    }

    /**
     * 打开QQ
     * @param activity Activity
     */
    public static void openQq(Activity activity)
    {
        // A null activity shows the open-failed toast, which is separate from the not-installed
        // toast used below.
        if (activity == null) {
            ToastUtils.showResId(R.string.open_qq_failed);
            return;
        }
        try {
            PackageManager pm = activity.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, which leads to the not-installed toast.
            Intent qq = pm != null ? pm.getLaunchIntentForPackage("com.tencent.mobileqq") : null;
            if (qq != null) {
                qq.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(qq);
            } else {
                ToastUtils.showResId(R.string.no_qq_app);
            }
        } catch (Throwable e) {
            // Throwable is caught, so even an error during launch ends in the not-installed toast.
            e.printStackTrace();
            ToastUtils.showResId(R.string.no_qq_app);
        }
    }

    /**
     * 打开微信
     * @param activity Activity
     */
    public static void openWeChat(Activity activity) {
        // Same flow as openQq, using the WeChat package and the WeChat toasts.
        if (activity == null) {
            ToastUtils.showResId(R.string.open_wechat_failed);
            return;
        }
        try {
            PackageManager pm = activity.getPackageManager();
            Intent wechat = pm != null ? pm.getLaunchIntentForPackage("com.tencent.mm") : null;
            if (wechat != null) {
                wechat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(wechat);
            } else {
                ToastUtils.showResId(R.string.no_wechat_app);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils.showResId(R.string.no_wechat_app);
        }
    }

}
