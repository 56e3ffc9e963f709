// Stand-in for the app's server: users, login sessions and SMS codes (api/XMUser,
// api/XMWFRegisterCode). Passwords arrive hashed by the app and are stored and compared as they
// arrive. No SMS is sent: each code is printed to the server's log.
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class Accounts {
    static final int REGISTER = 0;
    static final int RESET_PASSWORD = 1;
    static final int MODIFY_PHONE = 2;
    static final long CODE_LIFETIME_MILLIS = 10 * 60_000L;
    static final long CODE_INTERVAL_MILLIS = 60_000L;

    static final class User {
        String id;
        String phone;
        String password;
        String name = "";
        /** Device the account was made on (anonymous accounts) or last logged in from. */
        String deviceId;
        boolean anonymous;
    }

    static final class Session {
        String loginID;
        User user;
        long expiresAt;
    }

    static final class SmsCode {
        int templateCode;
        String code;
        long sentAt;
    }

    /** http.model.login.LoginBean */
    static final class LoginBean {
        String id;
        String loginID;
        String uniDevID;
        String phone;
        String name;
    }

    /** UserInfoBean */
    static final class UserInfoBean {
        String phone;
        String name;
    }

    private final Server server;
    private final long sessionMillis;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserNumber = 10001;

    Accounts(Server server, long sessionMillis) {
        this.server = server;
        this.sessionMillis = sessionMillis;
    }

    /** The user whose login ID is in the request; an unknown or expired one answers status 19. */
    User sessionUser(Server.Call call) {
        Session session = sessions.get(call.get("loginID"));
        long now = System.currentTimeMillis();
        if (session == null || session.expiresAt <= now) {
            if (session != null) {
                sessions.remove(session.loginID);
            }
            throw new Server.Failure(19, "登录已失效，请重新登录");
        }
        session.expiresAt = now + sessionMillis;
        return session.user;
    }

    /** api/XMUser: the app tells its calls apart by their parameters, and by method where they match. */
    Object user(Server.Call call) {
        if (call.has("loginID")) {
            User user = sessionUser(call);
            if (call.has("oldPassword") || call.has("newPassword")) {
                return changePassword(user, call);
            }
            if (call.has("verifyCode")) {
                return changePhone(user, call);
            }
            if (call.has("name") || call.has("flag")) {
                return rename(user, call);
            }
            if (call.method.equals("DELETE")) {
                return logOff(user);
            }
            UserInfoBean info = new UserInfoBean();
            info.phone = user.anonymous ? "" : user.phone;
            info.name = user.name;
            return info;
        }
        if (call.has("verifyCode")) {
            // Register and reset send the same fields; the code's purpose decides, then the method.
            String phone = call.require("phone");
            SmsCode pending = smsCodes.get(phone);
            boolean reset = pending != null && pending.code.equals(call.get("verifyCode"))
                    ? pending.templateCode == RESET_PASSWORD : call.method.equals("PUT");
            return reset ? resetPassword(call) : register(call);
        }
        return login(call);
    }

    private LoginBean login(Server.Call call) {
        String phone = call.require("phone");
        String password = call.get("password");
        User user;
        if (password == null || password.isEmpty()) {
            // Device login: the phone field carries the device ID.
            user = anonymousUser(phone);
            if (user == null) {
                user = newUser();
                user.anonymous = true;
                user.deviceId = phone;
            }
        } else {
            user = userByPhone(phone);
            if (user == null || !password.equals(user.password)) {
                throw new Server.Failure(20, "手机号或密码错误");
            }
            String deviceId = call.get("uniDevID");
            if (deviceId != null && !deviceId.isEmpty()) {
                // Whatever was made on this device before logging in moves to the account.
                User device = anonymousUser(deviceId);
                if (device != null) {
                    server.organizations.moveAll(device.id, user.id);
                    server.codes.moveAll(device.id, user.id);
                }
                user.deviceId = deviceId;
            }
        }
        Session session = new Session();
        session.loginID = UUID.randomUUID().toString().replace("-", "");
        session.user = user;
        session.expiresAt = System.currentTimeMillis() + sessionMillis;
        sessions.put(session.loginID, session);
        return loginBean(user, session.loginID);
    }

    private Object register(Server.Call call) {
        String phone = call.require("phone");
        String password = call.require("password");
        checkPhone(phone);
        if (userByPhone(phone) != null) {
            throw new Server.Failure(33, "该手机号已注册");
        }
        useCode(phone, REGISTER, call.get("verifyCode"));
        User user = newUser();
        user.phone = phone;
        user.password = password;
        user.name = call.get("name") == null ? "" : call.get("name");
        user.deviceId = call.get("uniDevID");
        return null;
    }

    private Object resetPassword(Server.Call call) {
        String phone = call.require("phone");
        String password = call.require("password");
        User user = userByPhone(phone);
        if (user == null) {
            throw new Server.Failure(20, "该手机号未注册");
        }
        useCode(phone, RESET_PASSWORD, call.get("verifyCode"));
        user.password = password;
        endSessions(user);
        return null;
    }

    private LoginBean rename(User user, Server.Call call) {
        String name = call.get("name") == null ? "" : call.get("name");
        if (name.equals(user.name)) {
            throw new Server.Failure(24, "未修改任何内容");
        }
        user.name = name;
        return loginBean(user, call.get("loginID"));
    }

    private Object changePassword(User user, Server.Call call) {
        String newPassword = call.require("newPassword");
        if (user.password == null || !user.password.equals(call.get("oldPassword"))) {
            throw new Server.Failure(10, "原密码错误");
        }
        user.password = newPassword;
        return null;
    }

    private Object changePhone(User user, Server.Call call) {
        String phone = call.require("phone");
        checkPhone(phone);
        if (phone.equals(user.phone)) {
            throw new Server.Failure(24, "新手机号与原手机号相同");
        }
        if (userByPhone(phone) != null) {
            throw new Server.Failure(33, "该手机号已注册");
        }
        useCode(phone, MODIFY_PHONE, call.get("verifyCode"));
        user.phone = phone;
        user.anonymous = false;
        return null;
    }

    private Object logOff(User user) {
        users.remove(user.id);
        endSessions(user);
        server.organizations.removeAll(user.id);
        server.codes.removeAll(user.id);
        return null;
    }

    /** api/XMWFRegisterCode?mobile=M with {templateCode, oldPhone}: makes a code and logs it. */
    Object sendCode(Server.Call call) {
        String mobile = call.require("mobile");
        int templateCode = call.getInt("templateCode", REGISTER);
        checkPhone(mobile);
        User owner = userByPhone(mobile);
        if ((templateCode == REGISTER || templateCode == MODIFY_PHONE) && owner != null) {
            throw new Server.Failure(33, "该手机号已注册");
        }
        if (templateCode == RESET_PASSWORD && owner == null) {
            throw new Server.Failure(20, "该手机号未注册");
        }
        long now = System.currentTimeMillis();
        SmsCode previous = smsCodes.get(mobile);
        if (previous != null && now - previous.sentAt < CODE_INTERVAL_MILLIS) {
            throw new Server.Failure(68, "请求验证码太频繁");
        }
        SmsCode code = new SmsCode();
        code.templateCode = templateCode;
        code.code = String.format("%06d", random.nextInt(1_000_000));
        code.sentAt = now;
        smsCodes.put(mobile, code);
        server.log("SMS to " + mobile + " (templateCode " + templateCode + "): verification code " + code.code);
        return null;
    }

    int registeredCount() {
        int count = 0;
        for (User user : users.values()) {
            if (!user.anonymous) {
                count++;
            }
        }
        return count;
    }

    private void useCode(String phone, int templateCode, String given) {
        SmsCode code = smsCodes.get(phone);
        if (code == null || code.templateCode != templateCode || !code.code.equals(given)
                || System.currentTimeMillis() - code.sentAt > CODE_LIFETIME_MILLIS) {
            throw new Server.Failure(62, "验证码错误或已过期");
        }
        smsCodes.remove(phone);
    }

    private static void checkPhone(String phone) {
        if (!phone.matches("1[3-9][0-9]{9}")) {
            throw new Server.Failure(61, "手机号码格式不正确");
        }
    }

    private User newUser() {
        User user = new User();
        user.id = "U" + nextUserNumber++;
        users.put(user.id, user);
        return user;
    }

    private User userByPhone(String phone) {
        for (User user : users.values()) {
            if (!user.anonymous && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private User anonymousUser(String deviceId) {
        for (User user : users.values()) {
            if (user.anonymous && deviceId.equals(user.deviceId)) {
                return user;
            }
        }
        return null;
    }

    private void endSessions(User user) {
        for (Session session : new ArrayList<>(sessions.values())) {
            if (session.user == user) {
                sessions.remove(session.loginID);
            }
        }
    }

    private static LoginBean loginBean(User user, String loginID) {
        LoginBean bean = new LoginBean();
        bean.id = user.id;
        bean.loginID = loginID;
        bean.uniDevID = user.deviceId;
        // HomeActivity counts a non-empty phone as logged in, so a device account sends none.
        bean.phone = user.anonymous ? "" : user.phone;
        bean.name = user.name;
        return bean;
    }
}
