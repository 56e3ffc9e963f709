package com.syrovia.xuanma.http.model.login;

/**
 * The login the server returns (api/XMUser): the user's id, the session's loginID, the device the
 * account belongs to, and the phone, which is empty for a device (anonymous) login.
 */
public class LoginBean {
    private String id;
    private String loginID;
    private String uniDevID;
    private String phone;
    private String name;

    public String getId() {
        return id;
    }

    public String getLoginID() {
        return loginID;
    }

    public String getUniDevID() {
        return uniDevID;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
