// Stand-in for the app's server: the global data of api/XMWFGlobal (the hazardous-waste catalogue
// and its classVersion, the QR decode pattern, the credit-code extract pattern, the label template
// info) and the totals of api/XMWFSummary.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class Catalogue {
    /** Version of the catalogue below; the app reloads the list when it differs from its copy. */
    static final String CLASS_VERSION = "2021.1";
    static final String CREDIT_CODE = "[159Yy][A-Za-z0-9][0-9]{6}[A-Za-z0-9]{10}";
    /** A SZSBM: credit code, 8-digit waste code, yyyyMMdd collection date, 4-digit serial. */
    static final String SZSBM_CODE = CREDIT_CODE + "[0-9]{20}";
    static final String CREDIT_CODE_EXTRACT_PATTERN = "^(" + CREDIT_CODE + ")$"
            + "|[?&](?:uniscid|cid)=(" + CREDIT_CODE + ")(?:&|$)"
            + "|统一社会信用代码\\s*[:：]\\s*(" + CREDIT_CODE + ")(?:[;；|]|$)";

    /** http.model.wf.WFInfoBean */
    static final class WFInfoBean {
        String wfClassDesc;
        String wfClassID;
        String wfClassName;
        String wfCode;
        String wfCollectDate;
        String wfDangComponent;
        String wfDangerous;
        List<String> wfDangerousDesc;
        String wfDesc;
        String wfForm;
        String wfMainComponent;
        String wfName;
        String wfNeedAttention;
        String wfPackage;
        String wfRemark;
        String wfSource;
        String wfWeight;
    }

    /** GlobalApi.Bean */
    static final class ClassBean {
        String version;
        String type;
        List<WFInfoBean> items;
    }

    /** http.model.wf.WFTemplateBean */
    static final class WFTemplateBean {
        String templateFactoryID;
        String templateDefUserID;
        String defaultTemplateID100;
        String defaultTemplateID150;
        String defaultTemplateID200;
        int freeSZSBMCount;
    }

    /** http.model.szsb.QRDecodePatternBean */
    static final class QRDecodePatternBean {
        String type;
        String qrDecodePattern;
    }

    /** http.model.organization.OrganizationPatternBean */
    static final class OrganizationPatternBean {
        String type;
        int uniScIDLen;
        String uniScIDExtractPattern;
        String uniScIDExtFullPattern;
    }

    /** SummaryApi.Bean */
    static final class SummaryBean {
        int organizationCount;
        int printCount;
        int purchasedCount;
        int registeredCount;
        int SZSBMCount;
        int scanCount;
        int templateCount;
    }

    /** A few categories of the national hazardous-waste list (2021): class, code, name, form, hazards. */
    private static final String[][] WASTES = {
            {"HW08", "废矿物油与含矿物油废物", "900-214-08", "废润滑油", "车辆、轮船及其它机械维修过程中产生的废发动机油、制动器油、自动变速器油、齿轮油等废润滑油",
                    "液态", "矿物油", "石油烃", "密闭桶装，远离火源", "桶装", "T,I"},
            {"HW08", "废矿物油与含矿物油废物", "900-249-08", "含油废包装物", "其他生产、销售、使用过程中产生的废矿物油及沾染矿物油的废弃包装物",
                    "固态", "铁、塑料、矿物油", "石油烃", "防止渗漏，远离火源", "袋装", "T,I"},
            {"HW49", "其他废物", "900-041-49", "废包装桶", "含有或沾染毒性、感染性危险废物的废弃的包装物、容器、过滤吸附介质",
                    "固态", "塑料、铁", "有机物残留", "分类存放，防止遗撒", "堆放", "T,In"},
            {"HW49", "其他废物", "900-039-49", "废活性炭", "烟气、VOCs治理过程（不包括餐饮行业油烟治理过程）产生的废活性炭",
                    "固态", "活性炭", "挥发性有机物", "密封存放，防止受潮", "袋装", "T"},
            {"HW12", "染料、涂料废物", "900-252-12", "废漆渣", "使用油漆（不包括水性漆）、有机溶剂进行喷漆、上漆过程中产生的废物",
                    "半固态", "树脂、颜料、有机溶剂", "苯系物", "密闭存放，远离火源", "桶装", "T,I"},
            {"HW06", "废有机溶剂与含有机溶剂废物", "900-402-06", "废有机溶剂", "工业生产中作为清洗剂、萃取剂、溶剂或反应介质使用后废弃的有机溶剂",
                    "液态", "有机溶剂", "苯、甲苯、二甲苯", "密闭存放，远离火源和热源", "桶装", "T,I"},
            {"HW34", "废酸", "900-300-34", "废酸液", "使用酸进行清洗产生的废酸液",
                    "液态", "酸、水", "硫酸、盐酸", "耐腐蚀容器盛装，避免与碱混放", "桶装", "C,T"},
            {"HW35", "废碱", "900-352-35", "废碱液", "使用碱进行清洗除蜡、碱性除油、电镀后表面钝化和中和产生的废碱液",
                    "液态", "碱、水", "氢氧化钠", "耐腐蚀容器盛装，避免与酸混放", "桶装", "C,T"},
            {"HW29", "含汞废物", "900-023-29", "废荧光灯管", "生产、销售及使用过程中产生的废含汞荧光灯管及其他废含汞电光源",
                    "固态", "玻璃、汞", "汞", "轻拿轻放，防止破碎", "箱装", "T"},
            {"HW31", "含铅废物", "900-052-31", "废铅蓄电池", "废铅蓄电池及废铅蓄电池拆解过程中产生的废铅板、废铅膏和酸液",
                    "固态", "铅、硫酸", "铅及其化合物", "防止倾倒和酸液泄漏", "托盘", "T,C"},
    };
    private static final String[][] HAZARD_NAMES = {{"T", "毒性"}, {"C", "腐蚀性"}, {"I", "易燃"}, {"R", "反应性"}, {"In", "感染性"}};

    private final Server server;
    private final List<WFInfoBean> items = new ArrayList<>();

    Catalogue(Server server) {
        this.server = server;
        for (String[] waste : WASTES) {
            WFInfoBean item = new WFInfoBean();
            item.wfClassID = waste[0];
            item.wfClassName = waste[1];
            item.wfClassDesc = waste[0] + " " + waste[1];
            item.wfCode = waste[2];
            item.wfName = waste[3];
            item.wfDesc = waste[4];
            item.wfForm = waste[5];
            item.wfMainComponent = waste[6];
            item.wfDangComponent = waste[7];
            item.wfNeedAttention = waste[8];
            item.wfPackage = waste[9];
            item.wfDangerous = waste[10];
            item.wfDangerousDesc = new ArrayList<>();
            for (String code : waste[10].split(",")) {
                for (String[] hazard : HAZARD_NAMES) {
                    if (hazard[0].equals(code)) {
                        item.wfDangerousDesc.add(hazard[1]);
                    }
                }
            }
            item.wfSource = "非特定行业";
            items.add(item);
        }
    }

    /** GET api/XMWFGlobal?token=T&type=X; the daily token is not checked. */
    Object global(Server.Call call) {
        String type = call.require("type");
        switch (type) {
            case "classVersion":
            case "classList": {
                ClassBean bean = new ClassBean();
                bean.version = CLASS_VERSION;
                bean.type = type;
                bean.items = type.equals("classList") ? items : null;
                return bean;
            }
            case "templateInfo": {
                WFTemplateBean bean = new WFTemplateBean();
                bean.templateFactoryID = LabelCloud.TEMPLATE_USER;
                bean.templateDefUserID = LabelCloud.TEMPLATE_USER;
                bean.defaultTemplateID100 = LabelCloud.TEMPLATE_100;
                bean.defaultTemplateID150 = LabelCloud.TEMPLATE_150;
                bean.defaultTemplateID200 = LabelCloud.TEMPLATE_200;
                return bean;
            }
            case "qrDecodePattern": {
                QRDecodePatternBean bean = new QRDecodePatternBean();
                bean.type = type;
                bean.qrDecodePattern = qrDecodePattern();
                return bean;
            }
            case "uniScIDExtractPattern": {
                OrganizationPatternBean bean = new OrganizationPatternBean();
                bean.type = type;
                bean.uniScIDLen = 18;
                bean.uniScIDExtractPattern = CREDIT_CODE_EXTRACT_PATTERN;
                bean.uniScIDExtFullPattern = CREDIT_CODE_EXTRACT_PATTERN;
                return bean;
            }
            default:
                throw new Server.Failure(2, "参数非法：type");
        }
    }

    /**
     * What a label QR may hold for the app to send it to api/XMWFQRDecode: a scan URL this server
     * issued, a bare SZSBM, or a text line "数字识别码：SZSBM".
     */
    String qrDecodePattern() {
        return "^" + Pattern.quote(server.getBaseUrl() + Codes.URL_PATH) + "[A-Za-z0-9]+$"
                + "|^" + SZSBM_CODE + "$"
                + "|" + LabelKeys.SZSBM + "\\s*[:：=＝]\\s*" + SZSBM_CODE;
    }

    WFInfoBean waste(String wfCode) {
        for (WFInfoBean item : items) {
            if (item.wfCode.equals(wfCode)) {
                return item;
            }
        }
        return null;
    }

    /** GET api/XMWFSummary: totals over the whole server. */
    SummaryBean summary() {
        int[] totals = server.codes.totals();
        SummaryBean bean = new SummaryBean();
        bean.organizationCount = server.organizations.count();
        bean.registeredCount = server.accounts.registeredCount();
        bean.SZSBMCount = totals[0];
        bean.printCount = totals[1];
        bean.scanCount = totals[2];
        bean.templateCount = server.cloud.templateCount();
        return bean;
    }
}
