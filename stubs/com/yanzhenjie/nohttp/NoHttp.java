// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served by any registry), written for this project
// from its callers and done for real on okhttp3: string requests and downloads go over HTTP through
// OkHttpNetworkExecutor, and the queues hand every result to the listeners on the main thread.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class NoHttp {
    private static volatile Config config = new Config();
    private static DownloadQueue downloadQueue;
    private static RequestQueue requestQueue;

    /**
     * Takes the global settings; the stand-in needs nothing from the context.
     */
    public static void initialize(Context appContext, Config appConfig) {
        if (appConfig != null) {
            config = appConfig;
        }
    }

    /**
     * The global settings; before initialize they are the defaults of Config.
     */
    public static Config getConfig() {
        return config;
    }

    public static Request<String> createStringRequest(String url) {
        return createStringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    /**
     * A GET download into fileFolder/fileName. With isRange a partial file left by an earlier try is
     * continued; with isDeleteOld an existing file of that name is replaced, without it kept.
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, RequestMethod.GET, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    /**
     * The queue that the app's requests share, made on first use.
     */
    public static synchronized RequestQueue getRequestQueueInstance() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(3);
        }
        return requestQueue;
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (downloadQueue == null) {
            downloadQueue = new DownloadQueue(3);
        }
        return downloadQueue;
    }

    /**
     * Timeouts (milliseconds) for requests that set none of their own, and the executor that runs
     * every request.
     */
    public static class Config {
        private int connectTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;
        private OkHttpNetworkExecutor networkExecutor = new OkHttpNetworkExecutor();

        public Config setConnectTimeout(int milliseconds) {
            connectTimeout = milliseconds;
            return this;
        }

        public Config setReadTimeout(int milliseconds) {
            readTimeout = milliseconds;
            return this;
        }

        public Config setNetworkExecutor(OkHttpNetworkExecutor executor) {
            if (executor != null) {
                networkExecutor = executor;
            }
            return this;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public int getReadTimeout() {
            return readTimeout;
        }

        public OkHttpNetworkExecutor getNetworkExecutor() {
            return networkExecutor;
        }
    }
}
