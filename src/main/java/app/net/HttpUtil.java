/*
 * Runs HTTP GET and POST requests on a new background thread and passes the outcome to an
 * HttpCallback through an Android Handler. The request method stores the callback and a new
 * handler in static fields and starts a worker thread. That thread calls doGet or doPost, reads
 * the whole body with readBytes, and posts either a WHAT_SUCCESS message carrying the text or a
 * WHAT_ERROR message carrying a status code and a reason. The handler sends each message to
 * dispatchResultMessage, which calls notifySuccess or notifyError on the static callback.
 */
package app.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syrovia.common.AppLogger;
import com.syrovia.common.StringUtils;
import com.syrovia.view.HandlerUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import util.UrlUtils;

/**
 * 异步HTTP请求工具
 */
public class HttpUtil {
    public static final AppLogger LOG = AppLogger.get("DzHttpUtil");

    /**
     * Connect timeout of 30000 ms, applied by doGet and doPost.
     */
    public static final int TIMEOUT_MS = 30 * 1000;
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    /**
     * Message codes used by the worker thread and read back by dispatchResultMessage.
     */
    public static final int WHAT_SUCCESS = 1;
    public static final int WHAT_ERROR = 2;

    /**
     * Handler of the most recently started request; each call to request replaces it.
     */
    @SuppressLint("HandlerLeak")
    public static Handler handler;
    /**
     * Shared target of notifySuccess and notifyError; while it is null, results are dropped
     * without any call.
     */
    public static HttpCallback callback;

    /**
     * Returns null until the first call to request.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * 异步发送HTTP GET请求。
     *
     * @param url 请求服务器的URL。
     * @param callback 处理请求结果的回调函数。
     */
    public static void get(String url, HttpCallback callback) {
        // A null parameter map makes buildQuery return "", so doGet leaves the URL unchanged.
        request(url, METHOD_GET, null, callback);
    }

    /**
     * 异步发送HTTP 请求。
     *
     * @param url 请求服务器的URL。
     * @param method 请求提交方式。
     * @param params 请求的参数。
     * @param callback 处理请求结果的回调函数。
     */
    public static void request(final String url, final String method, final Map<String, String> params, final HttpCallback callback) {
        HttpUtil.callback = callback;
        // handleMessage returns true, so every message reaching this handler counts as consumed,
        // even one dispatchResultMessage does not recognise.
        final Handler h = HandlerUtils.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // The static callback may have been replaced by a later request. Setting it again
                // here makes the notify methods, which read only the static field, reach the
                // callback of the request that produced this message.
                HttpUtil.callback = callback;
                dispatchResultMessage(msg);
                return true;
            }
        });
        HttpUtil.handler = h;
        // Each call starts its own thread, so the network work never runs on the caller's thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in;
                    // The method name is compared case-insensitively, so "get" or "Post" also
                    // work.
                    if (method.equalsIgnoreCase(METHOD_GET)) {
                        in = doGet(url, params);
                    } else if (method.equalsIgnoreCase(METHOD_POST)) {
                        in = doPost(url, params);
                    } else {
                        in = null;
                    }

                    if (in != null) {
                        byte[] bytes = readBytes(in);
                        // readBytes returns null when reading fails; this is reported as
                        // WHAT_ERROR with arg1 0 and the text "read failed".
                        if (bytes == null) {
                            h.sendMessage(h.obtainMessage(WHAT_ERROR, "read failed"));
                        } else {
                            // The body is decoded with the platform default charset.
                            h.sendMessage(h.obtainMessage(WHAT_SUCCESS, new String(bytes)));
                        }
                    }

                } catch (HttpRequestException e) {
                    LOG.info("DzHttpUtil.asyncRequest() failed for " + e.getMessage());
                    e.printStackTrace();
                    // The HTTP status travels in arg1, so a 404 reaches the callback as
                    // onFailure(404, reason).
                    h.sendMessage(h.obtainMessage(WHAT_ERROR, e.getStatusCode(), 0, e.getMessage()));

                } catch (IOException e) {
                    LOG.error("DzHttpUtil.asyncRequest() failed for " + e.getMessage());
                    e.printStackTrace();
                    // The two-argument obtainMessage leaves arg1 at 0, so I/O failures such as
                    // timeouts reach onFailure with code 0 and the exception message.
                    h.sendMessage(h.obtainMessage(WHAT_ERROR, e.getMessage()));
                }
            }
        }.start();
    }

    /**
     * Returns "" for a null or empty map. Otherwise each entry becomes encodedKey=encodedValue
     * followed by "&", in the map's iteration order. For two entries this gives k1=v1&k2=v2&, and
     * the trailing "&" is then removed.
     */
    public static String buildQuery(Map<String, String> params) {
        if ((params != null) && (params.size() > 0)) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                sb.append(StringUtils.urlEncode(p.getKey())).append("=").append(StringUtils.urlEncode(p.getValue()));
                sb.append("&");
            }
            // Removes the "&" added after the last pair; this is reached only when at least one
            // pair was appended.
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
        return "";
    }

    /**
     * Returns false for any other what value, so a caller's own handler can process those messages
     * itself.
     */
    public static boolean dispatchResultMessage(Message msg) {
        switch (msg.what) {
        case WHAT_SUCCESS:
            notifySuccess((String)msg.obj);
            return true;
        case WHAT_ERROR:
            notifyError(msg.arg1, (String)msg.obj);
            return true;
        default:
            return false;
        }
    }

    public static void notifyError(int code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    public static void notifySuccess(String s) {
        if (callback != null) {
            callback.onSuccess(s);
        }
    }

    /**
     * Returns null for a null stream or a read failure. The stream is closed after the read, whether
     * or not it completes.
     */
    public static byte[] readBytes(InputStream in) {
        // A null stream can arrive from a caller; this check keeps the read loop from running on
        // it.
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until end of stream; the output buffer grows as needed.
        byte[] bytes = new byte[4096];
        int read = 0;
        try {
            while ((read = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, read);
            }
            in.close();
            byte[] out = buffer.toByteArray();
            buffer.close();
            return out;
        } catch (IOException e) {
            LOG.error("DzHttpUtil.readByteArray() failed for " + e.getMessage());
            e.printStackTrace();
            // Closes the stream again on failure and ignores any error from that close, so the
            // method still returns null.
            try {
                in.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    /**
     * Returns "" instead of null for a missing stream or a failed read; bytes are decoded with the
     * default charset.
     */
    public static String readString(InputStream in) {
        byte[] bytes = readBytes(in);
        if (bytes == null) {
            return "";
        }

        return new String(bytes);
    }

    /**
     * 发送HTTP GET请求。
     *
     * @param url 请求服务器的URL。
     * @param queryParams 请求参数。
     * @return 请求结果的输入流。
     */
    public static InputStream doGet(String url, Map<String, String> queryParams) throws HttpRequestException, IOException {
        String query = buildQuery(queryParams);
        if (!TextUtils.isEmpty(query)) {
            // The encoded query is joined to the URL with "&" as the separator, through
            // UrlUtils.concat.
            url = UrlUtils.concat(url, "&", query);
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setRequestMethod(METHOD_GET);
        // getResponseCode sends the request and waits for the reply. Only exactly 200 counts as
        // success, so a 201 or 204 also throws HttpRequestException.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        } else {
            throw new HttpRequestException(conn.getResponseMessage(), conn.getResponseCode());
        }
    }

    /**
     * 发送HTTP POST请求。
     *
     * @param url 请求服务器的URL。
     * @param queryParams 请求参数。
     * @return 请求结果的输入流。
     */
    public static InputStream doPost(String url, Map<String, String> queryParams) throws HttpRequestException, IOException {
        // The form body is the same encoded query, converted with the default charset. An empty
        // map sends an empty body with Content-Length 0.
        byte[] data = buildQuery(queryParams).getBytes();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setRequestMethod(METHOD_POST);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(data.length));

        OutputStream os = conn.getOutputStream();
        // The body must be written before getResponseCode, which completes the request.
        os.write(data);
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        } else {
            throw new HttpRequestException(conn.getResponseMessage(), conn.getResponseCode());
        }
    }

    /**
     * 处理HTTP请求结果的接口定义。
     */
    public interface HttpCallback {
        /**
         * 处理请求失败。
         *
         * @param code  HTTP返回码。
         * @param message  HTTP返回的错误信息。
         */
        public void onFailure(int code, String message);

        /**
         * 处理请求成功。
         *
         * @param response 请求成功时返回的数据。
         */
        public void onSuccess(String response);
    }
}
