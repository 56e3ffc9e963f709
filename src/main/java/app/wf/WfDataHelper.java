/*
 * Turns waste-form data into string maps, key/value lists and print settings. buildWfFormMap and
 * buildDecodeInfoMap fill the same resource-string keys from two different beans and add plain
 * keys such as className and organizationName; mapToKeyValueList then turns such a map into
 * KeyValueBeans, dropping empty values. The other methods stand alone: maxLabelViewHeight scales a
 * label to the screen, buildPrintSettingsBundle syncs a label page's print settings and packs them
 * into a Bundle, sizeToDensityLevel buckets a number into levels 1 to 6, and translateWasteWords
 * maps listed words through Constants.WFTXWordMap.
 */
package app.wf;

import android.content.Context;
import android.os.Bundle;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DisplayUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelPage;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.PrinterConnector;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.constant.Constants;
import com.syrovia.xuanma.http.model.szsb.KeyValueBean;
import com.syrovia.xuanma.http.model.szsb.WFDecodeInfoBean;
import com.syrovia.xuanma.http.model.wf.WFFormInfoBean;
import app.editor2.LabelViewSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WfDataHelper {
    /**
     * Returned by sizeToDensityLevel for values below 20, and also for NaN, since every comparison
     * with NaN is false.
     */
    public static final int DEFAULT_LEVEL = 4;

    /**
     * True only when the bean is non-null and all seven fields pass the emptiness check; the &&
     * chain stops at the first field that fails.
     */
    public static boolean isDecodeInfoComplete(WFDecodeInfoBean.DecodeInfoBean decodeInfoBean) {
        return decodeInfoBean != null && !StringUtils.isEmpty(decodeInfoBean.getClassName())
                && !StringUtils.isEmpty(decodeInfoBean.getWasteCode())
                && !StringUtils.isEmpty(decodeInfoBean.getWasteName())
                && !StringUtils.isEmpty(decodeInfoBean.getWasteWFXT())
                && !StringUtils.isEmpty(decodeInfoBean.getOrganizationCode())
                && !StringUtils.isEmpty(decodeInfoBean.getOrganizationName())
                && !StringUtils.isEmpty(decodeInfoBean.getCollectDate());
    }

    /**
     * Returns an empty map for a null bean. Keys are localized strings from resources, so they
     * differ by locale, and a HashMap gives no iteration order. Each value goes through
     * defaultIfEmpty with "" as the default.
     */
    public static Map<String, String> buildWfFormMap(WFFormInfoBean wFFormInfoBean) {
        HashMap hashMap = new HashMap();
        if (wFFormInfoBean != null) {
            hashMap.put(ResourceUtils.getString(R.string.wf_name), StringUtils.defaultIfEmpty(wFFormInfoBean.getWfName(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_class), StringUtils.defaultIfEmpty(wFFormInfoBean.getWfClassDesc(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_code), StringUtils.defaultIfEmpty(wFFormInfoBean.getWfCode(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_form), StringUtils.defaultIfEmpty(wFFormInfoBean.getWfForm(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_main_component), StringUtils.defaultIfEmpty(wFFormInfoBean.getWfMainComponent(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_dang_component), StringUtils.defaultIfEmpty(wFFormInfoBean.getWfDangComponent(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_need_attention), StringUtils.defaultIfEmpty(wFFormInfoBean.getWfNeedAttention(), ""));
            List<String> wfDangerousDesc = wFFormInfoBean.getWfDangerousDesc();
            // The dangerous-properties key is added only for a non-empty list, joined with the
            // ideographic comma U+3001, so [a, b] gives "a、b".
            if (!ArrayUtil.isEmpty(wfDangerousDesc)) {
                hashMap.put(ResourceUtils.getString(R.string.wf_dangerous), StringUtils.defaultIfEmpty(StringUtils.joinWith("\u3001", wfDangerousDesc), ""));
            }
            hashMap.put(ResourceUtils.getString(R.string.wf_weight), StringUtils.defaultIfEmpty(wFFormInfoBean.getWfWeight(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_date), StringUtils.defaultIfEmpty(wFFormInfoBean.getWfCollectDate(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_remark), StringUtils.defaultIfEmpty(wFFormInfoBean.getWfRemark(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_organization), StringUtils.defaultIfEmpty(wFFormInfoBean.getOrganizationName(), ""));
            // The "%s %s" format always yields at least one space, so this value is never the
            // empty string even when name and number are both missing.
            hashMap.put(ResourceUtils.getString(R.string.contact_info), String.format("%s %s", StringUtils.defaultIfEmpty(wFFormInfoBean.getContactName(), ""), StringUtils.defaultIfEmpty(wFFormInfoBean.getContactNumber(), "")));
            // className takes the class description here, while buildDecodeInfoMap fills it from
            // getClassName.
            hashMap.put("className", StringUtils.defaultIfEmpty(wFFormInfoBean.getWfClassDesc(), ""));
            hashMap.put("organizationName", StringUtils.defaultIfEmpty(wFFormInfoBean.getOrganizationName(), ""));
            hashMap.put("organizationCode", StringUtils.defaultIfEmpty(wFFormInfoBean.getOrganizationCode(), ""));
            hashMap.put("contactName", StringUtils.defaultIfEmpty(wFFormInfoBean.getContactName(), ""));
            hashMap.put("contactNumber", StringUtils.defaultIfEmpty(wFFormInfoBean.getContactNumber(), ""));
        }
        return hashMap;
    }

    /**
     * Returns an empty list for a null or empty map. Entries come out in the map's iteration
     * order: unspecified for the HashMaps built above, insertion order for a LinkedHashMap. Keys
     * whose value StringUtils.isEmpty reports as empty are skipped, and map.get is called twice
     * for each kept key.
     */
    public static List<KeyValueBean> mapToKeyValueList(Map<String, String> map) {
        ArrayList arrayList = new ArrayList();
        if (map != null && !map.isEmpty()) {
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String next = it.next();
                if (!StringUtils.isEmpty(map.get(next))) {
                    KeyValueBean keyValueBean = new KeyValueBean();
                    keyValueBean.setK(next);
                    keyValueBean.setV(map.get(next));
                    arrayList.add(keyValueBean);
                }
            }
        }
        return arrayList;
    }

    /**
     * The keys mark the four danger-image slots, in their order. Every value is null, which
     * LinkedHashMap permits.
     */
    public static Map<String, String> buildDangerImagePlaceholders() {
        // The declared type is HashMap but the instance is a LinkedHashMap, its subclass, so
        // iteration follows the put order below.
        HashMap hashMap = new LinkedHashMap();
        hashMap.put(ResourceUtils.getString(R.string.wf_dang_image1), null);
        hashMap.put(ResourceUtils.getString(R.string.wf_dang_image2), null);
        hashMap.put(ResourceUtils.getString(R.string.wf_dang_image3), null);
        hashMap.put(ResourceUtils.getString(R.string.wf_dang_image4), null);
        return hashMap;
    }

    /**
     * Needs both the outer bean and its decoded info; if either is null the map comes back empty.
     * The resource-string keys mirror buildWfFormMap, but the values come from DecodeInfoBean
     * fields.
     */
    public static Map<String, String> buildDecodeInfoMap(WFDecodeInfoBean wFDecodeInfoBean) {
        HashMap hashMap = new HashMap();
        if (wFDecodeInfoBean != null && wFDecodeInfoBean.getDecodedInfo() != null) {
            WFDecodeInfoBean.DecodeInfoBean decodedInfo = wFDecodeInfoBean.getDecodedInfo();
            hashMap.put(ResourceUtils.getString(R.string.wf_name), StringUtils.defaultIfEmpty(decodedInfo.getWasteName(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_class), StringUtils.defaultIfEmpty(decodedInfo.getClassDesc(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_code), StringUtils.defaultIfEmpty(decodedInfo.getWasteCode(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_form), StringUtils.defaultIfEmpty(decodedInfo.getWasteWFXT(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_main_component), StringUtils.defaultIfEmpty(decodedInfo.getMainComponents(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_dang_component), StringUtils.defaultIfEmpty(decodedInfo.getHarmfulComponents(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_need_attention), StringUtils.defaultIfEmpty(decodedInfo.getMattersAttention(), ""));
            List<String> wasteWFWXTX = decodedInfo.getWasteWFWXTX();
            if (!ArrayUtil.isEmpty(wasteWFWXTX)) {
                hashMap.put(ResourceUtils.getString(R.string.wf_dangerous), StringUtils.defaultIfEmpty(StringUtils.joinWith("\u3001", wasteWFWXTX), ""));
            }
            hashMap.put(ResourceUtils.getString(R.string.wf_weight), StringUtils.defaultIfEmpty(decodedInfo.getWasteWeight(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_date), StringUtils.defaultIfEmpty(decodedInfo.getCollectDate(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_remark), StringUtils.defaultIfEmpty(decodedInfo.getComments(), ""));
            hashMap.put(ResourceUtils.getString(R.string.wf_organization), StringUtils.defaultIfEmpty(decodedInfo.getOrganizationName(), ""));
            hashMap.put(ResourceUtils.getString(R.string.contact_info), String.format("%s %s", StringUtils.defaultIfEmpty(decodedInfo.getContactName(), ""), StringUtils.defaultIfEmpty(decodedInfo.getContactNumber(), "")));
            // qrCode and qrDataType come from the outer bean; every other value comes from
            // decodedInfo.
            hashMap.put("qrCode", StringUtils.defaultIfEmpty(wFDecodeInfoBean.getQrCodeUrl(), ""));
            hashMap.put("qrDataType", StringUtils.defaultIfEmpty(wFDecodeInfoBean.getDataType(), ""));
            hashMap.put("savedSZSBM", StringUtils.defaultIfEmpty(decodedInfo.getSavedSZSBM(), ""));
            hashMap.put("shownSZSBM", StringUtils.defaultIfEmpty(decodedInfo.getShownSZSBM(), ""));
            hashMap.put("className", StringUtils.defaultIfEmpty(decodedInfo.getClassName(), ""));
            hashMap.put("organizationName", StringUtils.defaultIfEmpty(decodedInfo.getOrganizationName(), ""));
            hashMap.put("organizationCode", StringUtils.defaultIfEmpty(decodedInfo.getOrganizationCode(), ""));
            hashMap.put("contactName", StringUtils.defaultIfEmpty(decodedInfo.getContactName(), ""));
            hashMap.put("contactNumber", StringUtils.defaultIfEmpty(decodedInfo.getContactNumber(), ""));
            hashMap.put("address", StringUtils.defaultIfEmpty(decodedInfo.getAddress(), ""));
            hashMap.put("fwcssbjd", StringUtils.defaultIfEmpty(decodedInfo.getFwcssbjd(), ""));
            hashMap.put("fwcssbwd", StringUtils.defaultIfEmpty(decodedInfo.getFwcssbwd(), ""));
            hashMap.put("ewmwb", StringUtils.defaultIfEmpty(decodedInfo.getEwmwb(), ""));
        }
        return hashMap;
    }

    /**
     * Returns 0 when the context or label info is null.
     */
    public static int maxLabelViewHeight(Context context, LabelsManager.LabelInfo labelInfo) {
        if (context == null || labelInfo == null) {
            return 0;
        }
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        // Keeps the label's aspect ratio at full screen width: a label 40 wide and 30 high on a
        // 1080-wide screen gives 30*1080/40 = 810, kept on a 2340-high screen because 810 is below
        // 1170; a label 100 wide and 150 high gives 1620, which is cut to 960 on a 1920-high
        // screen.
        int height = (int) ((labelInfo.labelHeight * screenWidth) / labelInfo.labelWidth);
        // Capped at half the screen height
        return ((double) height) > ((double) screenHeight) * 0.5d ? (int) (((double) screenHeight) * 0.5d) : height;
    }

    /**
     * Returns an empty Bundle for a null view. The view's own page changes as a side effect:
     * density, speed and both offsets are copied onto it from the page that
     * LabelPage.applySettings returns, so the page and the Bundle agree.
     */
    public static Bundle buildPrintSettingsBundle(LabelView labelView) {
        Bundle bundle = new Bundle();
        if (labelView == null) {
            return bundle;
        }
        LabelPage page = labelView.getLabelPage();
        LabelPage settingsPage = LabelPage.applySettings(page, new LabelViewSettings(false));
        page.setPrintDensity(settingsPage.getPrintDensity());
        page.setPrintSpeed(settingsPage.getPrintSpeed());
        page.setHorizontalOffset(settingsPage.getHorizontalOffset());
        page.setVerticalOffset(settingsPage.getVerticalOffset());
        // Taken from the BluetoothPrinter singleton, so whether the density and speed keys are
        // written depends on the counts its PrinterParam holds.
        PrinterConnector.PrinterParam printerParam = BluetoothPrinter.getInstance().getPrinterParam();
        // Density and speed are only passed when the printer reports them
        if (printerParam.darknessCount > 0) {
            bundle.putInt("PRINT_DENSITY", page.getPrintDensity());
        }
        if (printerParam.speedCount > 0) {
            bundle.putInt("PRINT_SPEED", page.getPrintSpeed());
        }
        // Direction and gap type are stored as the ints their value() returns.
        bundle.putInt("PRINT_DIRECTION", page.getPrintDirection().value());
        bundle.putInt("GAP_TYPE", page.getGapType().value());
        bundle.putBoolean("ANTI_COLOR", page.isAntiColor());
        // Offsets and gap length are scaled by 100 and rounded: an offset of 1.234 becomes
        // Math.round(123.4) = 123, and -0.005 becomes Math.round(-0.5) = 0.
        bundle.putInt("HORIZONTAL_OFFSET_01MM", Math.round(page.getHorizontalOffset() * 100.0f));
        bundle.putInt("VERTICAL_OFFSET_01MM", Math.round(page.getVerticalOffset() * 100.0f));
        bundle.putInt("GAP_LENGTH_01MM", Math.round(page.getGapLength() * 100.0f));
        return bundle;
    }

    /**
     * Buckets the value against descending thresholds 190, 140, 90, 45, 35 and 20 into levels 6
     * down to 1, so 100 gives 4 and 40 gives 2. Anything below 20 falls to DEFAULT_LEVEL, which is
     * the same level as 90 to 139.
     */
    public static int sizeToDensityLevel(float f) {
        if (f >= 190.0f) {
            return 6;
        }
        if (f >= 140.0f) {
            return 5;
        }
        if (f >= 90.0f) {
            return 4;
        }
        if (f >= 45.0f) {
            return 3;
        }
        if (f >= 35.0f) {
            return 2;
        }
        return f >= 20.0f ? 1 : DEFAULT_LEVEL;
    }

    /**
     * Returns "" for input that StringUtils.isBlankOrEmpty reports as blank, or when splitting
     * gives no words. Whitespace is removed before splitting, so spaces never reach the map
     * lookup.
     */
    public static String translateWasteWords(String str) {
        if (!StringUtils.isBlankOrEmpty(str)) {
            String[] words = StringUtils.splitListItems(StringUtils.removeWhitespace(str));
            if (words != null && words.length > 0) {
                String[] strArr = new String[words.length];
                for (int i = 0; i < words.length; i++) {
                    // Each word keeps its slot: a word missing from Constants.WFTXWordMap yields
                    // nullToEmpty of null instead of being dropped, so the output has one entry
                    // per input word.
                    strArr[i] = StringUtils.nullToEmpty(Constants.WFTXWordMap.get(words[i]));
                }
                // Joined with the ideographic comma U+3001, the same separator the form maps use
                // for dangerous properties.
                return StringUtils.joinWith("\u3001", Arrays.asList(strArr));
            }
        }
        return "";
    }
}
