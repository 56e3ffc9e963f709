// Stand-in for NoHttp's DownloadQueue (com.yanzhenjie.nohttp.download, not served by any registry):
// runs downloads on its own worker threads, writes each to its file, and reports to the listener on
// the main thread (a Handler on the main Looper).
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class DownloadQueue {
    private final ThreadPoolExecutor workers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threadPoolSize) {
        int size = Math.max(1, threadPoolSize);
        workers = new ThreadPoolExecutor(size, size, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-DownloadQueue");
            thread.setDaemon(true);
            return thread;
        });
        // Idle workers end after 10 seconds here and the queue offers no stop(), whereas NoHttp's
        // DownloadQueue keeps its dispatcher threads waiting for work until stop() is called.
        workers.allowCoreThreadTimeOut(true);
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        workers.execute(() -> run(what, request, listener));
    }

    private void run(int what, DownloadRequest request, DownloadListener listener) {
        File target = request.getFile();
        File part = request.getPartFile();
        if (request.isCanceled()) {
            mainHandler.post(() -> listener.onCancel(what));
            return;
        }
        // An existing file is kept unless the caller asked for it to be replaced.
        if (target.exists()) {
            if (!request.isDeleteOld()) {
                mainHandler.post(() -> listener.onFinish(what, target.getAbsolutePath()));
                return;
            }
            target.delete();
        }
        if (!request.isRange()) {
            part.delete();
        }
        OkHttpNetworkExecutor executor = NoHttp.getConfig().getNetworkExecutor();
        try (okhttp3.Response answer = executor.execute(request)) {
            File folder = target.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            boolean isResume = answer.code() == 206;
            if (!answer.isSuccessful()) {
                throw new IOException("HTTP " + answer.code() + " " + request.getUrl());
            }
            long rangeSize = isResume ? part.length() : 0;
            ResponseBody body = answer.body();
            long length = body == null ? -1 : body.contentLength();
            long allCount = length < 0 ? 0 : rangeSize + length;
            Headers headers = new Headers(answer.headers());
            mainHandler.post(() -> listener.onStart(what, isResume, rangeSize, headers, allCount));

            long startTime = SystemClock.elapsedRealtime();
            long lastReport = startTime;
            int lastProgress = -1;
            long count = rangeSize;
            byte[] buffer = new byte[8192];
            try (InputStream in = body == null ? InputStream.nullInputStream() : body.byteStream();
                 OutputStream out = new FileOutputStream(part, isResume)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    count += read;
                    long now = SystemClock.elapsedRealtime();
                    int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                    // Reported when the percent changes, and at least twice a second.
                    if (progress != lastProgress || now - lastReport >= 500) {
                        long elapsed = Math.max(1, now - startTime);
                        long speed = (count - rangeSize) * 1000 / elapsed;
                        long fileCount = count;
                        mainHandler.post(() -> listener.onProgress(what, progress, fileCount, speed));
                        lastProgress = progress;
                        lastReport = now;
                    }
                }
            }
            if (request.isCanceled()) {
                cancelled(what, request, listener);
                return;
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            mainHandler.post(() -> listener.onFinish(what, target.getAbsolutePath()));
        } catch (Exception e) {
            if (request.isCanceled()) {
                cancelled(what, request, listener);
            } else {
                // A partial file stays only for a range download to continue.
                if (!request.isRange()) {
                    part.delete();
                }
                Exception error = executor.toError(e);
                mainHandler.post(() -> listener.onDownloadError(what, error));
            }
        }
    }

    private void cancelled(int what, DownloadRequest request, DownloadListener listener) {
        if (!request.isRange()) {
            request.getPartFile().delete();
        }
        mainHandler.post(() -> listener.onCancel(what));
    }
}
