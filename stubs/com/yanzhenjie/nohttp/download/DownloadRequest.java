// Stand-in for NoHttp's DownloadRequest (com.yanzhenjie.nohttp.download, not served by any registry):
// a download of one URL into fileFolder/fileName, run by a DownloadQueue. While it runs the bytes go
// to fileName + ".part", which is renamed when complete.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;

public class DownloadRequest extends BasicRequest {
    private final String fileFolder;
    private final String fileName;
    private final boolean isRange;
    private final boolean isDeleteOld;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        super(url, method);
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    public File getFile() {
        return new File(fileFolder, fileName);
    }

    File getPartFile() {
        return new File(fileFolder, fileName + ".part");
    }

    public boolean isRange() {
        return isRange;
    }

    public boolean isDeleteOld() {
        return isDeleteOld;
    }

    /**
     * A range download asks only for the bytes that the partial file lacks.
     */
    @Override
    protected void addHeaders(okhttp3.Request.Builder builder) {
        File part = getPartFile();
        if (isRange && part.length() > 0) {
            builder.header("Range", "bytes=" + part.length() + "-");
        }
    }
}
