package httprequest;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.prirarel.http.annotation.HttpIgnore;
import com.prirarel.http.factory.GsonFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;

import callback.OnHttpListener;

import config.IRequestHandler;

import httpconfig.RequestApi;
import httpconfig.RequestHost;
import httpconfig.RequestInterceptor;
import httpconfig.RequestType;

import httpcore.HttpConfig;

import httpmodel.BodyType;
import httpmodel.HttpHeaders;
import httpmodel.HttpParams;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the server, for one API object (see {@link RequestApi}): a subclass per HTTP
 * method gives {@link #getRequestMethod()}.
 * <ul>
 * <li>URL: the API's host ({@link RequestHost}) or else the configured server, then
 * {@link RequestApi#getApi()}.</li>
 * <li>Parameters: the API object's fields that are not static, transient or {@link HttpIgnore},
 * and not null. GET and DELETE add them to the query; POST and PUT send them as a JSON object when
 * the API declares {@link BodyType#JSON}, else as url-encoded form fields.</li>
 * <li>The request runs on OkHttp's threads; the configured handler turns the response into the
 * type the callback asks for, or the failure into an exception; the callback gets start, result or
 * error, and end on the main thread.</li>
 * <li>The lifecycle owner (a screen) bounds the request: it is cancelled when the owner is
 * destroyed and then delivers nothing.</li>
 * </ul>
 * The calls that set the API ({@code api}, {@code setApi}, {@code request(api)}) and that send
 * ({@code request(callback)}, {@code execute}, {@code enqueue}) are the callers' names of the same
 * two steps.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class HttpRequest<T extends HttpRequest<?>> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final LifecycleOwner mLifecycleOwner;
    private RequestApi mRequestApi;

    public HttpRequest(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    /** GET, POST, PUT or DELETE. */
    @NonNull
    public abstract String getRequestMethod();

    public T api(RequestApi api) {
        mRequestApi = api;
        return (T) this;
    }

    public T setApi(RequestApi api) {
        return api(api);
    }

    public T request(RequestApi api) {
        return api(api);
    }

    public void request(OnHttpListener<?> listener) {
        send(listener);
    }

    public void execute(OnHttpListener<?> listener) {
        send(listener);
    }

    public void enqueue(OnHttpListener<?> listener) {
        send(listener);
    }

    public RequestApi getRequestApi() {
        return mRequestApi;
    }

    /** The API object's parameter fields and their values (see the class comment). */
    public HttpParams getApiParams() {
        HttpParams params = new HttpParams();
        for (Class<?> type = mRequestApi.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(HttpIgnore.class)) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(mRequestApi);
                    if (value != null) {
                        params.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    /** The body type the API declares; FORM when it declares none. */
    public BodyType getBodyType() {
        if (mRequestApi instanceof RequestType) {
            return ((RequestType) mRequestApi).getBodyType();
        }
        return BodyType.FORM;
    }

    /**
     * Builds the OkHttp request from the URL, the parameters and the headers, per the class
     * comment.
     */
    @NonNull
    protected Request createRequest(@NonNull String url, @NonNull HttpParams params, @NonNull HttpHeaders headers) {
        String method = getRequestMethod();
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        HttpUrl httpUrl = HttpUrl.get(url);
        if ("GET".equals(method) || "DELETE".equals(method)) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, Object> param : params.getParams().entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), toText(param.getValue()));
            }
            return builder.url(urlBuilder.build()).method(method, null).build();
        }
        RequestBody body;
        if (getBodyType() == BodyType.JSON) {
            body = RequestBody.create(GsonFactory.getSingletonGson().toJson(params.getParams()), JSON);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params.getParams().entrySet()) {
                form.add(param.getKey(), toText(param.getValue()));
            }
            body = form.build();
        }
        return builder.url(httpUrl).method(method, body).build();
    }

    private static String toText(Object value) {
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return String.valueOf(value);
        }
        return GsonFactory.getSingletonGson().toJson(value);
    }

    private String getUrl() {
        String host = mRequestApi instanceof RequestHost ? ((RequestHost) mRequestApi).getHost() : null;
        if (host == null) {
            host = HttpConfig.getInstance().getServer();
        }
        return host + mRequestApi.getApi();
    }

    private boolean isOwnerDestroyed() {
        return mLifecycleOwner != null && mLifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    private void send(OnHttpListener listener) {
        // Lifecycle observers are added on the main thread only.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(() -> send(listener));
            return;
        }
        if (isOwnerDestroyed()) {
            return;
        }
        HttpConfig config = HttpConfig.getInstance();
        IRequestHandler handler = config.handler;
        RequestInterceptor interceptor = config.interceptor;
        HttpParams params = getApiParams();
        HttpHeaders headers = new HttpHeaders();
        if (interceptor != null) {
            interceptor.interceptArguments(this, params, headers);
        }
        Request request = createRequest(getUrl(), params, headers);
        if (interceptor != null) {
            request = interceptor.interceptRequest(this, request);
        }
        Call call = config.getClient().newCall(request);
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                call.cancel();
            }
        };
        if (mLifecycleOwner != null) {
            mLifecycleOwner.getLifecycle().addObserver(observer);
        }
        Type type = handler.getType(listener);
        listener.onRequestStart(call);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Object result;
                try {
                    Response intercepted = interceptor != null ? interceptor.interceptResponse(HttpRequest.this, response) : response;
                    result = handler.requestSuccess(HttpRequest.this, intercepted, type);
                } catch (Exception e) {
                    fail(e);
                    return;
                }
                deliver(() -> listener.onSuccess(result));
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                fail(e);
            }

            private void fail(Exception e) {
                Exception error = handler.requestFail(HttpRequest.this, e);
                deliver(() -> listener.onError(error));
            }

            private void deliver(Runnable result) {
                MAIN_HANDLER.post(() -> {
                    if (mLifecycleOwner != null) {
                        mLifecycleOwner.getLifecycle().removeObserver(observer);
                    }
                    if (isOwnerDestroyed()) {
                        return;
                    }
                    result.run();
                    listener.onRequestEnd(call);
                });
            }
        });
    }
}
