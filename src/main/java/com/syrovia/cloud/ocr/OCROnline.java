package com.syrovia.cloud.ocr;

import android.graphics.Bitmap;

import com.syrovia.cloud.Base;
import com.syrovia.cloud.ocr.model.AccessToken;
import com.syrovia.cloud.ocr.model.OcrError;
import com.syrovia.cloud.ocr.model.OcrResult;
import com.syrovia.common.BitmapUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import s5.R;

import app.editor2.AppDirs;

/**
 * Singleton client for online OCR. It obtains a client-credentials token, caches it in memory and
 * in a file under the config directory, and posts images as base64 form fields. Network results
 * arrive on OkHttp's background threads.
 */
public class OCROnline {

    private final static String OCR_CONFIG_FILE = "ocr_config.bin";
    private final static String AUTH_HOST = "https://aip.baidubce.com/oauth/2.0/token";
    private final static String RECOGNIZE_HOST = "https://aip.baidubce.com/rest/2.0/ocr/v1/";
    private static OkHttpClient HTTP_CLIENT;
    private static volatile OCROnline instance;
    private AccessToken mAccessToken;
    private Builder mBuilder = new Builder();

    private OCROnline() {
        // The shared client is built once. The constructor runs only inside getInstance's locked
        // block.
        if (HTTP_CLIENT == null) {
            HTTP_CLIENT = new OkHttpClient().newBuilder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        Request.Builder newBuilder = request.newBuilder();
                        newBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        newBuilder.addHeader("Accept", "application/json");
                        request = newBuilder.build();
                        return chain.proceed(request);
                    })
                    .build();
        }
    }

    /**
     * Drops the token from memory and disk so the next getAccessToken requests a new one. Returns
     * whether the file was deleted.
     */
    private synchronized boolean clearAccessToken() {
        mAccessToken = null;
        return FileUtils.deleteFile(AppDirs.configDir + OCR_CONFIG_FILE);
    }

    private String getApiKey() {
        return StringUtils.trimOrEmpty(ResourceUtils.getString(R.string.ocr_api_key));
    }

    /**
     * Double-checked locking. The volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static OCROnline getInstance() {
        if (instance == null) {
            synchronized (OCROnline.class) {
                if (instance == null) {
                    instance = new OCROnline();
                }
            }
        }
        return instance;
    }

    private String getSecretKey() {
        return StringUtils.trimOrEmpty(ResourceUtils.getString(R.string.ocr_secret_key));
    }

    /**
     * 获取有效图片字符串
     *
     * @param bitmap 位图对象
     * @return 位图字符串
     */
    private String getValidContent(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return BitmapUtils.toBase64(bitmap);
    }

    private synchronized boolean isTokenValid() {
        return  mAccessToken != null && mAccessToken.isValid();
    }

    /**
     * 发起识别请求
     *
     * @param accessToken 认证token
     * @param content     图片字符串
     * @param listener    接口监听器
     */
    public void generateRecognizeRequest(String accessToken, String content, final OnResultListener<String> listener) {
        // A null bitmap yields null content and is reported here, before any request is sent.
        if (StringUtils.isEmpty(content)) {
            if (listener != null) {
                listener.onError(new OcrError("解析图片数据异常！"));
            }
            return;
        }

        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("image", content);
            // detect_direction is always sent. Builder params are appended after it, and entries
            // with blank keys are skipped.
            builder.add("detect_direction", "true");
            // 设置参数
            if (mBuilder.getParams() != null && !mBuilder.getParams().isEmpty()) {
                for (Map.Entry<String, String> it : mBuilder.getParams().entrySet()) {
                    String key = it.getKey();
                    if (StringUtils.isBlankOrEmpty(key)) {
                        continue;
                    }
                    builder.add(key, it.getValue());
                }
            }
            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(RECOGNIZE_HOST + mBuilder.getMode() + "?access_token=" + accessToken)
                    .post(formBody)
                    .build();
            HTTP_CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null) {
                        listener.onError(new OcrError(283505, "请求异常！"));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx status, a missing body or unparseable JSON all fall through to the
                    // generic failure below. The return inside the try keeps the listener from
                    // being called twice.
                    if (response.isSuccessful() && response.body() != null) {
                        String responseString = response.body().string();
                        try {
                            OcrResult ocrResult = new OcrResult();
                            JSONObject jsonObject = new JSONObject(responseString);
                            // 解析"error_code"或"error_msg"字段
                            if (jsonObject.has("error_code")) {
                                int errorCode = jsonObject.optInt("error_code");
                                String errorMsg = jsonObject.optString("error_msg");
                                String logId = jsonObject.optString("log_id");
                                ocrResult.setErrorCode(errorCode);
                                ocrResult.setErrorMsg(errorMsg);
                                ocrResult.setLogId(logId);
                            } else {
                                String logId = jsonObject.optString("log_id");
                                ocrResult.setLogId(logId);
                                ocrResult.setJsonRes(responseString);
                            }
                            // An invalid-token reply clears the cached token, so the next attempt
                            // fetches a new one.
                            if (ocrResult.isInvalidTokenError()) {
                                clearAccessToken();
                                if (listener != null) {
                                    listener.onError(new OcrError("鉴权信息失效，请重试！"));
                                }
                            } else if (ocrResult.isParseError()) {
                                if (listener != null) {
                                    listener.onError(new OcrError(ocrResult.getErrorMsg()));
                                }
                            } else {
                                if (listener != null) {
                                    listener.onResult(ocrResult.getJsonRes());
                                }
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    response.close();
                    if (listener != null) {
                        listener.onError(new OcrError("识别失败！"));
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new OcrError(283505, "请求异常！"));
            }
            e.printStackTrace();
        }
    }

    /**
     * 获取Token，优先使用缓存中的有效Token，否则请求新的Token并保存
     *
     * @param listener 接口监听器
     */
    public void getAccessToken(OnResultListener<AccessToken> listener) {
        // A valid cached token is delivered synchronously on the calling thread. A fetched token
        // is delivered on an OkHttp thread.
        AccessToken tokenCache = getAccessTokenCache();
        if (tokenCache != null) {
            if (listener != null) {
                listener.onResult(tokenCache);
            }
            return;
        }
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("grant_type", "client_credentials");
            builder.add("client_id", getApiKey());
            builder.add("client_secret", getSecretKey());
            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(AUTH_HOST)
                    .post(formBody)
                    .build();
            HTTP_CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null) {
                        listener.onError(new OcrError(283505, "请求异常！"));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        AccessToken token = Base.parse(response.body().string(), AccessToken.class);
                        if (token != null) {
                            // Fills expiresOut from the server's expiresIn before the token is
                            // kept in memory and written to disk.
                            token.setExpiresOut(token.getExpiresIn());
                            synchronized (OCROnline.this) {
                                mAccessToken = token;
                            }
                            if (listener != null) {
                                // The listener is called before the token is written to the file.
                                listener.onResult(token);
                            }
                            // 存储token
                            FileUtils.writeString(AppDirs.configDir + OCR_CONFIG_FILE, token.toString());
                            return;
                        }
                    }
                    response.close();
                    if (listener != null) {
                        listener.onError(new OcrError("请求鉴权失败！"));
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new OcrError(283505, "请求异常！"));
            }
            e.printStackTrace();
        }
    }

    /**
     * 读取缓存的Token，Token无效时返回null
     *
     * @return 返回Token信息
     */
    public synchronized AccessToken getAccessTokenCache() {
        // The file is read only when no token is in memory. An expired token stays in memory, so
        // the file is not re-read until clearAccessToken.
        if (mAccessToken == null) {
            String securityString = FileUtils.readTextFromPath(AppDirs.configDir + OCR_CONFIG_FILE);
            mAccessToken = Base.parse(securityString, AccessToken.class);
        }
        return isTokenValid() ? mAccessToken : null;
    }

    /**
     * 若需要切换不同的参数，需先调用此方法重设参数
     */
    public OCROnline newBuilder(Builder builder) {
        // Null restores the defaults. The settings apply to every later request on the shared
        // instance, and the instance is returned for chaining.
        mBuilder = builder == null ? new Builder() : builder;
        return instance;
    }

    /**
     * 开始识别
     *
     * @param bitmap Bitmap
     */
    public void startRecognize(Bitmap bitmap, final OnResultListener<String> listener) {
        getAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                if (mBuilder == null) {
                    mBuilder = new Builder();
                }
                // The bitmap variant sends the image at its given size. Only the file variant
                // resizes.
                String content = getValidContent(bitmap);
                generateRecognizeRequest(result.getAccessToken(), content, listener);
            }

            @Override
            public void onError(OcrError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * 开始识别
     *
     * @param filePathName 文件路径
     * @param listener     接口监听器
     */
    public void startRecognize(final String filePathName, final OnResultListener<String> listener) {
        getAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                if (mBuilder == null) {
                    mBuilder = new Builder();
                }
                // Scales to the builder's target width, height and quality. A null result is
                // reported as an image data error by generateRecognizeRequest.
                Bitmap bitmap = ImageUtils.resize(filePathName, mBuilder.getDstWidth(), mBuilder.getDstHeight(), mBuilder.getQuality());
                String content = getValidContent(bitmap);
                generateRecognizeRequest(result.getAccessToken(), content, listener);
            }

            @Override
            public void onError(OcrError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Defaults: GENERAL mode, a 1080 by 1080 target and quality 80, with no extra params.
     */
    public static final class Builder {
        private String mode = OCR_MODE.GENERAL;
        private int dstWidth = 1080;
        private int dstHeight = 1080;
        private int quality = 80;
        private Map<String, String> params;

        public Builder() {
        }

        public int getDstHeight() {
            return dstHeight;
        }

        public int getDstWidth() {
            return dstWidth;
        }

        public String getMode() {
            return mode;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public int getQuality() {
            return quality;
        }

        /**
         * @param dstHeight 目标高
         */
        public Builder setDstHeight(int dstHeight) {
            this.dstHeight = dstHeight;
            return this;
        }

        /**
         * @param dstWidth 目标宽
         */
        public Builder setDstWidth(int dstWidth) {
            this.dstWidth = dstWidth;
            return this;
        }

        /**
         * 可选值为：OCR_MODE
         *
         * @param mode 识别模式
         */
        public Builder setMode(String mode) {
            this.mode = mode;
            return this;
        }

        /**
         * 此处参考OCR的API文档进行具体输入
         *
         * @param params 参数列表
         */
        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * @param quality 压缩质量
         */
        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }
    }

    /**
     * 识别模式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OCR_MODE {

        /**
         * 通用印刷体
         */
        String GENERAL = "general";

        /**
         * 通用印刷体（基础版）
         */
        String GENERAL_BASIC = "general_basic";

        /**
         * 通用印刷体（高精度基础版）
         */
        String ACCURATE_BASIC = "accurate_basic";

        /**
         * 通用印刷体（高精度版）
         */
        String ACCURATE = "accurate";

        /**
         * 营业执照
         */
        String BUSINESS_LICENSE = "business_license";
    }
}
