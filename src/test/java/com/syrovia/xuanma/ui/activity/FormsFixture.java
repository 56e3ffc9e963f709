package com.syrovia.xuanma.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.Printer;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cache.LoginManager2;
import app.cache.OrganizationCache;
import app.cache.WorkflowCache;
import app.printer.PrinterManager;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.robolectric.RuntimeEnvironment;
import printer.LabelPrinter;
import start.AppDriver;

/** What the form and print tests start from: the stand-ins, an organization, a saved form, the printed pages read back. */
final class FormsFixture {
    static final String ORGANIZATION_NAME = "绿源环保科技有限公司";
    static final String ORGANIZATION_CODE = "91310000MA1FL4XN25";

    private FormsFixture() {
    }


    /**
     * The device user's organization on the server, chosen as the default one (as choosing it on
     * the organization list does).
     */
    static OrganizationBean defaultOrganization() throws IOException {
        JsonObject organization = new JsonObject();
        organization.addProperty("organizationName", ORGANIZATION_NAME);
        organization.addProperty("organizationCode", ORGANIZATION_CODE);
        organization.addProperty("contactName", "张三");
        organization.addProperty("contactNumber", "13800138000");
        JsonObject reply = call("POST", "api/XMWFOrganization", "", organization.toString());
        OrganizationBean bean = new Gson().fromJson(reply.get("resultInfo"), OrganizationBean.class);
        OrganizationCache.getInstance().setDefaultOrganization(bean);
        return bean;
    }

    /** A form printed before, kept in the local history. */
    static WFFormInfoBean savedForm() {
        WFFormInfoBean form = new WFFormInfoBean();
        form.setWfCode("900-041-49");
        form.setWfClassID("HW49");
        form.setWfClassName("其他废物");
        form.setWfClassDesc("HW49 其他废物");
        form.setWfName("废包装桶");
        form.setWfForm("固态");
        form.setWfMainComponent("塑料、铁");
        form.setWfDangComponent("有机物残留");
        form.setWfNeedAttention("分类存放，防止遗撒");
        form.setWfDangerousDesc(new ArrayList<>(List.of("毒性", "感染性")));
        form.setWfWeight("25kg");
        form.setWfCollectDate("2026-03-05");
        form.setOrganizationName(ORGANIZATION_NAME);
        form.setOrganizationCode(ORGANIZATION_CODE);
        form.setContactName("张三");
        form.setContactNumber("13800138000");
        form.setCreateTime("2026-03-05 09:30:00");
        WorkflowCache.getInstance().saveFormHistoryList(new ArrayList<>(Collections.singletonList(form)));
        return form;
    }

    /** The forms in the local history, read as the history screen reads them. */
    static List<WFFormInfoBean> history(AppDriver app) {
        List<List<WFFormInfoBean>> loaded = new ArrayList<>();
        WorkflowCache.getInstance().getFormHistory(loaded::add);
        app.runUntil(() -> !loaded.isEmpty(), 5000);
        return loaded.get(0) == null ? new ArrayList<>() : loaded.get(0);
    }

    /** Connects the printer stand-in, as choosing it on the printer list does. */
    static void connectPrinter(AppDriver app) {
        PrinterManager.connectWithMode(new DzPrinterInfo(new Printer.PrinterAddress(LabelPrinter.DEFAULT_NAME,
                LabelPrinter.DEFAULT_ADDRESS, Printer.ConnectType.DUAL)), PrinterManager.ConnectMode.Manual);
        app.runUntil(() -> PrinterManager.getConnectionState() == Printer.ConnectionState.Connected, 10_000);
    }

    /** On the print screen: chooses the 100 mm template from the label cloud's list. */
    static void chooseTemplate(AppDriver app) {
        app.tap("select_label_model");
        app.waitFor("危险废物标签 100×100");
        app.tap("危险废物标签 100×100");
    }

    /** From Home with a saved form and the printer connected: opens the form's print screen with a template. */
    static void openPrintOfSavedForm(AppDriver app) throws IOException {
        savedForm();
        connectPrinter(app);
        app.tap("危废标签打印");
        app.tap("item_wf_print");
        app.tap("scan_next_btn");
        chooseTemplate(app);
    }

    /** The user's registered codes of the organization, as the server lists them. */
    static JsonArray registeredCodes() throws IOException {
        return call("GET", "api/XMWFUrlCode", "&organizationCode=" + ORGANIZATION_CODE + "&timeVersion=", null)
                .getAsJsonObject("resultInfo").getAsJsonArray("SZSBMInfos");
    }

    /** The text of the QR code on a printed page, as the app's scanner reads it (null when none is found). */
    static String qrCodeOn(File page) {
        HmsScan[] scans = ScanUtil.decodeWithBitmap(RuntimeEnvironment.getApplication(), BitmapFactory.decodeFile(page.getPath()),
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE).setPhotoMode(true).create());
        return scans.length == 0 ? null : scans[0].getOriginalValue();
    }

    /**
     * The share of black dots in a square of the printed page (millimetres from its top left at
     * 203 dpi), such as one of the 100 mm template's pictogram places: the n-th (from 1) is 13 mm
     * wide at x = 4 + 15 (n - 1), y = 74.
     */
    static double inkIn(File page, double xMm, double yMm, double sizeMm) {
        Bitmap bitmap = BitmapFactory.decodeFile(page.getPath());
        double dotsPerMm = 203 / 25.4;
        int left = (int) Math.round(xMm * dotsPerMm), top = (int) Math.round(yMm * dotsPerMm), size = (int) (sizeMm * dotsPerMm);
        int black = 0;
        for (int y = top; y < top + size; y++) {
            for (int x = left; x < left + size; x++) {
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) == 0) black++;
            }
        }
        return black / (double) (size * size);
    }

    /** Writes a picture of a QR code holding the text, for the camera stand-in. */
    static File qrCodePicture(File picture, String text) throws Exception {
        Bitmap qr = ScanUtil.buildBitmap(text, HmsScanBase.QRCODE_SCAN_TYPE, 400, 400, new HmsBuildBitmapOption.Creator().create());
        try (OutputStream out = new FileOutputStream(picture)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    private static JsonObject call(String method, String path, String query, String json) throws IOException {
        String url = AppDriver.server().getBaseUrl() + path + "?loginID=" + LoginManager2.getInstance().getLoginId() + query;
        Request.Builder request = new Request.Builder().url(url);
        if (json != null) {
            request.method(method, RequestBody.create(json, MediaType.get("application/json; charset=utf-8")));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (body.get("statusCode").getAsInt() != 0) {
                throw new IOException(url + " answered " + body);
            }
            return body;
        }
    }
}
