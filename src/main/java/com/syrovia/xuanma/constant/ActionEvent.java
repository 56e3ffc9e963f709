package com.syrovia.xuanma.constant;

/**
 * 事件的静态变量
 */
public final class ActionEvent {

    /**
     * 刷新token事件
     */
    public static final String REFRESH_TOKEN_ACTION = "com.syrovia.xuanma.REFRESH_TOKEN";

    /**
     * 操作类型
     */
    public static final String INTENT_KEY_ACTION_TYPE = "actionType";
    /**
     * 社会统一信用代码
     */
    public static final String INTENT_KEY_ORGANIZATION_CODE = "organizationCode";
    /**
     * 传递新数组数据
     */
    public static final String INTENT_KEY_FORM_DATA = "formData";



}
