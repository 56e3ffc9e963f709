// Stand-in for NoHttp's OkHttpNetworkExecutor (com.yanzhenjie.nohttp, not served by any registry): the
// network layer of the NoHttp stand-in. It runs each request as an okhttp3 call with the request's
// timeouts, user agent and TLS settings.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.error.TimeoutError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpNetworkExecutor {
    // One client, so that every request shares its connection pool and threads.
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Runs the request and returns the open response; the caller reads and closes its body.
     */
    public okhttp3.Response execute(BasicRequest request) throws IOException {
        NoHttp.Config config = NoHttp.getConfig();
        int connectTimeout = request.getConnectTimeout() > 0 ? request.getConnectTimeout() : config.getConnectTimeout();
        int readTimeout = request.getReadTimeout() > 0 ? request.getReadTimeout() : config.getReadTimeout();
        OkHttpClient.Builder builder = client.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(readTimeout, TimeUnit.MILLISECONDS);
        if (request.getSSLSocketFactory() != null) {
            // okhttp wants a trust manager beside the factory; the factory still decides the handshake.
            builder.sslSocketFactory(request.getSSLSocketFactory(), defaultTrustManager());
        }
        if (request.getHostnameVerifier() != null) {
            builder.hostnameVerifier(request.getHostnameVerifier());
        }
        okhttp3.Request okRequest = request.newOkHttpRequest().build();
        Logger.d(okRequest.method() + " " + okRequest.url());
        Call call = builder.build().newCall(okRequest);
        request.setCall(call);
        okhttp3.Response response = call.execute();
        Logger.d(response.code() + " " + okRequest.url());
        return response;
    }

    /**
     * The error a listener is given: a timeout becomes TimeoutError, anything else stays as it is.
     */
    public Exception toError(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return new TimeoutError(e.getMessage(), e);
        }
        return e;
    }

    private static X509TrustManager defaultTrustManager() throws IOException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new IOException("no X509TrustManager");
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
