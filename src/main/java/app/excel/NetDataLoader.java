/*
 * Turns a small local JSON config, which names a URL and a key path, into a spreadsheet. startLoad
 * reads and parses the config, then a background thread fetches the URL, BodyListener walks the
 * response down the path to a JSON array, and writeDocument builds a one-sheet Workbook from it,
 * saves it and reports it through DocumentCallback. Each failure ends in onDocument(null). The
 * callback and the connection live in instance fields, so a loader serves one load, and load
 * creates a fresh loader per call.
 */
package app.excel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.AppLogger;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import text.TextBuilder;

/**
 * 在线数据加载器
 */
public class NetDataLoader {

    public static final AppLogger logTag = AppLogger.get("DzNetData");

    public static final String[] EXTENSIONS = {".netData"};

    /**
     * 检查文件是否为DzNetData类型
     *
     * @param filePath 文件路径
     */
    public static boolean isNetDataFile(String filePath) {
        return Workbook.extensionMatches(filePath, EXTENSIONS);
    }

    /**
     * 加载DzNetData文件
     *
     * @param filePath   文件路径
     * @param folderPath 保存文件路径
     * @param callback   回调函数
     */
    public static void load(String filePath, String folderPath, DocumentCallback callback) {
        // A new loader per call keeps the callback and connection fields of separate loads apart.
        NetDataLoader loader = new NetDataLoader(folderPath);
        loader.startLoad(filePath, callback);
    }

    /**
     * 初始化文档信息
     *
     * @param doc 文档
     * @param filePath 文件路径
     */
    public final void initDocument(Workbook doc, String filePath) {
        doc.version = "1.1";
        doc.fileName = filePath;
        doc.format = Workbook.FileFormat.NETDATA;
        doc.lastModified = System.currentTimeMillis();
    }

    /**
     * 填充工作表
     *
     * @param sheet   工作表
     * @param content 内容
     */
    public final void fillSheet(Workbook.Sheet sheet, List<List<String>> content) {
        // The first row of content fixes colEnd, so content must hold at least one row;
        // writeDocument always supplies a header row. Bounds are 1-based and inclusive: a header
        // plus two data rows of three keys gives rows 1..3 and columns 1..3.
        sheet.cellTexts = content;
        sheet.colStart = 1;
        sheet.rowStart = 1;
        sheet.colEnd = content.get(0).size();
        sheet.rowEnd = content.size();
    }

    /**
     * Set by openStream and disconnected at the end of fetch, so one loader must not run two
     * fetches at once.
     */
    public HttpURLConnection conn;

    public NetDataLoader(String baseCacheUrl) {
        this.baseCacheUrl = FileUtils.ensureTrailingSeparator(baseCacheUrl);
    }

    public void startLoad(final String filePath, final DocumentCallback callback) {
        this.callback = callback;
        String json = FileUtils.readTextFromPath(filePath);
        // An unreadable or empty config file ends the load at once, on the caller's thread.
        if(StringUtils.isEmpty(json)){
            if (callback != null) {
                callback.onDocument(null);
            }
            return;
        }
        final NetDataConfig netDataConfig = NetDataConfig.parse(json);
        if (netDataConfig != null) {
            String targetUrl = netDataConfig.url;
            // The request runs on a new thread, so the outcome of a fetch reaches the callback
            // from that thread, not the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch(targetUrl, new BodyListener(filePath, netDataConfig));
                }
            }).start();
        } else {
            if (callback != null) {
                callback.onDocument(null);
            }
        }
    }

    public DocumentCallback callback;
    public final String baseCacheUrl;
    public final InputStream openStream(String targetUrl) {
        try {
            URL url;
            try {
                url = new URL(targetUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Only the connect time is bounded, at 3000 ms; any status other than 200 falls
                // through to return null, as do malformed URLs and I/O errors.
                conn.setConnectTimeout(3000);
                conn.setRequestMethod("GET");
                int resCode = conn.getResponseCode();
                if (resCode == HttpURLConnection.HTTP_OK) {
                    return conn.getInputStream();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void fetch(String targetUrl, TextCallback textCallback){
        // A null stream from openStream makes the InputStreamReader constructor throw, and the
        // Throwable catch below turns that into onText(null).
        InputStream inputStream = openStream(targetUrl);
        try {
            InputStreamReader isr = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String json = "";
            try {
                // readLine strips line terminators, so the lines are joined without separators; a
                // body split across lines still forms one JSON text.
                for (String temp; (temp = bufferedReader.readLine()) != null; json += temp);
            } catch (IOException e) {
                e.printStackTrace();
                if (textCallback != null) {
                    textCallback.onText(null);
                }
                return;
            }
            if (textCallback != null) {
                textCallback.onText(json);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (textCallback != null) {
                textCallback.onText(null);
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public interface TextCallback {
        public void onText(String text);
    }

    private class BodyListener implements TextCallback{

        private final String filePath;
        private final NetDataConfig netDataConfig;

        public BodyListener(String filePath, NetDataConfig netDataConfig) {
            this.filePath = filePath;
            this.netDataConfig = netDataConfig;
        }

        @Override
        public void onText(String text) {
            // The result goes straight to writeDocument, which reports the outcome through the
            // loader's callback.
            Object[] arrayData = extractJsonArray(text, netDataConfig.path);
            writeDocument(filePath, arrayData);
        }
    }

    public final Object[] extractJsonArray(String text, String path) {
        // The response must be a JSON object at its root; a top-level array fails the cast.
        JSONObject resp = (JSONObject) JSON.parse(text);
        if (resp == null)
            return null;
        String[] tangets = StringUtils.splitListItems(path);
        if (tangets == null)
            return null;
        // Every segment but the last steps into a nested object and the last names the array: for
        // segments "data" and "rows", the result is resp.data.rows as an Object array. An empty
        // segment list returns null.
        for (int i = 0; i < tangets.length; i++) {
            String target = tangets[i];
            if (i < tangets.length - 1) {
                resp = resp.getJSONObject(target);
            } else {
                JSONArray data = resp.getJSONArray(target);
                return data.toArray();
            }
        }
        return null;
    }

    /**
     * 将数据保存为文档
     *
     * @param filePath 文件路径
     * @param newTable 数据，每项为一行的JSON对象
     */
    public final void writeDocument(String filePath, Object[] newTable) {
        List<List<String>> lstContent = new ArrayList<>();
        if (newTable != null && newTable.length > 0) {
            // Headers come from the first object's keys, and each row lists its own values in its
            // own key order, so columns line up only while every object yields its keys in that
            // order. The header is the sheet's first row, so data starts at row 2.
            JSONObject firstLine = (JSONObject) newTable[0];
            Set<String> headers = firstLine.keySet();
            lstContent.add(new ArrayList<>(headers));
            for (Object cont : newTable) {
                List<String> col = new ArrayList<>();
                JSONObject jcont = (JSONObject) cont;
                Set<String> keys = jcont.keySet();
                for (String key : keys) {
                    String value = jcont.getString(key);
                    col.add(value);
                }
                lstContent.add(col);
            }
            Workbook wb = new Workbook();
            initDocument(wb, filePath);
            Workbook.Sheet sheet = wb.addSheet("Sheet1", "1");
            fillSheet(sheet, lstContent);
            List<Workbook.Sheet> lstSheet = new ArrayList<>();
            lstSheet.add(sheet);
            wb.sheets = lstSheet;
            wb.buildSheetMap(false);
            // 保存到文件
            String folder = ResourceUtils.getString(R.string.DzCommon_app_path);
            // The app-specific external files directory for the configured subfolder; a null
            // result, as when that storage is unavailable, ends the load with onDocument(null).
            File destPath = BaseApplication.getContext().getExternalFilesDir(folder);
            if (destPath == null) {
                if(callback != null){
                    callback.onDocument(null);
                }
                return;
            }
            String filesPath = FileUtils.ensureTrailingSeparator(destPath.getAbsolutePath());
            String dataPath = FileUtils.ensureTrailingSeparator(filesPath + "Data");
            FileUtils.ensureDirectoryExists(dataPath);
            // The copy goes into a "Data" subfolder and is named after the source config file, so
            // each config file maps to one fixed path.
            String localPath = TextBuilder.of(dataPath).append(FileUtils.getFileNameWithoutExtension(filePath)).append(FileUtils.extractExtension(filePath, true, true)).toString();
            // The callback receives the workbook only when saving succeeds; a built but unsaved
            // workbook is reported as null.
            boolean result = Workbook.saveWorkbook(wb, localPath);
            if (result) {
                if(callback != null){
                    callback.onDocument(wb);
                }
            } else if (callback != null) {
                callback.onDocument(null);
            }
            return;
        }
        if (callback != null) {
            callback.onDocument(null);
        }
    }

    public interface DocumentCallback {
        public void onDocument(Workbook doc);
    }

    /**
     * Local config contents: key "a" holds the URL to fetch and key "b" the path to the JSON
     * array, split into segments by StringUtils.splitListItems.
     */
    public static class NetDataConfig{
        @JSONField(name = "a")
        public String url;

        @JSONField(name = "b")
        public String path;

        public static NetDataConfig parse(String json){
            try {
                return JSON.parseObject(json, NetDataConfig.class);
            }catch (Throwable e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
