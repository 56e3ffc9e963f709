/*
 * Holds app-wide constants for the hazard labels: print copies, the server and image paths, and
 * maps from hazard codes or words to display labels and image files. It also holds bit flags for
 * editable fields and source-only int and string enums for VIP status and screen actions. All
 * values are static and built when the class is first loaded.
 */
package com.syrovia.xuanma.constant;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import app.editor2.AppDirs;

/**
 * 常量值
 */
public final class Constants {

    /**
     * 默认打印份数
     */
    public static final int DEFAULT_PRINT_COPIES = 1;

    public static final String SZSBM_URL_PATH = "https://api.example/xmwf/";

    private static final String ASSETS_NAME = "/wfbs/";

    /**
     * Built once at class initialization from AppDirs.dataDir, so a later change to dataDir
     * reaches neither this value nor the image paths in WFTypeResMap.
     */
    public static final String TEMPLATE_IMAGE_PATH = AppDirs.dataDir + ASSETS_NAME;

    /**
     * 默认显示固态输入框
     */
    public static final String DEFAULT_WF_FORM = "固态";

    /**
     * 危包的毒性，腐蚀性，易燃，反应性，感染性转中文
     */
    public static final Map<String, String> WFTXWordMap = new HashMap<String, String>(){{
        // Keys are case-sensitive codes; "In" has two letters, so a lookup with "IN" or "in"
        // returns null.
        this.put("T","毒性");
        this.put("C","腐蚀性");
        this.put("I","易燃");
        this.put("R","反应性");
        this.put("In","感染性");
    }};

    /**
     * 危包的毒性，腐蚀性，易燃，反应性，感染性转中文
     */
    public static final Map<String, String> WFTXDescMap = new HashMap<String, String>(){{
        // Maps a short stem to the full property word, e.g. "腐蚀" gives "腐蚀性", which is also a key
        // in WFTypeResMap. "感染性" has no entry there, so an image lookup for it returns null.
        this.put("毒性","毒性");
        this.put("腐蚀","腐蚀性");
        this.put("易燃","易燃");
        this.put("反应","反应性");
        this.put("感染","感染性");
    }};

    /**
     * 危包的爆炸性，毒性，易燃，有害，助燃，腐蚀性，刺激性，石棉，反应性转图片地址
     */
    public static final Map<String, String> WFTypeResMap = new HashMap<String, String>(){{
        // Each value is TEMPLATE_IMAGE_PATH plus a file name, e.g. dataDir + "/wfbs/" + "dx.png"
        // for 毒性.
        this.put("爆炸性", TEMPLATE_IMAGE_PATH + "bzx.png");
        this.put("毒性", TEMPLATE_IMAGE_PATH + "dx.png");
        this.put("易燃", TEMPLATE_IMAGE_PATH + "yrx.png");
        this.put("有害", TEMPLATE_IMAGE_PATH + "yh.png");
        this.put("助燃", TEMPLATE_IMAGE_PATH + "zr.png");
        this.put("腐蚀性", TEMPLATE_IMAGE_PATH + "fsx.png");
        this.put("刺激性", TEMPLATE_IMAGE_PATH + "cjx.png");
        this.put("石棉", TEMPLATE_IMAGE_PATH + "sm.png");
        this.put("反应性", TEMPLATE_IMAGE_PATH + "fyx.png");
    }};

    /**
     * 显示可以编辑标识，用十六进制
     */
    public static final int FLAG_EDITABLE_ORGANIZATION_NAME = 0x0001;
    /**
     * Each flag is a distinct power of two, so flags combine with | and are tested with &. For
     * example, NAME | CODE = 0x0003, and (0x0003 & FLAG_EDITABLE_WF_XT) == 0 means XT is not
     * editable. The 14 flags use bits 0 to 13.
     */
    public static final int FLAG_EDITABLE_ORGANIZATION_CODE = 0x0002;
    public static final int FLAG_EDITABLE_WF_XT = 0x0004;
    public static final int FLAG_EDITABLE_WF_CODE = 0x0008;
    public static final int FLAG_EDITABLE_WF_CLASS_NAME = 0x0010;
    public static final int FLAG_EDITABLE_WF_NAME = 0x0020;
    public static final int FLAG_EDITABLE_WF_MAIN_COMPONENTS = 0x0040;
    public static final int FLAG_EDITABLE_WF_HARMFUL_COMPONENTS = 0x0080;
    public static final int FLAG_EDITABLE_WF_ATTENTIONS = 0x0100;
    public static final int FLAG_EDITABLE_WF_TX = 0x0200;
    public static final int FLAG_EDITABLE_CONTACT_INFO = 0x0400;
    public static final int FLAG_EDITABLE_WF_WEIGHT = 0x0800;
    public static final int FLAG_EDITABLE_COLLECT_DATE = 0x1000;
    public static final int FLAG_EDITABLE_COMMENTS = 0x2000;

    /**
     * Keyed by the VIP_ENUMS values 0 to 3; any other int returns null.
     */
    public static final Map<Integer,String> OrganizationVIPStatus = new HashMap<Integer,String>(){{
        this.put(VIP_ENUMS.UN_PURCHASE,"未购买");
        this.put(VIP_ENUMS.EXPIRE,"已过期");
        this.put(VIP_ENUMS.PURCHASED,"已购买");
        this.put(VIP_ENUMS.PERMANENT,"永久");
    }};

    /**
     * Orgainzation 的一些状态
     */
    @IntDef({
            // SOURCE retention means the IntDef only guides lint checks at compile time; nothing
            // stops other ints at run time.
            VIP_ENUMS.UN_PURCHASE,
            VIP_ENUMS.EXPIRE,
            VIP_ENUMS.PURCHASED,
            VIP_ENUMS.PERMANENT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface VIP_ENUMS {
        /**
         * 未购买
         */
        int UN_PURCHASE = 0;
        /**
         * 已过期
         */
        int EXPIRE = 1;
        /**
         * 已购买
         */
        int PURCHASED = 2;
        /**
         * 永久
         */
        int PERMANENT = 3;
    }

    /**
     * 定义查询字符串
     */
    @StringDef({
            SZSBM_ACTION_ENUMS.MODIFY,
            SZSBM_ACTION_ENUMS.PRINT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SZSBM_ACTION_ENUMS {
        String MODIFY = "modify";
        String PRINT = "print";
    }

    /**
     * 定义查询字符串
     */
    @StringDef({
            ORGANIZATION_ACTION_ENUMS.SELECT,
            ORGANIZATION_ACTION_ENUMS.ADD,
            ORGANIZATION_ACTION_ENUMS.MODIFY,
            ORGANIZATION_ACTION_ENUMS.SET_DEFAULT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ORGANIZATION_ACTION_ENUMS {
        String SELECT = "select";
        String ADD = "add";
        // Both this MODIFY and SZSBM_ACTION_ENUMS.MODIFY are "modify", so a received string alone
        // does not tell which set it came from.
        String MODIFY = "modify";
        String SET_DEFAULT = "setDefault";
    }
}
