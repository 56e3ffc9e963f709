// Tests of the stand-in for the app's server: the rules the app relies on, called over HTTP with
// the paths, parameters and bodies the app's API classes send.
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerTest {
    private static final String ORGANIZATION = "91110108MA01ABCDEN";
    private static final String DEVICE = "=Atestdevice==";

    private final List<String> log = new CopyOnWriteArrayList<>();
    private final HttpClient client = HttpClient.newHttpClient();
    private Server server;

    @Before
    public void start() throws Exception {
        server = new Server(0, 60_000L, log::add).start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void registerWithSmsCodeThenLogin() throws Exception {
        String phone = "13800138000";
        assertEquals(0, call("POST", "api/XMWFRegisterCode?mobile=" + phone, "{\"templateCode\":0}").get("statusCode").getAsInt());
        String code = smsCode(phone);
        // A wrong code is refused and the code stays usable.
        assertEquals(62, call("POST", "api/XMUser?uniDevID=" + DEVICE, "phone=" + phone + "&password=H1&verifyCode=000000x").get("statusCode").getAsInt());
        assertEquals(0, call("POST", "api/XMUser?uniDevID=" + DEVICE, "name=n&phone=" + phone + "&password=H1&verifyCode=" + code).get("statusCode").getAsInt());
        assertEquals(33, call("POST", "api/XMWFRegisterCode?mobile=" + phone, "{\"templateCode\":0}").get("statusCode").getAsInt());

        JsonObject login = call("POST", "api/XMUser", "phone=" + phone + "&password=H1");
        assertEquals(0, login.get("statusCode").getAsInt());
        JsonObject bean = login.getAsJsonObject("resultInfo");
        assertEquals(phone, bean.get("phone").getAsString());
        assertFalse(bean.get("loginID").getAsString().isEmpty());

        JsonObject wrong = call("POST", "api/XMUser", "phone=" + phone + "&password=H2");
        assertEquals(20, wrong.get("statusCode").getAsInt());
        assertEquals("手机号或密码错误", wrong.get("errorMsg").getAsString());
        assertTrue(wrong.get("resultInfo").isJsonNull());
    }

    @Test
    public void deviceLoginHasNoPhoneAndUnknownOrExpiredLoginAnswers19() throws Exception {
        JsonObject bean = call("POST", "api/XMUser", "phone=" + DEVICE).getAsJsonObject("resultInfo");
        assertEquals("", bean.get("phone").getAsString());
        String loginID = bean.get("loginID").getAsString();
        assertEquals(0, call("GET", "api/XMWFOrganization?loginID=" + loginID, null).get("statusCode").getAsInt());
        assertEquals(19, call("GET", "api/XMWFOrganization?loginID=unknown", null).get("statusCode").getAsInt());

        Server shortLived = new Server(0, 0L, log::add).start();
        try {
            String base = "http://127.0.0.1:" + shortLived.getPort() + "/";
            String expired = call(base, "POST", "api/XMUser", "phone=" + DEVICE).getAsJsonObject("resultInfo").get("loginID").getAsString();
            assertEquals(19, call(base, "GET", "api/XMUser?loginID=" + expired, null).get("statusCode").getAsInt());
        } finally {
            shortLived.stop();
        }
    }

    @Test
    public void organizationsCreateListDelete() throws Exception {
        String user = "api/XMWFOrganization?loginID=" + deviceLogin();
        String body = "{\"organizationCode\":\"" + ORGANIZATION + "\",\"organizationName\":\"测试单位\",\"contactName\":\"张三\",\"contactNumber\":\"13900000000\"}";
        assertEquals(0, call("POST", user, body).get("statusCode").getAsInt());
        assertEquals(33, call("POST", user, body).get("statusCode").getAsInt());
        assertEquals(24, call("PUT", user + "&organizationCode=" + ORGANIZATION, body).get("statusCode").getAsInt());
        JsonArray list = call("GET", user, null).getAsJsonObject("resultInfo").getAsJsonArray("organizations");
        assertEquals(1, list.size());
        assertEquals("测试单位", list.get(0).getAsJsonObject().get("organizationName").getAsString());

        JsonObject decoded = call("GET", "api/XMOrganization?loginID=" + user.substring(user.indexOf('=') + 1)
                + "&contentToExtractUniScID=" + encode("http://example.org/q?uniscid=" + ORGANIZATION) + "&z=x", null);
        assertEquals("测试单位", decoded.getAsJsonObject("resultInfo").get("entName").getAsString());

        assertEquals(0, call("DELETE", user + "&organizationCode=" + ORGANIZATION, null).get("statusCode").getAsInt());
        assertEquals(0, call("GET", user, null).getAsJsonObject("resultInfo").getAsJsonArray("organizations").size());
        assertEquals(20, call("DELETE", user + "&organizationCode=" + ORGANIZATION, null).get("statusCode").getAsInt());
    }

    @Test
    public void reservedCodeIsSavedAndItsQrDecodes() throws Exception {
        String loginID = deviceLogin();
        String codes = "api/XMWFUrlCode?loginID=" + loginID;
        JsonObject reserved = call("GET", codes + "&organizationCode=" + ORGANIZATION + "&collectDate=2024-03-16&wfCode=900-041-49", null)
                .getAsJsonObject("resultInfo");
        String szsbm = reserved.get("SZSBM").getAsString();
        String scanUrl = reserved.get("scanUrl").getAsString();
        assertTrue(szsbm.matches(ORGANIZATION + "90004149" + "20240316" + "0001"));
        assertTrue(scanUrl.startsWith(server.getBaseUrl()));
        // The app sends a scanned text to the server only when the server's pattern matches it.
        String pattern = call("GET", "api/XMWFGlobal?token=1&type=qrDecodePattern", null)
                .getAsJsonObject("resultInfo").get("qrDecodePattern").getAsString();
        assertTrue(Pattern.compile(pattern, Pattern.MULTILINE).matcher(scanUrl).find());

        String form = "{\"organizationCode\":\"" + ORGANIZATION + "\",\"organizationName\":\"测试单位\",\"wfCode\":\"900-041-49\","
                + "\"collectDate\":\"2024-03-16\",\"templateID\":\"WF100X100\",\"templateType\":4,"
                + "\"keyValues\":\"[{\\\"k\\\":\\\"废物名称\\\",\\\"v\\\":\\\"废包装桶\\\"},{\\\"k\\\":\\\"危险特性\\\",\\\"v\\\":\\\"毒性、感染性\\\"}]\"}";
        JsonObject saved = call("POST", codes + "&SZSBM=" + szsbm + "&create=1", form);
        assertEquals(szsbm, saved.getAsJsonObject("resultInfo").getAsJsonObject("szsbmInfo").get("SZSBM").getAsString());
        assertEquals(28, call("POST", codes + "&SZSBM=" + szsbm + "&create=1", form).get("statusCode").getAsInt());

        JsonObject decoded = call("POST", "api/XMWFQRDecode?loginID=" + loginID + "&m=0&q=" + encode(scanUrl) + "&z=z", "{}");
        JsonObject info = decoded.getAsJsonObject("resultInfo").getAsJsonObject("decodedInfo");
        assertEquals(szsbm, info.get("savedSZSBM").getAsString());
        assertEquals("废包装桶", info.get("wasteName").getAsString());
        assertEquals(2, info.getAsJsonArray("wasteWFWXTX").size());
        assertEquals(21, call("POST", "api/XMWFQRDecode?loginID=" + loginID + "&m=0&q=" + encode(server.getBaseUrl() + "xmwf/none") + "&z=z", "{}")
                .get("statusCode").getAsInt());
    }

    @Test
    public void incrementalListFlagsDeletedCode() throws Exception {
        String codes = "api/XMWFUrlCode?loginID=" + deviceLogin();
        String form = "{\"organizationCode\":\"" + ORGANIZATION + "\",\"wfCode\":\"900-249-08\",\"collectDate\":\"2024-03-16\",\"keyValues\":\"[]\"}";
        String szsbm = call("POST", codes + "&SZSBM=&create=1", form).getAsJsonObject("resultInfo")
                .getAsJsonObject("szsbmInfo").get("SZSBM").getAsString();
        JsonObject full = call("GET", codes + "&organizationCode=" + ORGANIZATION + "&timeVersion=", null).getAsJsonObject("resultInfo");
        assertEquals(1, full.getAsJsonArray("SZSBMInfos").size());
        String version = full.get("maxTimeVersion").getAsString();
        assertEquals(0, call("GET", codes + "&organizationCode=" + ORGANIZATION + "&timeVersion=" + version, null)
                .getAsJsonObject("resultInfo").getAsJsonArray("SZSBMInfos").size());

        assertEquals(0, call("DELETE", codes + "&SZSBM=" + szsbm, null).get("statusCode").getAsInt());
        JsonArray changed = call("GET", codes + "&organizationCode=" + ORGANIZATION + "&timeVersion=" + version, null)
                .getAsJsonObject("resultInfo").getAsJsonArray("SZSBMInfos");
        assertEquals(1, changed.size());
        assertEquals(szsbm, changed.get(0).getAsJsonObject().get("SZSBM").getAsString());
        assertEquals(1, changed.get(0).getAsJsonObject().get("state").getAsInt());
    }

    private String deviceLogin() throws Exception {
        return call("POST", "api/XMUser", "phone=" + DEVICE).getAsJsonObject("resultInfo").get("loginID").getAsString();
    }

    private String smsCode(String phone) {
        for (String line : log) {
            Matcher matcher = Pattern.compile("SMS to " + phone + " .*code ([0-9]{6})").matcher(line);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        throw new AssertionError("no SMS code logged for " + phone);
    }

    private JsonObject call(String method, String path, String body) throws Exception {
        return call("http://127.0.0.1:" + server.getPort() + "/", method, path, body);
    }

    /** A body starting with "{" goes as JSON, any other as a form, as the app's request classes send them. */
    private JsonObject call(String base, String method, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        if (body == null) {
            request.method(method, HttpRequest.BodyPublishers.noBody());
        } else {
            request.header("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
            request.method(method, HttpRequest.BodyPublishers.ofString(body));
        }
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        assertEquals(200, response.statusCode());
        JsonElement json = JsonParser.parseString(response.body());
        return json.getAsJsonObject();
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
