package httpcore;

import config.IRequestHandler;

import httpconfig.RequestInterceptor;

import okhttp3.OkHttpClient;

/**
 * The HTTP framework's settings: the OkHttp client, the server address the APIs' paths are
 * relative to, the handler that turns responses into results and errors into exceptions, and an
 * optional interceptor. {@link #install()} makes it the one every request uses.
 */
public final class HttpConfig {

    private static volatile HttpConfig sConfig;

    private final OkHttpClient mClient;
    private String mServer;
    /** 请求时是否显示加载框（本框架不显示；由各界面自己显示） */
    public boolean showProgressDialog;
    public IRequestHandler handler;
    public RequestInterceptor interceptor;

    public HttpConfig(OkHttpClient client) {
        mClient = client;
    }

    public static HttpConfig getInstance() {
        return sConfig;
    }

    /**
     * @param server the server address, ending with "/"
     */
    public HttpConfig setServer(String server) {
        mServer = server;
        return this;
    }

    public String getServer() {
        return mServer;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public void install() {
        sConfig = this;
    }
}
