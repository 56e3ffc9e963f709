// Stand-in for NoHttp's IBasicRequest (com.yanzhenjie.nohttp, not served by any registry): the settings
// that the project's callers put on both string requests and downloads, and their cancel.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.able.Cancelable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public interface IBasicRequest extends Cancelable {
    void setConnectTimeout(int milliseconds);

    void setReadTimeout(int milliseconds);

    void setUserAgent(String userAgent);

    void setSSLSocketFactory(SSLSocketFactory socketFactory);

    void setHostnameVerifier(HostnameVerifier hostnameVerifier);
}
