package app.scanner2;

import android.content.Context;

import com.rscja.deviceapi.entity.ScannerParameterEntity;

/**
 * Every operation takes the Context to act with, and nothing in the interface stores it between
 * calls.
 */
public interface ScannerControl {
    void open(Context context);

    void close(Context context);

    void setScanType(Context context, int type);

    void stopScan(Context context);

    void startScan(Context context);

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

    void enableAutoScan(Context context, boolean enable);

    void enableContinuousScan(Context context, boolean enable);

    void enableLight(Context context, boolean enabled);

    void enableDataFilter(Context context, boolean enable);

    void enableScanKey(Context context, boolean enable);

    void enableAimer(Context context, boolean enable);

    void setScanModule(Context context, int moudle);

    void setReleaseScan(Context context, boolean enable);

    void setIlluminationType(Context context, int type);

    void setAimType(Context context, int type);

    void setScanOutTime(Context context, int outime);

    /**
     * isContinuousParams is passed as a bare array, so its expected length and the meaning of each
     * entry are left to the implementation.
     */
    void setContinuousMode(Context context, int mode, int[] isContinuousParams);

    void setContinuousScanIntervalTime(Context context, int time);

    void setContinuousScanTimeOut(Context context, int timeout);

    void setScanResultBroadcast(Context context, String action, String key);

    void setScanBroadcast(Context context, String action, String key);

    void setScanTime(Context context, int time);

    void setScanMode(Context context, int mod);

    void setListener(Context context, ScanListener listener);

    void setParam_zebra(Context context, int param, int value);

    void setBarcodeEncodingFormat(Context context, int value);

    void setEncodingType(Context context, int eType);

    void setResultIndex(Context context, int index);

    void setVolumeIndex(Context context, int index);

    void setKeyIndex(Context context, int index);

    void setDecodeIndex(Context context, int index);

    /**
     * The TYPE_, MODE_ and OUTPUT_MODE_ constants are plain integers equal to their suffix, and
     * which methods accept them is not fixed by this interface.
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
     * OUTPUT_MODE_5 and OUTPUT_MODE_6 equal MODE_5 and MODE_6, so the two sets cannot be told
     * apart by value alone.
     */
    int OUTPUT_MODE_5 = 5;
    int OUTPUT_MODE_6 = 6;
}
