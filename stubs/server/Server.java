// Stand-in for the app's server (api/XM* endpoints) and for the label cloud's template and print
// calls: a small HTTP server on 127.0.0.1 that keeps users, sessions, SMS codes, organizations and
// SZSBM codes in memory. It sends no SMS: each code it "sends" is printed to its log.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Starts with {@code java -cp <classes and gson> server.Server [port]}, or in-process with
 * {@code new Server(port).start()}. A known path always answers HTTP 200 with the app's envelope
 * {@code {"statusCode":int,"errorMsg":string|null,"resultInfo":T|null}}; request parameters are
 * read from the query, a form body and a JSON body alike (an unknown path answers HTTP 404).
 */
public final class Server {
    /** System property with the port to listen on (0 picks a free one). */
    public static final String PORT_SETTING = "xuanma.server.port";
    /** System property with the host name put into the URLs the server issues for SZSBM codes. */
    public static final String HOST_SETTING = "xuanma.server.host";
    /** System property with the minutes a login session lives without being used. */
    public static final String SESSION_SETTING = "xuanma.server.sessionMinutes";
    public static final int DEFAULT_PORT = 3643;
    public static final String DEFAULT_HOST = "localhost";
    public static final long DEFAULT_SESSION_MINUTES = 7 * 24 * 60;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Accounts accounts;
    final Organizations organizations;
    final Codes codes;
    final Catalogue catalogue;
    final LabelCloud cloud;
    private final HttpServer http;
    private final String host;
    private final Consumer<String> log;

    /** Listens on the port of the {@link #PORT_SETTING} setting (default 3643). */
    public Server() throws IOException {
        this(Integer.getInteger(PORT_SETTING, DEFAULT_PORT));
    }

    public Server(int port) throws IOException {
        this(port, Long.getLong(SESSION_SETTING, DEFAULT_SESSION_MINUTES) * 60_000L, System.out::println);
    }

    /**
     * @param sessionMillis how long a login ID stays valid after its last use
     * @param log           receives one line per request and one per SMS code sent
     */
    public Server(int port, long sessionMillis, Consumer<String> log) throws IOException {
        this.log = log;
        this.host = System.getProperty(HOST_SETTING, DEFAULT_HOST);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.accounts = new Accounts(this, sessionMillis);
        this.organizations = new Organizations(this);
        this.codes = new Codes(this);
        this.catalogue = new Catalogue(this);
        this.cloud = new LabelCloud();
        http.createContext("/", this::handle);
    }

    public Server start() {
        http.start();
        log("listening on " + getBaseUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The port actually bound (useful when the server was created with port 0). */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Base URL of the server under its host name, ending with "/"; SZSBM scan URLs start with it. */
    public String getBaseUrl() {
        return "http://" + host + ":" + getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_SETTING, DEFAULT_PORT);
        new Server(port).start();
    }

    void log(String line) {
        log.accept("[server] " + line);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        try {
            Call call = Call.read(exchange);
            if (call.path.equals(RELEASE_FILE)) {
                // the app's update check reads the newest release from this file
                log(line + " -> release " + RELEASE_VERSION_NAME);
                send(exchange, 200, "text/html; charset=utf-8", "{\"versionCode\":" + RELEASE_VERSION_CODE
                        + ",\"versionName\":\"" + RELEASE_VERSION_NAME + "\",\"description\":\"\"}");
                return;
            }
            boolean cloudPath = call.path.equals("api/version/template") || call.path.equals("api/template") || call.path.equals("api/print");
            int statusCode = 0;
            String errorMsg = null;
            Object resultInfo;
            try {
                resultInfo = route(call);
                if (resultInfo == NOT_FOUND) {
                    log(line + " -> HTTP 404");
                    send(exchange, 404, "text/plain; charset=utf-8", "not found");
                    return;
                }
            } catch (Failure failure) {
                statusCode = failure.statusCode;
                // The label cloud reads an error's text from resultInfo, the app from errorMsg.
                errorMsg = cloudPath ? null : failure.getMessage();
                resultInfo = cloudPath ? failure.getMessage() : null;
            }
            log(line + " -> " + statusCode);
            String body = "{\"statusCode\":" + statusCode + ",\"errorMsg\":" + gson.toJson(errorMsg)
                    + ",\"resultInfo\":" + gson.toJson(resultInfo) + "}";
            send(exchange, 200, "application/json; charset=utf-8", body);
        } catch (RuntimeException e) {
            log(line + " -> 1 " + e);
            send(exchange, 200, "application/json; charset=utf-8", "{\"statusCode\":1,\"errorMsg\":\"服务器内部错误\",\"resultInfo\":null}");
        }
    }

    private static final Object NOT_FOUND = new Object();
    /** The newest release of the app that this server offers: the one in the manifest, so there is no update. */
    static final String RELEASE_FILE = "xuanma_V.html";
    static final int RELEASE_VERSION_CODE = 1;
    static final String RELEASE_VERSION_NAME = "1.0";

    private Object route(Call call) {
        switch (call.path) {
            case "api/XMUser":
                return accounts.user(call);
            case "api/XMWFRegisterCode":
                return accounts.sendCode(call);
            case "api/XMWFGlobal":
                return catalogue.global(call);
            case "api/XMWFSummary":
                return catalogue.summary();
            case "api/XMWFOrganization":
                return organizations.handle(call, accounts.sessionUser(call));
            case "api/XMOrganization":
                return organizations.decode(call, accounts.sessionUser(call));
            case "api/XMWFUrlCode":
                return codes.handle(call, accounts.sessionUser(call));
            case "api/XMWFQRDecode":
                return codes.decode(call, accounts.sessionUser(call));
            case "api/version/template":
                return cloud.templateList(call);
            case "api/template":
                return cloud.template(call);
            case "api/print":
                return cloud.print(call);
            default:
                return NOT_FOUND;
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A business error: the reply carries this status code and message and no data. */
    static final class Failure extends RuntimeException {
        final int statusCode;

        Failure(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    /** One request: its method, path (without leading "/"), query and all parameters merged. */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> params;

        Call(String method, String path, Map<String, String> query, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.params = params;
        }

        static Call read(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
            Map<String, String> query = new LinkedHashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                // The app joins query values unescaped, so "+" is kept as written.
                parsePairs(rawQuery.replace("+", "%2B"), query);
            }
            Map<String, String> params = new LinkedHashMap<>(query);
            byte[] bytes;
            try (InputStream in = exchange.getRequestBody()) {
                bytes = in.readAllBytes();
            }
            String body = new String(bytes, StandardCharsets.UTF_8).trim();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (body.startsWith("{") || (type.contains("json") && !body.isEmpty())) {
                JsonObject object = JsonParser.parseString(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    JsonElement value = entry.getValue();
                    if (!value.isJsonNull()) {
                        params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                }
            } else if (!body.isEmpty()) {
                parsePairs(body, params);
            }
            return new Call(exchange.getRequestMethod().toUpperCase(), path, query, params);
        }

        private static void parsePairs(String text, Map<String, String> into) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String get(String name) {
            return params.get(name);
        }

        /** The parameter's value; a missing or empty one answers status 2. */
        String require(String name) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new Failure(2, "参数非法：" + name);
            }
            return value.trim();
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }
}
