// Stand-in for the label cloud calls the app reaches, served by the app's server stand-in: the
// template list of a template user (/api/version/template), a template's content
// (/api/template) and print statistics (/api/print). The templates are hazardous-waste labels in
// the label editor's XML (root LPAPI, controls under Page) whose texts, QR code and hazard
// pictograms are bound to the variables the print screens fill (LabelKeys).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class LabelCloud {
    /** The template user of the app's templateInfo (templateDefUserID). */
    static final String TEMPLATE_USER = "XMWF";
    static final String TEMPLATE_100 = "WF100X100";
    static final String TEMPLATE_150 = "WF150X100";
    static final String TEMPLATE_200 = "WF200X100";
    static final String LIST_VERSION = "1";

    /** Template.TemplateInfo */
    static final class TemplateInfo {
        String templateID;
        String templateName;
        String templateNameF;
        String internationalName;
        int templateFlag;
        int templateState;
        String templateVersion;
        int userTemplateFlag;
    }

    /** Template.TemplateInfos */
    static final class TemplateInfos {
        String version;
        List<TemplateInfo> items;
    }

    /** Template.TemplateResult */
    static final class TemplateResult {
        String templateID;
        String templateContent;
        String templateVersion;
    }

    /** Print.PrintInfo, as counted for one template. */
    static final class PrintInfo {
        String templateID;
        String appName;
        String appVersion;
        String loginID;
        String clientID;
        String printerSerialNo;
        int pages;
        double labelWidth;
        double totalLength;
        String factoryID;
        String userID;
    }

    private final List<TemplateResult> templates = new ArrayList<>();
    private final List<TemplateInfo> infos = new ArrayList<>();
    private final Map<String, PrintInfo> prints = new LinkedHashMap<>();

    LabelCloud() {
        add(TEMPLATE_100, "危险废物标签 100×100", 100, 100, 3.2, 26, 13);
        add(TEMPLATE_150, "危险废物标签 150×100", 150, 100, 4.0, 36, 18);
        add(TEMPLATE_200, "危险废物标签 200×100", 200, 100, 4.0, 44, 18);
    }

    /** GET /api/version/template?loginID=<template user>: that user's template list. */
    TemplateInfos templateList(Server.Call call) {
        if (!TEMPLATE_USER.equalsIgnoreCase(call.get("loginID"))) {
            throw new Server.Failure(20, "无效的模板用户");
        }
        TemplateInfos list = new TemplateInfos();
        list.version = LIST_VERSION;
        list.items = infos;
        return list;
    }

    /** GET /api/template?templateID=ID (the app sends it upper-cased): the template's XML. */
    TemplateResult template(Server.Call call) {
        String id = call.require("templateID");
        for (TemplateResult template : templates) {
            if (template.templateID.equalsIgnoreCase(id)) {
                return template;
            }
        }
        throw new Server.Failure(21, "无效的模板");
    }

    /** POST /api/print (form): adds the reported pages to the template's count and returns it. */
    PrintInfo print(Server.Call call) {
        String id = call.require("templateID").toUpperCase();
        PrintInfo info = prints.computeIfAbsent(id, key -> new PrintInfo());
        info.templateID = id;
        info.appName = call.get("appName");
        info.appVersion = call.get("appVersion");
        info.loginID = call.get("loginID");
        info.clientID = call.get("clientID");
        info.printerSerialNo = call.get("printerSerialNo");
        info.factoryID = call.get("factoryID");
        info.userID = call.get("userID");
        info.pages += Math.max(0, call.getInt("pages", 0));
        info.labelWidth = number(call.get("labelWidth"));
        info.totalLength += number(call.get("totalLength"));
        return info;
    }

    int templateCount() {
        return templates.size();
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * One label: a frame, the title, a line under it, the form as one text of variables, a row of
     * the four hazard pictograms under it (variables 危险特性图标1 to 4), the code's QR (variable
     * 二维码) and the code itself (variable 数字识别码). Sizes in millimetres.
     */
    private void add(String id, String name, double width, double height, double fontHeight, double qrSize, double imageSize) {
        String form = LabelKeys.WF_NAME + "：[" + LabelKeys.WF_NAME + "]\\n"
                + LabelKeys.WF_CLASS + "：[" + LabelKeys.WF_CLASS + "]\\n"
                + LabelKeys.WF_CODE + "：[" + LabelKeys.WF_CODE + "]　" + LabelKeys.WF_FORM + "：[" + LabelKeys.WF_FORM + "]\\n"
                + LabelKeys.WF_DANGEROUS + "：[" + LabelKeys.WF_DANGEROUS + "]\\n"
                + LabelKeys.WF_MAIN_COMPONENT + "：[" + LabelKeys.WF_MAIN_COMPONENT + "]\\n"
                + LabelKeys.WF_DANG_COMPONENT + "：[" + LabelKeys.WF_DANG_COMPONENT + "]\\n"
                + LabelKeys.WF_NEED_ATTENTION + "：[" + LabelKeys.WF_NEED_ATTENTION + "]\\n"
                + LabelKeys.WF_ORGANIZATION + "：[" + LabelKeys.WF_ORGANIZATION + "]\\n"
                + LabelKeys.CONTACT_INFO + "：[" + LabelKeys.CONTACT_INFO + "]\\n"
                + LabelKeys.WF_DATE + "：[" + LabelKeys.WF_DATE + "]　" + LabelKeys.WF_WEIGHT + "：[" + LabelKeys.WF_WEIGHT + "]\\n"
                + LabelKeys.WF_REMARK + "：[" + LabelKeys.WF_REMARK + "]";
        double margin = 2;
        double inner = width - 2 * margin;
        double formHeight = height - 2 * margin - 26 - imageSize;
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n<LPAPI>\n");
        element(xml, "  ", "templateID", id);
        element(xml, "  ", "labelName", name);
        element(xml, "  ", "labelWidth", width);
        element(xml, "  ", "labelHeight", height);
        xml.append("  <Page>\n");
        xml.append("    <Rectangle>\n");
        box(xml, margin, margin, inner, height - 2 * margin);
        element(xml, "      ", "lineWidth", 0.5);
        xml.append("    </Rectangle>\n");
        xml.append("    <Text>\n");
        box(xml, margin, margin + 1, inner, 10);
        element(xml, "      ", "content", "危险废物");
        element(xml, "      ", "fontHeight", 8);
        element(xml, "      ", "fontStyle", 1);
        element(xml, "      ", "horAlignment", "Center");
        xml.append("    </Text>\n");
        xml.append("    <Line>\n");
        element(xml, "      ", "x1", margin);
        element(xml, "      ", "y1", margin + 12);
        element(xml, "      ", "x2", width - margin);
        element(xml, "      ", "y2", margin + 12.5);
        xml.append("    </Line>\n");
        xml.append("    <Text>\n");
        box(xml, margin + 2, margin + 14, inner - qrSize - 6, formHeight);
        element(xml, "      ", "contentType", "Excel");
        element(xml, "      ", "dataColumnName", form);
        element(xml, "      ", "fontHeight", fontHeight);
        element(xml, "      ", "autoReturn", "Char");
        xml.append("    </Text>\n");
        for (int i = 1; i <= 4; i++) {
            xml.append("    <Image>\n");
            box(xml, margin + 2 + (i - 1) * (imageSize + 2), margin + 15 + formHeight, imageSize, imageSize);
            element(xml, "      ", "contentType", "Excel");
            element(xml, "      ", "dataColumnName", LabelKeys.WF_DANG_IMAGE + i);
            xml.append("    </Image>\n");
        }
        xml.append("    <Qrcode>\n");
        box(xml, width - margin - 2 - qrSize, margin + 14, qrSize, qrSize);
        element(xml, "      ", "contentType", "Excel");
        element(xml, "      ", "dataColumnName", LabelKeys.QR_CODE);
        element(xml, "      ", "content", LabelKeys.QR_CODE);
        element(xml, "      ", "eccLevel", "Middle");
        xml.append("    </Qrcode>\n");
        xml.append("    <Text>\n");
        box(xml, margin + 2, height - margin - 9, inner - 4, 7);
        element(xml, "      ", "contentType", "Excel");
        element(xml, "      ", "dataColumnName", LabelKeys.SZSBM + "：[" + LabelKeys.SZSBM + "]");
        element(xml, "      ", "fontHeight", fontHeight);
        xml.append("    </Text>\n");
        xml.append("  </Page>\n</LPAPI>\n");

        TemplateResult template = new TemplateResult();
        template.templateID = id;
        template.templateContent = xml.toString();
        template.templateVersion = "1";
        templates.add(template);
        TemplateInfo info = new TemplateInfo();
        info.templateID = id;
        info.templateName = name;
        info.templateVersion = template.templateVersion;
        infos.add(info);
    }

    private static void box(StringBuilder xml, double x, double y, double width, double height) {
        element(xml, "      ", "x", x);
        element(xml, "      ", "y", y);
        element(xml, "      ", "width", width);
        element(xml, "      ", "height", height);
    }

    private static void element(StringBuilder xml, String indent, String name, Object value) {
        String text = value instanceof Double ? String.format(Locale.ROOT, "%.1f", (Double) value) : String.valueOf(value);
        xml.append(indent).append('<').append(name).append('>').append(text).append("</").append(name).append(">\n");
    }
}
