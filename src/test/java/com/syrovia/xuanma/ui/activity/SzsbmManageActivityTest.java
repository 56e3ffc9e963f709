/*
 * Tests an organization's SZSBM code list against a fresh test server for each test, reusing
 * OrganizationManageActivityTest's api and addOrganization helpers. printCode makes codes on the
 * server the way printing does, and savedPairs reads a code's pairs back as a map. startWithACode
 * sets up Home, the organization known to the app, and a first code. Tests then open the codes
 * screen from Home's menu and check the list, the QR, edits and deletes against the screen,
 * SzsbmCache and the server.
 */
package com.syrovia.xuanma.ui.activity;

import static com.syrovia.xuanma.ui.activity.OrganizationManageActivityTest.CODE_A;
import static com.syrovia.xuanma.ui.activity.OrganizationManageActivityTest.addOrganization;
import static com.syrovia.xuanma.ui.activity.OrganizationManageActivityTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.prirarel.widget.layout.SelectView;
import com.syrovia.xuanma.http.model.szsb.KeyValueBean;
import com.syrovia.xuanma.http.model.szsb.SZSBMBean;
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.wf.WfDataHelper;
import cache.SzsbmCache;
import httpcore.HttpConfig;
import start.AppDriver;

/**
 * An organization's SZSBM codes from Home's menu: the list kept in step with the server, a code's
 * QR, editing a code's form, deleting a code. The codes are made on the server stand-in as printing
 * makes them (reserved, then saved with the form's pairs). Each test runs against a new server.
 */
@RunWith(RobolectricTestRunner.class)
public class SzsbmManageActivityTest extends AppTestBase {
    @Before
    public void newServer() throws IOException {
        AppDriver.startServer();
    }

    /** Reserves a code for the organization and saves it with the form's pairs, as printing does. */
    static String printCode(String wfName, String keyValues) throws IOException {
        // The first call reserves a code for CODE_A, the date and the waste code, and answers with
        // its SZSBM.
        JsonObject reserved = api("GET", "api/XMWFUrlCode?organizationCode=" + CODE_A + "&collectDate=2024-03-16&wfCode=900-041-49", null);
        String szsbm = reserved.get("SZSBM").getAsString();
        JsonObject form = new JsonObject();
        form.addProperty("organizationCode", CODE_A);
        form.addProperty("organizationName", "东方化工有限公司");
        form.addProperty("wfCode", "900-041-49");
        form.addProperty("collectDate", "2024-03-16");
        form.addProperty("templateID", "WF100X100");
        form.addProperty("templateType", 4);
        // A keyValues string given by the caller is saved as it is; null builds the pairs from
        // wfName.
        form.addProperty("keyValues", keyValues != null ? keyValues : formPairs(wfName));
        // create=1 saves the form under the reserved SZSBM.
        api("POST", "api/XMWFUrlCode?SZSBM=" + szsbm + "&create=1", form.toString());
        return szsbm;
    }

    /** The pairs the print screen saves with a code (WfDataHelper's form map). */
    static String formPairs(String wfName) {
        WFFormInfoBean form = new WFFormInfoBean();
        form.setOrganizationCode(CODE_A);
        form.setOrganizationName("东方化工有限公司");
        form.setContactName("张三");
        form.setWfCode("900-041-49");
        form.setWfClassDesc("HW49 其他废物");
        form.setWfName(wfName);
        form.setWfForm("固态");
        form.setWfDangerousDesc(Arrays.asList("毒性", "感染性"));
        form.setWfCollectDate("2024-03-16");
        // The form map becomes a list of k/v pairs written as JSON, the same string format kept in
        // a code's keyValues.
        return new Gson().toJson(WfDataHelper.mapToKeyValueList(WfDataHelper.buildWfFormMap(form)));
    }

    static Map<String, String> savedPairs(String szsbm) throws IOException {
        // An empty timeVersion asks for the full list, which still holds deleted codes marked with
        // state 1, as deleteRemovesTheCode shows.
        JsonArray codes = api("GET", "api/XMWFUrlCode?organizationCode=" + CODE_A + "&timeVersion=", null).getAsJsonArray("SZSBMInfos");
        for (int i = 0; i < codes.size(); i++) {
            JsonObject code = codes.get(i).getAsJsonObject();
            if (code.get("SZSBM").getAsString().equals(szsbm)) {
                // keyValues is a JSON string inside the code, so it is parsed a second time into
                // KeyValueBean objects.
                List<KeyValueBean> pairs = new Gson().fromJson(code.get("keyValues").getAsString(), new TypeToken<List<KeyValueBean>>() {
                }.getType());
                Map<String, String> map = new HashMap<>();
                // A later pair with the same key replaces an earlier one.
                for (KeyValueBean pair : pairs) map.put(pair.getK(), pair.getV());
                return map;
            }
        }
        // Fails the test when no code matches.
        throw new AssertionError("no code " + szsbm);
    }

    /** Home with the organization made and known to the app, and a first code printed. */
    private String startWithACode() throws IOException {
        app = AppDriver.startAtHome();
        addOrganization(CODE_A, "东方化工有限公司", "张三");
        // Fetching and settling puts the organization in the app before the codes screen opens,
        // since that screen lists the organization's codes.
        app.top(HomeActivity.class).fetchOrganizations();
        app.settle();
        return printCode("废包装桶", null);
    }

    @Test
    public void listFollowsTheServerIncrementallyAndDropsDeletedCodes() throws Exception {
        String first = startWithACode();
        String second = printCode("废活性炭", null);
        app.tap("数字识别码管理");
        // Both codes printed before opening show in the list.
        app.waitFor(second);
        assertTrue(app.shows(first));

        api("DELETE", "api/XMWFUrlCode?SZSBM=" + first, null);
        String third = printCode("废油桶", null);
        // After the first code is deleted and a third is printed, the refresh asks only for
        // changes. The list drops the deleted code and adds the new one.
        app.top(SzsbmManageActivity.class).onRefresh();
        app.waitFor(third);
        assertTrue(app.shows(second));
        assertFalse(app.shows(first));
        // The refresh request carried timeVersion=2; the trailing space in the match keeps values
        // such as 20 from counting.
        assertTrue(app.serverLogSinceStart().stream().anyMatch(line -> line.contains("&timeVersion=2 ")));
        // The cache holds the second and third codes, two in all.
        assertEquals(2, SzsbmCache.getInstance().get(CODE_A).getSZSBMInfos().size());
    }

    @Test
    public void withoutTheServerTheListShowsTheCodesLastFetched() throws Exception {
        String szsbm = startWithACode();
        app.tap("数字识别码管理");
        app.waitFor(szsbm);
        app.back();
        // With the server stopped, reopening shows the codes kept from the first visit.
        AppDriver.stopServer();
        app.tap("数字识别码管理");
        app.waitFor(szsbm);
        assertFalse(app.shows("暂无数据"));
    }

    @Test
    public void qrCodeShowsTheScanUrlAndItsImageIsSaved() throws Exception {
        String szsbm = startWithACode();
        app.tap("数字识别码管理");
        app.waitFor(szsbm);
        app.tap("二维码");
        Bitmap shown = ((BitmapDrawable) ((ImageView) app.view("imageView")).getDrawable()).getBitmap();
        // The QR on screen is decoded from the ImageView's bitmap with the HMS scan library and
        // compared with the scanUrl the server holds for the only code.
        String scanned = ScanUtil.decodeWithBitmap(app.top(), shown, new HmsScanAnalyzerOptions.Creator().create())[0].getOriginalValue();
        JsonObject code = api("GET", "api/XMWFUrlCode?organizationCode=" + CODE_A + "&timeVersion=", null)
                .getAsJsonArray("SZSBMInfos").get(0).getAsJsonObject();
        assertEquals(code.get("scanUrl").getAsString(), scanned);

        app.tap("download");
        // The download button saves the image and reports it with a toast.
        assertEquals("图片已保存", app.lastToast());
    }

    @Test
    public void editChangesTheFormThroughThePickers() throws Exception {
        String szsbm = startWithACode();
        app.tap("数字识别码管理");
        app.waitFor(szsbm);
        app.tap("编辑");
        app.top(EditSZSBMActivity.class);
        // The edit screen starts from the pairs that printCode saved.
        assertEquals("废包装桶", value("scan_wf_name"));

        app.tap("废物名称");
        app.top(InputInfoActivity.class);
        // Leaving the name picker by the title's back button keeps the typed text.
        app.type("input_select_search_view", "旧包装桶");
        app.tap("title_bar.left");
        app.tap("废物代码");
        app.top(SelectWFInfoActivity.class);
        // The search matches the code without dashes: 900249 finds 900-249-08.
        app.type("wf_search_edit_view", "900249");
        app.tap("900-249-08");
        app.tap("注意事项");
        app.top(MultiSelectInputActivity.class);
        app.tap("远离火源");
        app.tap("禁止混放");
        // Tapping 远离火源 a second time deselects it, leaving only 禁止混放.
        app.tap("远离火源");
        app.tap("title_bar.left");
        app.tap("废物形态");
        app.tap("液态");
        app.tap("确定");
        // The picker counts months from zero, so updateDate(2024, 4, 2) gives 2024-05-02.
        app.tap("产生日期");
        ((DatePicker) app.view("dialog_date_picker")).updateDate(2024, 4, 2);
        app.tap("确定");
        app.tap("腐蚀性");
        // Leaving the edit screen by the title's back button saves the code, as the toast shows.
        app.tap("title_bar.left");
        app.waitFor("数字识别码已修改");
        app.top(SzsbmManageActivity.class);

        Map<String, String> pairs = savedPairs(szsbm);
        assertEquals("旧包装桶", pairs.get("废物名称"));
        assertEquals("900-249-08", pairs.get("废物代码"));
        // The category follows the new waste code: HW08 for 900-249-08.
        assertEquals("HW08 废矿物油与含矿物油废物", pairs.get("废物类别"));
        assertEquals("禁止混放", pairs.get("注意事项"));
        assertEquals("液态", pairs.get("废物形态"));
        assertEquals("2024-05-02", pairs.get("产生日期"));
        // Hazards are joined with 、, and the tapped 腐蚀性 comes last.
        assertEquals("毒性、易燃、腐蚀性", pairs.get("危险特性"));
        assertEquals(CODE_A, pairs.get("organizationCode"));
    }

    @Test
    public void deleteRemovesTheCode() throws Exception {
        String first = startWithACode();
        String second = printCode("废活性炭", null);
        app.tap("数字识别码管理");
        app.waitFor(second);
        app.tap("item_szsbm_delete#" + row(first));
        app.tap("删除");
        app.waitFor("数字识别码已删除");
        assertTrue(app.shows(second));
        assertFalse(app.shows(first));
        JsonArray left = api("GET", "api/XMWFUrlCode?organizationCode=" + CODE_A + "&timeVersion=", null).getAsJsonArray("SZSBMInfos");
        // The server keeps the deleted code in the full list, marked with state 1.
        assertEquals(1, left.get(0).getAsJsonObject().get("state").getAsInt());
        assertEquals(first, left.get(0).getAsJsonObject().get("SZSBM").getAsString());
    }

    @Test
    public void twoDeletesInARowRemoveTheTwoDeletedCodes() throws Exception {
        startWithACode();
        printCode("废活性炭", null);
        String third = printCode("废油桶", null);
        app.tap("数字识别码管理");
        app.waitFor(third);
        SzsbmManageActivity list = app.top(SzsbmManageActivity.class);
        // Copies the list before any delete, since the adapter's list changes as deletes land.
        List<SZSBMBean> shown = new ArrayList<>(list.adapter.items);
        // the first delete's answer has come and waits on the main thread when the second is confirmed
        list.deleteSzsbm(0);
        // Polls OkHttp's dispatcher every 5 ms, for up to 5 seconds, until the first delete's call
        // has finished. Its result then waits on the main thread, which the test has not run yet.
        long until = System.currentTimeMillis() + 5000;
        while (HttpConfig.getInstance().getClient().dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < until) Thread.sleep(5);
        // Position 1 of the still-unchanged list is the second code. With rows [A, B, C], the two
        // deletes must remove A and B and leave C, and the asserts check this in the adapter, on
        // screen and in SzsbmCache.
        list.deleteSzsbm(1);
        app.settle();
        assertEquals(1, list.adapter.items.size());
        assertEquals(shown.get(2).getSZSBM(), list.adapter.items.get(0).getSZSBM());
        assertFalse(app.shows(shown.get(1).getSZSBM()));
        List<SZSBMBean> cached = SzsbmCache.getInstance().get(CODE_A).getSZSBMInfos();
        assertEquals(1, cached.size());
        assertEquals(shown.get(2).getSZSBM(), cached.get(0).getSZSBM());
    }

    @Test
    public void aCodeSavedWithoutFormPairsTakesItsOrganizationsCode() throws Exception {
        startWithACode();
        // keyValues "[]" saves the code with no pairs at all.
        String bare = printCode(null, "[]");
        app.tap("数字识别码管理");
        app.waitFor(bare);
        app.tap("item_szsbm_edit#" + row(bare));
        app.top(EditSZSBMActivity.class);
        // With no pairs, the code row is filled from the organization and can't be edited.
        assertEquals(CODE_A, value("scan_wf_organization_code"));
        assertFalse(app.view("scan_wf_organization_code").isEnabled());
    }

    /** The code's row in the list, from 1. */
    private int row(String szsbm) {
        List<SZSBMBean> shown = app.top(SzsbmManageActivity.class).adapter.items;
        for (int i = 0; i < shown.size(); i++) {
            // Counts from 1, as the #n suffix in the tapped ids expects.
            if (shown.get(i).getSZSBM().equals(szsbm)) return i + 1;
        }
        throw new AssertionError("no row for " + szsbm);
    }

    /** The value shown in a form row. */
    private String value(String row) {
        // Casts the view found for the row to SelectView; any other view type throws
        // ClassCastException.
        return ((SelectView) app.view(row)).getValue();
    }
}
