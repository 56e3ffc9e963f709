/*
 * Builds a nohttp request that asks for JSON, always goes to the network, and turns the response
 * body into an object of the given class with fastjson.
 */
package app.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class JsonRestRequest<T> extends RestRequest<T> {
    public Class<T> clazz;

    public JsonRestRequest(String url, Class<T> clazz) {
        this(url, RequestMethod.GET, clazz);
    }

    /**
     * The one-argument-shorter constructor delegates here with GET.
     */
    public JsonRestRequest(String url, RequestMethod requestMethod , Class<T> clazz) {
        super(url, requestMethod);
        setAccept("application/json");
        setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        this.clazz = clazz;
    }

    /**
     * Decodes the body to text through StringRequest's parser, then maps it onto clazz. Any
     * Throwable during mapping is logged and null is returned, so callers must handle a null
     * result.
     */
    @Override
    public T parseResponse(Headers responseHeaders, byte[] responseBody) {
        String result = StringRequest.parseResponseString(responseHeaders, responseBody);
        T jsonObject = null;
        try {
            jsonObject = JSON.parseObject(result, clazz);
        } catch (Throwable e) {
            Log.e(getClass().getName(), e.getMessage());
            Log.e(getClass().getName(), e.getStackTrace().toString());
        }
        return jsonObject;
    }
}
