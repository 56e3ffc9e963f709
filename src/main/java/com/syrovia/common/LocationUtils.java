/*
 * Wraps Android's Geocoder and LocationManager to turn coordinates into address text and place
 * names into coordinates, and to check for or prompt to enable location services.
 * getCurrentAddress chains these helpers. It takes the last known fix from the best enabled
 * low-power provider and formats it with getAddressLine; when that is blank it appends the
 * country, region and city text from getAddressFromCoordinates. Geocoder lookups block the calling
 * thread. Failures are mostly printed and turned into fallback values such as an empty string, a
 * Location at 0,0 or "0,0".
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

    /**
     * 根据经纬度，获取地址
     */
    public static String getAddressFromCoordinates(Context context, double lat, double lon) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        StringBuilder sb = new StringBuilder();
        try {
            List<Address> addresses;
            // 根据经纬度反查地址
            addresses = geocoder.getFromLocation(lat, lon, 1);
            // Uses the single result. A null part is appended as the text null, because
            // StringBuilder prints null; e.g. a null admin area gives "Country, null, City".
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                sb.append(address.getCountryName()).append(", ");
                sb.append(address.getAdminArea()).append(", ");
                sb.append(address.getLocality());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Empty when there is no result or the lookup throws IOException; other exceptions reach
        // the caller.
        return sb.toString();
    }

    /**
     * 根据地址名称，获取经纬度
     */
    public static Location getLocationFromName(Context context, String name) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // A null or empty result makes get(0) throw, and the catch turns that into the
            // fallback below.
            List<Address> addresses = geocoder.getFromLocationName(name, 1);
            // The place name is stored as the Location's provider string.
            Location location = new Location(name);
            location.setLatitude(addresses.get(0).getLatitude());
            location.setLongitude(addresses.get(0).getLongitude());

            return location;
        } catch (Exception e) {
            // The fallback Location has latitude and longitude 0.
            e.printStackTrace();
        }

        // 返回空的location
        return new Location(name);
    }

    /**
     * 从Location对象获取地址的信息
     */
    public static String getAddressLine(Context context, Location location) {
        String addrinfo = "";
        // 获得地址
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Only IOException is caught here; an empty or null result throws at get(0) and the
            // exception reaches the caller.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            Address address = addresses.get(0);

            if (address.getAddressLine(0) != null && !address.getAddressLine(0).equals("")) {
                addrinfo = address.getAddressLine(0);
            } else if (address.getFeatureName() != null && !address.getFeatureName().equals("")) {
                addrinfo = address.getLocality() + address.getFeatureName();
            } else {
                if (address.getMaxAddressLineIndex() >= 2) {
                    addrinfo = address.getAddressLine(1) + address.getAddressLine(2);
                } else {
                    // String.valueOf turns a null line into the text null, which the cleanup below
                    // removes.
                    addrinfo = String.valueOf(address.getAddressLine(1));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 删除null字段
        if (addrinfo.contains("null")) {
            // Every occurrence of the text null is removed; e.g. a null locality with feature
            // "Park" gives "nullPark" and ends as "Park".
            addrinfo = addrinfo.replaceAll("null", "");
        }

        return addrinfo;
    }

    /**
     * 获取当前位置的地址信息
     */
    @SuppressLint("MissingPermission")
    public static String getCurrentAddress(Context context) {
        // "0,0" is returned unchanged when no provider is enabled, there is no last known fix, or
        // any step throws.
        String addrInfo = "0,0";
        Location location = null;

        try {
            // 获取地理位置管理器
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // 获取所有可用的位置提供器
            Criteria criteria = new Criteria();
            // 服务商提供的精确性要求
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            // 是否需要提供海拔高度
            criteria.setAltitudeRequired(false);
            // 是否需要提供方向角度
            criteria.setBearingRequired(false);
            // 是否允许运营商收费
            criteria.setCostAllowed(true);
            // 服务商提供的电池供电要求
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // true limits the choice to enabled providers; null means no provider fits.
            String providerName = locationManager.getBestProvider(criteria, true);

            if (providerName != null) {
                // Only the cached last fix is used and no new location is requested, so the result
                // can be old or missing.
                location = locationManager.getLastKnownLocation(providerName);
            }

            if (location != null) {
                // 根据经纬度，获取地址
                addrInfo = LocationUtils.getAddressLine(context, location);

                // 地址为空时，再反查一次
                if (StringUtils.isBlankOrEmpty(addrInfo)) {
                    // The fallback text is appended after a space to the blank result; e.g. an
                    // empty line gives " Country, Region, City".
                    addrInfo +=  " " + getAddressFromCoordinates(context, location.getLatitude(), location.getLongitude());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addrInfo;
    }

    /**
     * 检测定位服务是否打开
     * @return 若有其一为打开，返回true；否则返回false
     */
    public static boolean isLocationEnabled(Context context)
    {
        if (context != null) {
            try
            {
                LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                if (lm != null) {
                    boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    // True when either the GPS or the network provider is on; a null context, a
                    // missing manager or any thrown error gives false.
                    return gpsEnabled || networkEnabled;
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 弹出开启定位服务的提示
     */
    public static void promptEnableLocation(final Activity activity, final int requestCode)
    {
        // Passes finish=true, so choosing cancel also closes the activity.
        showLocationDialog(activity, requestCode, true);
    }

    public static void showLocationDialog(final Activity activity, final int requestCode, final boolean finish)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.str_enquirement)
                .setMessage(ResourceValues.getStringOr(R.string.DzCommon_message_not_enable_location, null))
                .setNegativeButton(R.string.DzCommon_cancel,    //取消
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface di, int which)
                            {
                                // Cancel dismisses the dialog and, when finish is set, closes the
                                // calling activity.
                                di.dismiss();
                                if (finish) {
                                    // 关闭Activity
                                    activity.finish();
                                }
                            }
                        }
                )
                .setPositiveButton(
                        R.string.DzCommon_confirm,    //确定
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                // 打开系统的定位服务设置
                                Intent enableLoc = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // requestCode lets the activity recognize the return from the
                                // settings screen in onActivityResult.
                                activity.startActivityForResult(enableLoc, requestCode);
                                di.dismiss();
                            }
                        }).show();
    }

}
