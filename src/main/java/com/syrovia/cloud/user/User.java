/*
 * Defines the data structures exchanged with the cloud backend for users, factories and
 * verification codes, with fields marked for fastjson serialization. UserInfo is the base that the
 * registration, request and result types extend with login, password, factory or token fields.
 * UserInfos.getUserInfos sends a GET to /api/user with the login number and the current language,
 * then passes the parsed UserInfos to an optional callback. UserInfo.compareTo reports whether two
 * records differ, through Base.CBase.union.
 */
package com.syrovia.cloud.user;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

import res.R;

public interface User {

    /**
     * The resource value, or the fallback when the resource is absent, is passed through
     * StringUtils.encodeText before use.
     */
    public static final String sCloudURL = StringUtils.encodeText(ResourceValues.getStringOr(R.string.cloud_url, StringUtils.encodeText("https://cloud.example:3643")));

    /**
     * 请求完成的回调接口
     *
     */
    public static interface OnComplateRequest {
        /**
         * 在回调中得到了结果
         *
         * @param result 得到的结果
         */
        void onComplate(Object result);
    }

    /**
     * 注册和修改用户信息时提交给后台的结构...
     */
    public static class UserInfo extends Base.CBase {
        /**
         * Bit flags inside userFlag: bit 0 (value 1) and bit 6 (value 0x40 = 64).
         */
        public static final int Flag_NoPublicVisit = 0x00000001;
        public static final int Flag_SelfRegister = 0x00000040;

        /**
         * 用户ID
         **/
        @JSONField
        public String userID;
        /**
         * 用户名
         **/
        @JSONField
        public String username;
        /**
         * 用户手机
         **/
        @JSONField
        public String userPhone;
        /**
         * 所属分组名；
         **/
        @JSONField
        public String groupName;
        /**
         * 所属分组名简拼；
         **/
        @JSONField
        public String groupNameF;
        /**
         * 用户的拚音；
         **/
        @JSONField
        public String usernameF;
        /**
         * 用户标志；
         **/
        @JSONField
        public int userFlag;
        /**
         * 是否设置了管理员密码
         **/
        @JSONField
        public boolean hasManagePassword;

        /**
         * A non-UserInfo argument always counts as BothChanged. Otherwise a difference in the
         * flags, the password-set marker, the ID, name, phone, group name or group abbreviation
         * marks a change. usernameF is not compared, so a change to the name's pinyin alone
         * reports no change.
         */
        @Override
        public Base.CResult compareTo(Base.CBase r2) {
            if (r2 instanceof UserInfo) {
                UserInfo l = this;
                UserInfo r = (UserInfo) r2;

                return Base.CBase.union(
                        l.userFlag != r.userFlag ||
                        l.hasManagePassword != r.hasManagePassword ||
                        !TextUtils.equals(l.userID, r.userID) ||
                        !TextUtils.equals(l.username, r.username) ||
                        !TextUtils.equals(l.userPhone, r.userPhone) ||
                        !TextUtils.equals(l.groupName, r.groupName) ||
                        !TextUtils.equals(l.groupNameF, r.groupNameF),
                        false);
            }
            return Base.CResult.BothChanged;
        }

        /**
         * Public visit is allowed while bit 0 is clear: userFlag 0x40 gives true and 0x41 gives
         * false. serialize = false keeps this getter out of the JSON.
         */
        @JSONField(serialize = false)
        public boolean hasPublicVisit() {
            return (userFlag & Flag_NoPublicVisit) == 0;
        }
    }

    /**
     * 注册和修改用户信息时提交给后台的结构...
     */
    public static class UserInfoEx extends UserInfo {
        /**
         * 用户登录号
         **/
        @JSONField
        public String loginID;
        /**
         * 用户登录密码
         **/
        @JSONField
        public String userPassword;
        /**
         * 管理员登录密码
         **/
        @JSONField
        public String managePassword;
    }

    /**
     * 工厂信息...
     */
    public static class FactoryInfo extends Base {

        /**
         * In factoryFlag a set bit 0 means public visit, the opposite of the Flag_NoPublicVisit
         * bit in userFlag.
         */
        public static final int Flag_PublicVisit = 0x00000001;

        /**
         * 工厂ID
         **/
        @JSONField
        public String factoryID;
        /**
         * 工厂名称；
         **/
        @JSONField
        public String factoryName;
        /**
         * 工厂联系电话；
         **/
        @JSONField
        public String factoryPhone;
        /**
         * 默认管理员；
         **/
        @JSONField
        public String defaultUser;
        /**
         * 工厂标志；
         **/
        @JSONField
        public int factoryFlag;
    }

    /**
     * 注册时提交给后台的结构...
     */
    public static class RegisterUserInfo extends UserInfo {

        /**
         * 工厂ID
         **/
        @JSONField
        public String factoryID;
        /**
         * 工厂名称；
         **/
        @JSONField
        public String factoryName;
        /**
         * 工厂联系电话；
         **/
        @JSONField
        public String factoryPhone;
        /**
         * 工厂名称简拼；
         **/
        @JSONField
        public String factoryNameF;
        /**
         * 默认管理员；
         **/
        @JSONField
        public String defaultUser;
        /**
         * 工厂标志；
         **/
        @JSONField
        public int factoryFlag;
    }

    /**
     * 工厂用户信息...
     */
    public static class FactoryUserInfo extends RegisterUserInfo {
        /**
         * 登录号；
         **/
        @JSONField
        public String loginID;
    }

    /**
     * Result of a password reset: the user fields plus the token, unique device ID, email, state
     * and login number.
     */
    public static class ResetPasswordResult extends UserInfo {
        /**
         * 用户令牌
         **/
        @JSONField
        public String userToken;
        /**
         * 唯一设备ID
         **/
        @JSONField
        public String uniDevID;
        /**
         * 用户邮箱
         **/
        @JSONField
        public String userEmail;
        /**
         * 用户状态
         **/
        @JSONField
        public String userState;
        /**
         * 用户登录号
         **/
        @JSONField
        public String loginID;
    }

    /**
     * 得到用户信息 返回值UserResult ...
     */
    public static class UserResult extends FactoryUserInfo {
    }

    /**
     * 修改用户信息请求数据...
     */
    public static class UserRequest extends UserInfo {

        /**
         * Allowed values for passwordType, matching the meanings listed on that field.
         */
        public static final int PwdType_None = 0;
        public static final int PwdType_Factory = 1;
        public static final int PwdType_Manage = 2;
        public static final int PwdType_User = 3;

        /**
         * 用户登录号
         **/
        @JSONField
        public String loginID;
        /**
         * 旧密码
         **/
        @JSONField
        public String oldPassword;
        /**
         * 新密码
         **/
        @JSONField
        public String newPassword;
        /**
         * 密码类型 0:不动密码 1:修改工厂登录密码  2:修改密码管理员密码 3: 修改用户密码
         **/
        @JSONField
        public int passwordType;
        /**
         * 增加工厂标志： 0:不增加工厂 1：增加工厂
         **/
        @JSONField
        public int addFactoryFlag;
        /**
         * 增加用户标志： 0:不增加用户 1：增加用户
         **/
        @JSONField
        public int addUserFlag;
        /**
         * 删除工厂标志： 0:不删除工厂 1：删除工厂
         **/
        @JSONField
        public int delFactoryFlag;
        /**
         * 删除用户标志： 0:不删除用户 1：删除用户
         **/
        @JSONField
        public int delUserFlag;
        /**
         * 默认管理员；
         **/
        @JSONField
        public String defaultUser;
    }

    /**
     * 得到用户信息 返回值UserInfos ...
     */
    public static class UserInfos extends ApiResult.VersionItems<UserInfo> {

        /**
         * 工厂ID；
         **/
        @JSONField
        public String factoryID;

        /** 得到用户信息
         * @param loginID 登录号
         * @param onComplate 回调
         **/
        public static void getUserInfos(String loginID, final OnComplateRequest onComplate) {
            // The server receives the login number and the language ID of the current app language
            // as query parameters.
            Map<String, String> param = new HashMap<>();
            param.put("loginID", loginID);
            param.put("language", BaseApplication.getLanguage().langID);

            // Only onSucceed is overridden, so on failure the caller's callback is never invoked.
            ApiResult.request(LoginManager.sCloudURL + "/api/user", param, RequestMethod.GET, UserInfos.class, new ApiResult.Listener<UserInfos>() {
                @Override
                public void onSucceed(UserInfos data) {
                    // The base listener's success handling runs first; then the callback, if one
                    // was given, receives the parsed UserInfos.
                    super.onSucceed(data);
                    if (onComplate != null) {
                        onComplate.onComplate(data);
                    }
                }
            });
        }
    }

    /**
     * 获取验证码结果；
     */
    public static class RegisterCodeResult extends Base {
        /**
         * 服务器当时时间
         **/
        @JSONField
        public String serverTime;
        /**
         * 超时时间
         **/
        @JSONField
        public String timeoutTime;
        /**
         * 手机号
         **/
        @JSONField
        public String mobile;
        /**
         * 验证码
         **/
        @JSONField
        public String verifyCode;
        /**
         * 模板代码
         **/
        @JSONField
        public int templateCode;
        /**
         * 签名名称
         **/
        @JSONField
        public String signName;
    }
}
