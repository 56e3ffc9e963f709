// Stand-in for the app's server: each user's organizations (api/XMWFOrganization) and the
// decoding of a unified social credit code out of a scanned or recognised text (api/XMOrganization).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every user's organizations in one in-memory list and serves listing, creating, updating
 * and deleting through a single handler, which picks the action from the HTTP method, an
 * organizationCode query value and whether an organizationName parameter is present. Each change
 * gives the owner a new version number from one shared counter, and the list reply reports that
 * number as organizationVersion, or 0 if the owner has never changed anything. Decoding runs the
 * catalogue's extract pattern over the text and keeps the last group that passes the weighted
 * check-character test. It then takes the name from the caller's organizations first and from any
 * other owner's after that. Replies pass through withCounts, which has the codes store fill in the
 * counts. moveAll gives an owner's organizations to another owner and drops any whose code that
 * owner already has, while removeAll deletes an owner's organizations and version entry.
 */
final class Organizations {
    /** http.model.organization.OrganizationBean; the owner is kept out of the JSON. */
    static final class OrganizationBean {
        transient String ownerId;
        String organizationName;
        String organizationCode;
        String templateID100;
        String templateID150;
        String templateID200;
        int purchaseStatus;
        String validToDate;
        int flag;
        int printCount;
        int scanCount;
        int SZSBMCount;
        String contactNumber;
        String contactName;
        String managerID;
        String updateTime;
        String createTime;
        String templateUserID;
    }

    /** OrganizationManagerApi.Bean */
    static final class OrganizationList {
        String loginID;
        String organizationVersion;
        String userID;
        List<OrganizationBean> organizations;
    }

    /** http.model.organization.OrganizationDecodeBean */
    static final class OrganizationDecodeBean {
        String address;
        String entBoss;
        String entName;
        String entStatus;
        String entType;
        String estDate;
        String manager;
        String matchedContent;
        String typeName;
        String uniScID;
    }

    private static final String CHECK_CHARACTERS = "0123456789ABCDEFGHJKLMNPQRTUWXY";
    private static final int[] CHECK_WEIGHTS = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};

    private final Server server;
    private final List<OrganizationBean> organizations = new ArrayList<>();
    private final Map<String, Long> versions = new HashMap<>();
    private long nextVersion = 1;

    Organizations(Server server) {
        this.server = server;
    }

    /** api/XMWFOrganization: list, create, update (?organizationCode=ORIG with a name) or delete. */
    Object handle(Server.Call call, Accounts.User user) {
        String original = call.query.get("organizationCode");
        if (call.method.equals("DELETE") || (original != null && !call.has("organizationName"))) {
            OrganizationBean organization = find(user.id, original);
            if (organization == null) {
                throw new Server.Failure(20, "单位不存在");
            }
            organizations.remove(organization);
            changed(user.id);
            return withCounts(organization);
        }
        if (original != null) {
            return update(user, find(user.id, original), call);
        }
        if (call.has("organizationName")) {
            return create(user, call);
        }
        OrganizationList list = new OrganizationList();
        list.loginID = call.get("loginID");
        list.userID = user.id;
        list.organizationVersion = String.valueOf(versions.getOrDefault(user.id, 0L));
        list.organizations = new ArrayList<>();
        for (OrganizationBean organization : organizations) {
            if (organization.ownerId.equals(user.id)) {
                list.organizations.add(withCounts(organization));
            }
        }
        return list;
    }

    private OrganizationBean create(Accounts.User user, Server.Call call) {
        String code = call.require("organizationCode").replaceAll("\\s", "").toUpperCase();
        String name = call.require("organizationName");
        if (find(user.id, code) != null) {
            throw new Server.Failure(33, "该单位已注册");
        }
        OrganizationBean organization = new OrganizationBean();
        organization.ownerId = user.id;
        organization.organizationCode = code;
        organization.organizationName = name;
        organization.contactName = call.get("contactName");
        organization.contactNumber = call.get("contactNumber");
        organization.managerID = user.id;
        organization.createTime = organization.updateTime = Server.now();
        organizations.add(organization);
        changed(user.id);
        return withCounts(organization);
    }

    private OrganizationBean update(Accounts.User user, OrganizationBean organization, Server.Call call) {
        if (organization == null) {
            throw new Server.Failure(20, "单位不存在");
        }
        String[][] fields = {
                {"organizationName", organization.organizationName},
                {"contactName", organization.contactName},
                {"contactNumber", organization.contactNumber},
                {"templateID100", organization.templateID100},
                {"templateID150", organization.templateID150},
                {"templateID200", organization.templateID200},
                {"templateUserID", organization.templateUserID}};
        boolean changed = false;
        for (String[] field : fields) {
            if (call.has(field[0]) && !call.get(field[0]).equals(field[1])) {
                changed = true;
            }
        }
        if (!changed) {
            throw new Server.Failure(24, "未修改任何内容");
        }
        organization.organizationName = call.params.getOrDefault("organizationName", organization.organizationName);
        organization.contactName = call.params.getOrDefault("contactName", organization.contactName);
        organization.contactNumber = call.params.getOrDefault("contactNumber", organization.contactNumber);
        organization.templateID100 = call.params.getOrDefault("templateID100", organization.templateID100);
        organization.templateID150 = call.params.getOrDefault("templateID150", organization.templateID150);
        organization.templateID200 = call.params.getOrDefault("templateID200", organization.templateID200);
        organization.templateUserID = call.params.getOrDefault("templateUserID", organization.templateUserID);
        organization.updateTime = Server.now();
        changed(user.id);
        return withCounts(organization);
    }

    /**
     * api/XMOrganization {contentToExtractUniScID}: finds a valid credit code in the text with the
     * extract pattern and names it from the organizations already known. No code answers 21.
     */
    OrganizationDecodeBean decode(Server.Call call, Accounts.User user) {
        String content = call.require("contentToExtractUniScID");
        Matcher matcher = Pattern.compile(Catalogue.CREDIT_CODE_EXTRACT_PATTERN, Pattern.MULTILINE).matcher(content);
        String code = null;
        String matched = null;
        while (matcher.find()) {
            for (int group = 1; group <= matcher.groupCount(); group++) {
                if (matcher.group(group) != null && isValidCreditCode(matcher.group(group))) {
                    code = matcher.group(group).toUpperCase();
                    matched = matcher.group();
                }
            }
        }
        if (code == null) {
            throw new Server.Failure(21, "未识别到统一社会信用代码");
        }
        OrganizationDecodeBean bean = new OrganizationDecodeBean();
        bean.uniScID = code;
        bean.matchedContent = matched;
        OrganizationBean known = find(user.id, code);
        for (int i = 0; known == null && i < organizations.size(); i++) {
            if (organizations.get(i).organizationCode.equals(code)) {
                known = organizations.get(i);
            }
        }
        bean.entName = known == null ? "" : known.organizationName;
        return bean;
    }

    /** GB 32100 check: the 18th character follows from the weighted sum of the first 17. */
    static boolean isValidCreditCode(String code) {
        String upper = code.toUpperCase();
        if (upper.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int value = CHECK_CHARACTERS.indexOf(upper.charAt(i));
            if (value < 0) {
                return false;
            }
            sum += value * CHECK_WEIGHTS[i];
        }
        return CHECK_CHARACTERS.charAt((31 - sum % 31) % 31) == upper.charAt(17);
    }

    OrganizationBean find(String ownerId, String code) {
        for (OrganizationBean organization : organizations) {
            if (organization.ownerId.equals(ownerId) && organization.organizationCode.equalsIgnoreCase(code)) {
                return organization;
            }
        }
        return null;
    }

    /** The organization with its print, scan and code counts taken from its SZSBM codes. */
    OrganizationBean withCounts(OrganizationBean organization) {
        server.codes.count(organization);
        return organization;
    }

    /** Moves a device account's organizations to the account it logged in to (codes it has already stay). */
    void moveAll(String fromId, String toId) {
        for (OrganizationBean organization : new ArrayList<>(organizations)) {
            if (organization.ownerId.equals(fromId)) {
                if (find(toId, organization.organizationCode) == null) {
                    organization.ownerId = toId;
                } else {
                    organizations.remove(organization);
                }
            }
        }
        changed(fromId);
        changed(toId);
    }

    void removeAll(String ownerId) {
        organizations.removeIf(organization -> organization.ownerId.equals(ownerId));
        versions.remove(ownerId);
    }

    int count() {
        return organizations.size();
    }

    private void changed(String ownerId) {
        versions.put(ownerId, nextVersion++);
    }
}
