// Stand-in for the app's server: the label keys of a waste form. The print screens put the form
// into the label's variables and into a code's keyValues under these names (the app's string
// resources of the same names must hold the same texts); the templates use them as variables and
// the QR decode reads a stored form back through them.
package server;

final class LabelKeys {
    static final String WF_NAME = "废物名称";
    static final String WF_CLASS = "废物类别";
    static final String WF_CODE = "废物代码";
    static final String WF_FORM = "废物形态";
    static final String WF_MAIN_COMPONENT = "主要成分";
    static final String WF_DANG_COMPONENT = "有害成分";
    static final String WF_NEED_ATTENTION = "注意事项";
    static final String WF_DANGEROUS = "危险特性";
    static final String WF_WEIGHT = "废物重量";
    static final String WF_DATE = "产生日期";
    static final String WF_REMARK = "备注";
    static final String WF_ORGANIZATION = "产生单位";
    static final String CONTACT_INFO = "联系人和联系方式";
    static final String SZSBM = "数字识别码";
    static final String QR_CODE = "二维码";
    /** The hazards' pictograms: 危险特性图标1 to 危险特性图标4, each a picture's path. */
    static final String WF_DANG_IMAGE = "危险特性图标";

    private LabelKeys() {
    }
}
