/*
 * Receives a broadcast carrying a parcelled JSON message, reads only its header to get the type,
 * then parses the same JSON again into the class for that type. Type 95 forwards the data to
 * MessageHelper.handleData, but only when the package name matches this app's own. Type 91 stores
 * the paper info in PaperState and refreshes it. When its status is 5, it also posts a shared task
 * to the main handler.
 */
package com.syrovia.receiver;

import paper.PaperState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.MessageHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.view.HandlerUtils;

public class LogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MessageHelper.ParcelMessage message = intent.getParcelableExtra(MessageHelper.extraKey);
        if (message != null) {
            // The header parse only picks the branch; each case parses message.json again into its
            // full class, and unknown types fall through with nothing done.
            MessageHelper.MessageHeader header = JSON.parseObject(message.json, MessageHelper.MessageHeader.class);
            if (header != null) {
                switch (header.type) {
                    case 95: {
                        MessageHelper.PackageMessage device = JSON.parseObject(message.json, MessageHelper.PackageMessage.class);
                        // equalsNullSafe lets a missing packageName on either side be compared
                        // without a null check, so messages addressed to other packages are
                        // silently dropped.
                        if (device != null && StringUtils.equalsNullSafe(BaseApplication.getOwnPackageInfo().packageName, device.packageName)) {
                            MessageHelper.handleData(device.data);
                        }
                        break;
                    }
                    case 91: {
                        MessageHelper.PaperMessage paper = JSON.parseObject(message.json, MessageHelper.PaperMessage.class);
                        // Assigned before the null check, so a JSON body that parses to null
                        // clears PaperState.paperInfo and refresh still runs.
                        PaperState.paperInfo = paper; // 更新纸张信息
                        PaperState.refresh();
                        if (paper != null && paper.status == 5) {
                            // The task is created once and reused by every later broadcast;
                            // posting it means it runs on the main thread rather than in
                            // onReceive.
                            if (MessageHelper.paperStatusTask == null) {
                                MessageHelper.paperStatusTask = new MessageHelper.PaperStatusTask();
                            }

                            HandlerUtils.getMainHandler().post(MessageHelper.paperStatusTask);
                        }
                        break;
                    }
                }
            }
        }
    }


}
