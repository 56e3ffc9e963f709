/*
 * Turns a server business status code into a user-facing message and wraps it in a BizException.
 * handleBizErrorMessage looks the code up in a table of localized strings and lets a few
 * endpoints, recognized by exact URL path segments, replace that text for certain codes. It then
 * falls back to the server's own message or a generic error text. handleException and
 * handleHttpException differ only in whether the server message is offered as that fallback.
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

public class ExceptionHandle {

    /**
     * Codes the server puts in the reply's status field; 0 means success and is tested in
     * HttpData, not listed here.
     */
    public static final int StatusCode_Exception = 1;// 接口操作返回的异常（需要显示异常信息，比如密码错误，其他Exception都只提示“数据错误”即可）
    public static final int StatusCode_ErrorParam = 2;// 参数非法
    public static final int StatusCode_WrongPassword = 10;// 修改密码时原密码错误
    public static final int StatusCode_NeedReLogin = 19;// 需要重新登录（Token不存在、或者过期了）
    public static final int StatusCode_UnValid = 20;// 用户不存在或验证不通过
    public static final int StatusCode_Undefine = 21;// 单位不存在（QR校验错误也报这个错误）
    public static final int StatusCode_NoEditChange = 24;// 修改信息时未修改任何内容
    public static final int StatusCode_NoValidSZSBM = 28;// 识别码已存在
    public static final int StatusCode_HasRegister = 33;// 注册时，手机号已存在、或 注册单位时单位已存在
    public static final int StatusCode_UnValidPhone = 61;// 手机号验证失败
    public static final int StatusCode_NotReceiveMsgCode = 62;// 未收取到验证码
    public static final int StatusCode_UnValidEmail = 63;// 邮箱未注册或不正确
    public static final int StatusCode_SendMsgCodeTimeOut = 68;// 请求验证码太频繁
    public static final int StatusCode_SendMsgError = 69;// 发送验证码异常
    public static final int StatusCode_ThirdException = 99;// 第三方异常

    /**
     * Has no entry in BizErrorTipMap; HttpData.isRequestForward tests for it and RequestHandler
     * throws ResultException instead of a BizException.
     */
    public static final int StatusCode_RequestForward = 88;// 请求转发（0成功）

    /**
     * Codes 6, 7 and 9 have no table entry, so their text comes from the server message or the
     * generic fallback.
     */
    public static final int StatusCode_VerificationCodeMismatched = 6;// 验证码不匹
    public static final int StatusCode_UnValidService = 7;// 无效的服务
    public static final int StatusCode_NeedUpgrade = 9;// 老版本，需要升级到新版本才能支持

    /**
     * Filled by an instance initializer of an anonymous HashMap subclass when the class loads, so
     * each text is fetched once and keeps the language active at that moment.
     */
    static final Map<Integer, String> BizErrorTipMap = new HashMap<Integer, String>() {
        {
            put(StatusCode_Exception, ResourceUtils.getString(R.string.biz_internal_error));// 接口操作返回的异常（需要显示异常信息，比如密码错误，其他Exception都只提示“数据错误”即可）
            put(StatusCode_ErrorParam, ResourceUtils.getString(R.string.biz_params_error));// 参数非法
            put(StatusCode_WrongPassword, ResourceUtils.getString(R.string.biz_password_error));// 修改密码时原密码错误
            put(StatusCode_NeedReLogin, ResourceUtils.getString(R.string.biz_need_refresh_token));// 需要重新登录（Token不存在、或者过期了）
            put(StatusCode_UnValid, ResourceUtils.getString(R.string.biz_undefine_user));// 用户不存在或验证不通过
            put(StatusCode_Undefine, ResourceUtils.getString(R.string.biz_undefine_unit));// 单位不存在（QR校验错误也报这个错误）
            put(StatusCode_NoEditChange, ResourceUtils.getString(R.string.biz_no_modify_change));// 修改信息时未修改任何内容
            put(StatusCode_NoValidSZSBM, ResourceUtils.getString(R.string.biz_no_valid_szsbm));// 识别码已存在
            put(StatusCode_HasRegister, ResourceUtils.getString(R.string.biz_has_register_phone));// 注册时，手机号已存在、或 注册单位时单位已存在
            put(StatusCode_UnValidPhone, ResourceUtils.getString(R.string.biz_not_valid_phone));// 手机号验证失败
            put(StatusCode_NotReceiveMsgCode, ResourceUtils.getString(R.string.biz_not_receive_msg));// 未收取到验证码
            put(StatusCode_UnValidEmail, ResourceUtils.getString(R.string.biz_not_valid_email));// 邮箱未注册或不正确
            put(StatusCode_SendMsgCodeTimeOut, ResourceUtils.getString(R.string.biz_send_code_timeout));// 请求验证码太频繁
            put(StatusCode_SendMsgError, ResourceUtils.getString(R.string.biz_send_code_error));// 发送验证码异常
            put(StatusCode_ThirdException, ResourceUtils.getString(R.string.biz_third_error));// 第三方异常
        }
    };

    // 根据请求来判断
    public static String handleBizErrorMessage(int statusCode, List<String> pathSegments, String originMessage) {
        // Null for any code without an entry, such as 6 or 88.
        String message = BizErrorTipMap.get(statusCode);

        boolean tips = !ArrayUtil.isEmpty(pathSegments);
        // 获取请求接口名字
        if (tips) {
            // contains compares whole segments, so a path like /api/XMWFOrganization/query matches
            // but a segment XMWFOrganizationList would not; the first matching endpoint branch
            // wins, and codes it does not name keep the table text.
            if (pathSegments.contains("XMWFOrganization")) {// 用户及单位信息查询接口
                if (statusCode == StatusCode_UnValid) {
                    message = ResourceUtils.getString(R.string.biz_not_valid_unit);
                } else if (statusCode == StatusCode_HasRegister) {
                    message = ResourceUtils.getString(R.string.biz_has_register_unit);
                }
            } else if (pathSegments.contains("XMWFQRDecode")) {// 标签解码接口
                if (statusCode == StatusCode_UnValid || statusCode == StatusCode_Undefine) {
                    message = ResourceUtils.getString(R.string.biz_decode_fail);
                } else if (statusCode == StatusCode_ThirdException) {
                    message = ResourceUtils.getString(R.string.biz_decode_no_response);
                }
            } else if (pathSegments.contains("XMWFRegisterCode") || pathSegments.contains("XMRegisterCode")) {
                // On both registration-code endpoints, code 99 reads as sending too often instead
                // of a third-party error.
                if (statusCode == StatusCode_ThirdException) {
                    message = ResourceUtils.getString(R.string.biz_send_code_frequently);
                }
            }
        }

        // Fallback order is endpoint override, table text, server message, generic text; e.g. code
        // 7 with originMessage "Service off" returns that text, and code 7 with null returns
        // biz_undefine_error.
        if (StringUtils.isBlankOrEmpty(message)) {
            if (StringUtils.isBlankOrEmpty(originMessage)) {
                message = ResourceUtils.getString(R.string.biz_undefine_error);
            } else {
                message = originMessage;
            }
        }

        return message;
    }

    /**
     * Offers the server's message as fallback; RequestHandler uses this when the reply has no
     * payload.
     */
    public static BizException handleException(int statusCode, String originMessage, List<String> pathSegments) {
        String message = handleBizErrorMessage(statusCode, pathSegments, originMessage);
        return new BizException(message, statusCode);
    }

    /**
     * Passes no server message, so a code missing from the table ends with the generic text.
     */
    public static BizException handleHttpException(int statusCode, List<String> pathSegments) {
        String message = handleBizErrorMessage(statusCode, pathSegments, null);
        return new BizException(message, statusCode);
    }
}
