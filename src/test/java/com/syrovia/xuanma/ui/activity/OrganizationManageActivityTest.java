/*
 * Covers the organization screens against a fresh test server for each test. Helpers post and list
 * organizations straight through the server's API as the app's current login, so data can be set
 * up and checked without the UI. Tests open the list from Home's menu, create by hand or from a QR
 * picture handed to AppDriver.camera, edit, delete, and pick an organization for the new form or
 * the codes screen. Some tests first run HomeActivity.fetchOrganizations and settle, so the app
 * holds the list before the server is changed or stopped.
 */
package com.syrovia.xuanma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.prirarel.widget.layout.SelectView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.cache.LoginManager2;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import app.cache.OrganizationCache;
import start.AppDriver;

/**
 * Organizations from Home's menu: list and search, create by hand, from a scanned credit-code QR
 * and from a licence photo, edit, delete from the list and from the detail screen, choose one for
 * the codes screen and the new form's default. Each test runs against a new server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationManageActivityTest extends AppTestBase {
    /**
     * Two eighteen-character credit codes. CODE_A's last character matters: changing it to 8 makes
     * the hand-entry check fail.
     */
    static final String CODE_A = "91440300MA5G000A17";
    static final String CODE_B = "91330106MA2H0P0Q3K";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Each test has a server of its own (on the port the app knows). */
    @Before
    public void newServer() throws IOException {
        // Started before each test, so organizations added in one test never show in another.
        AppDriver.startServer();
    }

    /** Calls the server stand-in as the app's device account and returns the resultInfo. */
    static JsonObject api(String method, String path, String json) throws IOException {
        // loginID is appended with & when the path already has a query and with ? otherwise:
        // api/X?a=1 becomes api/X?a=1&loginID=<id>.
        String url = AppDriver.server().getBaseUrl().replace("localhost", "127.0.0.1") + path
                + (path.contains("?") ? "&" : "?") + "loginID=" + LoginManager2.getInstance().getLoginId();
        // A null json sends no body, as the GET calls do.
        RequestBody body = json == null ? null : RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).method(method, body).build()).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Any status other than 0 fails the test, with the whole answer as the failure
            // message.
            assertEquals(answer.toString(), 0, answer.get("statusCode").getAsInt());
            // Returns null when resultInfo is JSON null, so callers that read from the result need
            // a call that answers with an object.
            return answer.get("resultInfo").isJsonNull() ? null : answer.getAsJsonObject("resultInfo");
        }
    }

    static void addOrganization(String code, String name, String contactName) throws IOException {
        // The contact number is fixed; only the code, name and contact vary between calls.
        api("POST", "api/XMWFOrganization", "{\"organizationCode\":\"" + code + "\",\"organizationName\":\"" + name
                + "\",\"contactName\":\"" + contactName + "\",\"contactNumber\":\"13900000000\"}");
    }

    static JsonArray organizationsOnServer() throws IOException {
        // Reads the organizations array of resultInfo in the order the server returns it; tests
        // that read get(0) rely on that order.
        return api("GET", "api/XMWFOrganization", null).getAsJsonArray("organizations");
    }

    /** A picture of a QR code holding the text, for the camera stand-in. */
    File qrPicture(String text) throws Exception {
        // Builds a 400 by 400 QR bitmap with the HMS scan library and writes it as PNG into a new
        // file in the rule's temporary folder, which JUnit removes after the test.
        Bitmap qr = ScanUtil.buildBitmap(text, HmsScanBase.QRCODE_SCAN_TYPE, 400, 400, new HmsBuildBitmapOption.Creator().create());
        File picture = folder.newFile();
        try (OutputStream out = new FileOutputStream(picture)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    @Test
    public void listFiltersBySearchAndPullToRefreshShowsNewOnes() throws Exception {
        app = AppDriver.startAtHome();
        addOrganization(CODE_A, "东方化工有限公司", "张三");
        addOrganization(CODE_B, "西湖电镀厂", "李四");
        app.tap("产生单位管理");
        // The test waits on one name and then checks the other with shows, so both rows must
        // arrive in the same load.
        app.waitFor("西湖电镀厂");
        assertTrue(app.shows("东方化工有限公司"));

        // Search matches the contact name: 李四 leaves only 西湖电镀厂.
        app.type("organization_search_view", "李四");
        app.waitFor("西湖电镀厂");
        assertFalse(app.shows("东方化工有限公司"));
        // Search also matches the credit code regardless of letter case: the lowercase tail
        // ma5g000a17 matches CODE_A.
        app.type("organization_search_view", "ma5g000a17");
        app.waitFor("东方化工有限公司");
        assertFalse(app.shows("西湖电镀厂"));

        app.type("organization_search_view", "");
        addOrganization("91120116MA05KN8W2G", "北辰制药厂", "王五");
        // onRefresh is called directly on the activity in place of a pull gesture; afterwards the
        // adapter holds all three organizations.
        app.top(OrganizationManageActivity.class).onRefresh();
        app.waitFor("北辰制药厂");
        assertEquals(3, app.top(OrganizationManageActivity.class).adapter.getItemCount());
    }

    @Test
    public void aSearchWithoutMatchesCoversTheRowsFromBefore() throws Exception {
        app = AppDriver.startAtHome();
        addOrganization(CODE_A, "东方化工有限公司", "张三");
        app.tap("产生单位管理");
        View row = app.view("东方化工有限公司");
        int[] at = new int[2];
        // The row's window position is taken before the search empties the list.
        row.getLocationInWindow(at);
        app.type("organization_search_view", "没有这个单位");
        app.waitFor("暂无数据");
        View window = app.top().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later, 5 pixels inside where the row was, make a tap
        // on the spot the old row covered.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        app.settle();
        // The list is still on top: the empty view covers the old rows, so the tap opens no detail
        // screen.
        app.top(OrganizationManageActivity.class);
    }

    @Test
    public void aNewFormChoosesTheDefaultOrganization() throws Exception {
        app = AppDriver.startAtHome();
        addOrganization(CODE_A, "东方化工有限公司", "张三");
        addOrganization(CODE_B, "西湖电镀厂", "李四");
        app.tap("危废标签打印");
        app.top(NewWFFormActivity.class);
        app.tap("select_wf_organization");
        app.waitFor("西湖电镀厂");
        // When opened for choosing, the list shows no delete buttons.
        assertEquals(null, app.view("organization_delete"));
        app.tap("西湖电镀厂");
        app.top(NewWFFormActivity.class);
        assertTrue(app.shows("西湖电镀厂"));
        // The choice is kept as the default organization in OrganizationCache.
        assertEquals(CODE_B, OrganizationCache.getInstance().getDefaultOrganization().getOrganizationCode());
    }

    @Test
    public void withoutTheServerTheListShowsTheOrganizationsLastFetched() throws Exception {
        app = AppDriver.startAtHome();
        addOrganization(CODE_A, "东方化工有限公司", "张三");
        // Fetching while the server runs leaves the list in the app's cache, which the list screen
        // still shows after stopServer.
        app.top(HomeActivity.class).fetchOrganizations();
        app.settle();
        AppDriver.stopServer();
        app.tap("产生单位管理");
        app.waitFor("东方化工有限公司");
        assertFalse(app.shows("暂无数据"));
    }

    @Test
    public void createByHandChecksTheCreditCode() {
        app = AppDriver.startAtHome();
        app.tap("产生单位管理");
        app.tap("title_bar.right");
        app.tap("手动填写");
        app.top(OrganizationActivity.class);
        app.tap("单位名称");
        app.type("dialog_input", "东方化工有限公司");
        app.tap("确定");
        app.tap("统一社会信用代码");
        // This differs from CODE_A only in its last character; saving is refused with the format
        // toast and the screen stays open.
        app.type("dialog_input", "91440300MA5G000A18");
        app.tap("确定");
        app.tap("title_bar.right");
        assertEquals("统一社会信用代码格式不正确", app.lastToast());
        app.top(OrganizationActivity.class);

        app.tap("统一社会信用代码");
        // A space and lowercase letters are accepted. The saved code shows as 914************A17:
        // the first three and last three of eighteen characters with twelve stars between.
        app.type("dialog_input", "91440300 ma5g000a17");
        app.tap("确定");
        app.tap("联系人");
        app.type("dialog_input", "张三");
        app.tap("确定");
        app.tap("title_bar.right");
        app.waitFor("企业注册成功！");
        app.top(OrganizationManageActivity.class);
        assertTrue(app.shows("东方化工有限公司"));
        assertEquals("914************A17", app.text("organization_code"));
    }

    @Test
    public void createFromAScannedCreditCodeQr() throws Exception {
        app = AppDriver.startAtHome();
        app.tap("产生单位管理");
        app.tap("title_bar.right");
        app.tap("扫码识别");
        // The QR holds a URL whose uniscid parameter carries the code, and the form's code row
        // gets just that value.
        app.camera(qrPicture("https://www.gsxt.gov.cn/corp?uniscid=" + CODE_B));
        app.waitFor("OrganizationActivity");
        assertEquals(CODE_B, value("select_organization_code"));
        app.tap("单位名称");
        app.type("dialog_input", "西湖电镀厂");
        app.tap("确定");
        app.tap("title_bar.right");
        app.waitFor("企业注册成功！");
        assertEquals(CODE_B, organizationsOnServer().get(0).getAsJsonObject().get("organizationCode").getAsString());
    }

    @Test
    public void createFromALicencePhoto() throws Exception {
        app = AppDriver.startAtHome();
        app.tap("产生单位管理");
        app.tap("title_bar.right");
        app.tap("营业执照识别");
        // The licence option opens the OCR camera screen, and the picture handed to it also
        // carries a QR code.
        app.top(com.baidu.ocr.ui.camera.CameraActivity.class);
        // Here uniscid is followed by &type=1, and the row still gets only CODE_A.
        app.camera(qrPicture("http://www.gsxt.gov.cn/licence?uniscid=" + CODE_A + "&type=1"));
        app.waitFor("OrganizationActivity");
        assertEquals(CODE_A, value("select_organization_code"));
        app.tap("单位名称");
        app.type("dialog_input", "东方化工有限公司");
        app.tap("确定");
        app.tap("title_bar.right");
        app.waitFor("企业注册成功！");
        assertTrue(app.shows("东方化工有限公司"));
    }

    @Test
    public void editShowsTheCodeMaskedAndSavesTheChanges() throws Exception {
        app = AppDriver.startAtHome();
        addOrganization(CODE_A, "东方化工有限公司", "张三");
        app.tap("产生单位管理");
        app.tap("organization_edit");
        app.top(OrganizationActivity.class);
        // Editing shows the code masked and offers no licence OCR picker.
        assertEquals("914************A17", value("select_organization_code"));
        assertEquals(null, app.view("select_image_ocr"));
        app.tap("联系人");
        app.type("dialog_input", "赵六");
        app.tap("确定");
        app.tap("title_bar.right");
        app.waitFor("修改企业信息成功！");
        app.top(OrganizationManageActivity.class);
        // The server keeps the full code and the name; only the contact changes.
        JsonObject saved = organizationsOnServer().get(0).getAsJsonObject();
        assertEquals(CODE_A, saved.get("organizationCode").getAsString());
        assertEquals("赵六", saved.get("contactName").getAsString());
        assertEquals("东方化工有限公司", saved.get("organizationName").getAsString());
    }

    @Test
    public void deleteFromTheDetailScreen() throws Exception {
        app = AppDriver.startAtHome();
        addOrganization(CODE_A, "东方化工有限公司", "张三");
        app.tap("产生单位管理");
        app.tap("东方化工有限公司");
        // Tapping the name opens the detail screen; 删除产生单位 asks and the dialog's 删除 confirms.
        app.tap("删除产生单位");
        app.tap("删除");
        app.waitFor("删除成功！");
        app.top(OrganizationManageActivity.class);
        assertEquals(0, organizationsOnServer().size());
        assertTrue(app.shows("暂无数据"));
    }

    @Test
    public void deleteFromTheList() throws Exception {
        app = AppDriver.startAtHome();
        addOrganization(CODE_A, "东方化工有限公司", "张三");
        addOrganization(CODE_B, "西湖电镀厂", "李四");
        app.tap("产生单位管理");
        // The search leaves one row, so the single organization_delete button belongs to 西湖电镀厂.
        app.type("organization_search_view", "西湖");
        app.tap("organization_delete");
        app.tap("删除");
        app.waitFor("删除成功！");
        JsonArray left = organizationsOnServer();
        assertEquals(1, left.size());
        assertEquals(CODE_A, left.get(0).getAsJsonObject().get("organizationCode").getAsString());
    }

    @Test
    public void theCodesScreenChoosesItsOrganizationFromTheList() throws Exception {
        app = AppDriver.startAtHome();
        addOrganization(CODE_A, "东方化工有限公司", "张三");
        app.top(HomeActivity.class).fetchOrganizations();
        app.settle();
        app.tap("数字识别码管理");
        // The codes screen's title shows its organization masked: 东方化工有限公司 becomes 东*司.
        assertEquals("东*司", app.text("title_bar.left"));

        // B is added after the app's fetch, so its showing in the chooser means the chooser loads
        // the list from the server again.
        addOrganization(CODE_B, "西湖电镀厂", "李四");
        app.tap("title_bar.left");
        app.waitFor("西湖电镀厂");
        assertEquals(null, app.view("organization_delete"));
        app.tap("西湖电镀厂");
        app.top(SzsbmManageActivity.class);
        assertEquals("西*厂", app.text("title_bar.left"));
        // Choosing B also requested B's codes, as the server log shows.
        assertTrue(app.serverLogSinceStart().stream()
                .anyMatch(line -> line.startsWith("[server] GET /api/XMWFUrlCode") && line.contains("organizationCode=" + CODE_B)));
    }

    /** The value shown in a form row. */
    private String value(String row) {
        // Casts the view found for the row to SelectView; any other view type throws
        // ClassCastException.
        return ((SelectView) app.view(row)).getValue();
    }
}
