// Part of the NoHttp stand-in (com.yanzhenjie.nohttp, not served by any registry): what string
// requests and downloads share. It holds the URL, method, parameters and settings, builds the okhttp3
// request from them, and cancels the call that runs it.
package com.yanzhenjie.nohttp;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

public abstract class BasicRequest implements IBasicRequest {
    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();
    // 0 means the global value from NoHttp.Config.
    private int connectTimeout;
    private int readTimeout;
    private String userAgent;
    private String accept;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;
    private volatile boolean canceled;
    private volatile Call call;

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method == null ? RequestMethod.GET : method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Adds each entry as a parameter: in the query for GET and DELETE, as a form body otherwise.
     */
    public void add(Map<String, String> values) {
        if (values != null) {
            params.putAll(values);
        }
    }

    @Override
    public void setConnectTimeout(int milliseconds) {
        connectTimeout = milliseconds;
    }

    @Override
    public void setReadTimeout(int milliseconds) {
        readTimeout = milliseconds;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory socketFactory) {
        sslSocketFactory = socketFactory;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Stops the request: a call in flight is aborted and no result is delivered.
     */
    @Override
    public void cancel() {
        canceled = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * The executor records the call it starts, so that cancel reaches it.
     */
    void setCall(Call call) {
        this.call = call;
        if (canceled) {
            call.cancel();
        }
    }

    /**
     * The okhttp3 request for this request, with extra headers such as a download's Range.
     */
    okhttp3.Request.Builder newOkHttpRequest() {
        HttpUrl httpUrl = HttpUrl.get(url);
        okhttp3.RequestBody body = null;
        if (method.allowsBody()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            body = form.build();
        } else if (!params.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            httpUrl = urlBuilder.build();
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(httpUrl).method(method.name(), body);
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        if (accept != null) {
            builder.header("Accept", accept);
        }
        addHeaders(builder);
        return builder;
    }

    /**
     * Lets a kind of request add headers of its own when it is sent.
     */
    protected void addHeaders(okhttp3.Request.Builder builder) {
    }
}
