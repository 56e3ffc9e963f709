/*
 * Before each test, starts a local Server, installs an HttpConfig aimed at its port whose
 * interceptor records every outgoing OkHttp Request, and stops the server afterwards. The first
 * test sends four API objects through three request types and compares the method, path, query and
 * body as rendered by describe. The second test binds a GET to a hand-driven LifecycleOwner,
 * destroys that owner at once, and checks that the callback saw only its start.
 */
package httprequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.xuanma.http.api.global.GlobalApi;
import com.syrovia.xuanma.http.api.login.LoginApi;
import com.syrovia.xuanma.http.api.login.SendMessageApi;
import com.syrovia.xuanma.http.api.login.UserRegisterApi;
import com.syrovia.xuanma.http.model.HttpData;
import com.syrovia.xuanma.http.model.RequestHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import httpconfig.RequestInterceptor;
import httpcore.ApplicationLifecycle;
import httpcore.HttpConfig;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Buffer;
import request.QueryRequest;
import requests.GetRequest;
import server.Server;

/** The request framework against the server stand-in: what goes over the wire, and the lifecycle bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HttpRequestTest {
    private Server server;
    private final List<Request> sent = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new Server(0, 60_000L, line -> { }).start();
        // The URL uses getPort() rather than the 0 passed in, so the real listening port comes
        // from the started server.
        HttpConfig config = new HttpConfig(new OkHttpClient()).setServer("http://127.0.0.1:" + server.getPort() + "/");
        config.handler = new RequestHandler(RuntimeEnvironment.getApplication());
        // The request goes back unchanged; the interceptor only records what goes over the wire,
        // in send order, for describe.
        config.interceptor = new RequestInterceptor() {
            @Override
            public Request interceptRequest(HttpRequest<?> httpRequest, Request request) {
                sent.add(request);
                return request;
            }
        };
        // Handler and interceptor are set on config before install(), so both are in effect for
        // every request in the tests.
        config.install();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Parameters are the API object's fields: @HttpIgnore ones stay in the API's own path, null
     * ones are left out, ints are always sent; a JSON API gets a JSON body, others a form, and
     * GET puts them in the query.
     */
    @Test
    public void parametersFollowTheApiObjectsFields() throws Exception {
        send(new request.HttpRequest(ApplicationLifecycle.getInstance())
                .api(new SendMessageApi().setMobile("13800138000").setTemplateCode(2)));
        send(new request.HttpRequest(ApplicationLifecycle.getInstance())
                .api(new UserRegisterApi().setPhone("13800138000").setPassword("secret").setVerifyCode("123456")));
        // The space and plus in "L 1+2" are encoded in the query as %20 and %2B, giving
        // loginID=L%201%2B2.
        send(new QueryRequest(ApplicationLifecycle.getInstance()).api(new LoginApi().setLoginID("L 1+2")));
        // TypeEnum.VERSION goes out as type=classVersion; the token is not known ahead, so the
        // expected line copies it from the recorded request.
        send(new GetRequest(ApplicationLifecycle.getInstance()).api(new GlobalApi().setType(GlobalApi.TypeEnum.VERSION)));

        assertEquals(Arrays.asList("POST /api/XMWFRegisterCode?mobile=13800138000 {\"templateCode\":2}",
                "POST /api/XMUser?uniDevID=" + BaseApplication.getUniqueDeviceId()
                        + " phone=13800138000&password=" + StringUtils.encodeKey("secret") + "&verifyCode=123456",
                "GET /api/XMUser?loginID=L%201%2B2 ",
                "GET /api/XMWFGlobal?token=" + sent.get(3).url().queryParameter("token") + "&type=classVersion "), describe(sent));
        // Only the first, JSON, request is checked for its content type.
        assertEquals("application/json; charset=utf-8", String.valueOf(sent.get(0).body().contentType()));
    }

    /** A screen that is closed while its request runs gets nothing more, and the call is cancelled. */
    @Test
    public void destroyedOwnerCancelsTheCallAndGetsNoResult() {
        Screen screen = new Screen();
        // Starting from RESUMED means the request is issued while the owner is live.
        screen.registry.setCurrentState(Lifecycle.State.RESUMED);
        RecordingCallback<HttpData<Object>> callback = new RecordingCallback<HttpData<Object>>() { };
        new GetRequest(screen).api(new GlobalApi().setType(GlobalApi.TypeEnum.LIST)).request(callback);
        screen.registry.setCurrentState(Lifecycle.State.DESTROYED);

        callback.idleFor(1_000, false);
        // The log holds only start, so neither a result nor an end reached the callback after the
        // owner was destroyed.
        assertEquals(Arrays.asList("start"), callback.events);
        assertNull(callback.result);
    }

    private static void send(HttpRequest<?> request) {
        RecordingCallback<HttpData<Object>> callback = new RecordingCallback<HttpData<Object>>() { };
        request.request(callback);
        // Waiting for the end before returning keeps the requests sequential, so sent lists them
        // in call order.
        callback.awaitEnd();
    }

    private static List<String> describe(List<Request> requests) throws Exception {
        List<String> lines = new ArrayList<>();
        for (Request request : requests) {
            Buffer body = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(body);
            }
            // Each request becomes "METHOD path?query body"; a request with no body gives an empty
            // text after the last space, and a URL without a query prints "null".
            lines.add(request.method() + " " + request.url().encodedPath() + "?" + request.url().encodedQuery() + " " + body.readUtf8());
        }
        return lines;
    }

    /**
     * A minimal LifecycleOwner whose state the test sets directly through registry, with no
     * activity involved.
     */
    private static final class Screen implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
