/*
 * Hands requests the HttpsURLConnection TLS defaults: the hostname verifier is read once when the
 * class loads, and the socket factory on each call.
 */
package app.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 请求使用的 TLS 设置：系统默认的证书校验和主机名校验。
 */
public class SslConfig {

    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static SSLSocketFactory getSSLSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
