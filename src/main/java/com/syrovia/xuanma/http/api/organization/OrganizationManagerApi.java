/*
 * Describes a request to the XMWFOrganization endpoint, addressed by the current login ID,
 * together with the Bean that models its reply. The request itself has no fields. The Bean holds
 * the login and user IDs, an organization version string and the list of OrganizationBean entries.
 */
package com.syrovia.xuanma.http.api.organization;

import com.syrovia.xuanma.http.model.organization.OrganizationBean;

import java.util.List;

import httpconfig.RequestApi;

import l.UrlBuilder;

import app.cache.LoginManager2;

public final class OrganizationManagerApi implements RequestApi {


    @Override
    public String getApi() {
        return UrlBuilder.concat("api/XMWFOrganization?loginID=",  LoginManager2.getInstance().getLoginId());
    }

    /**
     * A plain mutable holder with one getter and one setter per field; any field whose setter is
     * never called stays null.
     */
    public static final class Bean {

        private String loginID;
        private String organizationVersion;
        private String userID;
        private List<OrganizationBean> organizations;
        public String getLoginID() {
            return loginID;
        }

        public String getOrganizationVersion() {
            return organizationVersion;
        }

        /**
         * Returns the stored list itself without copying it, so changes made through the returned
         * list show in this Bean.
         */
        public List<OrganizationBean> getOrganizations() {
            return organizations;
        }

        public String getUserID() {
            return userID;
        }

        public void setLoginID(String loginID) {
            this.loginID = loginID;
        }

        public void setOrganizationVersion(String organizationVersion) {
            this.organizationVersion = organizationVersion;
        }

        public void setOrganizations(List<OrganizationBean> organizations) {
            this.organizations = organizations;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }
    }
}
