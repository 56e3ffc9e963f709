/*
 * Declares the operations of a scanner backend: opening and closing it, starting and stopping a
 * scan for a given function code, and reading its parameters. It also sets output formatting,
 * feedback, continuous-scan timing, result broadcasts, RFID and UHF options, and scan keys. Every
 * method takes an Android Context as its first argument, and only isOpen and getParameters return
 * a value.
 */
package app.scanner2;

import android.content.Context;

import com.rscja.deviceapi.entity.ScannerParameterEntity;

public interface ScannerControl {
    void open(Context context);

    void close(Context context);

    void stopScan(Context context, int function);

    void startScan(Context context, int function);

    boolean isOpen(Context context);

    ScannerParameterEntity getParameters(Context context);

    void setPrefix(Context context, String prefix);

    void setSuffix(Context context, String suffix);

    void interceptTrimLeft(Context context, int left);

    void interceptTrimRight(Context context, int right);

    void filterCharacter(Context context, String strings);

    void setOutputMode(Context context, int outputMode);

    void enableSound(Context context, boolean enable);

    void enableVibrate(Context context, boolean enable);

    void enablePlaySuccessSound(Context context, boolean enable);

    void enablePlayFailureSound(Context context, boolean enable);

    void enableTAB(Context context, boolean enable);

    void enableEnter(Context context, boolean enable);

    void setScanFailureBroadcast(Context context, boolean enable);

    void enableContinuousScan(Context context, boolean enable);

    void enableLight(Context context, boolean enabled);

    void setReleaseScan(Context context, boolean enable);

    void setScanOutTime(Context context, int outime);

    void setContinuousScanIntervalTime(Context context, int time);

    void setContinuousScanTimeOut(Context context, int timeout);

    /**
     * Barcode results and RFID results (setRfidResultBroadcast below) are configured separately,
     * each with an action string plus a second string.
     */
    void setScanResultBroadcast(Context context, String action, String key);

    void setScanMode(Context context, int mod);

    /**
     * Registers the ScanListener declared in this package.
     */
    void setListener(Context context, ScanListener listener);

    void setParam_zebra(Context context, int param, int value);

    void setBarcodeEncodingFormat(Context context, int value);

    void setRfidFormat(Context context, int format);

    void enableFunction(Context context, int function);

    void disableFunction(Context context, int function);

    void setScanGroupSeparator(Context context, boolean disable);

    void setRfidContinuousScan(Context context, boolean isContinuous);

    void setRfidContinuousIntervalTime(Context context, int intervalTime);

    void setRfidContinuousTimeOut(Context context, int timeOut);

    void setUhfPower(Context context, int power);

    void setScanKeys(Context context, int type, int[] scanKeys);

    void setRfidResultBroadcast(Context context, String action, String data);

    void resetToDefaults(Context context);

    void setBarcodeNotRepeat(Context context, boolean enable);

    void releaseScanner(Context context);

    /**
     * Fields declared in an interface are implicitly public static final, so these int constants
     * are shared by every implementation; TYPE_n and MODE_n simply equal n.
     */
    int TYPE_0 = 0;
    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;
    int TYPE_4 = 4;
    int TYPE_5 = 5;
    int TYPE_6 = 6;
    int TYPE_7 = 7;
    int TYPE_8 = 8;
    int TYPE_9 = 9;
    int TYPE_10 = 10;
    int TYPE_11 = 11;
    int TYPE_12 = 12;
    int MODE_0 = 0;
    int MODE_1 = 1;
    int MODE_2 = 2;
    int MODE_3 = 3;
    int MODE_4 = 4;
    int MODE_5 = 5;
    int MODE_6 = 6;
    /**
     * These share values with MODE_5 and MODE_6, so an int alone does not tell which group it came
     * from.
     */
    int OUTPUT_MODE_5 = 5;
    int OUTPUT_MODE_6 = 6;
}
