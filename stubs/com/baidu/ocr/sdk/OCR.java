// Stand-in for the Baidu OCR SDK's OCR (com.baidu.ocr.sdk, not served by any registry), written from
// the project's callers. There is no recognition service here, so it returns only what it can compute
// from the picture itself: the QR code on a business licence, read with ScanUtil (zxing), whose text holds the
// unified social credit code. The result is the JSON the callers parse, with the credit code filled in
// and the fields it cannot read (unit name, certificate number) left empty; a picture without such a
// code gives an OCRError. Results come on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OCR {
    // 18 characters: registering authority and kind, 6-digit area code, 9-character organization
    // code, check character.
    private static final Pattern CREDIT_CODE = Pattern.compile("(?<![0-9A-Z])[0-9A-HJ-NPQRTUWXY]{2}\\d{6}[0-9A-HJ-NPQRTUWXY]{10}(?![0-9A-Z])");
    private static OCR instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * The stand-in recognizes on the device and needs no sign-in, so this always succeeds.
     */
    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        mainHandler.post(() -> listener.onResult(new AccessToken()));
    }

    public void recognizeBusinessLicense(final OcrRequestParams params, final OnResultListener<OcrResponseResult> listener) {
        new Thread(() -> {
            OcrResponseResult result = null;
            OCRError error = null;
            try {
                result = new OcrResponseResult(businessLicenseJson(params.getImageFile()));
            } catch (OCRError e) {
                error = e;
            }
            final OcrResponseResult finalResult = result;
            final OCRError finalError = error;
            mainHandler.post(() -> {
                if (finalError != null) {
                    listener.onError(finalError);
                } else {
                    listener.onResult(finalResult);
                }
            });
        }, "OCR-recognize").start();
    }

    private static String businessLicenseJson(File imageFile) {
        Bitmap bitmap = imageFile == null || !imageFile.isFile() ? null : BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (bitmap == null) {
            throw new OCRError("无法读取图片");
        }
        String creditCode = null;
        for (String text : readCodes(bitmap)) {
            Matcher matcher = CREDIT_CODE.matcher(text);
            if (matcher.find()) {
                creditCode = matcher.group();
                break;
            }
        }
        if (creditCode == null) {
            throw new OCRError("图片中没有含统一社会信用代码的二维码");
        }
        try {
            JSONObject words = new JSONObject();
            words.put("社会信用代码", new JSONObject().put("words", creditCode));
            words.put("单位名称", new JSONObject().put("words", ""));
            words.put("证件编号", new JSONObject().put("words", ""));
            return new JSONObject()
                    .put("log_id", System.currentTimeMillis())
                    .put("words_result", words)
                    .toString();
        } catch (JSONException e) {
            throw new OCRError(e.getMessage());
        }
    }

    /** The texts of the codes in the picture, read as the scan stand-in reads a photo. */
    private static String[] readCodes(Bitmap bitmap) {
        HmsScan[] scans = ScanUtil.decodeWithBitmap(null, bitmap, new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
        String[] texts = new String[scans.length];
        for (int i = 0; i < scans.length; i++) {
            texts[i] = scans[i].getOriginalValue();
        }
        return texts;
    }
}
