/*
 * Two fastjson-marked shapes for local notice messages: MessageInfo holds one message and its read
 * flag, and MessageInfos wraps a list of them for a single reply.
 */
package com.syrovia.cloud.message;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

import java.util.List;

/**
 * 本地公告消息
 */
public interface Message {

    public static class MessageInfo extends Base {
        @JSONField public String messageId;
        @JSONField public String title;
        @JSONField public String text;
        /** 生效日期 */
        @JSONField public String releaseTime;
        /** 类型，0 为公告 */
        @JSONField public String type;
        @JSONField public boolean isRead;
    }

    public static class MessageInfos extends Base {
        @JSONField public List<MessageInfo> items;
    }
}
