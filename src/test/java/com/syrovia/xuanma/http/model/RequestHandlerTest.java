/*
 * Checks how RequestHandler turns server answers into results and errors. Before each test, a
 * Server runs on a free local port and an HttpConfig with a new handler is installed against it.
 * The first two tests send real requests through the request builders and wait on a
 * RecordingCallback. The rest build an OkHttp Response with answer and pass it straight to
 * requestSuccess through fail, which returns the exception thrown. The cases covered: status 19
 * gives TokenException plus a broadcast, known business statuses give BizException with the app's
 * text, status 7 keeps the server's message, and status 88 gives ResultException with the raw
 * body.
 */
package com.syrovia.xuanma.http.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.syrovia.common.BaseApplication;
import com.syrovia.xuanma.R;
import com.prirarel.http.factory.GsonFactory;
import com.syrovia.xuanma.http.api.organization.OrganizationManagerApi;
import com.syrovia.xuanma.http.api.login.LoginApi;
import com.syrovia.xuanma.http.exception.BizException;
import com.syrovia.xuanma.http.exception.ResultException;
import com.syrovia.xuanma.http.exception.TokenException;
import com.syrovia.xuanma.http.model.login.LoginBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.cache.LoginManager2;
import httpcore.ApplicationLifecycle;
import httpcore.HttpConfig;
import httprequest.RecordingCallback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import requests.GetRequest;
import requests.PostRequest;
import server.Server;

/** How the app reads the server's answers: results, the relogin status and business errors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RequestHandlerTest {
    private Server server;
    private String base;
    private Application app;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server choose a free port, read back through getPort; the empty lambda
        // ignores every line the server hands it.
        server = new Server(0, 60_000L, line -> { }).start();
        base = "http://127.0.0.1:" + server.getPort() + "/";
        app = RuntimeEnvironment.getApplication();
        HttpConfig config = new HttpConfig(new OkHttpClient()).setServer(base);
        // Installed before any request, so the requests in these tests go through this handler to
        // this server.
        config.handler = new RequestHandler(app);
        config.install();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Status 19 (unknown or expired login) becomes a TokenException and asks the screens to log in again. */
    @Test
    public void status19BecomesTokenExceptionAndRefreshBroadcast() {
        // Stores a login whose ID is "expired", which the following request is expected to be
        // answered with status 19 for.
        LoginManager2.getInstance().saveLoginBean(GsonFactory.getSingletonGson().fromJson("{\"loginID\":\"expired\"}", LoginBean.class));
        // The empty body makes an anonymous subclass, which keeps the generic type argument for
        // the handler's getType to read.
        RecordingCallback<HttpData<OrganizationManagerApi.Bean>> callback = new RecordingCallback<HttpData<OrganizationManagerApi.Bean>>() { };
        // As BaseActivity.fetchOrganizations asks for the organizations.
        new request.HttpRequest(ApplicationLifecycle.getInstance()).setApi(new OrganizationManagerApi()).execute(callback);

        // Blocks until the request has ended, so error is set before the asserts read it.
        callback.awaitEnd();
        assertTrue(String.valueOf(callback.error), callback.error instanceof TokenException);
        assertEquals(app.getString(R.string.http_token_error), callback.error.getMessage());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so any broadcasts sent earlier in the test do
        // not matter.
        assertEquals("com.syrovia.xuanma.REFRESH_TOKEN", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    /** A business status shows the app's text for it; endpoint texts come first. */
    @Test
    public void businessStatusBecomesBizExceptionWithMappedMessage() throws Exception {
        RecordingCallback<HttpData<LoginBean>> callback = new RecordingCallback<HttpData<LoginBean>>() { };
        // A known phone with the password "wrong"; the expected answer is status 20, shown as
        // biz_undefine_user.
        new PostRequest(ApplicationLifecycle.getInstance())
                .api(new LoginApi().setPhone("13800138000").setPassword("wrong")).request(callback);

        callback.awaitEnd();
        BizException error = (BizException) callback.error;
        assertEquals(20, error.getStatusCode());
        assertEquals(app.getString(R.string.biz_undefine_user), error.getMessage());

        // Status 33 on the organization path shows the app's biz_has_register_unit text, not the
        // server's "x".
        BizException unit = (BizException) fail(answer("api/XMWFOrganization", "{\"statusCode\":33,\"errorMsg\":\"x\",\"resultInfo\":null}"));
        assertEquals(app.getString(R.string.biz_has_register_unit), unit.getMessage());
    }

    /**
     * A status without a text of the app's shows the server's message (not "null"); status 88
     * hands the raw answer on for the forward.
     */
    @Test
    public void unmappedStatusShowsServerMessageAndForwardKeepsRawJson() throws Exception {
        // Status 7 has no text of the app's, so the server's errorMsg is the message and the
        // status code is kept.
        Exception unmapped = fail(answer("api/XMUser", "{\"statusCode\":7,\"errorMsg\":\"服务暂不可用\",\"resultInfo\":null}"));
        assertEquals("服务暂不可用", unmapped.getMessage());
        assertEquals(7, ((BizException) unmapped).getStatusCode());

        // For status 88, getRequestResult must equal the whole body string as received, not a
        // parsed part of it.
        String forward = "{\"statusCode\":88,\"errorMsg\":null,\"resultInfo\":{\"url\":\"http://127.0.0.1/f\",\"step\":\"1\"}}";
        ResultException result = (ResultException) fail(answer("api/XMWFQRDecode", forward));
        assertEquals(forward, result.getRequestResult());
    }

    /**
     * Builds a 200 OK answer for base plus path with the given JSON body, so the handler can be
     * fed without any network call.
     */
    private Response answer(String path, String json) {
        return new Response.Builder().request(new Request.Builder().url(base + path).build()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(json, MediaType.get("application/json"))).build();
    }

    /**
     * Runs requestSuccess directly, with a GetRequest for LoginApi as its request and
     * HttpData<Object> as the expected type. It returns whatever it throws and fails the test with
     * AssertionError if nothing is thrown.
     */
    private Exception fail(Response response) throws Exception {
        RecordingCallback<HttpData<Object>> callback = new RecordingCallback<HttpData<Object>>() { };
        RequestHandler handler = new RequestHandler(app);
        GetRequest request = new GetRequest(ApplicationLifecycle.getInstance()).api(new LoginApi());
        try {
            handler.requestSuccess(request, response, handler.getType(callback));
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("no exception for " + response);
    }
}
