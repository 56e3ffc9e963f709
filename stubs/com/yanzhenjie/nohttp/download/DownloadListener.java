// Stand-in for NoHttp's DownloadListener (com.yanzhenjie.nohttp.download, not served by any registry):
// the callbacks a DownloadQueue makes on the main thread. onStart comes when the server answers
// (isResume and rangeSize tell whether and from which byte a partial file is continued, allCount is
// the whole size or 0 when unknown), then onProgress (percent, bytes so far, bytes per second), then
// one of onFinish (with the file's path), onDownloadError or onCancel.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
