/*
 * Sends scanner configuration and control commands to a barcode and RFID scanning service as
 * Android broadcast intents, one fixed action string per setting. Callers get the one shared
 * object from getInstance() and then call the ScannerControl methods on it. Each sending method
 * first returns silently when the context is null, then logs only if debugEnabled is set, then
 * sends. Int and boolean values go through ScanIntExtraSender and ScanBoolExtraSender; String,
 * array and extra-less messages are built and broadcast here directly. The only state is the
 * singleton reference, logTag and debugEnabled; enableFunction and disableFunction also pause the
 * caller for 100 ms after sending.
 */
package device.scanner;

import android.content.Context;
import android.content.Intent;

import app.scanner2.ScanListener;
import app.scanner2.ScannerControl;

import com.rscja.deviceapi.entity.ScannerParameterEntity;

/**
 * Each setter maps one ScannerControl call onto one action constant and one named extra key. The
 * action string and the key together form the message, so changing either changes what the
 * receiving side is sent.
 */
public class BarcodeRfidScanner implements ScannerControl {
    /**
     * These action values are sent as they stand and are public so that other code can match on
     * the same strings; editing a value changes which broadcast goes out.
     */
    public static final String ACTION_ENABLE_FUNCTION = "android.intent.action.ENABLE_FUNCTION_BARCODE_RFID";
    public static final String ACTION_DISABLE_FUNCTION = "android.intent.action.DISABLE_FUNCTION_BARCODE_RFID";
    public static final String ACTION_START_SCAN = "android.intent.action.START_BARCODE_RFID";
    public static final String ACTION_STOP_SCAN = "android.intent.action.STOP_BARCODE_RFID";
    public static final String ACTION_SUCCESS_SOUND = "android.intent.action.SUCCESS_SOUND_BARCODE_RFID";
    public static final String ACTION_FAIL_SOUND = "android.intent.action.FAIL_SOUND_BARCODE_RFID";
    public static final String ACTION_VIBRATE = "android.intent.action.VIBRATE_BARCODE_RFID";
    public static final String ACTION_OUTPUT_MODE = "android.intent.action.OUTPUT_BARCODE_RFID";
    public static final String ACTION_FORMAT_BARCODE = "android.intent.action.FORMAT_BARCODE";
    public static final String ACTION_FORMAT_RFID = "android.intent.action.FORMAT_RFID";
    public static final String ACTION_ENABLE_ENTER = "android.intent.action.ENABLE_ENTER_BARCODE_RFID";
    public static final String ACTION_ENABLE_TAB = "android.intent.action.ENABLE_TAB_BARCODE_RFID";
    public static final String ACTION_PREFIX = "android.intent.action.PREFIX_CHARACTER_BARCODE_RFID";
    public static final String ACTION_SUFFIX = "android.intent.action.SUFFIX_CHARACTER_BARCODE_RFID";
    public static final String ACTION_TRIM_LEFT = "android.intent.action.TRIM_LEFT_CHARACTER_BARCODE_RFID";
    public static final String ACTION_TRIM_RIGHT = "android.intent.action.TRIM_RIGHT_CHARACTER_BARCODE_RFID";
    public static final String ACTION_TIMEOUT = "android.intent.action.TIMEOUT_BARCODE_RFID";
    public static final String ACTION_FILTER_CHARACTER = "android.intent.action.FILTER_CHARACTER_BARCODE_RFID";
    public static final String ACTION_CONTINUOUS_SCAN = "android.intent.action.CONTINUOUS_SCAN_BARCODE_RFID";
    public static final String ACTION_CONTINUOUS_SCAN_INTERVAL_TIME = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_BARCODE_RFID";
    public static final String ACTION_CONTINUOUS_SCAN_TIMEOUT = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_BARCODE_RFID";
    public static final String ACTION_RFID_CONTINUOUS_SCAN = "android.intent.action.CONTINUOUS_SCAN_RFID";
    public static final String ACTION_RFID_CONTINUOUS_SCAN_INTERVAL_TIME = "android.intent.action.CONTINUOUS_SCAN_INTERVAL_TIME_RFID";
    public static final String ACTION_UHF_POWER = "android.intent.action.UHF_POWER";
    public static final String ACTION_RFID_CONTINUOUS_SCAN_TIMEOUT = "android.intent.action.CONTINUOUS_SCAN_TIMEOUT_RFID";
    public static final String ACTION_RESET_CONFIG = "android.intent.action.RESET_CONFIG_BARCODE_RFID";
    public static final String ACTION_SCAN_KEY_CONFIG = "android.intent.action.SCAN_KEY_CONFIG_BARCODE_RFID";
    public static final String ACTION_SCAN_FAILURE_BROADCAST = "android.intent.action.SCAN_FAILURE_BROADCAST";
    /**
     * Sent by setScanResultBroadcast with the extras "resultAction" and "data".
     */
    public static final String ACTION_SCAN_RESULT_BROADCAST = "android.intent.action.SCAN_RESULT_BROADCAST";
    /**
     * Sent by setRfidResultBroadcast with the same two extra keys as the barcode variant; only
     * this action tells the two apart.
     */
    public static final String ACTION_SCAN_RESULT_BROADCAST_RFID = "android.intent.action.SCAN_RESULT_BROADCAST_RFID";
    public static final String ACTION_SCAN_RELEASE = "android.intent.action.SCAN_RELEASESCAN";
    public static final String ACTION_SCAN_GROUP_SEPARATOR = "android.intent.action.SCAN_GROUPSEPARATOR";
    public static final String ACTION_SCAN_AUXILIARY_LIGHT = "android.intent.action.SCAN_AUXILIARYLIGHT";
    /**
     * Sent by setParam_zebra with the int extras "paramId" and "paramValue".
     */
    public static final String ACTION_SCAN_ZEBRA_PARAM_SET = "android.intent.action.SCAN_ZEBRA_PARAM_SET";
    public static final String ACTION_KEYBOARD_HELPER_PARAM_REQUEST = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    public static final String ACTION_KEYBOARD_HELPER_PARAM_RESPONSE = "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";
    public static final String ACTION_BEGIN_SCANNING = "android.intent.action.SCAN_BEGIN_SCANING";
    public static final String ACTION_BEGIN_SCANNING_RSCJA = "com.rscja.SCAN_BEGIN_SCANING";
    public static final String ACTION_END_SCANNING = "android.intent.action.SCAN_END_SCANING";
    public static final String ACTION_END_SCANNING_RSCJA = "com.rscja.SCAN_END_SCANING";
    public static final String ACTION_BARCODE_NOT_REPEAT = "android.intent.action.BARCODE_NOT_REPEAT";
    /**
     * Must be volatile for the double-checked locking in getInstance(), so that a thread reading a
     * non-null reference also sees the fully constructed object.
     */
    public static volatile BarcodeRfidScanner instance;
    public static final String ACTION_OPEN = "android.intent.action.OPEN_BARCODE_RFID";
    public static final String ACTION_CLOSE = "android.intent.action.CLOSE_BARCODE_RFID";
    /**
     * Passed as the tag to every log() call; since log() discards its input, the value has no
     * visible effect at present.
     */
    public String logTag = "ScannerInerface";

    /**
     * Gates the building of log strings in most methods; because log() is a no-op, turning this on
     * only adds string concatenation and never produces output.
     */
    public boolean debugEnabled = false;

    /**
     * Double-checked locking: the outer null test skips the lock once the object exists. The inner
     * test stops two threads that both saw null from each creating an object, so all callers get
     * the same one.
     */
    public static BarcodeRfidScanner getInstance() {
        if (instance == null) {
            synchronized (BarcodeRfidScanner.class) {
                if (instance == null) {
                    instance = new BarcodeRfidScanner();
                }
            }
        }

        return instance;
    }

    // Logging is disabled; messages are discarded.
    public final void log(String tag, String log) {
    }

    @Override
    public void setListener(Context context, ScanListener scanListener) {

    }

    @Override
    public void startScan(Context context, int timeout) {
        // Every sending method starts with this guard, so a null context sends nothing and throws
        // nothing.
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "开始扫描或者读卡 function=" + timeout);
        }

        // The parameter named timeout travels under the extra key "function"; for example,
        // startScan(ctx, 1) sends ACTION_START_SCAN with function=1. stopScan, enableFunction and
        // disableFunction use the same key.
        ScanIntExtraSender.send(ACTION_START_SCAN, "function", timeout, context);
    }

    @Override
    public void stopScan(Context context, int timeout) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "停止扫描 function=" + timeout);
        }

        // Uses the same "function" key as startScan; only the action differs.
        ScanIntExtraSender.send(ACTION_STOP_SCAN, "function", timeout, context);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "播放提示音 successSound=" + enable);
        }
        // The boolean is passed through as the "successSound" extra, and failure sound uses its
        // own action and key.
        ScanBoolExtraSender.send(ACTION_SUCCESS_SOUND, "successSound", enable, context);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "播放提示音  failureSound=" + enable);
        }
        ScanBoolExtraSender.send(ACTION_FAIL_SOUND, "failureSound", enable, context);
    }

    @Override
    public void setOutputMode(Context context, int outputMode) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "输出模式 mode=" + outputMode);
        }

        // The mode number is forwarded without any range check; what each value means is decided
        // on the receiving side.
        ScanIntExtraSender.send(ACTION_OUTPUT_MODE, "mode", outputMode, context);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置条码编码格式 format=" + format);
        }

        // Barcode and RFID format share the extra key "format" and are told apart only by their
        // actions.
        ScanIntExtraSender.send(ACTION_FORMAT_BARCODE, "format", format, context);
    }

    @Override
    public void setRfidFormat(Context context, int format) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置RFID编码格式 format=" + format);
        }

        ScanIntExtraSender.send(ACTION_FORMAT_RFID, "format", format, context);
    }

    @Override
    public void enableEnter(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "是否启用回车 enter=" + enable);
        }
        // Enter and TAB are separate actions, each carrying its own one-flag extra ("enter" or
        // "tab").
        ScanBoolExtraSender.send(ACTION_ENABLE_ENTER, "enter", enable, context);
    }

    @Override
    public void enableTAB(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "是否启用TAB tab=" + enable);
        }

        ScanBoolExtraSender.send(ACTION_ENABLE_TAB, "tab", enable, context);
    }

    @Override
    public void setScanGroupSeparator(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            if (debugEnabled) {
                log(logTag, "是否去掉扫描分组符  enable" + enable);
            }
        }

        // The flag named enable travels under the extra key "disable", so passing true sends
        // disable=true.
        ScanBoolExtraSender.send(ACTION_SCAN_GROUP_SEPARATOR, "disable", enable, context);
    }

    @Override
    public void enableLight(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "开启扫描辅助灯  enable" + enable);
        }

        // Unlike setScanGroupSeparator, the flag here goes under the key "enable".
        ScanBoolExtraSender.send(ACTION_SCAN_AUXILIARY_LIGHT, "enable", enable, context);
    }

    @Override
    public void setPrefix(Context context, String prefix) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置前缀字符 prefix=" + prefix);
        }
        // String values are put on an Intent here and sent with context.sendBroadcast, rather than
        // through the int or boolean sender helpers.
        Intent it = new Intent(ACTION_PREFIX);
        it.putExtra("prefix", prefix);
        context.sendBroadcast(it);
    }

    @Override
    public void setSuffix(Context context, String suffix) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置后缀字符 suffix=" + suffix);
        }
        Intent it = new Intent(ACTION_SUFFIX);
        // Mirrors setPrefix but uses ACTION_SUFFIX and the key "suffix".
        it.putExtra("suffix", suffix);
        context.sendBroadcast(it);
    }

    @Override
    public void interceptTrimLeft(Context context, int trimLeft) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "截取左边字符串 num=" + trimLeft);
        }

        // The count goes under the key "num" with no check for zero or negative values; left and
        // right trimming share that key and differ only by action.
        ScanIntExtraSender.send(ACTION_TRIM_LEFT, "num", trimLeft, context);

    }

    @Override
    public void interceptTrimRight(Context context, int trimRight) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "截取右边字符串 num=" + trimRight);
        }

        ScanIntExtraSender.send(ACTION_TRIM_RIGHT, "num", trimRight, context);
    }

    @Override
    public ScannerParameterEntity getParameters(Context context) {
        return null;
    }

    @Override
    public void enableVibrate(Context context, boolean vibrate) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            if (debugEnabled) {
                log(logTag, "扫描成功是否震动提示 vibrate=" + vibrate);
            }
        }

        // Vibration takes its own action with the key "vibrate".
        ScanBoolExtraSender.send(ACTION_VIBRATE, "vibrate", vibrate, context);
    }

    @Override
    public void setScanOutTime(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置超时时间 time=" + timeOut);
        }

        // Single-scan timeout uses the key "time", while the continuous-scan timeouts below use
        // "timeOut".
        ScanIntExtraSender.send(ACTION_TIMEOUT, "time", timeOut, context);

    }

    @Override
    public void enableContinuousScan(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置连续扫描 isContinuous=" + isContinuous);
        }

        // Barcode and RFID continuous scanning each have their own action but share the key
        // "isContinuous".
        ScanBoolExtraSender.send(ACTION_CONTINUOUS_SCAN, "isContinuous", isContinuous, context);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
        }

        // The barcode interval is sent under "intervalTime"; setRfidContinuousIntervalTime reuses
        // that key with the RFID action.
        ScanIntExtraSender.send(ACTION_CONTINUOUS_SCAN_INTERVAL_TIME, "intervalTime", intervalTime, context);
    }

    @Override
    public void setRfidContinuousIntervalTime(Context context, int intervalTime) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            if (debugEnabled) {
                log(logTag, "设置连续扫描间隔时间 intervalTime=" + intervalTime);
            }
        }

        ScanIntExtraSender.send(ACTION_RFID_CONTINUOUS_SCAN_INTERVAL_TIME, "intervalTime", intervalTime, context);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置连续扫描超时时间 intervalTime=" + timeOut);
        }

        // Sent under the key "timeOut", the same key the RFID continuous timeout uses.
        ScanIntExtraSender.send(ACTION_CONTINUOUS_SCAN_TIMEOUT, "timeOut", timeOut, context);
    }

    @Override
    public void setRfidContinuousTimeOut(Context context, int timeOut) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "设置连续扫描超时时间 intervalTime=" + timeOut);
        }

        ScanIntExtraSender.send(ACTION_RFID_CONTINUOUS_SCAN_TIMEOUT, "timeOut", timeOut, context);
    }

    @Override
    public void setRfidContinuousScan(Context context, boolean isContinuous) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            if (debugEnabled) {
                log(logTag, "设置连续扫描 isContinuous=" + isContinuous);
            }
        }

        ScanBoolExtraSender.send(ACTION_RFID_CONTINUOUS_SCAN, "isContinuous", isContinuous, context);
    }

    @Override
    public void open(Context context) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "打开键盘助手总开关");
        }
        // Open and close send a bare action with no extras.
        context.sendBroadcast(new Intent(ACTION_OPEN));
    }

    @Override
    public void close(Context context) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "关闭键盘助手总开关");
        }
        context.sendBroadcast(new Intent(ACTION_CLOSE));
    }

    @Override
    public void enableFunction(Context context, int timeout) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "打开功能模块 function=" + timeout);
        }

        // The value goes under "function", the same key startScan uses, but with the
        // enable-function action.
        ScanIntExtraSender.send(ACTION_ENABLE_FUNCTION, "function", timeout, context);

        // The 100 ms sleep runs after the send, so it blocks the calling thread and leaves at
        // least that gap before the caller's next broadcast. On interrupt it prints the trace,
        // restores the interrupt flag and returns normally, as in disableFunction.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void disableFunction(Context context, int timeout) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "关闭功能模块 function=" + timeout);
        }

        ScanIntExtraSender.send(ACTION_DISABLE_FUNCTION, "function", timeout, context);

        // An interrupt during this pause is printed and the interrupt status is restored, so the
        // method still returns normally.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void resetToDefaults(Context context) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "恢复出厂设置");
        }
        // Reset carries no extras; the action alone is the whole message.
        context.sendBroadcast(new Intent(ACTION_RESET_CONFIG));
    }

    @Override
    public void filterCharacter(Context context, String filterCharacter) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "过滤字符 chars=" + filterCharacter);
        }
        Intent it = new Intent(ACTION_FILTER_CHARACTER);
        // The filter string is forwarded as-is under the key "chars"; nothing here splits or
        // checks it.
        it.putExtra("chars", filterCharacter);
        context.sendBroadcast(it);
    }

    @Override
    public void setUhfPower(Context context, int power) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "uhf 功率=" + power);
        }

        // The power value is forwarded without any bounds check under the key "power".
        ScanIntExtraSender.send(ACTION_UHF_POWER, "power", power, context);
    }

    @Override
    public void releaseScanner(Context context) {

    }

    @Override
    public void setScanKeys(Context context, int type, int[] keyCode) {
        if (context == null) {
            return;
        }
        // When the array is null or has fewer than two entries, it is sent unchanged. Otherwise
        // the result always has exactly four slots, and entries past index 1 are dropped; for
        // example, {139, 280, 293} becomes {139, 139, 280, 280}.
        int[] newKeyCode = keyCode;
        // Each of the first two key codes is sent twice
        if (keyCode != null && keyCode.length > 1) {
            newKeyCode = new int[4];
            newKeyCode[0] = keyCode[0];
            newKeyCode[1] = keyCode[0];
            newKeyCode[2] = keyCode[1];
            newKeyCode[3] = keyCode[1];
        }

        if (debugEnabled) {
            log(logTag, "设置扫描按键");
        }
        Intent it = new Intent(ACTION_SCAN_KEY_CONFIG);
        // The type goes as an int extra next to the int[] "scanKey" extra; when keyCode is null,
        // the null array is what gets put on the intent.
        it.putExtra("type", type);
        it.putExtra("scanKey", newKeyCode);
        context.sendBroadcast(it);
    }

    @Override
    public void enableSound(Context context, boolean onOff) {

    }

    public void setBuzzerMode(Context context, int value) {

    }

    public void setScanDelay(Context context, int delay) {

    }

    @Override
    public void setScanMode(Context context, int mode) {

    }

    public void setKeyboardHelperEnabled(Context context, boolean onOff) {

    }

    @Override
    public boolean isOpen(Context context) {
        return false;
    }

    @Override
    public void setParam_zebra(Context context, int paramId, int paramValue) {

        if (context == null) {
            return;
        }

        // Unlike the other methods, this calls log() without checking debugEnabled, so the message
        // string is built on every call even though log() discards it.
        log(logTag, "setParam_zebra paramId=" + paramId + " ,paramValue=" + paramValue);

        Intent it = new Intent(ACTION_SCAN_ZEBRA_PARAM_SET);
        it.putExtra("paramId", paramId);
        // Both values are forwarded unchanged; which parameter id is valid is not checked here.
        it.putExtra("paramValue", paramValue);

        context.sendBroadcast(it);
    }

    @Override
    public void setReleaseScan(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            if (debugEnabled) {
                log(logTag, "松开扫描按键是否停止扫描  enable" + enable);
            }
        }

        // Sent under the key "enable" on the release-scan action.
        ScanBoolExtraSender.send(ACTION_SCAN_RELEASE, "enable", enable, context);
    }

    @Override
    public void setRfidResultBroadcast(Context context, String broadcastAction, String data) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            if (debugEnabled) {
                log(logTag, "扫描结果接收广播RFID  broadcastAction" + broadcastAction
                        + "  data=" + data);
            }
        }
        Intent it = new Intent(ACTION_SCAN_RESULT_BROADCAST_RFID);
        // The target action and data name go out as the String extras "resultAction" and "data",
        // using the same keys as setScanResultBroadcast.
        it.putExtra("resultAction", broadcastAction);
        it.putExtra("data", data);
        context.sendBroadcast(it);
    }

    @Override
    public void setScanResultBroadcast(Context context, String broadcastAction, String data) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            if (debugEnabled) {
                log(logTag, "扫描结果接收广播  broadcastAction" + broadcastAction
                        + "  data=" + data);
            }
        }
        // Uses the barcode result action; everything else matches setRfidResultBroadcast.
        Intent it = new Intent(ACTION_SCAN_RESULT_BROADCAST);
        it.putExtra("resultAction", broadcastAction);
        it.putExtra("data", data);
        context.sendBroadcast(it);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            log(logTag, "扫描失败是否发送广播  enable" + enable);
        }

        // Failure broadcasting is a single boolean under "enable" on its own action.
        ScanBoolExtraSender.send(ACTION_SCAN_FAILURE_BROADCAST, "enable", enable, context);
    }

    @Override
    public void setBarcodeNotRepeat(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        if (debugEnabled) {
            if (debugEnabled) {
                log(logTag, "是否可以输出重复标签  enable" + enable);
            }
        }

        // The flag is sent under "enable" on ACTION_BARCODE_NOT_REPEAT, so passing true sets that
        // action's flag to true.
        ScanBoolExtraSender.send(ACTION_BARCODE_NOT_REPEAT, "enable", enable, context);
    }
}
