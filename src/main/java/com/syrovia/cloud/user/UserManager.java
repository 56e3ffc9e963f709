/*
 * Keeps a list of user records per instance, caches it as JSON under GlobalManager.sPrivatePath,
 * refreshes it from the cloud, and wraps the cloud's user API calls. sUserManager follows the
 * logged-in factory and is switched by onLoginChanged; sOnlineUserManager holds the list fetched
 * for the fixed onlineLoginID, which getShownOnlineUsers later reads back from disk. The instance
 * list is swapped under BaseApplication.LOCK, and each change is written through one debounced
 * save; fini flushes a pending save of sUserManager. Request results reach callers through an
 * OnTreatedCallback, the piUserChanged hub with the What* codes, or message 52 on
 * LoginManager.piLoginChanged. init is expected to run before the lists are used, since it loads
 * the current factory's cache and starts the online fetch.
 */
package com.syrovia.cloud.user;

import app.printer.Module;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.DirectoryUtil;
import com.syrovia.common.EventHub;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.R;

public class UserManager implements Module {
    /**
     * Fixed login ID used to fetch the online user list; it also prefixes that list's file name,
     * giving onlineLoginID + "_OnlineUsers.bin".
     */
    public static final String onlineLoginID = "6A122477-2D8B-41C8-92F5-216C89260002";

    /**
     * Message codes sent on piUserChanged, one success/failure pair per verification request (send
     * code, register, reset password, reset phone). Each failure message carries the localized
     * error text as its object, which is an empty string when the ApiResult was null.
     */
    public static final int WhatSendVarifySuccess = 1;
    public static final int WhatSendVarifyFailed = 2;
    public static final int WhatRegisterSuccess = 3;
    public static final int WhatRegisterFailed = 4;
    public static final int WhatResetPasswordSuccess = 5;
    public static final int WhatResetPasswordFailed = 6;
    public static final int WhatResetPhoneNumberSuccess = 7;
    public static final int WhatResetPhoneNumberFailed = 8;

    /**
     * saveUserInfos picks the file by comparing the instance with sUserManager: this one writes
     * <factoryID>_Users.bin, while sOnlineUserManager, and any other instance, writes the online
     * file.
     */
    public static final UserManager sUserManager = new UserManager();
    public static final UserManager sOnlineUserManager = new UserManager();

    /**
     * Receives the What* codes above from the register, reset and send-verify requests.
     */
    public static final EventHub piUserChanged = new EventHub();

    /**
     * Runs a pending save of sUserManager at once, on the calling thread, so unsaved changes reach
     * the file before shutdown. Only sUserManager is flushed here. The runnable takes LOCK again
     * inside, which works because Java monitors are reentrant.
     */
    public static void fini() {
        synchronized (BaseApplication.LOCK) {
            if (sUserManager.mAutoSaveRunnable != null) {
                sUserManager.mAutoSaveRunnable.run();
                sUserManager.mAutoSaveRunnable = null;
            }
        }
    }

    // 获取上次使用的在线账号
    public static String getLastUserID() {
        // Reads the file that saveUserID writes, OnlineLastUserID.bin under the private path.
        return FileUtils.readTextFromPath(GlobalManager.sPrivatePath + fnLastUserID);
    }

    // 获取在线账号类别表要显示的项
    public static List<User.UserInfo> getShownOnlineUsers() {
        // Filters by the app's current language ID; see getShownOnlineUsers(String).
        return getShownOnlineUsers(BaseApplication.getLanguage().langID);
    }

    public static void init(Context context) {
        // Loads the cached list for the current factory before any network answer arrives. When no
        // one is logged in (null result or loginType 0), onLoginChanged returns without changing
        // anything.
        sUserManager.onLoginChanged(LoginManager.getLoginResult());

        // On success, replaces sOnlineUserManager's list with the fetched one and schedules its
        // save to the online file, which getShownOnlineUsers reads. Any other reply is ignored, so
        // the previous file stays as it was.
        User.UserInfos.getUserInfos(onlineLoginID, new User.OnComplateRequest() {
            @Override
            public void onComplate(Object arg) {
                if (arg instanceof User.UserInfos) {
                    sOnlineUserManager.mUserInfos = (User.UserInfos) arg;
                    sOnlineUserManager.saveUserInfos();
                }
            }
        });
    }

    private static User.UserInfos loadOnlineUserInfos() {
        // Reads the file written for sOnlineUserManager and parses the JSON text into a UserInfos.
        return Base.parse(FileUtils.readTextFromPath(GlobalManager.sPrivatePath + onlineLoginID + fnOnlineUsers), User.UserInfos.class);
    }

    private static User.UserInfos loadUserInfos(String factoryID) {
        // An empty factory ID yields null, which onLoginChanged handles the same way as a missing
        // file.
        if (TextUtils.isEmpty(factoryID)) return null;
        return Base.parse(FileUtils.readTextFromPath(GlobalManager.sPrivatePath + factoryID + fnUsers), User.UserInfos.class);
    }

    /**
     * Current list for this instance. onLoginChanged, updateUserInfos, init and onUserDeleted
     * replace it with a new object rather than editing the old one; the save runnable reads it
     * under BaseApplication.LOCK.
     */
    private User.UserInfos mUserInfos = new User.UserInfos();
    /**
     * Pending debounced save, or null when none is queued. It is set and cleared under
     * BaseApplication.LOCK.
     */
    private Runnable mAutoSaveRunnable = null;

    /**
     * Runs after a successful server delete: it rebuilds the list without the deleted user,
     * schedules a save and sends message 52 so listeners reload. An empty userID, or an empty or
     * null list, returns without saving or notifying.
     */
    private void onUserDeleted(String userID) {
        if (StringUtils.isEmpty(userID)) return;

        List<User.UserInfo> arrUser = mUserInfos.items;
        if (arrUser == null || arrUser.size() <= 0) return;

        // A new list is built instead of removing in place, and null entries are dropped along the
        // way. Example: items [A, null, B] with userID B become [A].
        ArrayList<User.UserInfo> temp = new ArrayList<User.UserInfo>();
        for (User.UserInfo iu : arrUser) {
            if (iu == null) continue;

            if (!StringUtils.equalsNullSafe(iu.userID, userID)) {
                temp.add(iu);
            }
        }

        mUserInfos.items = temp;
        saveUserInfos();
        LoginManager.piLoginChanged.sendEmptyMessage(52);
    }

    // 保存上次使用的在线账号
    public static boolean saveUserID(String userID) {
        String dirPath = GlobalManager.sPrivatePath;

        // The directory is created first when needed. If that fails, nothing is written and false
        // is returned; otherwise the result is the one from FileUtils.writeString.
        if (DirectoryUtil.createDirectory(dirPath)) {
            dirPath += fnLastUserID;
            return FileUtils.writeString(dirPath, userID);
        }

        return false;
    }

    /**
     * Schedules one debounced write of mUserInfos, 100 ms later on the main handler. While a write
     * is pending, further calls add nothing, so a burst of changes ends in a single file write.
     * The file name is taken when the write runs: "<factoryID>_Users.bin" for
     * sUserManager, "<onlineLoginID>_OnlineUsers.bin" for any other instance.
     */
    private void saveUserInfos() {
        synchronized (BaseApplication.LOCK) {
            // The check and the assignment share the lock, so two threads calling at the same
            // moment post only one runnable.
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String json;
                        String fileName;
                        // The JSON text and the file name are taken under the lock, and the
                        // pending field is cleared there too. A change made after this point
                        // therefore schedules a fresh write, and the disk write itself runs
                        // outside the lock.
                        synchronized (BaseApplication.LOCK) {
                            json = mUserInfos.toString(false);
                            fileName = (UserManager.this == sUserManager)
                                    ? mUserInfos.factoryID + fnUsers
                                    : onlineLoginID + fnOnlineUsers;
                            mAutoSaveRunnable = null;
                        }

                        FileUtils.writeString(GlobalManager.sPrivatePath + fileName, json);
                    }
                };
                // Because the runnable is posted rather than run, saveUserInfos returns at once,
                // so callers can invoke it after leaving their own synchronized blocks.
                HandlerUtils.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }

    // 注册新用户
    public void createNewUser(
            String loginID,
            String username,
            String userPhone,
            String groupName,
            String userPassword,
            String managePassword,
            int userFlag,
            final OnTreatedCallback callback) {
        // Sends every field as the body of a POST to /api/user/, with userFlag turned into decimal
        // text. The new user is not inserted locally: on success the callback fires, then
        // updateUserInfos refetches the whole list, so the local copy changes only when that
        // second request answers.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginID", loginID);
        params.put("username", username);
        params.put("userPhone", userPhone);
        params.put("groupName", groupName);
        params.put("userPassword", userPassword);
        params.put("managePassword", managePassword);
        params.put("userFlag", "" + userFlag);

        String url = LoginManager.sCloudURL + "/api/user/";

        ApiResult.request(url, params, RequestMethod.POST, User.FactoryUserInfo.class,
                new ApiResult.Listener<User.FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSucceed(User.FactoryUserInfo arg) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        updateUserInfos();
                    }

                    @Override
                    public void onFailed(ApiResult error) {
                        // Runs ApiResult.Listener's own failure handling before the callback hears
                        // of the error.
                        super.onFailed(error);
                        if (callback != null) callback.onFailed(error);
                    }
                }
        );
    }

    // 删除用户
    public void deleteUser(String loginID, final String userID, final OnTreatedCallback callback) {
        // loginID and userID go into the query string as given, and no body is sent. On success
        // the user is removed locally by onUserDeleted instead of the list being refetched.
        String URL = LoginManager.sCloudURL;
        URL += "/api/user?loginID=" + loginID + "&userID=" + userID;

        ApiResult.request(URL, (Map<String, String>) null, RequestMethod.DELETE, User.FactoryUserInfo.class,
                new ApiResult.Listener<User.FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSucceed(User.FactoryUserInfo arg) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        onUserDeleted(userID);
                    }

                    @Override
                    public void onFailed(ApiResult error) {
                        super.onFailed(error);
                        if (callback != null) callback.onFailed(error);
                    }
                }
        );
    }

    // 获取所有的用户
    public User.UserInfos getUserInfos() {
        // Returns the shared object itself, so a reference kept by a caller does not follow later
        // swaps made by onLoginChanged or updateUserInfos.
        synchronized (BaseApplication.LOCK) {
            return mUserInfos;
        }
    }

    /**
     * Points this instance at the list of the logged-in factory and decides whether to save it and
     * whether to refetch it. Every path returns false.
     */
    public boolean onLoginChanged(Login.LoginResult loginResult) {
        if (loginResult == null || loginResult.loginType == 0)
            return false;

        if (TextUtils.isEmpty(loginResult.factoryID))
            return false;

        boolean saveUserInfos = false;
        boolean updateUserInfos = false;

        synchronized (BaseApplication.LOCK) {
            // Factory IDs are compared ignoring case. Only on a change is that factory's file
            // loaded, and a missing file, list or factoryID is filled in and marked for saving.
            // Example: switching from F1 to F2 with no F2 file gives an empty list with factoryID
            // F2, saved as F2_Users.bin.
            if (!StringUtils.equalsIgnoreCase(loginResult.factoryID, mUserInfos.factoryID)) {
                mUserInfos = loadUserInfos(loginResult.factoryID);
                if (mUserInfos == null) {
                    mUserInfos = new User.UserInfos();
                    saveUserInfos = true;
                }
                if (mUserInfos.items == null) {
                    mUserInfos.items = new ArrayList<User.UserInfo>();
                    saveUserInfos = true;
                }
                if (TextUtils.isEmpty(mUserInfos.factoryID)) {
                    mUserInfos.factoryID = loginResult.factoryID;
                    saveUserInfos = true;
                }

                // Sent after every factory switch, even when the loaded list is empty.
                LoginManager.piLoginChanged.sendEmptyMessage(52);
            }

            // version follows the user version in the login result. versionL is set only in
            // updateUserInfos, from the version of a successfully fetched list.
            if (!StringUtils.equalsIgnoreCase(mUserInfos.version, loginResult.userVersion)) {
                mUserInfos.version = loginResult.userVersion;
                saveUserInfos = true;
            }
            // A refetch is needed whenever the two differ. Example: login reports 7 and the cache
            // has versionL 6, so updateUserInfos runs. If the fetched list reports 7, versionL
            // becomes 7 and the next login with 7 skips the fetch.
            updateUserInfos = !StringUtils.equalsIgnoreCase(mUserInfos.version, mUserInfos.versionL);
        }

        // Both steps run outside the lock. saveUserInfos takes the lock itself, and the refetch
        // callback takes it when the reply arrives.
        if (saveUserInfos) {
            saveUserInfos();
        }

        if (updateUserInfos) {
            updateUserInfos();
        }

        return false;
    }

    // 使用验证码注册
    public void registerByVerifyCode(String userPhone, String verifyCode, String managePassword) {
        // The device ID is sent twice: as loginID in the query string and as uniDevID in the body.
        // The outcome is reported only through piUserChanged and a toast, since there is no
        // callback parameter.
        String uniDevID = BaseApplication.getUniqueDeviceId();

        String URL = LoginManager.sCloudURL;
        URL += "/api/user?loginID=" + BaseApplication.getUniqueDeviceId();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userPhone", userPhone);
        params.put("managePassword", managePassword);
        params.put("verifyCode", verifyCode);
        params.put("uniDevID", uniDevID);

        ApiResult.request(URL, params, RequestMethod.POST, User.RegisterUserInfo.class,
                new ApiResult.Listener<User.RegisterUserInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSucceed(User.RegisterUserInfo arg) {
                        UserManager.piUserChanged.sendEmptyMessage(WhatRegisterSuccess);
                    }

                    @Override
                    public void onFailed(ApiResult error) {
                        // Maps the server status code to a localized message. Any unlisted code
                        // falls to general_net_error with the code inserted; for example, 500
                        // gives that text containing 500. super.onFailed is not called, so only
                        // this toast reports the error. A null error leaves the text empty: no
                        // toast is shown, but WhatRegisterFailed is still sent.
                        String error_message = "";
                        if (error != null) {
                            switch (error.statusCode) {
                                case 19: // user status changed, need re-login
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_user_status_changed_need_relogin);
                                    break;

                                case 20: // invalid object
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_invalid_obj);
                                    break;

                                case 30: // 重复的账号
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_duplicate_name);
                                    break;

                                case 31: // 错误的密码
                                case 32:
                                    error_message = ResourceUtils.getString(R.string.DzDataController_invalid_password);
                                    break;

                                case 61: // 无效的手机号
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_invalid_phone_number);
                                    break;

                                case 68: // 校验码超时
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_sending_verification_timeout);
                                    break;

                                case 69: // 校验码错误
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_sending_verification_incorrectly);
                                    break;

                                default: // 无法连上网络
                                    error_message = ResourceUtils.getFormattedString(R.string.general_net_error, error.statusCode);
                                    break;
                            }
                        }
                        if (!StringUtils.isEmpty(error_message)) {
                            ToastUtils.showTextAnywhere(error_message);
                        }
                        UserManager.piUserChanged.sendMessage(WhatRegisterFailed, error_message);
                    }
                });
    }

    // 使用验证码修改密码
    public void resetPasswordByVerifyCode(
            final String userPhone,
            final String verifyCode,
            final String passwordType,
            final String newPassword) {
        // The device is identified by uniDevID in the query string, and passwordType is passed
        // through as given. The outcome goes out as WhatResetPasswordSuccess or
        // WhatResetPasswordFailed.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userPhone", userPhone);
        params.put("verifyCode", verifyCode);
        params.put("passwordType", passwordType);
        params.put("newPassword", newPassword);

        String deviceId = BaseApplication.getUniqueDeviceId();
        String URL = LoginManager.sCloudURL + "/api/user?uniDevID=" + deviceId;

        ApiResult.request(URL, params, RequestMethod.PUT, User.ResetPasswordResult.class,
                new ApiResult.Listener<User.ResetPasswordResult>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSucceed(User.ResetPasswordResult arg) {
                        UserManager.piUserChanged.sendEmptyMessage(WhatResetPasswordSuccess);
                    }

                    @Override
                    public void onFailed(ApiResult error) {
                        String error_message = "";
                        if (error != null) {
                            // Same table as registration minus code 30, so a duplicate-account
                            // code here gets the generic network message with its number.
                            switch (error.statusCode) {
                                case 19: // user status changed, need re-login
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_user_status_changed_need_relogin);
                                    break;

                                case 20: // invalid object
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_invalid_obj);
                                    break;

                                case 31: // 错误的密码
                                case 32:
                                    error_message = ResourceUtils.getString(R.string.DzDataController_invalid_password);
                                    break;

                                case 61: // 无效的手机号
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_invalid_phone_number);
                                    break;

                                case 68: // 校验码超时
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_sending_verification_timeout);
                                    break;

                                case 69: // 校验码错误
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_sending_verification_incorrectly);
                                    break;

                                default: // 无法连上网络
                                    error_message = ResourceUtils.getFormattedString(R.string.general_net_error, error.statusCode);
                                    break;
                            }
                        }
                        if (!StringUtils.isEmpty(error_message)) {
                            ToastUtils.showTextAnywhere(error_message);
                        }

                        UserManager.piUserChanged.sendMessage(WhatResetPasswordFailed, error_message);
                    }
                });
    }

    // 使用验证码重置电话号码
    public void resetPhoneNumberByVerifyCode(String loginID, String userID, final String userPhone, String verifyCode) {
        // The new phone and the code go in the body, and loginID and userID in the query string.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userPhone", userPhone);
        params.put("verifyCode", verifyCode);

        String URL = LoginManager.sCloudURL + "/api/user?loginID=" + loginID + "&userID=" + userID;

        ApiResult.request(URL, params, RequestMethod.PUT, User.FactoryUserInfo.class,
                new ApiResult.Listener<User.FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSucceed(User.FactoryUserInfo arg) {
                        // On success the stored login result is cloned, given the new phone and
                        // set back through LoginManager.setLoginResult, so later readers of the
                        // login result see the new number without a new login.
                        Login.LoginResult tmp = (Login.LoginResult) LoginManager.getLoginResult().clone();
                        tmp.userPhone = userPhone;
                        LoginManager.setLoginResult(tmp);
                        UserManager.piUserChanged.sendEmptyMessage(WhatResetPhoneNumberSuccess);
                    }

                    @Override
                    public void onFailed(ApiResult error) {
                        String error_message = "";
                        if (error != null) {
                            // This table has no password codes (31, 32) and no 30; those fall to
                            // the generic message with the code inserted.
                            switch (error.statusCode) {
                                case 19: // user status changed, need re-login
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_user_status_changed_need_relogin);
                                    break;

                                case 20: // invalid object
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_invalid_obj);
                                    break;

                                case 61: // 无效的手机号
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_invalid_phone_number);
                                    break;

                                case 68: // 校验码超时
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_sending_verification_timeout);
                                    break;

                                case 69: // 校验码错误
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_sending_verification_incorrectly);
                                    break;

                                default: // 无法连上网络
                                    error_message = ResourceUtils.getFormattedString(R.string.general_net_error, error.statusCode);
                                    break;
                            }
                        }
                        if (!StringUtils.isEmpty(error_message)) {
                            ToastUtils.showTextAnywhere(error_message);
                        }

                        UserManager.piUserChanged.sendMessage(WhatResetPhoneNumberFailed, error_message);
                    }
                });
    }

    // 修改默认打开账号
    public void reviseFactoryDefaultUser(String loginID, String userID, final String defaultUser, final OnTreatedCallback callback) {
        // Sends loginID, userID and defaultUser as a PUT body to /api/user/. The user list is not
        // refetched afterwards.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginID", loginID);
        params.put("userID", userID);
        params.put("defaultUser", defaultUser);

        String URL = LoginManager.sCloudURL + "/api/user/";

        ApiResult.request(URL, params, RequestMethod.PUT, User.FactoryUserInfo.class,
                new ApiResult.Listener<User.FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSucceed(User.FactoryUserInfo arg) {
                        if (callback != null) {
                            callback.onSuccess();
                        }

                        // The stored defaultUser is the one in the server reply, copied into a
                        // clone of the login result that replaces the current one. With no reply
                        // object only the callback runs.
                        if (arg != null) {
                            Login.LoginResult tmp = (Login.LoginResult) LoginManager.getLoginResult().clone();
                            tmp.defaultUser = arg.defaultUser;

                            LoginManager.setLoginResult(tmp);
                        }
                    }

                    @Override
                    public void onFailed(ApiResult error) {
                        super.onFailed(error);
                        if (callback != null) callback.onFailed(error);
                    }
                });
    }

    // 修改账号权限
    public void reviseFactoryFlag(String loginID, String userID, int delFactoryFlag, int addFactoryFlag, final OnTreatedCallback callback) {
        // Both flag values are sent as decimal text. The stored factoryFlag afterwards is the
        // value in the server reply, not one computed here from the two arguments.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginID", loginID);
        params.put("userID", userID);
        params.put("addFactoryFlag", "" + addFactoryFlag);
        params.put("delFactoryFlag", "" + delFactoryFlag);

        String URL = LoginManager.sCloudURL + "/api/user/";

        ApiResult.request(URL, params, RequestMethod.PUT, User.FactoryUserInfo.class,
                new ApiResult.Listener<User.FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSucceed(User.FactoryUserInfo arg) {
                        // Unlike the other success handlers in this class, this one first runs
                        // ApiResult.Listener's own onSucceed.
                        super.onSucceed(arg);
                        if (callback != null) {
                            callback.onSuccess();
                        }

                        if (arg != null) {
                            Login.LoginResult tmp = (Login.LoginResult) LoginManager.getLoginResult().clone();
                            tmp.factoryFlag = arg.factoryFlag;

                            LoginManager.setLoginResult(tmp);
                        }
                    }

                    @Override
                    public void onFailed(ApiResult error) {
                        super.onFailed(error);
                        if (callback != null) callback.onFailed(error);
                    }
                }
        );
    }

    // 修改密码
    public void revisePassword(String loginID, String userID, int passwordType, String oldPassword, final String newPassword, final OnTreatedCallback callback) {
        // Old and new passwords go in the PUT body together with passwordType as decimal text.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginID", loginID);
        params.put("userID", userID);
        params.put("passwordType", "" + passwordType);
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);

        String URL = LoginManager.sCloudURL + "/api/user/";

        ApiResult.request(URL, params, RequestMethod.PUT, User.FactoryUserInfo.class,
                new ApiResult.Listener<User.FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSucceed(User.FactoryUserInfo arg) {
                        if (callback != null) {
                            callback.onSuccess();
                        }

                        // On success the login status is cloned, its loginID is taken from the
                        // reply and its stored input password becomes newPassword. The clone then
                        // replaces the current status before the list is refetched.
                        Login.LoginStatus loginStatus = (Login.LoginStatus) LoginManager.getLoginStatus().clone();
                        loginStatus.loginResult.loginID = arg.loginID;
                        loginStatus.inputPassword = newPassword;
                        LoginManager.setLoginStatus(loginStatus);

                        UserManager.this.updateUserInfos();
                    }

                    @Override
                    public void onFailed(ApiResult error) {
                        // Status 10 gets its own wrong-old-password toast in place of the default
                        // failure handling. The callback is told about every failure either way.
                        if (error != null && error.statusCode == 10) {
                            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.DzDataController_api_error_wrong_old_password));
                        } else {
                            super.onFailed(error);
                        }
                        if (callback != null) callback.onFailed(error);
                    }
                }
        );
    }

    // 修改用户权限
    public void reviseUserFlag(String loginID, String userID, String addUserFlag, String delUserFlag, final OnTreatedCallback callback) {
        // Both flag arguments are strings passed through unchanged, unlike reviseFactoryFlag's
        // ints. On success the list is refetched so the local copy picks up the flags from the
        // server.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginID", loginID);
        params.put("userID", userID);
        params.put("addUserFlag", addUserFlag);
        params.put("delUserFlag", delUserFlag);

        String URL = LoginManager.sCloudURL + "/api/user/";

        ApiResult.request(URL, params, RequestMethod.PUT, User.FactoryUserInfo.class,
                new ApiResult.Listener<User.FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSucceed(User.FactoryUserInfo arg) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        updateUserInfos();
                    }

                    @Override
                    public void onFailed(ApiResult error) {
                        super.onFailed(error);
                        if (callback != null) callback.onFailed(error);
                    }
                }
        );
    }

    // 修改用户姓名
    public void reviseUserName(String loginID, String userID, final String username, String userPhone, String groupName, final OnTreatedCallback callback) {
        // The new name, phone and group go in the body; loginID and userID go in the query string.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("userPhone", userPhone);
        params.put("groupName", groupName);

        String URL = LoginManager.sCloudURL + "/api/user?loginID=" + loginID
                + "&userID=" + userID;

        ApiResult.request(URL, params, RequestMethod.PUT, User.FactoryUserInfo.class,
                new ApiResult.Listener<User.FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSucceed(User.FactoryUserInfo arg) {
                        // Unlike the other handlers, this one updates the login status and starts
                        // the list refresh before the callback's onSuccess. The refresh itself
                        // completes later, when its own request answers.
                        Login.LoginStatus loginStatus = (Login.LoginStatus) LoginManager.getLoginStatus().clone();
                        loginStatus.loginResult.loginID = arg.loginID;
                        loginStatus.inputUserName = username;
                        LoginManager.setLoginStatus(loginStatus);

                        UserManager.this.updateUserInfos();

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(ApiResult error) {
                        super.onFailed(error);
                        if (callback != null) callback.onFailed(error);
                    }
                });
    }

    // 发送验证码
    public void sendVerify(String mobile, String moduleName) {
        // An empty number sends nothing and posts no message, so a listener waiting on
        // piUserChanged gets no answer.
        if (StringUtils.isEmpty(mobile)) return;

        String URL = LoginManager.sCloudURL;
        // The number goes in the query string and the template name in the body as templateCode.
        // This overload of ApiResult.request takes no RequestMethod.
        URL += "/api/WDRegisterCode?mobile=" + mobile;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("templateCode", moduleName);
        ApiResult.request(URL, params, User.RegisterCodeResult.class,
                new ApiResult.Listener<User.RegisterCodeResult>() {
                    @Override
                    public void onSucceed(User.RegisterCodeResult arg) {
                        super.onSucceed(arg);
                        UserManager.piUserChanged.sendEmptyMessage(WhatSendVarifySuccess);
                    }

                    @Override
                    public void onFailed(ApiResult error) {
                        String error_message = "";
                        if (error != null) {
                            // Codes 62 and 33 both map to the already-registered text, and 99 to
                            // the too-frequent text. Other unlisted codes get the generic network
                            // message with the code inserted.
                            switch (error.statusCode) {
                                case 19: // user status changed, need re-login
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_user_status_changed_need_relogin);
                                    break;

                                case 20: // invalid object
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_invalid_obj);
                                    break;

                                case 24:
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_duplicate_name);
                                    break;

                                case 61: // 无效的手机号码
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_invalid_phone_number);
                                    break;

                                case 62: // 手机号码已经存在
                                case 33: // 手机号码已经存在
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_phone_number_already_registered);
                                    break;

                                case 99: // 校验码发送太频繁
                                    error_message = ResourceUtils.getString(R.string.DzDataController_api_error_sending_verification_frequently);
                                    break;

                                default: // 无法连上网络
                                    error_message = ResourceUtils.getFormattedString(R.string.general_net_error, error.statusCode);
                                    break;
                            }
                        }
                        if (!StringUtils.isEmpty(error_message)) {
                            ToastUtils.showTextAnywhere(error_message);
                        }

                        UserManager.piUserChanged.sendMessage(WhatSendVarifyFailed, error_message);
                    }
                }
        );
    }

    public void updateUserInfos() {
        // Refetches the list for the current login; without a login ID it does nothing.
        final String loginID = LoginManager.getLoginID();
        if (TextUtils.isEmpty(loginID)) return;
        // The factory ID is captured now, so a reply that arrives after the login has moved to
        // another factory is dropped by the check below.
        final String factoryID = LoginManager.getLoginFactoryID();

        User.UserInfos.getUserInfos(loginID, new User.OnComplateRequest() {
            @Override
            public void onComplate(Object arg) {
                if (arg instanceof User.UserInfos) {
                    User.UserInfos temp = (User.UserInfos) arg;
                    synchronized (BaseApplication.LOCK) {
                        if (!StringUtils.equalsIgnoreCase(factoryID, LoginManager.getLoginFactoryID()))
                            return;
                        // The reply is given the captured factoryID, and versionL is set to its
                        // own version. This marks the cache as current, so onLoginChanged stops
                        // requesting a refetch for that version.
                        temp.factoryID = factoryID;
                        temp.versionL = temp.version;
                        // Comparing the JSON text skips the save and message 52 when nothing
                        // changed, for example when a second refetch returns the same list.
                        if (StringUtils.equalsNullSafe(temp.toString(), mUserInfos.toString()))
                            return;
                        mUserInfos = temp;
                    }

                    // The save and the notification both run outside the lock.
                    saveUserInfos();
                    LoginManager.piLoginChanged.sendEmptyMessage(52);
                }
            }
        });
    }

    /**
     * File name parts under GlobalManager.sPrivatePath. The two suffixes follow an ID
     * (onlineLoginID or a factory ID); the last one is a fixed name.
     */
    public static final String fnOnlineUsers = "_OnlineUsers.bin";
    public static final String fnUsers = "_Users.bin";
    public static final String fnLastUserID = "OnlineLastUserID.bin";

    /**
     * Orders users by groupName only. Users with equal group names keep their relative order,
     * because Collections.sort is stable.
     */
    private static Comparator<User.UserInfo> sUserComparator = new Comparator<User.UserInfo>() {
        @Override
        public int compare(User.UserInfo lhs, User.UserInfo rhs) {
            return StringUtils.compareNullSafe(lhs.groupName, rhs.groupName);
        }
    };

    /**
     * Reads the saved online list from disk on every call, not sOnlineUserManager's in-memory
     * copy, and keeps the users that have a name for langID. Returns null for an empty language ID
     * or when loadOnlineUserInfos returns null.
     */
    public static List<User.UserInfo> getShownOnlineUsers(String langID) {
        if (StringUtils.isEmpty(langID)) {
            return null;
        }

        User.UserInfos userInfos = loadOnlineUserInfos();
        if (userInfos == null) return null;

        ArrayList<User.UserInfo> items = new ArrayList<User.UserInfo>();

        for (User.UserInfo iu : userInfos.items) {
            if (iu == null) continue;

            boolean isShown = false;
            String groupName = iu.groupName;
            String groupNameF = iu.groupNameF;

            // For "zh", a non-empty groupName is enough, or a "zh=" entry in groupNameF. For any
            // other language, only a "<langID>=" entry in groupNameF counts. Example: empty
            // groupName with groupNameF containing "en=" is shown for "en" but hidden for "fr" and
            // "zh".
            if (StringUtils.equalsNullSafe(langID, "zh")) {
                if (!StringUtils.isEmpty(groupName)) {
                    isShown = true;
                } else if (StringUtils.containsSafe(groupNameF, "zh=")) {
                    isShown = true;
                }
            } else {
                if (!StringUtils.isEmpty(groupNameF)) {
                    if (StringUtils.containsSafe(groupNameF, langID + "=")) {
                        isShown = true;
                    }
                }
            }

            if (!isShown) continue;
            items.add(iu);
        }

        Collections.sort(items, sUserComparator);
        return items;
    }

    /**
     * Used by the account-editing requests: onStart when the request begins, then onSuccess or
     * onFailed. onFailed receives the ApiResult given to the listener's onFailed.
     */
    public interface OnTreatedCallback {
        void onStart();

        void onSuccess();

        void onFailed(Object reason);
    }
}
