package com.yanzhenjie.nohttp.rest;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestQueueTest {
    private HttpServer server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/user", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + body);
            byte[] answer = "{\"statusCode\":0,\"name\":\"张三\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * ApiResult and the update check send their form over HTTP and read the answer in the listener,
     * on the main thread, in the order start, result, finish.
     */
    @Test
    public void requestReachesServerAndAnswerComesToListenerOnMainThread() {
        Request<String> request = NoHttp.createStringRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/api/user", RequestMethod.POST);
        request.add(Collections.singletonMap("phone", "13800000000"));

        NoHttp.newRequestQueue(1).add(7, request, new RecordingListener());
        waitForEvent("finish 7");

        assertEquals(Collections.singletonList("POST phone=13800000000"), received);
        assertEquals("start 7", events.get(0));
        assertEquals("succeed 7 200 {\"statusCode\":0,\"name\":\"张三\"}", events.get(1));
    }

    /**
     * With no server the listener gets onFailed with the exception, which ApiResult sorts into
     * timeout or network errors.
     */
    @Test
    public void unreachableServerIsReportedAsFailureWithItsException() {
        int port = server.getAddress().getPort();
        server.stop(0);
        Request<String> request = NoHttp.createStringRequest("http://127.0.0.1:" + port + "/api/user");

        NoHttp.newRequestQueue(1).add(1, request, new RecordingListener());
        waitForEvent("finish 1");

        assertTrue(events.toString(), events.get(1).startsWith("failed 1 0 "));
    }

    private void waitForEvent(String event) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!events.contains(event)) {
            assertTrue("no " + event + " in " + events, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private class RecordingListener implements OnResponseListener<String> {
        @Override
        public void onStart(int what) {
            record("start " + what);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            record("succeed " + what + " " + response.responseCode() + " " + response.get());
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            assertNotNull(response.getException());
            record("failed " + what + " " + response.responseCode() + " " + response.getException().getClass().getSimpleName());
        }

        @Override
        public void onFinish(int what) {
            record("finish " + what);
        }

        private void record(String event) {
            assertTrue(event + " off the main thread", Looper.myLooper() == Looper.getMainLooper());
            events.add(event);
        }
    }
}
