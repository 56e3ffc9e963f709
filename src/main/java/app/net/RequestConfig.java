/*
 * Applies shared nohttp request settings: one value for both connect and read timeout, a user
 * agent from a string resource, and optionally the SSL socket factory and hostname verifier from
 * SslConfig.
 */
package app.net;

import android.text.TextUtils;

import app.config.R;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.IBasicRequest;

public class RequestConfig {
    /**
     * Default setup: 30000 ms timeouts with the SSL settings.
     */
    public static void applyDefaults(IBasicRequest request) {
        applyDefaultConfig(request, true);
    }

    public static void applyTimeout(IBasicRequest request, int milliseconds) {
        applyConfig(request, milliseconds, true);
    }

    public static void applyConfig(IBasicRequest request, int milliseconds, boolean includeSsl) {
        request.setConnectTimeout(milliseconds);
        request.setReadTimeout(milliseconds);

        // The user agent is set only when the resource string is non-empty.
        String ua = ResourceUtils.getString(R.string.DzNetData_user_agent);
        if (!TextUtils.isEmpty(ua)) {
            request.setUserAgent(ua);
        }
        // Pass false to keep the request's own SSL settings.
        if (includeSsl) {
            request.setSSLSocketFactory(SslConfig.getSSLSocketFactory());
            request.setHostnameVerifier(SslConfig.hostnameVerifier);
        }
    }

    public static void applyDefaultConfig(IBasicRequest request, boolean includeSsl) {
        applyConfig(request, 30 * 1000, includeSsl);
    }
}
