/*
 * Implements the HTTP library's response and failure hooks: requestSuccess turns an OkHttp
 * Response into the type the caller asked for, and requestFail and downloadFail map thrown
 * exceptions to library exceptions with localized messages. For an HttpData reply, a nonzero
 * status becomes ResultException for forward, TokenException for an expired login, or a
 * BizException built by ExceptionHandle from the code and URL path. requestFail later receives
 * that exception and broadcasts a token refresh for TokenException. The cache hooks do nothing.
 */
package com.syrovia.xuanma.http.model;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.syrovia.common.BaseApplication;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.exception.ResultException;
import com.syrovia.xuanma.http.exception.TokenException;
import com.prirarel.http.factory.GsonFactory;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import config.IRequestHandler;

import exception.CancelException;
import exception.DataException;
import exception.HttpException;
import exception.MD5Exception;
import exception.NetworkException;
import exception.NullBodyException;
import exception.ResponseException;
import exception.ServerException;
import exception.TimeoutException;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import httprequest.HttpRequest;

import util.HttpLog;
import util.HttpUtils;

public final class RequestHandler implements IRequestHandler {

    /**
     * Source of the localized message strings and of the connectivity service used in requestFail.
     */
    private final Application mApplication;

    public RequestHandler(Application application) {
        mApplication = application;
    }

    /**
     * 请求成功
     *
     * @param call     请求对象
     * @param response 请求的响应
     * @param type     转换的类型
     */
    @NonNull
    @Override
    public Object requestSuccess(@NonNull HttpRequest<?> call, @NonNull Response response, @NonNull Type type) throws Exception {
        // Checked before the HTTP status, so a caller asking for Response also receives error
        // responses and no exception is thrown.
        if (Response.class.equals(type)) {
            return response;
        }

        // isSuccessful covers codes 200 to 299; anything else fails with the code and reason in
        // the message.
        if (!response.isSuccessful()) {
            throw new ResponseException(String.format(mApplication.getString(R.string.http_response_error),
                    response.code(), response.message()), response);
        }

        if (Headers.class.equals(type)) {
            return response.headers();
        }

        // 返回值可能为空
        ResponseBody body = response.body();
        if (body == null) {
            throw new NullBodyException(mApplication.getString(R.string.http_response_null_body));
        }
        // Returned unread; the caller then has to consume and close it.
        if (ResponseBody.class.equals(type)) {
            return body;
        }

        // Only a byte array described as a GenericArrayType is recognized here; a plain
        // byte[].class is a Class and would not pass this instanceof.
        if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            if (byte.class.equals(componentType)) {
                return body.bytes();
            }
        }
        if (InputStream.class.equals(type)) {
            return body.byteStream();
        }
        if (Bitmap.class.equals(type)) {
            return BitmapFactory.decodeStream(body.byteStream());
        }

        // Every later branch works from this one string, because the body can be read only once.
        String result;
        try {
            // 注意：调用这个 string() 方法后会关闭流，后续直接调用此对象的其他方法不能再获取到值
            result = body.string();
        } catch (IOException e) {
            throw new DataException(mApplication.getString(R.string.http_data_explain_error), e);
        }

        // 打印网络请求消息
        HttpLog.printJson(call, result);

        if (String.class.equals(type)) {
            return result;
        }

        Object data;
        try {
            data = GsonFactory.getSingletonGson().fromJson(result, type);
        } catch (JsonSyntaxException e) {
            throw new DataException(mApplication.getString(R.string.http_data_explain_error), e);
        }

        // Types other than HttpData skip the status checks, so business errors inside them are not
        // detected here.
        if (!(data instanceof HttpData)) {
            return data;
        }

        ((HttpData<?>) data).setHeaders(response.headers());
        // 判断servlet业务处理是否成功
        if (((HttpData<?>) data).isRequestSuccess()) {
            // 代表执行成功，如需转换 jsonBean 格式，请自行转换
            return data;
        }

        // Forward is tested before token failure; the raw text is kept in the exception for
        // getRequestResult.
        if (((HttpData<?>) data).isRequestForward()) {// 收到转发请求
            throw new ResultException(mApplication.getString(R.string.http_data_explain_error), result, (HttpData<?>) data);
        }

        // 判断 token 是否过期
        if (((HttpData<?>) data).isTokenFailure()) {
            // Code 19 leaves here without a BizException; requestFail later broadcasts the token
            // refresh for it.
            throw new TokenException(mApplication.getString(R.string.http_token_error));
        }

        Request request = response.request();
        // Stays an empty list when the request or its URL is missing, which skips the endpoint
        // overrides in ExceptionHandle.
        List<String> pathSegments = new ArrayList<>();
        if (request != null && request.url() != null) {
            pathSegments = request.url().pathSegments();
        }
        // 业务接口请求出错（服务器有错误信息返回，提示给用户）
        if (((HttpData<?>) data).getData() == null) {
            // With no payload the server's errorMsg becomes fallback text; e.g. code 20 on a path
            // with segment XMWFOrganization yields biz_not_valid_unit either way.
            throw ExceptionHandle.handleException(((HttpData<?>) data).getCode(), ((HttpData<?>) data).getMessage(), pathSegments);
        }

        // With a payload present the server message is dropped and only the code and path decide
        // the text.
        throw ExceptionHandle.handleHttpException(((HttpData<?>) data).getCode(), pathSegments);
    }

    /**
     * 请求失败
     *
     * @param call      请求对象
     * @param exception 错误异常
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @NonNull
    @Override
    public Exception requestFail(@NonNull HttpRequest<?> call, @NonNull Exception exception) {
        // Exceptions already of the library's HttpException type, including the three business
        // exceptions, pass through unchanged.
        if (exception instanceof HttpException)//业务请求错误
        {
            if (exception instanceof TokenException) {
                Context context = BaseApplication.getContext();
                // The refresh is requested by broadcast; with no context it is skipped, but the
                // TokenException is still returned.
                Intent intent = new Intent("com.syrovia.xuanma.REFRESH_TOKEN");
                if (context != null) {
                    context.sendBroadcast(intent);
                }
            }
            return exception;
        }

        // SocketTimeoutException and UnknownHostException are both IOExceptions, so they must be
        // tested before the general IOException branch; getActiveNetwork needs API 23, hence the
        // API level on this method.
        if (exception instanceof SocketTimeoutException) {
            // 请求超时
            return new TimeoutException(mApplication.getString(R.string.http_server_out_time), exception);
        } else if (exception instanceof UnknownHostException) {
            // 域名解析错误，有可用网络时视为服务器错误
            if (((ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetwork() != null) {
                // A failed host lookup while a network is active is blamed on the server; without
                // one it counts as no network.
                return new ServerException(mApplication.getString(R.string.http_server_error), exception);
            }

            return new NetworkException(mApplication.getString(R.string.http_network_error), exception);
        } else if (exception instanceof IOException) {
            return new CancelException(mApplication.getString(R.string.http_request_cancel), exception);
        } else {
            return new HttpException(exception.getMessage(), exception);
        }
    }

    /**
     * No response is cached: writeCache reports false and readCache returns null.
     */
    @Override
    public boolean writeCache(HttpRequest call, Response succeed, Object result) {
        return false;
    }

    @Override
    public void downloadSuccess(HttpRequest call, Response response, File file) {

    }

    @Override
    public void downloadStart(HttpRequest call, File file) {

    }

    @Override
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.M)
    public Exception downloadFail(@NonNull HttpRequest<?> call, @NonNull Exception exception) {
        // These three download failures get their message replaced with localized text; any other
        // exception is mapped by requestFail.
        if (exception instanceof ResponseException) {//服务器响应错误异常
            ResponseException httpException = (ResponseException) exception;
            Response failed = httpException.getResponse();
            httpException.setMessage(String.format(mApplication.getString(R.string.http_response_error),
                    failed.code(), failed.message()));
            return httpException;
        } else if (exception instanceof NullBodyException) {//服务器响应内容空异常
            ((NullBodyException) exception).setMessage(mApplication.getString(R.string.http_response_null_body));
            return exception;
        } else if (exception instanceof MD5Exception) {//下载文件MD5校验失败异常
            ((MD5Exception) exception).setMessage(mApplication.getString(R.string.http_response_md5_error));
            return exception;
        } else {
            return requestFail(call, exception);
        }
    }

    @Override
    public Object readCache(HttpRequest call, Type succeed, long contentLength) {
        return null;
    }


    @Override
    public Type getType(Object object) {
        // 获取对象的泛型类型
        return HttpUtils.getGenericType(object);
    }

    @Override
    public void clearCache() {

    }
}
