/*
 * Sends scanner configuration and control commands to a scanning service as Android broadcasts,
 * with one action string per setting. Each implemented ScannerControl method returns at once on a
 * null Context. Otherwise it puts its argument under a fixed extra key and broadcasts the action.
 * Int and boolean values go through ScanIntExtraSender and ScanBoolExtraSender, while String,
 * array and multi-extra commands build the Intent inline. Commands are fire-and-forget, and the
 * only timing the class adds is a 100 ms pause after enabling or disabling a function.
 */
package app.scanner;

import android.content.Context;
import android.content.Intent;

import com.rscja.deviceapi.entity.ScannerParameterEntity;

import app.scanner2.ScanListener;
import app.scanner2.ScannerControl;
import device.scanner.ScanBoolExtraSender;
import device.scanner.ScanIntExtraSender;

public class BroadcastScanner implements ScannerControl{

    // 定义广播常量
    public static final String ACTION_OPEN = "android.intent.action.OPEN_BARCODE_RFID";
    public static final String ACTION_CLOSE = "android.intent.action.CLOSE_BARCODE_RFID";
    public static final String ACTION_ENABLE_FUNCTION = "android.intent.action.ENABLE_FUNCTION_BARCODE_RFID";
    public static final String ACTION_DISABLE_FUNCTION = "android.intent.action.DISABLE_FUNCTION_BARCODE_RFID";
    /**
     * The receiving side must filter on these action strings exactly. If a value changes, that
     * command stops arriving, and sendBroadcast reports no delivery failure.
     */
    public static final String ACTION_START_SCAN = "android.intent.action.START_BARCODE_RFID";
    public static final String ACTION_STOP_SCAN = "android.intent.action.STOP_BARCODE_RFID";
    public static final String ACTION_SUCCESS_SOUND = "android.intent.action.SUCCESS_SOUND_BARCODE_RFID";
    public static final String ACTION_FAIL_SOUND = "android.intent.action.FAIL_SOUND_BARCODE_RFID";
    public static final String ACTION_VIBRATE = "android.intent.action.VIBRATE_BARCODE_RFID";
    public static final String ACTION_OUTPUT_MODE = "android.intent.action.OUTPUT_BARCODE_RFID";
    public static final String ACTION_BARCODE_FORMAT = "android.intent.action.FORMAT_BARCODE";
    public static final String ACTION_RFID_FORMAT = "android.intent.action.FORMAT_RFID";
    public static final String ACTION_ENABLE_ENTER = "android.intent.action.ENABLE_ENTER_BARCODE_RFID";
    public static final String ACTION_ENABLE_TAB = "android.intent.action.ENABLE_TAB_BARCODE_RFID";
    public static final String ACTION_PREFIX = "android.intent.action.PREFIX_CHARACTER_BARCODE_RFID";
    public static final String ACTION_SUFFIX = "android.intent.action.SUFFIX_CHARACTER_BARCODE_RFID";
    public static final String ACTION_TRIM_LEFT = "android.intent.action.TRIM_LEFT_CHARACTER_BARCODE_RFID";
    public static final String ACTION_TRIM_RIGHT = "android.intent.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID";
    public static final String ACTION_SCAN_TIMEOUT = "android.intent.action.TIMEOUT_BARCODE_RFID";
    public static final String ACTION_FILTER_CHARACTER = "android.intent.action.FILTER_CHARACTER_BARCODE_RFID";
    public static final String ACTION_CONTINUOUS_SCAN = "android.intent.action.CONTINUOUS_SCAN_BARCODE_RFID";
    public static final String ACTION_BARCODE_CONTINUOUS_INTERVAL = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID";
    public static final String ACTION_BARCODE_CONTINUOUS_TIMEOUT = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID";
    public static final String ACTION_RFID_CONTINUOUS_SCAN = "android.intent.action.CONTINUOUS_SCAN_RFID";
    public static final String ACTION_RFID_CONTINUOUS_INTERVAL = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_RFID";
    public static final String ACTION_UHF_POWER = "android.intent.action.UHF_POWER";
    public static final String ACTION_RFID_CONTINUOUS_TIMEOUT = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_RFID";
    public static final String ACTION_RESET_CONFIG = "android.intent.action.RESET_CONFIG_BARCODE_RFID";
    public static final String ACTION_SCAN_KEY_CONFIG = "android.intent.action.SCAN_KEY_CONFIG_BARCODE_RFID";
    public static final String ACTION_SCAN_FAILURE_BROADCAST = "android.intent.action.SCAN_FAILURE_BROADCAST";
    /**
     * Sent by setScanResultBroadcast as an outgoing configuration command carrying resultAction
     * and data; this class does not receive it.
     */
    public static final String ACTION_SCAN_RESULT_BROADCAST = "android.intent.action.SCAN_RESULT_BROADCAST";
    public static final String ACTION_RFID_RESULT_BROADCAST = "android.intent.action.SCAN_RESULT_BROADCAST_RFID";
    public static final String ACTION_RELEASE_SCAN = "android.intent.action.SCAN_RELEASESCAN";
    public static final String ACTION_GROUP_SEPARATOR = "android.intent.action.SCAN_GROUPSEPARATOR";
    public static final String ACTION_AUXILIARY_LIGHT = "android.intent.action.SCAN_AUXILIARYLIGHT";
    public static final String ACTION_ZEBRA_PARAM_SET = "android.intent.action.SCAN_ZEBRA_PARAM_SET";
    public static final String ACTION_KEYBOARD_PARAM_REQUEST = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    public static final String ACTION_KEYBOARD_PARAM_RESPONSE = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";
    public static final String ACTION_SCAN_BEGIN = "android.intent.action.SCAN_BEGIN_SCANING";
    public static final String ACTION_RSCJA_SCAN_BEGIN = "com.rscja.SCAN_BEGIN_SCANING";
    public static final String ACTION_SCAN_END = "android.intent.action.SCAN_END_SCANING";
    public static final String ACTION_RSCJA_SCAN_END = "com.rscja.SCAN_END_SCANING";
    public static final String ACTION_BARCODE_NOT_REPEAT = "android.intent.action.BARCODE_NOT_REPEAT";

    /**
     * Passed to logMessage by every logging call in this class.
     */
    public String tag = "ScannerInerface";
    /**
     * False by default. Each method checks it before building its log string, so while it is false
     * no string concatenation is done.
     */
    public boolean logEnabled = false;
    /**
     * volatile is needed for the double-checked locking in getInstance: without it, another thread
     * could see a non-null reference to an object that is not yet fully constructed.
     */
    public static volatile BroadcastScanner instance;
    public static BroadcastScanner getInstance() {
        if (instance == null) {
            synchronized (BroadcastScanner.class) {
                // The outer check lets every call after creation skip the lock. This inner check,
                // made while holding the lock, stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new BroadcastScanner();
                }
            }
        }
        return instance;
    }
    /**
     * final, so subclasses cannot replace it. Because the body does nothing, turning on logEnabled
     * produces no output.
     */
    public final void logMessage(String tag, String message) {
        // Logging is a no-op.
    }
    @Override
    public void startScan(Context context, int function) {
        // A null Context makes the call a silent no-op: nothing is sent and no error is raised.
        // Every sending method in this class begins with the same guard.
        if (context == null) return;
        if(logEnabled) logMessage(this.tag, "开始扫描或者读卡 function=" + function);
        // stopScan, enableFunction and disableFunction send the same "function" extra with the
        // same int code.
        ScanIntExtraSender.send(ACTION_START_SCAN, "function", function, context);
    }

    @Override
    public void stopScan(Context context, int function) {
        if (context == null) return;
        if(logEnabled) logMessage(this.tag, "停止扫描 function=" + function);
        ScanIntExtraSender.send(ACTION_STOP_SCAN, "function", function, context);
    }

    @Override
    public void enableContinuousScan(Context context, boolean isContinuous) {
        if (context == null) return;
        if(logEnabled) logMessage(this.tag, "设置连续扫描 isContinuous=" + isContinuous);
        // Barcode continuous reading only. RFID has its own action in setRfidContinuousScan, and
        // both use the extra key isContinuous.
        ScanBoolExtraSender.send(ACTION_CONTINUOUS_SCAN, "isContinuous", isContinuous, context);
    }

    @Override
    public void setRfidContinuousIntervalTime(Context context, int intervalTime) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
        }
        // Sets only the RFID interval. The barcode interval goes through
        // setContinuousScanIntervalTime, with the same extra key intervalTime but
        // ACTION_BARCODE_CONTINUOUS_INTERVAL.
        ScanIntExtraSender.send(ACTION_RFID_CONTINUOUS_INTERVAL, "intervalTime", intervalTime, context);
    }

    @Override
    public void setScanMode(Context context, int mode) {

    }

    public void setScanSpeed(Context context, int speed) {

    }

    public void setBeepVolume(Context context, int volume) {

    }

    @Override
    public void enableLight(Context context, boolean enable) {
        if (context == null) return;
        if(logEnabled) logMessage(this.tag, "开启扫描辅助灯  enable" +enable);
        // The flag is sent under the extra key enable; the receiver must read that exact name.
        ScanBoolExtraSender.send(ACTION_AUXILIARY_LIGHT, "enable", enable, context);
    }

    @Override
    public void enableSound(Context context, boolean enabled) {

    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        if (context == null) return;
        if(logEnabled) logMessage(this.tag, "设置条码编码格式 format=" + format);
        // No range check is done here; any int is broadcast exactly as given.
        ScanIntExtraSender.send(ACTION_BARCODE_FORMAT, "format", format, context);
    }

    @Override
    public void enableEnter(Context context, boolean enter) {
        if (context == null) return;
        if(logEnabled) logMessage(this.tag, "是否启用回车 enter=" + enter);
        ScanBoolExtraSender.send(ACTION_ENABLE_ENTER, "enter", enter, context);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean failureSound) {
        if (context == null) return;
        if(logEnabled) logMessage(this.tag, "播放提示音  failureSound=" + failureSound);
        // Failure and success tones have separate actions and keys (failureSound here,
        // successSound below), so each must be set on its own.
        ScanBoolExtraSender.send(ACTION_FAIL_SOUND, "failureSound", failureSound, context);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean successSound) {
        if (context == null) return;
        if(logEnabled) logMessage(this.tag, "播放提示音 successSound=" + successSound);
        ScanBoolExtraSender.send(ACTION_SUCCESS_SOUND, "successSound", successSound, context);
    }

    @Override
    public void enableTAB(Context context, boolean tab) {
        if (context == null) return;
        if(logEnabled) logMessage(this.tag, "是否启用TAB tab=" + tab);
        ScanBoolExtraSender.send(ACTION_ENABLE_TAB, "tab", tab, context);
    }

    @Override
    public void enableVibrate(Context context, boolean vibrate) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "扫描成功是否震动提示 vibrate=" + vibrate);
        }
        ScanBoolExtraSender.send(ACTION_VIBRATE, "vibrate", vibrate, context);
    }

    @Override
    public void enableFunction(Context context, int function) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "打开功能模块 function=" + function);
        }
        // This call returns only after the broadcast is handed off and the thread then sleeps, so
        // calling it on the main thread stalls that thread for 100 ms.
        ScanIntExtraSender.send(ACTION_ENABLE_FUNCTION, "function", function, context);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Interruption ends the wait early. The interrupt flag is set again so that code
            // further up the call stack can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void disableFunction(Context context, int function) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "关闭功能模块 function=" + function);
        }
        // Same send-then-sleep pattern as enableFunction, with the disable action and the same
        // function code.
        ScanIntExtraSender.send(ACTION_DISABLE_FUNCTION, "function", function, context);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void setOutputMode(Context context, int mode) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "输出模式 mode=" + mode);
        }
        // The mode int is sent unvalidated under the extra key mode.
        ScanIntExtraSender.send(ACTION_OUTPUT_MODE, "mode", mode, context);
    }

    @Override
    public void setRfidFormat(Context context, int format) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "设置RFID编码格式 format=" + format);
        }
        ScanIntExtraSender.send(ACTION_RFID_FORMAT, "format", format, context);
    }

    @Override
    public void setScanGroupSeparator(Context context, boolean enable) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "是否去掉扫描分组符  enable" +enable);
        }
        ScanBoolExtraSender.send(ACTION_GROUP_SEPARATOR, "disable", enable, context);
    }

    @Override
    public void setRfidContinuousScan(Context context, boolean isContinuous) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "设置连续扫描 isContinuous=" + isContinuous);
        }
        ScanBoolExtraSender.send(ACTION_RFID_CONTINUOUS_SCAN, "isContinuous", isContinuous, context);
    }

    @Override
    public void setBarcodeNotRepeat(Context context, boolean enable) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "是否可以输出重复标签  enable" +enable);
        }
        // The flag is sent under the extra key enable, the same key used by the light,
        // failure-broadcast and release-scan commands; the action alone tells them apart.
        ScanBoolExtraSender.send(ACTION_BARCODE_NOT_REPEAT, "enable", enable, context);
    }

    public void setSoundEnabled(Context context, boolean enabled) {

    }

    @Override
    public void interceptTrimLeft(Context context, int num) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "截取左边字符串 num=" + num);
        }
        // num goes out as given. Zero or negative values are not filtered here.
        ScanIntExtraSender.send(ACTION_TRIM_LEFT, "num", num, context);
    }

    @Override
    public void interceptTrimRight(Context context, int num) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "截取右边字符串 num=" + num);
        }
        ScanIntExtraSender.send(ACTION_TRIM_RIGHT, "num", num, context);
    }

    @Override
    public void setScanOutTime(Context context, int time) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "设置超时时间 time=" + time);
        }
        // This class fixes no unit; the int under time is forwarded as passed.
        ScanIntExtraSender.send(ACTION_SCAN_TIMEOUT, "time", time, context);
    }

    @Override
    public void setPrefix(Context context, String prefix) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "设置前缀字符 prefix=" + prefix);
        }
        // String values are put straight on the Intent. A null prefix is still added, as a null
        // extra.
        Intent intent = new Intent(ACTION_PREFIX);
        intent.putExtra("prefix", prefix);
        context.sendBroadcast(intent);
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "设置后缀字符 suffix=" + suffix);
        }
        Intent intent = new Intent(ACTION_SUFFIX);
        intent.putExtra("suffix", suffix);
        context.sendBroadcast(intent);
    }

    @Override
    public void filterCharacter(Context context, String chars) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "过滤字符 chars=" + chars);
        }
        Intent intent = new Intent(ACTION_FILTER_CHARACTER);
        // The characters travel as one String under the key chars, with no splitting or escaping
        // done here.
        intent.putExtra("chars", chars);
        context.sendBroadcast(intent);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int timeOut) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "设置连续扫描超时时间 intervalTime=" + timeOut);
        }
        // This is the barcode timeout. The RFID counterpart, setRfidContinuousTimeOut, uses the
        // same key timeOut under ACTION_RFID_CONTINUOUS_TIMEOUT.
        ScanIntExtraSender.send(ACTION_BARCODE_CONTINUOUS_TIMEOUT, "timeOut",timeOut, context);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int intervalTime) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
        }
        ScanIntExtraSender.send(ACTION_BARCODE_CONTINUOUS_INTERVAL, "intervalTime",intervalTime, context);
    }

    @Override
    public void setRfidContinuousTimeOut(Context context, int timeOut) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "设置连续扫描超时时间 intervalTime=" + timeOut);
        }
        ScanIntExtraSender.send(ACTION_RFID_CONTINUOUS_TIMEOUT, "timeOut", timeOut, context);
    }

    @Override
    public void setUhfPower(Context context, int power) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "uhf 功率=" + power);
        }
        // The power value is sent unchecked under the key power.
        ScanIntExtraSender.send(ACTION_UHF_POWER, "power", power, context);
    }

    @Override
    public void setScanKeys(Context context, int type, int[] scanKeys) {
        if (context == null) return;
        // Expands the first two key codes into pairs
        if(scanKeys != null && scanKeys.length > 1) {
            // For example, with scanKeys {131, 132, 133} the result is {131, 131, 132, 132}.
            // Entries past the second are dropped, and a null or one-element array is sent
            // unchanged.
            int k = scanKeys[0], l = scanKeys[1];
            scanKeys = new int[]{k, k, l, l};
        }
        if(logEnabled) {
            logMessage(this.tag, "设置扫描按键");
        }
        // The array goes under the extra key scanKey (singular), alongside type, in a single
        // broadcast.
        Intent intent = new Intent(ACTION_SCAN_KEY_CONFIG);
        intent.putExtra("type", type);
        intent.putExtra("scanKey", scanKeys);
        context.sendBroadcast(intent);
    }

    @Override
    public void setScanResultBroadcast(Context context, String broadcastAction, String data) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "扫描结果接收广播  broadcastAction" +broadcastAction +"  data="+data);
        }
        // The caller's action name travels in resultAction and its data string in data. Either may
        // be null and is still added as an extra.
        Intent intent = new Intent(ACTION_SCAN_RESULT_BROADCAST);
        intent.putExtra("resultAction", broadcastAction);
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }

    @Override
    public void setRfidResultBroadcast(Context context, String broadcastAction, String data) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "扫描结果接收广播RFID  broadcastAction" +broadcastAction +"  data="+data);
        }
        // Same two extras as setScanResultBroadcast, but under the RFID result action.
        Intent intent = new Intent(ACTION_RFID_RESULT_BROADCAST);
        intent.putExtra("resultAction", broadcastAction);
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "扫描失败是否发送广播  enable" +enable);
        }
        ScanBoolExtraSender.send(ACTION_SCAN_FAILURE_BROADCAST, "enable", enable, context);
    }

    @Override
    public void resetToDefaults(Context context) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "恢复出厂设置");
        }
        // No extras are added; the action alone requests the reset.
        Intent intent = new Intent(ACTION_RESET_CONFIG);
        context.sendBroadcast(intent);
    }

    @Override
    public void setReleaseScan(Context context, boolean enable) {
        if (context == null) return;
        if(logEnabled) {
            if(logEnabled) logMessage(this.tag, "松开扫描按键是否停止扫描  enable" +enable);
        }
        ScanBoolExtraSender.send(ACTION_RELEASE_SCAN, "enable", enable, context);
    }

    @Override
    public ScannerParameterEntity getParameters(Context context) {
        return null;
    }

    @Override
    public boolean isOpen(Context context) {
        return false;
    }

    @Override
    public void open(Context context) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "打开键盘助手总开关");
        }
        // A bare action with no extras. close() below mirrors it with ACTION_CLOSE.
        Intent intent = new Intent(ACTION_OPEN);
        context.sendBroadcast(intent);
    }

    @Override
    public void close(Context context) {
        if (context == null) return;
        if(logEnabled) {
            logMessage(this.tag, "关闭键盘助手总开关");
        }
        Intent intent = new Intent(ACTION_CLOSE);
        context.sendBroadcast(intent);
    }

    @Override
    public void setListener(Context context, ScanListener scanListener) {
    }

    @Override
    public void setParam_zebra(Context context, int paramId, int paramValue) {
        if (context == null) return;
        logMessage(this.tag,"setParam_zebra paramId=" +paramId +" ,paramValue="+paramValue);
        // paramId and paramValue travel together in one broadcast, so the receiver gets both in
        // the same Intent.
        Intent intent = new Intent(ACTION_ZEBRA_PARAM_SET);
        intent.putExtra("paramId", paramId);
        intent.putExtra("paramValue", paramValue);
        context.sendBroadcast(intent);
    }

    @Override
    public void releaseScanner(Context context) {
    }
}
