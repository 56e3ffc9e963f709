// Stand-in for the app's server: SZSBM codes (digital identification codes of waste packages) with
// versions (api/XMWFUrlCode) and the decoding of a scanned label QR from the stored codes
// (api/XMWFQRDecode). Each code's scan URL points at this server's own base URL.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Codes {
    static final int MODIFY = 0;
    static final int SCAN = 3;
    static final String URL_PATH = "xmwf/";

    /** http.model.szsb.SZSBMBean */
    static final class SZSBMBean {
        int templateType;
        String templateID;
        String SZSBM;
        int state;
        String createTime;
        String updateTime;
        int scanCount;
        int printCount;
        String urlCode;
        String keyValues;
        String scanUrl;
        String updateVersion;
    }

    /** http.model.szsb.SZSBMCodeBean */
    static final class SZSBMCodeBean {
        String SZSBM;
        String scanUrl;
        String urlCode;
    }

    /** http.model.szsb.SZSBMManagerBean */
    static final class SZSBMManagerBean {
        String userID;
        String organizationCode;
        String loginID;
        String maxTimeVersion;
        List<SZSBMBean> SZSBMInfos;
    }

    /** SzsbmApi.Bean */
    static final class SaveResult {
        Organizations.OrganizationBean organizationInfo;
        SZSBMBean szsbmInfo;
    }

    /** http.model.szsb.WFDecodeInfoBean */
    static final class WFDecodeInfoBean {
        String qrCodeUrl;
        String dataSource;
        String dataType;
        DecodeInfoBean decodedInfo;
    }

    /** WFDecodeInfoBean.DecodeInfoBean */
    static final class DecodeInfoBean {
        String savedSZSBM;
        String shownSZSBM;
        String batchCode;
        String wasteCode;
        String classDesc;
        String className;
        String classID;
        String wasteName;
        String wasteWFXT;
        String mainComponents;
        String harmfulComponents;
        String mattersAttention;
        String wasteWXTX;
        List<String> wasteWFWXTX;
        String organizationName;
        String organizationCode;
        String contactInfo;
        String contactName;
        String contactNumber;
        String wasteWeight;
        String collectDate;
        String comments;
        int copies;
        String address;
        String fwcssbjd;
        String fwcssbwd;
        int flag;
        String ewmwb;
    }

    /** A code, reserved (not yet registered) or registered with the form it was printed with. */
    static final class Record {
        String ownerId;
        boolean registered;
        final SZSBMBean info = new SZSBMBean();
        String organizationCode;
        String organizationName;
        String contactInfo;
        String contactName;
        String contactNumber;
        String address;
        String fwcssbjd;
        String fwcssbwd;
        String wfCode;
        String collectDate;
    }

    private static final String URL_CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private final Server server;
    private final List<Record> records = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextVersion = 1;

    Codes(Server server) {
        this.server = server;
    }

    /** api/XMWFUrlCode: print count, save, delete, reserve or the incremental list. */
    Object handle(Server.Call call, Accounts.User user) {
        if ("print".equals(call.get("action"))) {
            Record record = registered(call.get("SZSBM"));
            record.info.printCount += Math.max(0, call.getInt("count", 0));
            return null;
        }
        if (call.has("create")) {
            return save(call, user);
        }
        if (call.method.equals("DELETE") || (call.has("SZSBM") && !call.has("organizationCode"))) {
            Record record = registered(call.get("SZSBM"));
            if (!record.ownerId.equals(user.id) || record.info.state != 0) {
                throw new Server.Failure(28, "数字识别码不存在");
            }
            record.info.state = 1;
            touch(record);
            return null;
        }
        if (call.has("wfCode") || call.has("collectDate")) {
            Record record = reserve(user, call.require("organizationCode"), call.require("wfCode"), call.require("collectDate"));
            SZSBMCodeBean bean = new SZSBMCodeBean();
            bean.SZSBM = record.info.SZSBM;
            bean.scanUrl = record.info.scanUrl;
            bean.urlCode = record.info.urlCode;
            return bean;
        }
        String organizationCode = call.require("organizationCode");
        long since = parseVersion(call.get("timeVersion"));
        long max = since;
        SZSBMManagerBean list = new SZSBMManagerBean();
        list.userID = user.id;
        list.loginID = call.get("loginID");
        list.organizationCode = organizationCode;
        list.SZSBMInfos = new ArrayList<>();
        for (Record record : records) {
            if (record.registered && record.ownerId.equals(user.id) && organizationCode.equalsIgnoreCase(record.organizationCode)) {
                long version = parseVersion(record.info.updateVersion);
                // Deleted codes come too (state 1), so the app can drop them from its cache.
                if (version > since) {
                    list.SZSBMInfos.add(record.info);
                }
                max = Math.max(max, version);
            }
        }
        list.maxTimeVersion = String.valueOf(max);
        return list;
    }

    /**
     * ?SZSBM=S&create=C with the form as JSON. C 1 and 2 register a reserved code (or a new one
     * when S is empty), 0 modifies one of the user's codes, 3 saves a code read from a scanned label.
     */
    private SaveResult save(Server.Call call, Accounts.User user) {
        int create = call.getInt("create", MODIFY);
        String szsbm = call.query.getOrDefault("SZSBM", "");
        Record record = szsbm.isEmpty() ? null : find(szsbm);
        if (create == MODIFY) {
            if (record == null || !record.registered || !record.ownerId.equals(user.id) || record.info.state != 0) {
                throw new Server.Failure(28, "数字识别码不存在");
            }
        } else if (create == SCAN && record != null && record.registered) {
            // A reprint of a scanned label: only its owner's record takes the new form.
            if (!record.ownerId.equals(user.id)) {
                return result(record);
            }
        } else if (record == null || (create == SCAN && !record.registered)) {
            if (!szsbm.isEmpty() && create != SCAN) {
                throw new Server.Failure(28, "数字识别码不存在");
            }
            record = reserve(user, call.require("organizationCode"), call.require("wfCode"), call.require("collectDate"));
        } else if (record.registered || !record.ownerId.equals(user.id)) {
            throw new Server.Failure(28, "数字识别码已被使用");
        }
        record.organizationCode = call.params.getOrDefault("organizationCode", record.organizationCode);
        record.organizationName = call.params.getOrDefault("organizationName", record.organizationName);
        record.contactInfo = call.params.getOrDefault("contactInfo", record.contactInfo);
        record.contactName = call.params.getOrDefault("contactName", record.contactName);
        record.contactNumber = call.params.getOrDefault("contactNumber", record.contactNumber);
        record.address = call.params.getOrDefault("address", record.address);
        record.fwcssbjd = call.params.getOrDefault("fwcssbjd", record.fwcssbjd);
        record.fwcssbwd = call.params.getOrDefault("fwcssbwd", record.fwcssbwd);
        record.wfCode = call.params.getOrDefault("wfCode", record.wfCode);
        record.collectDate = call.params.getOrDefault("collectDate", record.collectDate);
        record.info.templateID = call.params.getOrDefault("templateID", record.info.templateID);
        record.info.templateType = call.getInt("templateType", record.info.templateType);
        record.info.keyValues = call.params.getOrDefault("keyValues", record.info.keyValues);
        if (!record.registered) {
            record.registered = true;
            record.info.createTime = Server.now();
        }
        touch(record);
        return result(record);
    }

    /**
     * POST api/XMWFQRDecode?q=Q: finds the live code whose scan URL, URL code, SZSBM or custom QR
     * text the scanned content is (or holds) and returns its form. Nothing found answers 21.
     */
    WFDecodeInfoBean decode(Server.Call call, Accounts.User user) {
        String content = call.require("q");
        Record found = null;
        Matcher path = Pattern.compile("/" + URL_PATH + "([A-Za-z0-9]+)").matcher(content);
        String urlCode = path.find() ? path.group(1) : content;
        for (Record record : records) {
            if (record.registered && (content.equals(record.info.scanUrl) || urlCode.equals(record.info.urlCode)
                    || content.equalsIgnoreCase(record.info.SZSBM) || content.equals(keyValues(record).get("qrCode")))) {
                found = record;
            }
        }
        for (int i = 0; found == null && i < records.size(); i++) {
            if (records.get(i).registered && content.toUpperCase().contains(records.get(i).info.SZSBM)) {
                found = records.get(i);
            }
        }
        if (found == null || found.info.state != 0) {
            throw new Server.Failure(21, "未找到该标签的数字识别码");
        }
        found.info.scanCount++;
        Map<String, String> values = keyValues(found);
        Catalogue.WFInfoBean waste = server.catalogue.waste(found.wfCode);
        DecodeInfoBean info = new DecodeInfoBean();
        info.savedSZSBM = found.info.SZSBM;
        info.shownSZSBM = values.getOrDefault("shownSZSBM", found.info.SZSBM);
        info.wasteCode = first(found.wfCode, values.get(LabelKeys.WF_CODE));
        info.classID = waste == null ? null : waste.wfClassID;
        info.className = waste == null ? values.get("className") : waste.wfClassName;
        info.classDesc = first(values.get(LabelKeys.WF_CLASS), waste == null ? null : waste.wfClassID + " " + waste.wfClassName);
        info.wasteName = values.get(LabelKeys.WF_NAME);
        info.wasteWFXT = values.get(LabelKeys.WF_FORM);
        info.mainComponents = values.get(LabelKeys.WF_MAIN_COMPONENT);
        info.harmfulComponents = values.get(LabelKeys.WF_DANG_COMPONENT);
        info.mattersAttention = values.get(LabelKeys.WF_NEED_ATTENTION);
        info.wasteWXTX = values.get(LabelKeys.WF_DANGEROUS);
        info.wasteWFWXTX = info.wasteWXTX == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(info.wasteWXTX.split("、")));
        info.organizationName = first(found.organizationName, values.get("organizationName"));
        info.organizationCode = first(found.organizationCode, values.get("organizationCode"));
        info.contactName = first(found.contactName, values.get("contactName"));
        info.contactNumber = first(found.contactNumber, values.get("contactNumber"));
        info.contactInfo = first(found.contactInfo, values.get(LabelKeys.CONTACT_INFO));
        info.wasteWeight = values.get(LabelKeys.WF_WEIGHT);
        info.collectDate = first(found.collectDate, values.get(LabelKeys.WF_DATE));
        info.comments = values.get(LabelKeys.WF_REMARK);
        info.address = first(found.address, values.get("address"));
        info.fwcssbjd = first(found.fwcssbjd, values.get("fwcssbjd"));
        info.fwcssbwd = first(found.fwcssbwd, values.get("fwcssbwd"));
        info.ewmwb = first(values.get("ewmwb"), first(values.get("qrCode"), found.info.scanUrl));
        WFDecodeInfoBean bean = new WFDecodeInfoBean();
        bean.qrCodeUrl = content;
        bean.dataSource = "XMWF";
        bean.dataType = "SZSBM";
        bean.decodedInfo = info;
        return bean;
    }

    /**
     * A new code, held for the user until it is registered: the organization's credit code, the
     * 8 digits of the waste code, the collection date as yyyyMMdd and a 4-digit serial number.
     */
    private Record reserve(Accounts.User user, String organizationCode, String wfCode, String collectDate) {
        String wasteDigits = wfCode.replaceAll("[^0-9]", "");
        String dateDigits = collectDate.replaceAll("[^0-9]", "");
        if (wasteDigits.length() != 8 || dateDigits.length() != 8) {
            throw new Server.Failure(2, "参数非法：wfCode/collectDate");
        }
        String prefix = organizationCode.toUpperCase() + wasteDigits + dateDigits;
        int serial = 1;
        for (Record record : records) {
            if (record.info.SZSBM.startsWith(prefix)) {
                serial++;
            }
        }
        Record record = new Record();
        record.ownerId = user.id;
        record.organizationCode = organizationCode.toUpperCase();
        record.wfCode = wfCode;
        record.collectDate = collectDate;
        record.info.SZSBM = prefix + String.format("%04d", serial);
        String urlCode;
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                builder.append(URL_CODE_CHARACTERS.charAt(random.nextInt(URL_CODE_CHARACTERS.length())));
            }
            urlCode = builder.toString();
        } while (findByUrlCode(urlCode) != null);
        record.info.urlCode = urlCode;
        record.info.scanUrl = server.getBaseUrl() + URL_PATH + urlCode;
        records.add(record);
        return record;
    }

    /** Fills the organization's counts from its owner's registered codes. */
    void count(Organizations.OrganizationBean organization) {
        organization.printCount = 0;
        organization.scanCount = 0;
        organization.SZSBMCount = 0;
        for (Record record : records) {
            if (record.registered && record.ownerId.equals(organization.ownerId)
                    && organization.organizationCode.equalsIgnoreCase(record.organizationCode)) {
                organization.printCount += record.info.printCount;
                organization.scanCount += record.info.scanCount;
                organization.SZSBMCount += record.info.state == 0 ? 1 : 0;
            }
        }
    }

    /** Sums over all live registered codes: {codes, prints, scans}. */
    int[] totals() {
        int[] totals = new int[3];
        for (Record record : records) {
            if (record.registered && record.info.state == 0) {
                totals[0]++;
                totals[1] += record.info.printCount;
                totals[2] += record.info.scanCount;
            }
        }
        return totals;
    }

    void moveAll(String fromId, String toId) {
        for (Record record : records) {
            if (record.ownerId.equals(fromId)) {
                record.ownerId = toId;
                touch(record);
            }
        }
    }

    /** A closed account's codes stop decoding. */
    void removeAll(String ownerId) {
        for (Record record : records) {
            if (record.ownerId.equals(ownerId) && record.info.state == 0) {
                record.info.state = 1;
                touch(record);
            }
        }
    }

    private SaveResult result(Record record) {
        SaveResult result = new SaveResult();
        result.szsbmInfo = record.info;
        result.organizationInfo = server.organizations.find(record.ownerId, record.organizationCode);
        if (result.organizationInfo == null) {
            result.organizationInfo = new Organizations.OrganizationBean();
            result.organizationInfo.ownerId = record.ownerId;
            result.organizationInfo.organizationCode = record.organizationCode;
            result.organizationInfo.organizationName = record.organizationName;
            result.organizationInfo.contactName = record.contactName;
            result.organizationInfo.contactNumber = record.contactNumber;
        }
        server.organizations.withCounts(result.organizationInfo);
        return result;
    }

    private Record registered(String szsbm) {
        Record record = szsbm == null ? null : find(szsbm);
        if (record == null || !record.registered) {
            throw new Server.Failure(28, "数字识别码不存在");
        }
        return record;
    }

    private Record find(String szsbm) {
        for (Record record : records) {
            if (record.info.SZSBM.equalsIgnoreCase(szsbm)) {
                return record;
            }
        }
        return null;
    }

    private Record findByUrlCode(String urlCode) {
        for (Record record : records) {
            if (record.info.urlCode.equals(urlCode)) {
                return record;
            }
        }
        return null;
    }

    private void touch(Record record) {
        record.info.updateTime = Server.now();
        record.info.updateVersion = String.valueOf(nextVersion++);
    }

    /** The record's keyValues ([{"k":..,"v":..}] as the app sends it) as a map. */
    private static Map<String, String> keyValues(Record record) {
        Map<String, String> values = new HashMap<>();
        try {
            JsonArray array = JsonParser.parseString(record.info.keyValues).getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject pair = element.getAsJsonObject();
                if (pair.has("k") && pair.has("v") && !pair.get("v").isJsonNull()) {
                    values.put(pair.get("k").getAsString(), pair.get("v").getAsString());
                }
            }
        } catch (RuntimeException e) {
            // No or malformed keyValues: the record's own fields still decode.
        }
        return values;
    }

    private static long parseVersion(String version) {
        try {
            return Long.parseLong(version.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String first(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }
}
