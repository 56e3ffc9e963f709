/*
 * Reads network facts from Android system services, reflection and Java network interfaces: IP and
 * MAC addresses, hotspot state and configuration, and the type of connection. Every lookup that
 * takes a Context replaces a null Context with BaseApplication.getContext(). Almost all of them
 * catch any Throwable, log it, and return null, false or WIFI_AP_STATE_DISABLED, so callers get a
 * fallback value instead of an exception. getIpAddress tries getWifiIpAddress first, which looks
 * at the hotspot interface when isHotspotEnabled is true and otherwise at the Wi-Fi connection,
 * and then falls back to scanning all interfaces. getHotspotInfo combines the state, configuration
 * and interface lookups into one HotspotInfo.
 */
package app.net;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.ClassUtils;
import com.syrovia.common.AppLogger;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

/**
 * 获取网络ip地址和mac地址的工具
 */
@SuppressLint({ "MissingPermission", "WifiManagerPotentialLeak", "HardwareIds" })
public class NetUtil {
    public static final AppLogger LOG = AppLogger.get("DzNetUtil");

    // getBluetoothMac and getEthernetMac reject any address starting with this prefix and return
    // null.
    public static final String FAKE_MAC_PREFIX = "02:00:00:00";

    // Each hotspot state value is read from the matching static field of WifiManager through
    // ClassUtils.getIntFieldOr. The numbers 10 to 14 are passed as the fallback values.
    public static final int WIFI_AP_STATE_DISABLING = ClassUtils.getIntFieldOr(WifiManager.class, null, "WIFI_AP_STATE_DISABLING", 10);
    public static final int WIFI_AP_STATE_DISABLED = ClassUtils.getIntFieldOr(WifiManager.class, null, "WIFI_AP_STATE_DISABLED", 11);
    public static final int WIFI_AP_STATE_ENABLING = ClassUtils.getIntFieldOr(WifiManager.class, null, "WIFI_AP_STATE_ENABLING", 12);
    public static final int WIFI_AP_STATE_ENABLED = ClassUtils.getIntFieldOr(WifiManager.class, null, "WIFI_AP_STATE_ENABLED", 13);
    public static final int WIFI_AP_STATE_FAILED = ClassUtils.getIntFieldOr(WifiManager.class, null, "WIFI_AP_STATE_FAILED", 14);

    /**
     * 获取当前网络IP地址（通常为无线网络IP）
     * 
     * @param context 当前上下文
     * @return 当前网络IP地址，如果网络未连接，将返回null
     */
    public static String getIpAddress(Context context) {
        if (context == null) {
            context = BaseApplication.getContext();
        }

        // A non-null result from the hotspot or Wi-Fi lookup wins; only a null one leads to the
        // scan over all interfaces.
        String ip = getWifiIpAddress(context);
        if (ip != null) {
            return ip;
        }

        return getIpAddressFromInterfaces(context);
    }

    /**
     * 从网络接口获取当前网络IP地址
     * 
     * @param context 当前上下文
     * @return 当前网络IP地址，如果网络未连接，将返回null
     */
    public static String getIpAddressFromInterfaces(Context context) {
        try {
            if (context == null) {
                context = BaseApplication.getContext();
            }

            // Returns the first IPv4 address in interface enumeration order that is not loopback,
            // link-local or wildcard. If no interfaces are reported, or none has such an address,
            // the result is null; an error during the scan also gives null.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        if ((addr.isLoopbackAddress()) || (addr.isLinkLocalAddress()) || (addr.isAnyLocalAddress())) {
                            continue;
                        }

                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Throwable t) {
            LOG.error(t.getMessage());
            t.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前wifi Ip地址
     * 
     * @param context 当前上下文
     * @return 当前wifi Ip地址，如果未连接wifi，将返回null
     */
    public static String getWifiIpAddress(Context context) {
        try {
            if (context == null) {
                context = BaseApplication.getContext();
            }

            // While the hotspot is enabled, only the AP interface is examined, and a null here is
            // not followed by the Wi-Fi connection lookup. getIpAddress then falls back to the
            // interface scan.
            if (isHotspotEnabled(context)) {
                NetworkInterface ni = getApInterface(context);
                if (ni == null) return null;

                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        if ((addr.isLoopbackAddress()) || (addr.isLinkLocalAddress()) || (addr.isAnyLocalAddress())) {
                            continue;
                        }

                        return addr.getHostAddress();
                    }
                }
                return null;
            }

            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // A disabled Wi-Fi radio yields null without querying connection info.
            if (!wm.isWifiEnabled()) {
                return null;
            }

            @SuppressWarnings("MissingPermission")
            WifiInfo wi = wm.getConnectionInfo();
            if (wi == null) {
                return null;
            }

            int i = wi.getIpAddress();
            // The values 0 and -1 are treated as having no address.
            if (i == 0 || i == -1) {
                return null;
            }

            // 低字节在前
            return StringUtils.formatIpv4Ints(i & 0xff, i >>> 8 & 0xff, i >>> 16 & 0xff, i >>> 24 & 0xff);
        } catch (Throwable t) {
            LOG.error(t.getMessage());
            t.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前的蓝牙地址。SDK API 5以上有效
     * 
     * @return 当前的蓝牙地址，如果未获取到，将返回null
     */
    @RequiresApi(Build.VERSION_CODES.ECLAIR)
    public static String getBluetoothMac() {
        try {
            // A device without a Bluetooth adapter returns null.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) return null;

            // Reads the adapter's private mService field by reflection and calls getAddress on
            // that object. A missing field or method throws, and the catch below turns this into
            // null.
            Field field = adapter.getClass().getDeclaredField("mService");
            field.setAccessible(true);
            Object bluetoothManagerService = field.get(adapter);
            if (bluetoothManagerService == null) {
                return null;
            }
            Method method = bluetoothManagerService.getClass().getMethod("getAddress");
            Object macAddress = method.invoke(bluetoothManagerService);
            // A null or non-String result is treated as no address.
            if (!(macAddress instanceof String)) {
                return null;
            }

            String s = (String)macAddress;
            if (s.startsWith(FAKE_MAC_PREFIX)) {
                // 假地址, 不能使用
                return null;
            }
            return s;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前的以太网地址。SDK API 9以上有效
     * 
     * @return 当前的以太网地址，如果未获取到，将返回null
     */
    @RequiresApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getEthernetMac() {
        try {
            // Interfaces are tried by name in this order: eth1, wlan0, eth0, wlan1, ap0. The first
            // one that exists is used, even if it reports no hardware address.
            NetworkInterface iface = NetworkInterface.getByName("eth1");
            if (iface == null) {
                iface = NetworkInterface.getByName("wlan0");
            }
            if (iface == null) {
                iface = NetworkInterface.getByName("eth0");
            }
            if (iface == null) {
                iface = NetworkInterface.getByName("wlan1");
            }
            if (iface == null) {
                iface = NetworkInterface.getByName("ap0");
            }
            if (iface == null) {
                // As a last resort, the interface bound to this fixed address is used.
                InetAddress inetAddress = InetAddress.getByName("192.168.43.1");
                if (inetAddress != null) {
                    iface = NetworkInterface.getByInetAddress(inetAddress);
                }
            }
            if (iface == null) return null;

            // An empty formatted result, for example from an interface without a hardware address,
            // gives null.
            String s = StringUtils.formatMacFromArray(iface.getHardwareAddress());
            if (TextUtils.isEmpty(s)) return null;

            if (s.startsWith(FAKE_MAC_PREFIX)) {
                // 假地址, 不能使用
                return null;
            }
            return s;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取当前wifi热点配置
     * 
     * @param context 当前上下文
     * @return 当前wifi热点配置，如果未打开wifi热点，将返回null
     */
    public static WifiConfiguration getWifiApConfig(Context context) {
        try {
            if (context == null) {
                context = BaseApplication.getContext();
            }

            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // Calls WifiManager.getWifiApConfiguration reflectively. Any failure to find or invoke
            // it returns null.
            return (WifiConfiguration)ClassUtils.invokeMethod(ClassUtils.findMethod(WifiManager.class, "getWifiApConfiguration"), wm);

        } catch (Throwable t) {
            LOG.error(t.getMessage());
            t.printStackTrace();
        }
        return null;
    }

    /**
     * 获取虚点热点信息
     * 
     * @param context 当前上下文
     * @return 虚点热点信息。
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public static HotspotInfo getHotspotInfo(Context context) {
        // The three lookups run independently, and each handles its own failures, so the resulting
        // HotspotInfo may hold nulls or the DISABLED state.
        int state = getWifiApState(context);
        WifiConfiguration wifiConfig = getWifiApConfig(context);
        NetworkInterface ni = getApInterface(context);
        return new HotspotInfo(state, wifiConfig, ni);
    }

    public static NetworkInterface getApInterface(Context context) {
        try {
            // Looks up the interface named ap0 first, then the interface bound to the fixed
            // address. Null if neither exists or the lookup throws.
            NetworkInterface ni = NetworkInterface.getByName("ap0");
            if (ni == null) {
                InetAddress inetAddress = InetAddress.getByName("192.168.43.1");
                if (inetAddress != null) {
                    ni = NetworkInterface.getByInetAddress(inetAddress);
                }
            }

            return ni;

        } catch (Throwable t) {
            LOG.error(t.getMessage());
            t.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前Ap热点的SSID
     * 
     * @param context 当前上下文
     * @return 当前热点的SSID
     */
    public static String getHotspotSsid(Context context) {
        WifiConfiguration wc = getWifiApConfig(context);
        // Null when the hotspot configuration cannot be read.
        return (wc == null) ? null : wc.SSID;
    }

    /**
     * 获取当前wifi热点配置状态
     * 
     * @param context 当前上下文
     * @return 当前wifi热点配置状态，WIFI_AP_STATE_xxx，如果未知，将返回WIFI_AP_STATE_DISABLED
     */
    public static int getWifiApState(Context context) {
        try {
            if (context == null) {
                context = BaseApplication.getContext();
            }

            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // Calls WifiManager.getWifiApState reflectively and unboxes the returned object to an
            // int. Any failure, including a null result, falls through to DISABLED.
            return (int)ClassUtils.invokeMethod(ClassUtils.findMethod(WifiManager.class, "getWifiApState"), wm);

        } catch (Throwable t) {
            LOG.error(t.getMessage());
            t.printStackTrace();
        }
        return WIFI_AP_STATE_DISABLED;
    }

    /**
     * 获取当前网络是否连接到蜂窝移动网络。
     * 
     * @param context 当前上下文
     * @return 连接返回true，否则返回false。
     */
    public static boolean isCellularConnected(Context context) {
        try {
            if (context == null) context = BaseApplication.getContext();
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            if (network == null) return false;
            // Checks only the active network's transports. If getNetworkCapabilities returns null,
            // the call throws inside the try and the result is false.
            return cm.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

        } catch (Throwable t) {
            LOG.error(t.getMessage());
            t.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前网络是否连接到WIFI网络。
     * 
     * @param context 当前上下文
     * @return 连接到WIFI网络返回true，否则返回false。
     */
    public static boolean isWifiConnected(Context context) {
        try {
            if (context == null) context = BaseApplication.getContext();
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            if (network == null) return false;
            // Uses the same active-network check as isCellularConnected, but for the Wi-Fi
            // transport, with the same false result on any failure.
            return cm.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_WIFI);

        } catch (Throwable t) {
            LOG.error(t.getMessage());
            t.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前网络是否连接。
     * 
     * @param context 当前上下文
     * @return 连接返回true，否则返回false。
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            if (context == null) {
                context = BaseApplication.getContext();
            }

            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Uses the older NetworkInfo API, so only the CONNECTED state counts; CONNECTING or a
            // missing active network gives false.
            if ((ni != null) && (ni.getState() == NetworkInfo.State.CONNECTED)) {
                return true;
            }
        } catch (Throwable t) {
            LOG.error(t.getMessage());
            t.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前wifi热点配置是否已打开
     * 
     * @param context 当前上下文
     * @return 如果打开wifi热点，将返回true，否则返回false
     */
    public static boolean isHotspotEnabled(Context context) {
        // Only the ENABLED state counts; ENABLING, DISABLING, FAILED or an unreadable state give
        // false.
        return getWifiApState(context) == WIFI_AP_STATE_ENABLED;
    }

    /**
     * 虚热点信息。
     */
    public static class HotspotInfo {
        public final int state;
        public final WifiConfiguration wifiConfig;
        public final NetworkInterface networkInterface;
        public final String ssid;
        public final byte[] macBytes;
        public final InetAddress inetAddress;
        public final String macAddress;
        public final String ipAddress;

        @RequiresApi(Build.VERSION_CODES.GINGERBREAD)
        public HotspotInfo(int state, WifiConfiguration wifiConfig, NetworkInterface networkInterface) {
            this.state = state;
            this.wifiConfig = wifiConfig;
            this.networkInterface = networkInterface;
            this.ssid = (this.wifiConfig == null) ? null : this.wifiConfig.SSID;

            byte[] bytes;
            try {
                // A null interface or a failure reading the hardware address leaves macBytes null.
                bytes = this.networkInterface == null ? null : this.networkInterface.getHardwareAddress();
            } catch (Throwable t) {
                LOG.error(t.getMessage());
                t.printStackTrace();
                bytes = null;
            }
            this.macBytes = bytes;

            InetAddress ip = null;
            if (this.networkInterface != null) {
                for (Enumeration<InetAddress> ips = this.networkInterface.getInetAddresses(); (ips != null) && ips.hasMoreElements();) {
                    InetAddress addr = ips.nextElement();
                    // Takes the first IPv4 address that is not the wildcard address. Unlike
                    // getIpAddressFromInterfaces, loopback and link-local addresses are accepted
                    // here.
                    if (!(addr instanceof Inet4Address) || addr.isAnyLocalAddress()) continue;
                    ip = addr;
                    break;
                }
            }
            this.inetAddress = ip;

            String mac;
            // Only a 6-byte address is formatted, as six hex pairs joined by colons and then
            // upper-cased. Any other length leaves macAddress null.
            if ((this.macBytes != null) && (this.macBytes.length == 6)) {
                mac = String.format("%s:%s:%s:%s:%s:%s", IntValue.toHexByte(this.macBytes[0])
                        , IntValue.toHexByte(this.macBytes[1])
                        , IntValue.toHexByte(this.macBytes[2])
                        , IntValue.toHexByte(this.macBytes[3])
                        , IntValue.toHexByte(this.macBytes[4])
                        , IntValue.toHexByte(this.macBytes[5]));
            } else
                mac = null;
            this.macAddress = StringUtils.toUpperSafe(mac);

            this.ipAddress = (this.inetAddress == null) ? null : this.inetAddress.getHostAddress();
        }

        /**
         * True only when the stored state equals WIFI_AP_STATE_ENABLED.
         */
        public boolean isApEnabled() {
            return this.state == WIFI_AP_STATE_ENABLED;
        }
    }
}
