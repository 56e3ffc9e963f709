package com.syrovia.cloud.message;

import android.text.TextUtils;

import com.syrovia.cloud.Base;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.IdGenerator;
import com.syrovia.common.WorkThread;
import com.syrovia.common.EventHub;
import com.syrovia.view.HandlerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import v3.PathConfig;

/**
 * Holds the message list in memory, stores it in fnMessages under the cache directory, and posts
 * WhatMessageList on piMessageChanged when a save is scheduled.
 */
public class MessageManager {

    public static final EventHub piMessageChanged = new EventHub();

    private static Message.MessageInfos sMessageInfos;
    private static Runnable sMessageAutoSaveRunnable = null;

    public static final String fnMessages = "Message.bin";

    /**
     * 消息列表
     */
    public static final int WhatMessageList = 1;

    /**
     * 添加公告
     *
     * @param message 公告内容
     */
    public static void addMessage(String message) {
        // Empty text creates no item, schedules no save and sends no notification.
        if (TextUtils.isEmpty(message)) {
            return; // 没有内容，不许创建消息对象
        }

        Message.MessageInfo item = new Message.MessageInfo();

        // 创建一个本地Id
        item.messageId = IdGenerator.generate();

        // 生成一个公告名字
        item.title = String.format("更新公告（%s）", item.messageId);

        // 设置公告内容
        item.text = message;

        // 设置公告生效时间
        item.releaseTime = DateTimeUtils.formatDateInFormat(new Date(), DateTimeUtils.TimeFormat.Day);

        //设置公告类型，0为公告
        item.type = "0";
        //设置公告为未阅读
        item.isRead = false;

        addMessage(item);

    }

    /**
     * Runs a pending save now on the calling thread instead of waiting for the delayed post.
     */
    public static void fini() {
        synchronized (BaseApplication.LOCK) {
            if (sMessageAutoSaveRunnable != null) {
                // Java monitors are reentrant, so the runnable's own synchronized block on the
                // same lock does not deadlock here.
                sMessageAutoSaveRunnable.run();
                sMessageAutoSaveRunnable = null;
            }
        }
    }

    /**
     * 消息列表
     *
     * @return 返回消息列表
     */
    public static List<Message.MessageInfo> getMessageList() {
        // Returns the live list, not a copy. It is null until init has loaded a non-empty file or
        // a message has been added.
        if (sMessageInfos == null) {
            return null;
        }
        return sMessageInfos.items;
    }

    /**
     * 获取用户未读消息数目
     *
     * @return 返回未读消息数目
     */
    public static int getUnReadMessageNum() {
        if (sMessageInfos == null) {
            return 0; // 还没有消息文件，当然就是没有未读消息咯
        }

        int result = 0;
        List<Message.MessageInfo> messageInfos = sMessageInfos.items;
        if (messageInfos == null || messageInfos.size() == 0) {
            return 0; // 没有未读消息，当然就是0咯
        }

        // 看未读消息数
        for (Message.MessageInfo info : messageInfos) {
            if (!info.isRead) {
                ++result;
            }
        }
        return result;
    }

    /**
     * Loads the file in a WorkThread. A missing or empty file leaves sMessageInfos untouched.
     */
    public static void init() {
        new WorkThread() {
            @Override
            public void loop() {
                String message = FileUtils.readTextFromPath(PathConfig.cacheDir + MessageManager.fnMessages);
                if (!TextUtils.isEmpty(message)) {
                    final Message.MessageInfos loaded = Base.parse(message, Message.MessageInfos.class);
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (MessageManager.sMessageInfos == null) {
                                MessageManager.sMessageInfos = loaded;
                            } else if (loaded != null && loaded.items != null) {
                                MessageManager.sMessageInfos.items.addAll(0, loaded.items);
                                saveMessage();
                            }
                        }
                    });
                }
            }
        }.start(4);
    }

    /**
     * 将所有消息标记为已读
     */
    public static void readAllMessage() {
        if (sMessageInfos == null) {
            return; // 没有消息文件，所以不需要读
        }
        List<Message.MessageInfo> messageInfos = sMessageInfos.items;
        if (messageInfos == null || messageInfos.size() == 0) {
            return; // 没有未读消息，所以不需要读
        }
        // 将消息标记为已读
        for (Message.MessageInfo messageInfo : messageInfos) {
            messageInfo.isRead = true;
        }

        // 保存消息
        saveMessage();
    }

    /**
     * 将指定消息标记为已读
     *
     * @param messageInfo 消息体
     */
    public static void readMessage(Message.MessageInfo messageInfo) {
        if (messageInfo == null) {
            return;
        }
        if (sMessageInfos == null) {
            return; // 没有消息文件，所以不需要读
        }
        List<Message.MessageInfo> messageInfos = sMessageInfos.items;
        if (messageInfos == null || messageInfos.size() == 0) {
            return; // 没有未读消息，所以不需要读
        }

        // 将消息标记为已读
        for (Message.MessageInfo messageInfo1 : messageInfos) {
            // 需要变更
            if (messageInfo1.equals(messageInfo)) {
                messageInfo1.isRead = true; // 将需要读的消息标记为已读
                break;
            }
        }

        // 保存消息
        saveMessage();
    }

    /**
     * 删除消息
     *
     * @param item 消息体
     */
    public static void removeMessage(Message.MessageInfo item) {
        if (sMessageInfos == null) {
            // Listeners are told to refresh even though nothing is stored. An empty list returns
            // without a notification.
            piMessageChanged.sendEmptyMessage(MessageManager.WhatMessageList);
            return; // 该消息不存在
        }
        List<Message.MessageInfo> messageInfos = sMessageInfos.items;
        if (messageInfos == null || messageInfos.size() <= 0) {
            // 没有消息，则不必删除
            return;
        }

        // 遍历一下所有消息列表，从中删除这条消息
        boolean isChanged = false;
        List<Message.MessageInfo> items = new ArrayList<>(messageInfos); // 复制一份，防止遍历时删除消息出现问题
        for (Message.MessageInfo message : items) {
            // Every entry equal to item is removed, not just the first. A save runs only if at
            // least one was removed.
            if (message.equals(item)) {
                // 删除消息
                sMessageInfos.items.remove(message);
                isChanged = true;
            }
        }

        // 更新数据
        if (isChanged) {
            saveMessage();
        }
    }

    /**
     * 保存消息
     */
    private static void saveMessage() {
        // Coalesces saves. While one is pending, later calls add nothing, because the pending run
        // serializes the state as it is 100 ms later. The change notification is likewise posted
        // once per batch.
        synchronized (BaseApplication.LOCK) {
            if (sMessageAutoSaveRunnable == null) {
                sMessageAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String message;
                        synchronized (BaseApplication.LOCK) {
                            // The snapshot is taken and the field cleared under the lock, before
                            // the file write. A change made during the write therefore schedules a
                            // fresh save.
                            message = sMessageInfos.toString();
                            sMessageAutoSaveRunnable = null;
                        }
                        FileUtils.writeString(PathConfig.cacheDir + fnMessages, message);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sMessageAutoSaveRunnable, 100);

                piMessageChanged.sendEmptyMessage(MessageManager.WhatMessageList);
            }
        }
    }

    /**
     * 添加消息
     *
     * @param message 消息体
     */
    public static void addMessage(Message.MessageInfo message) {

        // Creates the container lazily, so the first added message also creates the list.
        if (sMessageInfos == null) {
            sMessageInfos = new Message.MessageInfos();
            sMessageInfos.items = new ArrayList<>();
        }
        // 添加消息
        sMessageInfos.items.add(message);

        saveMessage();
    }
}
