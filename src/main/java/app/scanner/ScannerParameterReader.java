/*
 * Reads scanner settings from an XML file on external storage and maps them onto a
 * ScannerParameterEntity. readXmlToMap walks the file with an XmlPullParser and collects each
 * element's name and text into a HashMap, skipping the root element. parseParameters, reached
 * through getParameters, then looks only for the release-scan-key entry in that map. A missing
 * file, a parse error, an empty map or a map without that key all give a null result, so callers
 * must handle null.
 */
package app.scanner;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.rscja.deviceapi.entity.ScannerParameterEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import com.syrovia.common.AppLogger;

/**
 * 扫描参数读取工具类
 * 作用：从xml配置文件读取扫描参数状态到对象
 */
public class ScannerParameterReader {
    /**
     * Tag passed to AppLogger; it is set in the constructor rather than at declaration.
     */
    public String logTag;
    /**
     * Fixed at construction from Environment.getExternalStorageDirectory(), so it always names
     * Scanner/data/KeyboardHelperParam.xml under that directory.
     */
    public final String filePath;

    // 参数配置键名常量
    public static final String KEY_RELEASE_SCAN_KEY_STOP_SCAN = "ReleaseScanKeySotpScan"; // 松开扫描键停止识读开关
    /**
     * These are the XML element names. parseParameters matches ReleaseScanKeySotpScan as a literal
     * rather than through KEY_RELEASE_SCAN_KEY_STOP_SCAN, so the two must stay equal.
     */
    public static final String KEY_OUTPUT_MODE = "OutputMode";
    public static final String KEY_BARCODE_FORMAT = "BarcodeFormat";
    public static final String KEY_RFID_FORMAT = "RFIDFormat";
    public static final String KEY_ENTER = "Enter"; // 启用回车标记
    public static final String KEY_TAB = "Tab";
    public static final String KEY_SPACE = "Space"; // 启用空格
    public static final String KEY_INTERCEPT_SCAN_KEY = "InterceptScanKey"; // 扫描键拦截开关
    public static final String KEY_SCAN_FAILURE_BROADCAST = "ScanFailureBroadcast"; // 未识读时是否发送广播
    public static final String KEY_SCAN_FAILURE_SOUND = "ScanFailureSound"; // 未识读时是否产生提示音
    public static final String KEY_SUCCESS_SOUND = "SuccessSound"; // 识读成功时是否产生提示音
    public static final String KEY_VIBRATE = "Vibrate"; // 震动
    public static final String KEY_SCAN_TIMEOUT = "ScanTimeOut"; // 扫描超时时间
    public static final String KEY_BARCODE_CONTINUOUS_SCAN = "BarcodeContinuousScan"; // 条码是否连读
    public static final String KEY_UHF_CONTINUOUS = "UHFContinuous"; // UHF是否连读
    public static final String KEY_GS1_PARSING = "GS1Parsing"; // 是否解析GS1字串
    public static final String KEY_BARCODE_CONTINUOUS_INTERVAL = "BarcodeContinuousScanIntervalTime";
    public static final String KEY_UHF_CONTINUOUS_INTERVAL = "UHFContinuousScanIntervalTime"; // 超高频连读间隔时间
    public static final String KEY_BARCODE_CONTINUOUS_TIMEOUT = "BarcodeContinuousScanTimeOut";
    public static final String KEY_UHF_CONTINUOUS_TIMEOUT = "UHFContinuousScanTimeOut"; // 超高频连读超时时间
    public static final String KEY_BARCODE_NOT_REPEAT = "BarcodeNotRepeat";
    public static final String KEY_BARCODE_CONTINUOUS_SCAN_MODE = "BarcodeContinuousScanMode";
    public static final String KEY_ILLUMINATION_POWER_LEVEL = "IlluminationPowerLevel"; // 照明功率位设置
    public static final String KEY_SCAN_AUXILIARY_LIGHT = "ScanAuxiliaryLight"; // 辅助灯
    public static final String KEY_CO_ASIA_MIRROR = "CoAsiaMirror";
    public static final String KEY_SCANNER_DEBUG = "Scanner_Debug"; // 键盘助手调试开关
    public static final String KEY_FIRST_INIT = "Scanner_FirstInit"; // 键盘助手第一次初始化标记
    public static final String KEY_SCANNER_SORT = "Scanner_Sort";
    public static final String KEY_RFID_LF_LAST4BYTES = "RFID_LF_Last4Bytes";
    public static final String KEY_FIRST_SET_SCAN_PARAMS = "Scanner_FirstSetScanP";

    public ScannerParameterReader() {
        this.logTag = "ScannerParameterUtility";
        this.filePath = Environment.getExternalStorageDirectory() + File.separator + "Scanner"
                + File.separator + "data" + File.separator + "KeyboardHelperParam.xml";
    }

    /**
     * 获取参数对象
     */
    public ScannerParameterEntity getParameters(Context ctx) {
        return parseParameters(ctx);
    }

    /**
     * Synchronized on the reader instance, so concurrent calls on one reader parse one at a time.
     */
    public final synchronized HashMap<String, String> readXmlToMap(String path) {
        HashMap<String, String> result = null;
        FileInputStream fileInputStream = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                XmlPullParser parser = Xml.newPullParser();
                HashMap<String, String> values = null;
                parser.setInput(fileInputStream, "UTF-8");
                // The codes are XmlPullParser constants: 0 is START_DOCUMENT, 1 is END_DOCUMENT
                // and 2 is START_TAG. The loop runs until the end of the document.
                for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                    switch (eventType) {
                        case 0:
                            // The map is created on START_DOCUMENT, which a freshly set-up parser
                            // reports first, so values is already non-null when the first tag
                            // arrives.
                            values = new HashMap<>();
                            break;
                        case 2:
                            if (!parser.getName().equals("root")) {
                                String name = parser.getName();
                                // nextText reads the element's text and moves past its end tag. An
                                // element that holds child elements makes it throw, which ends in
                                // the catch. Repeated names overwrite earlier values, so the last
                                // one wins.
                                String nextText = parser.nextText();
                                if (values == null) {
                                    break;
                                } else {
                                    values.put(name, nextText);
                                    break;
                                }
                            }
                            break;
                    }
                }
                // Assigned only after the loop finishes, so an exception partway through leaves
                // result null rather than a partial map.
                result = values;
            } else {
                result = null;
                AppLogger.get(this.logTag).debug("getXMLData xml路径不存在　path=" + path);
            }
        } catch (Exception e) {
            AppLogger.get(this.logTag).debug("-------getXMLData()------excepion=" + e.getMessage());
        } finally {
            // Closing in finally releases the stream on success, on a parse failure, and whenever
            // it was opened.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    public final ScannerParameterEntity parseParameters(Context context) {

        HashMap<String, String> hashMap = readXmlToMap(this.filePath);
        // An empty map, for example a file containing only the root element, is treated the same
        // as a missing file.
        if (hashMap == null || hashMap.size() == 0) {
            return null;
        }
        ScannerParameterEntity scannerParameterEntity = new ScannerParameterEntity();
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // HashMap order is unspecified, so which entries are logged before the match is found
            // varies from run to run.
            AppLogger.get(this.logTag).debug(String.format("setSettingParameterFromRecord key=%s,val=%s", key, value));
            // The entity is returned as soon as this key is found, and no other entry is applied.
            // Boolean.parseBoolean turns anything except "true" (ignoring case) into false.
            // Without this key the method returns null even if other entries exist.
            if (key.equals("ReleaseScanKeySotpScan")) {
                scannerParameterEntity.setReleaseScanKeyOnStopScan(Boolean.parseBoolean(value));
                return scannerParameterEntity;
            }
        }
        return null;
    }

}
