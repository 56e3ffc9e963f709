/*
 * Validates scanned strings and starts the Baidu OCR SDK. The two validators read a JSON pattern
 * bean stored in BaseApplication.PREFS under a string-resource key and parse it with the shared
 * Gson. Parse errors are swallowed by printing the stack trace, so a missing or malformed entry
 * just leaves the pattern null. initOcrAccessToken is asynchronous: its result arrives later
 * through OcrInitCallback.
 */
package app.wf;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.CreditCodeUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.model.organization.OrganizationPatternBean;
import com.syrovia.xuanma.http.model.szsb.QRDecodePatternBean;
import com.prirarel.http.factory.GsonFactory;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.regex.Pattern;

public class OcrHelper {
    /**
     * Built-in fallback for isQrCodeValid. It joins five alternatives with |, each anchored by ^
     * and $, so a string passes if any one alternative matches.
     */
    public static final String RECOGNIZE_PATTERN = "^((?:http|https)://.*)$|^([{].*\\\"ewmwb\\\"\\s*:\\s*\\\"([A-Za-z]F[A-Fa-f0-9]{38,46})\\\".*[}])|^([A-Za-z]F[A-Fa-f0-9]{38,46})$|^(.*\\n\\s*(?:数字识别码|批次号)\\s*[:：=＝ 　\\t][A-Za-z0-9\\-]{8,}.*)$|^((?:hb[0-9]{6}[0-9][0-9]{8}[A-Za-z0-9]|[159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{9}[A-Za-z0-9])[0-9]{8}[0-9]{8}[0-9]{3,4})$";
    public static final String TAG = "j";

    /**
     * Returns false for empty input without touching preferences. Otherwise the stored pattern, or
     * null when none could be read, goes to CreditCodeUtils.matchesCreditCode.
     */
    public static boolean isScIdValid(String scId) {
        if (StringUtils.isEmpty(scId)) {
            return false;
        }
        String uniScIDExtFullPattern = null;
        String patternJson = String.valueOf(BaseApplication.PREFS.getValue(ResourceUtils.getString(R.string.SC_ID_PATTERN), ""));
        try {
            OrganizationPatternBean organizationPatternBean = GsonFactory.getSingletonGson().fromJson(patternJson, OrganizationPatternBean.class);
            if (organizationPatternBean != null) {
                uniScIDExtFullPattern = organizationPatternBean.getUniScIDExtFullPattern();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CreditCodeUtils.matchesCreditCode(scId, uniScIDExtFullPattern);
    }

    /**
     * Flag 8 is Pattern.MULTILINE, so ^ and $ also match at line breaks, and find() succeeds when
     * any single line of a multi-line scan matches. The pattern is compiled again on every call.
     */
    public static boolean isQrCodeValid(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        String qrDecodePattern = null;
        String patternJson = String.valueOf(BaseApplication.PREFS.getValue(ResourceUtils.getString(R.string.QR_DECODE_PATTERN), ""));
        try {
            QRDecodePatternBean qRDecodePatternBean = GsonFactory.getSingletonGson().fromJson(patternJson, QRDecodePatternBean.class);
            if (qRDecodePatternBean != null) {
                qrDecodePattern = qRDecodePatternBean.getQrDecodePattern();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the built-in pattern when no pattern is stored
        return (StringUtils.isEmpty(qrDecodePattern) ? Pattern.compile(RECOGNIZE_PATTERN, 8) : Pattern.compile(qrDecodePattern, 8)).matcher(str).find();
    }

    /**
     * A null context returns silently and the callback is never invoked. Both the OCR instance and
     * the token request are given the application context.
     */
    public static void initOcrAccessToken(Context context, final OcrInitCallback callback) {
        if (context == null) {
            return;
        }
        OCR.getInstance(context.getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(OCRError error) {
                if (callback != null) {
                    callback.onFailure("初始化API失败！");
                }
                // Runs after the callback, so the caller hears of the failure before the error is
                // posted to Bugly as a caught exception.
                CrashReport.postCatchedException(error);
            }
        }, context.getApplicationContext());
    }

    public interface OcrInitCallback {
        void onFailure(String errMsg);

        void onSuccess();
    }
}
