// Stand-in for NoHttp's RequestQueue (com.yanzhenjie.nohttp.rest, not served by any registry): runs
// requests on its own worker threads and reports to each listener on the main thread (a Handler on the
// main Looper). Workers end when idle, so a queue made for one request leaves no thread behind.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class RequestQueue {
    private final ThreadPoolExecutor workers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        int size = Math.max(1, threadPoolSize);
        workers = new ThreadPoolExecutor(size, size, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-RequestQueue");
            thread.setDaemon(true);
            return thread;
        });
        workers.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the request. A request cancelled before it starts reports nothing; one cancelled while
     * running reports only onFinish.
     */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        workers.execute(() -> run(what, request, listener));
    }

    /**
     * Ends the workers; a request still queued is not run.
     */
    public void stop() {
        workers.shutdownNow();
    }

    private <T> void run(int what, Request<T> request, OnResponseListener<T> listener) {
        if (request.isCanceled()) {
            return;
        }
        mainHandler.post(() -> listener.onStart(what));
        OkHttpNetworkExecutor executor = NoHttp.getConfig().getNetworkExecutor();
        Response<T> response;
        try (okhttp3.Response answer = executor.execute(request)) {
            ResponseBody body = answer.body();
            byte[] bytes = body == null ? new byte[0] : body.bytes();
            Headers headers = new Headers(answer.headers());
            response = new Response<>(answer.code(), request.parseResponse(headers, bytes), null);
        } catch (Exception e) {
            response = new Response<>(0, null, executor.toError(e));
        }
        final Response<T> result = response;
        mainHandler.post(() -> {
            if (!request.isCanceled()) {
                if (result.getException() == null) {
                    listener.onSucceed(what, result);
                } else {
                    listener.onFailed(what, result);
                }
            }
            listener.onFinish(what);
        });
    }
}
