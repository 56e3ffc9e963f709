/*
 * Groups three static search helpers, one per list type, that filter in memory by a match string.
 * Each builds and returns a new list, leaving the input untouched and keeping input order: an
 * empty input gives an empty list, a blank match gives a copy of every entry, and otherwise an
 * entry is kept when one of its text fields contains the match.
 */
package com.syrovia.xuanma.http.model;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.StringUtils;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;
import com.syrovia.xuanma.http.model.wf.WFInfoBean;

import java.util.ArrayList;
import java.util.List;

public interface IFilter {
    class WfAttentionFilter {
        public static List<String> searchWfAttentionList(List<String> wfAttentionList, String match) {
            List<String> tmpList = new ArrayList<>();
            if (ArrayUtil.isEmpty(wfAttentionList)) {
                return tmpList;
            }

            // A blank query means no filtering, so every entry is copied rather than none.
            if (StringUtils.isBlankOrEmpty(match)) {
                tmpList.addAll(wfAttentionList);
                return tmpList;
            }

            for (String wfAttention : wfAttentionList) {
                if (StringUtils.containsSafe(wfAttention, match)) {
                    tmpList.add(wfAttention);
                }
            }

            return tmpList;
        }
    }

    class OrganizationInfoFilter {
        public static List<OrganizationBean> searchOrganizationList(List<OrganizationBean> organizationList, String match) {
            List<OrganizationBean> tmpList = new ArrayList<>();
            if (ArrayUtil.isEmpty(organizationList)) {
                return tmpList;
            }

            if (StringUtils.isBlankOrEmpty(match)) {
                tmpList.addAll(organizationList);
                return tmpList;
            }

            // Fields are tried in order and continue stops at the first hit, so an item is added
            // at most once even when several fields match; only the organization code is compared
            // ignoring case.
            for (OrganizationBean item : organizationList) {
                if (StringUtils.containsSafe(item.getOrganizationName(), match)) {
                    tmpList.add(item);
                    continue;
                }

                if (StringUtils.containsIgnoreCase(item.getOrganizationCode(), match)) {
                    tmpList.add(item);
                    continue;
                }

                if (StringUtils.containsSafe(item.getContactName(), match)) {
                    tmpList.add(item);
                    continue;
                }

                if (StringUtils.containsSafe(item.getContactNumber(), match)) {
                    tmpList.add(item);
                }
            }

            return tmpList;
        }
    }

    class WfInfoFilter {
        public static List<WFInfoBean> searchWfInfoList(List<WFInfoBean> wfInfoList, String match) {
            List<WFInfoBean> tmpList = new ArrayList<>();
            if (ArrayUtil.isEmpty(wfInfoList)) {
                return tmpList;
            }

            if (StringUtils.isBlankOrEmpty(match)) {
                tmpList.addAll(wfInfoList);
                return tmpList;
            }

            for (WFInfoBean item : wfInfoList) {
                String wfCode = item.getWfCode();
                // A null code skips both code tests and moves on to the class fields.
                if (wfCode != null) {
                    // replaceAll treats "-" as a regex matching only the hyphen, so a code
                    // "12-34-56" is also tested as "123456" and the match "3456" finds it though
                    // it spans a hyphen.
                    String tmpWfCode = wfCode.replaceAll("-", "");
                    if (StringUtils.containsSafe(wfCode, match) || StringUtils.containsSafe(tmpWfCode, match)) {
                        tmpList.add(item);
                        continue;
                    }
                }

                // As with organizations, only the class ID is compared ignoring case.
                if (StringUtils.containsIgnoreCase(item.getWfClassID(), match)) {
                    tmpList.add(item);
                    continue;
                }

                if (StringUtils.containsSafe(item.getWfClassName(), match)) {
                    tmpList.add(item);
                    continue;
                }

                if (StringUtils.containsSafe(item.getWfSource(), match)) {
                    tmpList.add(item);
                }
            }

            return tmpList;
        }
    }
}
