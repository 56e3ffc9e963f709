/*
 * Turns numeric business status codes from the server into a user-facing message and a
 * BizException. A static map gives the default text for each code. handleBizErrorMessage then
 * applies overrides based on scope names, and falls back to the caller's message or a formatted
 * string when no text is found. Both factory methods go through it.
 */
package com.syrovia.xuanma.http.model;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.xuanma.R;
import com.syrovia.xuanma.http.exception.BizException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionHandler {

    /**
     * Codes 6, 7, 9 and 88 have no entry in the map, so they only get text from the caller or the
     * formatted fallback.
     */
    public static final int StatusCode_Exception = 1;
    public static final int StatusCode_ErrorParam = 2;
    public static final int StatusCode_UnValidService = 7;  // 服务不可用
    public static final int StatusCode_VerificationCodeMismatched = 6; // 验证码不匹配
    public static final int StatusCode_NeedUpgrade = 9;  // 需要升级
    public static final int StatusCode_WrongPassword = 10;  // 密码错误
    public static final int StatusCode_HasRegister = 33;    // 已经注册过了
    public static final int StatusCode_NoValidSZSBM = 28;   // 未知数字税备码

    public static final int StatusCode_NeedReLogin = 19;    // 无效Token
    public static final int StatusCode_RequestForward = 88; // 请求转发
    public static final int StatusCode_UnValid = 20;
    public static final int StatusCode_Undefine = 21;

    public static final int StatusCode_NoEditChange = 24;   // 内容未改变
    public static final int StatusCode_UnValidPhone = 61;   // 无效手机
    public static final int StatusCode_UnValidEmail = 63;   // 无效邮箱地址
    public static final int StatusCode_NotReceiveMsgCode = 62;  // 未收到短信
    public static final int StatusCode_SendMsgCodeTimeOut = 68;
    public static final int StatusCode_SendMsgError = 69;

    public static final int StatusCode_ThirdException = 99; // 不确定原因

    /**
     * The double-brace block fills the map once, when the class is initialised, so each string is
     * fixed as it was fetched at that time.
     */
    static final Map<Integer, String> BizErrorTipMap = new HashMap<Integer, String>() {
        {
            put(StatusCode_Exception, ResourceUtils.getString(R.string.biz_internal_error));
            put(StatusCode_ErrorParam, ResourceUtils.getString(R.string.biz_params_error));
            put(StatusCode_WrongPassword, ResourceUtils.getString(R.string.biz_password_error));
            put(StatusCode_NeedReLogin, ResourceUtils.getString(R.string.biz_need_refresh_token));
            put(StatusCode_UnValid, ResourceUtils.getString(R.string.biz_undefine_user));
            put(StatusCode_Undefine, ResourceUtils.getString(R.string.biz_undefine_unit));   // 其他根据内容Code变化而变化
            put(StatusCode_NoEditChange, ResourceUtils.getString(R.string.biz_no_modify_change));
            put(StatusCode_NoValidSZSBM, ResourceUtils.getString(R.string.biz_no_valid_szsbm));
            put(StatusCode_HasRegister, ResourceUtils.getString(R.string.biz_has_register_phone));

            put(StatusCode_UnValidPhone, ResourceUtils.getString(R.string.biz_not_valid_phone));
            put(StatusCode_NotReceiveMsgCode, ResourceUtils.getString(R.string.biz_not_receive_msg));

            put(StatusCode_UnValidEmail, ResourceUtils.getString(R.string.biz_not_valid_email));

            put(StatusCode_SendMsgCodeTimeOut, ResourceUtils.getString(R.string.biz_send_code_timeout));
            put(StatusCode_SendMsgError, ResourceUtils.getString(R.string.biz_send_code_error));

            put(StatusCode_ThirdException, ResourceUtils.getString(R.string.biz_third_error));
        }
    };

    public static String handleBizErrorMessage(int code, List<String> scopes, String default_message) {
        // Null for any code missing from the map.
        String error = BizErrorTipMap.get(code);
        // Scopes are checked in a fixed order and only the first matching branch applies, e.g. a
        // list with both XMWFOrganization and XMWFQRDecode uses only the organization overrides;
        // codes a branch does not name keep the map text.
        if (!ArrayUtil.isEmpty(scopes)) {
            if (scopes.contains("XMWFOrganization")) {
                if (code == StatusCode_UnValid) {
                    error = ResourceUtils.getString(R.string.biz_not_valid_unit);
                } else if (code == StatusCode_HasRegister) {
                    error = ResourceUtils.getString(R.string.biz_has_register_unit);
                }
            } else if (scopes.contains("XMWFQRDecode")) {
                if (code == StatusCode_UnValid || code == StatusCode_Undefine) {
                    error = ResourceUtils.getString(R.string.biz_decode_fail);
                } else if (code == StatusCode_ThirdException) {
                    error = ResourceUtils.getString(R.string.biz_decode_no_response);
                }
            } else if (scopes.contains("XMWFRegisterCode") || scopes.contains("XMRegisterCode")) {
                if (code == StatusCode_ThirdException) {
                    error = ResourceUtils.getString(R.string.biz_send_code_frequently);
                }
            }
        }

        // Found text always replaces the caller's message; e.g. code 7 with a null message gives
        // "Request Error, Code：7", while code 7 with "x" gives "x".
        if (StringUtils.isEmpty(error)) {
            if (StringUtils.isEmpty(default_message)) {
                default_message = String.format("Request Error, Code：%s", code);
            }
        } else {
            default_message = error;
        }

        return default_message;
    }

    public static BizException handleException(int code, String message, List<String> scopes) {
        // The caller's message is used only when neither the map nor a scope override gives text.
        message = handleBizErrorMessage(code, scopes, message);
        return new BizException(message, code);
    }

    public static BizException handleHttpException(int code, List<String> scopes) {
        // With no caller message, an unmapped code always ends in the formatted "Request Error"
        // text.
        String message = handleBizErrorMessage(code, scopes, null);
        return new BizException(message, code);
    }
}
