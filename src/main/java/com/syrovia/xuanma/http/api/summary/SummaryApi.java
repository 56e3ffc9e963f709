/*
 * Describes a request to the XMWFSummary endpoint and the Bean for its reply, a set of seven
 * integer counts. Unlike the organization and code requests, the URL carries a token from
 * DateTimeUtils.getDailyCode instead of a login ID, so no login state is read.
 */
package com.syrovia.xuanma.http.api.summary;

import com.syrovia.common.DateTimeUtils;

import l.UrlBuilder;

import httpconfig.RequestApi;

public final class SummaryApi implements RequestApi {

    @Override
    public String getApi() {
        // The token is fetched on each getApi call, so a request object built earlier still picks
        // up the code that is current when the URL is built.
        return UrlBuilder.concat("api/XMWFSummary?token=", DateTimeUtils.getDailyCode());
    }

    /**
     * Reply holder whose counts are primitive ints, so a count whose setter is never called reads
     * as 0 rather than null, and a missing value cannot be told apart from a real zero.
     */
    public final static class Bean{

        private int organizationCount;
        private int printCount;
        private int purchasedCount;
        private int registeredCount;
        private int SZSBMCount;
        private int scanCount;
        private int templateCount;

        public int getOrganizationCount() {
            return organizationCount;
        }

        public int getPrintCount() {
            return printCount;
        }

        public int getPurchasedCount() {
            return purchasedCount;
        }

        public int getRegisteredCount() {
            return registeredCount;
        }

        public int getSZSBMCount() {
            return SZSBMCount;
        }

        public int getScanCount() {
            return scanCount;
        }

        public int getTemplateCount() {
            return templateCount;
        }

        public void setOrganizationCount(int organizationCount) {
            this.organizationCount = organizationCount;
        }

        public void setPrintCount(int printCount) {
            this.printCount = printCount;
        }

        public void setPurchasedCount(int purchasedCount) {
            this.purchasedCount = purchasedCount;
        }

        public void setRegisteredCount(int registeredCount) {
            this.registeredCount = registeredCount;
        }

        public void setSZSBMCount(int SZSBMCount) {
            this.SZSBMCount = SZSBMCount;
        }

        public void setScanCount(int scanCount) {
            this.scanCount = scanCount;
        }

        public void setTemplateCount(int templateCount) {
            this.templateCount = templateCount;
        }
    }
}
