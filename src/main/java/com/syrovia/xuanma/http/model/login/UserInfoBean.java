/*
 * Holds the phone and name read from the profile response; it has getters but no setters.
 */
package com.syrovia.xuanma.http.model.login;

/**
 * The user's profile (api/XMUser?loginID=...).
 */
public class UserInfoBean {
    private String phone;
    private String name;

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
