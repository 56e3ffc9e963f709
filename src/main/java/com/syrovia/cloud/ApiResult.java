/*
 * Wraps server responses as a status code plus a payload and runs HTTP calls through NoHttp's
 * shared request and download queues. Both request paths follow the same flow: the JSON body (a
 * string for request, a downloaded file for downloadRequest) is parsed into statusCode and
 * resultInfo, a success code delivers the typed resultInfo to Listener.onSucceed, and other codes,
 * parse failures or transport errors become an ApiResult passed to Listener.onFailed. Transport
 * failures are classified into the 90-range codes by this class, not by the server. Listener's
 * default onFailed maps codes to localized toast text, and two hooks let subclasses change that.
 */
package com.syrovia.cloud;

import android.text.TextUtils;

import app.net.NetUtil;
import app.net.RequestConfig;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HashUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.R;

/**
 * API访问结果包装类
 *
 */
public class ApiResult
{
    // JSON数据中返回的状态码
    public static final int StatusCode_Exception = 1;               // 服务器端异常
    public static final int StatusCode_ErrorParam = 2;              // 传入错误无效的参数
    public static final int StatusCode_ServiceMaintenance = 7;      // 服务器维护中
    public static final int StatusCode_NeedUpgrade = 9;             // 客户端需要升级
    public static final int StatusCode_WrongPassword = 10;          // 密码错误
    public static final int StatusCode_NeedFactory = 11;
    public static final int StatusCode_NoPublicVisit = 12;          // 不支持公共访问
    public static final int StatusCode_InvalidPhoneNumber = 15;     // 无效的手机号码
    public static final int StatusCode_InvalidObj = 20;             // 无效的对象
    public static final int StatusCode_InvalidFile = 21;            // 无效的文件
    public static final int StatusCode_InvalidCertification = 29;   // 用户身份验证错误
    public static final int StatusCode_DuplicateName = 30;          // 名称重复
    public static final int StatusCode_SamePassword1 = 31;          // 新密码与旧密码相同
    public static final int StatusCode_SamePassword2 = 32;
    public static final int StatusCode_Registerd = 33;              // 手机号已注册
    public static final int StatusCode_NeedRelogin = 19;   			// 用户需要重新登录
    public static final int StatusCode_PhoneNumberNotChanged = 24;  // 新号码与原号码相同
    public static final int StatusCode_InvalidPhoneNuber2 = 61;     // 无效的手机号码格式
    public static final int StatusCode_InvalidEmail = 63;           // 无效的Email地址
    public static final int StatusCode_VerifyCodeTimeout = 68;      // 验证码已过期
    public static final int StatusCode_InvalidVerifyCode = 69;      // 验证码无效
    public static final int StatusCode_NotSupportVerifyPhoneNumber = 62;    // 短信验证码不支持该手机
    public static final int StatusCode_VerificationCodeMismatched = 6;    // 验证码错误

    // 网络访问错误
    public static final int StatusCode_NetNotAvailable = 90;        // 网络无效
    /**
     * Codes 90 to 93 are assigned by the callbacks below from the transport outcome rather than
     * read from the server's JSON; 93 also covers a null response.
     */
    public static final int StatusCode_NetRequestFailed = 91;       // 网络请求失败
    public static final int StatusCode_RequestTimeout = 92;         // 网络请求超时
    public static final int StatusCode_NetWrongCode = 93;           // 网络请求返回错误的状态码
    public static final int StatusCode_OtherError = 99;             // 其他网络错误

    // 操作成功
    public static final int StatusCode_Success = 0;

    /**
     * Set either from the server JSON or locally; a fresh ApiResult() holds 0, which is the
     * success code, until assigned.
     */
    public int statusCode;
    /**
     * Holds an instance of the requested class on success, an ApiResult.Exception for code 1, a
     * String for other server codes, and for transport failures the raw Response or the exception
     * message.
     */
    public Object resultInfo;


    public ApiResult() {
    }

    public ApiResult(int statusCode, Object resultInfo) {
        this.statusCode = statusCode;
        this.resultInfo = resultInfo;
    }

    /**
     * A null password is hashed as if empty, and an '@' is appended before hashing, so "abc"
     * hashes the string "abc@" and null hashes "@".
     */
    public static String hashPassword(String password) {
        password = password == null ? "" : password;
        return HashUtils.hash(password + "@");
    }

    /**
     * Shortcut that passes isRange false and isDeleteOld true.
     */
    public static <T> DownloadRequest downloadRequest(String url, String destFolder, String filename, final Class<T> clazz, final ApiResult.Listener<T> listener) {
        return downloadRequest(url, destFolder, filename, false, true, clazz, listener);
    }

    public static <T> DownloadRequest downloadRequest(
            String url,
            String destFolder,
            final String fileName,
            boolean isRange,
            boolean isDeleteOld,
            final Class<T> clazz,
            final ApiResult.Listener<T> listener) {
        try {
            // Any exception while building or queueing the download is printed and makes the
            // method return null without any listener callback, so callers must check for null.
            DownloadRequest request = NoHttp.createDownloadRequest(url, destFolder, fileName, isRange, isDeleteOld);
            RequestConfig.applyConfig(request, 60 * 1000, true);
            // Queued with what = 1. onCancel and onProgress are empty, so a cancelled download
            // reaches neither onSucceed nor onFailed.
            NoHttp.getDownloadQueueInstance().add(1, request, new DownloadListener() {
                @Override
                public void onDownloadError(int what, java.lang.Exception exception) {
                    if (listener != null) {
                        // Timeouts are checked first, so a timeout is reported as 92 even while
                        // offline; otherwise connectivity at the moment of failure decides between
                        // 91 and 90.
                        if (exception instanceof SocketTimeoutException || exception instanceof TimeoutError) {
                            listener.onFailed(new ApiResult(ApiResult.StatusCode_RequestTimeout, exception.getMessage()));
                        } else if (NetUtil.isNetworkConnected(BaseApplication.getContext())) {
                            listener.onFailed(new ApiResult(ApiResult.StatusCode_NetRequestFailed, exception.getMessage()));
                        } else {
                            listener.onFailed(new ApiResult(ApiResult.StatusCode_NetNotAvailable, exception.getMessage()));
                        }
                    }
                }

                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                    if (listener != null) {
                        listener.onStart();
                    }
                }

                @Override
                public void onCancel(int what) {
                }

                @Override
                public void onProgress(int what, int progress, long fileCount, long speed) {
                }

                @Override
                public void onFinish(int what, final String fileName) {
                    if (listener != null) {
                        // Parsing runs on a new thread, so onSucceed and onFailed for a finished
                        // download arrive on that thread, not the one that called onFinish.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ApiResult result = downloadParse(fileName, clazz);
                                // The downloaded file is deleted right after parsing, whether
                                // parsing succeeded or not.
                                FileUtils.deleteFile(fileName);
                                if (result != null) {
                                    if (result.statusCode == ApiResult.StatusCode_Success) {
                                        Object resultInfo = null;
                                        try {
                                            resultInfo = result.resultInfo;
                                        } catch (Throwable e) {
                                            result = new ApiResult(ApiResult.StatusCode_Exception, e.getMessage());
                                            listener.onFailed(result);
                                        }
                                        if (resultInfo != null) {
                                            listener.onSucceed((T) resultInfo);
                                        }
                                    } else {
                                        listener.onFailed(result);
                                    }
                                } else {
                                    // downloadParse returns null for an unreadable file or
                                    // malformed JSON; this is reported as code 1 with an empty
                                    // message.
                                    result = new ApiResult(ApiResult.StatusCode_Exception, "");
                                    listener.onFailed(result);
                                }
                            }
                        }).start();
                    }
                }
            });
            return request;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Streams the JSON object in the file at path result key by key with fastjson's JSONReader.
     * The type chosen for resultInfo depends on the statusCode already read, so the file must list
     * statusCode before resultInfo; if resultInfo comes first, statusCode is still 0 and the
     * payload is read as clazz. Unknown keys are read and discarded. Any failure returns null, and
     * the readers are closed either on the success path or in finally.
     */
    public static <T> ApiResult downloadParse(String result, Class<T> clazz) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        JSONReader read = null;
        try {
            fileReader = new FileReader(result);
            bufferedReader = new BufferedReader(fileReader);
            read = new JSONReader(bufferedReader);
            ApiResult rc = new ApiResult();
            String key = "";
            read.startObject();
            while (read.hasNext()) {
                key = read.readString();
                if ("statusCode".equals(key)) {
                    rc.statusCode = read.readInteger();
                } else if ("resultInfo".equals(key)) {
                    if (rc.statusCode == ApiResult.StatusCode_Success) {
                        // With a null clazz the payload is read without a target type.
                        rc.resultInfo = (clazz == null) ? read.readObject() : read.readObject(clazz);
                    } else if (rc.statusCode == ApiResult.StatusCode_Exception) {
                        rc.resultInfo = read.readObject(Exception.class);
                    } else {
                        try {
                            // A failure reading this value is swallowed, leaving resultInfo null
                            // while statusCode is kept.
                            rc.resultInfo = read.readString();
                        } catch (Throwable e) {
                        }
                    }
                } else {
                    read.readObject();
                }
            }
            read.endObject();
            // Each reader is set to null after closing so the finally block does not close it a
            // second time.
            fileReader.close();
            fileReader = null;
            bufferedReader.close();
            bufferedReader = null;
            read.close();
            read = null;
            return rc;
        } catch (Throwable e) {
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (read != null) {
                    read.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * GET without parameters; the overloads that take data default to POST.
     */
    public static <T> Request<String> request(String url, Class<T> clazz, Listener<T> listener) {
        return request(url, (Map<String, String>) null, RequestMethod.GET, clazz, listener);
    }

    public static <T> Request<String> request(String url, Base data, Class<T> clazz, Listener<T> listener) {
        return request(url, data, RequestMethod.POST, clazz, listener);
    }

    /**
     * The Base object's serializable fields become string form parameters via fieldsToMap; a null
     * data sends no parameters.
     */
    public static <T> Request<String> request(String url, Base data, RequestMethod method, Class<T> clazz, Listener<T> listener) {
        Map<String, String> map = null;

        if (data != null) {
            map = new HashMap<String, String>();
            data.fieldsToMap(map);
        }

        return request(url, map, method, clazz, listener);
    }

    public static <T> Request<String> request(String url, Map<String, String> data, Class<T> clazz, Listener<T> listener) {
        return request(url, data, RequestMethod.POST, clazz, listener);
    }

    public static <T> Request<String> request(String url, Map<String, String> data, RequestMethod method, final Class<T> clazz, final Listener<T> listener) {
        try {
            final Request<String> request = NoHttp.createStringRequest(url, method);
            RequestConfig.applyDefaultConfig(request, true);
            // An empty map is treated like null: no parameters are added.
            if (data != null && data.size() > 0) {
                request.add(data);
            }
            // Responses are always fetched from the network, never served from NoHttp's cache.
            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

            if (listener != null) {
                // Stored before queueing, so getRequest can return this Request for cancellation
                // from onStart onward.
                listener.mRequest = request;
            }

            // All calls share the default request queue.
            NoHttp.getRequestQueueInstance().add(1, request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {
                    if (listener != null) {
                        listener.onStart();
                    }
                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    if (listener != null) {
                        ApiResult result;

                        // Only HTTP 200 is parsed; any other HTTP code, or a null response,
                        // becomes code 93 with the Response as resultInfo.
                        if (response != null && response.responseCode() == 200) {
                            // 请求成功
                            result = ApiResult.parse(response.get(), clazz);
                            // A null result from parse (bad JSON or no statusCode key) takes the
                            // else branch and reaches onFailed as null, which the default onFailed
                            // ignores.
                            if (result != null && result.statusCode == ApiResult.StatusCode_Success) {
                                // 操作成功
                                Object resultInfo = null;
                                try {
                                    resultInfo = result.resultInfo;
                                } catch (Throwable e) {
                                    result = new ApiResult(ApiResult.StatusCode_Exception, e.getMessage());
                                    listener.onFailed(result);
                                }
                                // Success is reported here even when resultInfo is null, for
                                // example when the JSON has no resultInfo key.
                                if (result.statusCode == ApiResult.StatusCode_Success) {
                                    listener.onSucceed((T) resultInfo);
                                }
                            } else {
                                listener.onFailed(result);
                            }
                        } else {
                            result = new ApiResult(ApiResult.StatusCode_NetWrongCode, response);
                            listener.onFailed(result);
                        }
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    if (listener != null) {
                        // In all three branches the Response itself, not its exception, is kept as
                        // resultInfo.
                        java.lang.Exception exception = response != null ? response.getException() : null;    // 错误异常
                        if (exception instanceof SocketTimeoutException || exception instanceof TimeoutError) {
                            listener.onFailed(new ApiResult(ApiResult.StatusCode_RequestTimeout, response));
                        } else if (NetUtil.isNetworkConnected(BaseApplication.getContext())) {
                            listener.onFailed(new ApiResult(ApiResult.StatusCode_NetRequestFailed, response));
                        } else {
                            listener.onFailed(new ApiResult(ApiResult.StatusCode_NetNotAvailable, response));
                        }
                    }
                }

                @Override
                public void onFinish(int what) {

                }
            });

            return request;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    // 解析JSON数据，生成ApiResult对象，并根据情况解析resultInfo成指定类型的实例。
    // @param result：服务器返回的JSON文本。
    // @param clazz：resultInfo对应的类型。
    public static <T> ApiResult parse(String result, Class<T> clazz) {
        try {
            JSONObject request = Base.parse(result);
            ApiResult rc = null;
            if (request != null && request.containsKey("statusCode")) {
                rc = new ApiResult();

                // getIntValue yields 0 for a null statusCode value, which then takes the success
                // branch.
                rc.statusCode = request.getIntValue("statusCode");
                if (rc.statusCode == StatusCode_Success) {
                    // 操作成功
                    rc.resultInfo = request.getObject("resultInfo", clazz);
                } else if (rc.statusCode == StatusCode_Exception) {
                    // 服务器端异常
                    rc.resultInfo = request.getObject("resultInfo", Exception.class);
                } else {
                    // 其他错误
                    try {
                        rc.resultInfo = request.getString("resultInfo");
                    } catch (Throwable e) {
                    }
                }
            }
            return rc;
        } catch (Throwable e) {
        }
        return null;
    }

    // 版本信息
    public static class Version extends Base {
        // 版本号
        @JSONField
        public String version;
    }

    // 版本信息
    public static abstract class VersionItems<T extends Base.CBase> extends Base {
        // 语言
        @JSONField
        public String language;

        // 版本
        @JSONField
        public String version;

        // 版本
        @JSONField
        public String versionL;

        // 类型
        @JSONField
        public String type;

        // 缺省用的字体
        @JSONField
        public String defaultFontName;

        // 缺省用的语言对应的字体
        @JSONField
        public String defaultFontNameF;

        // 条目
        @JSONField
        public List<T> items = new ArrayList<T>();

        /**
         * A null other counts as BothChanged. Otherwise a different version string gives
         * VersionChanged, and the item lists are compared element by element. The two results are
         * merged with union, so equal versions with one changed item give ContentChanged, and
         * different versions plus changed items give BothChanged. language, versionL, type and the
         * font fields are not compared.
         */
        public CResult compareTo(VersionItems<T> other) {
            if (other == null) {
                return CResult.BothChanged;
            } else {
                return Base.CBase.union(
                        (TextUtils.equals(version, other.version) ? CResult.Equal : CResult.VersionChanged),
                        compareTo(items, other.items));
            }
        }

        /**
         * Null and empty lists count as the same, so null versus [] is Equal. Lists of different
         * length, or a null element opposite a non-null one, give BothChanged at once, while two
         * null elements at the same index are skipped. Element results are merged in order and the
         * loop returns early once BothChanged is reached; for example [VersionChanged,
         * ContentChanged] ends as BothChanged at the second element.
         */
        public static <T extends Base.CBase> CResult compareTo(List<T> list1, List<T> list2) {
            if ((list1 == null || list1.isEmpty()) && (list2 == null || list2.isEmpty())) {
                return CResult.Equal;
            }

            if (list1 == null || list2 == null || list1.size() != list2.size()) {
                return CResult.BothChanged;
            }

            CResult result = CResult.Equal;
            for (int i = 0; i < list1.size(); i++) {
                Base.CBase o1 = list1.get(i);
                Base.CBase o2 = list2.get(i);
                if (o1 != null) {
                    if (o2 != null) {
                        result = Base.CBase.union(result, o1.compareTo(o2));
                        if (result == CResult.BothChanged) {
                            return CResult.BothChanged;
                        }
                    } else {
                        return CResult.BothChanged;
                    }
                } else if (o2 != null) {
                    return CResult.BothChanged;
                }
            }
            return result;
        }
    }

    // 异常信息
    public static class Exception extends Base {
        // 消息
        @JSONField
        public String message;

        // 堆栈信息
        @JSONField
        public String stackTrace;
    }

    /**
     * Callback base class with empty start and success handlers that subclasses override as
     * needed. Only request() sets mRequest, so getRequest returns null for downloads.
     */
    public static class Listener<T> {
        protected Request<String> mRequest;

        // 请求接口，可用于中断请求
        public Request<String> getRequest() {
            return mRequest;
        }

        // 请求开始
        public void onStart() {
        }

        // 请求成功
        public void onSucceed(T obj) {
        }

        // 请求失败，按需提示错误信息
        public void onFailed(ApiResult apiResult) {
            // obtainFailedMessage takes priority; the status-code table is used only when it
            // returns null or empty text. Because the re-login case is inside that table,
            // LoginManager.logout runs only when a toast is shown and no custom message was
            // supplied.
            if (apiResult != null && needShowErrorToast(apiResult)) {
                String errMsg = obtainFailedMessage(apiResult);
                if (StringUtils.isEmpty(errMsg)) {
                    switch (apiResult.statusCode) {
                        case StatusCode_NetNotAvailable:
                            errMsg = ResourceUtils.getString(R.string.dzview_msg_not_open_network);
                            break;

                        case StatusCode_NetRequestFailed:
                            errMsg = ResourceUtils.getFormattedString(R.string.general_net_error, StatusCode_NetRequestFailed);
                            break;

                        case StatusCode_RequestTimeout:
                            errMsg = ResourceUtils.getString(R.string.net_request_timeout);
                            break;

                        case StatusCode_InvalidPhoneNuber2:
                            errMsg = ResourceUtils.getString(R.string.DzDataController_api_error_invalid_phone_number);
                            break;

                        case StatusCode_InvalidFile:
                            errMsg = ResourceUtils.getString(R.string.DzDataController_api_error_invalid_file);
                            break;

                        case StatusCode_DuplicateName:
                            errMsg = ResourceUtils.getString(R.string.DzDataController_api_error_duplicate_name);
                            break;

                        case StatusCode_NeedUpgrade:
                            errMsg = ResourceUtils.getString(R.string.DzDataController_app_needs_upgrade);
                            break;

                        case StatusCode_WrongPassword:
                            errMsg = ResourceUtils.getString(R.string.DzDataController_api_error_wrong_password);
                            break;

                        case StatusCode_NeedFactory:
                            errMsg = ResourceUtils.getString(R.string.DzDataController_api_error_need_factory);
                            break;

                        case StatusCode_NoPublicVisit:
                            errMsg = ResourceUtils.getString(R.string.DzDataController_api_error_no_public_visit);
                            break;

                        case StatusCode_InvalidObj:
                            errMsg = ResourceUtils.getString(R.string.DzDataController_api_error_invalid_obj);
                            break;

                        case StatusCode_SamePassword1:
                        case StatusCode_SamePassword2:
                            errMsg = ResourceUtils.getString(R.string.DzDataController_invalid_password);
                            break;

                        case StatusCode_InvalidCertification:
                            errMsg = ResourceUtils.getString(R.string.api_error_invalid_certification);
                            break;

                        case StatusCode_NeedRelogin:
                            LoginManager.logout();
                            errMsg = ResourceUtils.getString(R.string.DzDataController_api_error_need_relogin);
                            break;

                        // Codes not listed, including 93 and server codes such as 1, 2 or 7, show
                        // the generic network error formatted with the code number.
                        default:
                            errMsg = ResourceUtils.getFormattedString(R.string.general_net_error, apiResult.statusCode);
                            break;
                    }
                }
                ToastUtils.showTextAnywhere(errMsg);
            }
        }

        // 请求失败时是否需要提示。
        public boolean needShowErrorToast(ApiResult apiResult) {
            // Returning false suppresses the toast entirely, which also skips the logout for code
            // 19.
            return true;
        }

        // 请求失败时的提示内容。
        public String obtainFailedMessage(ApiResult apiResult) {
            return null;
        }
    }
}
