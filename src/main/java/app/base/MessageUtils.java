/*
 * Shows the message as a toast only when it is not blank.
 */
package app.base;

import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;

/**
 * 处理消息显示的工具类
 */
public final class MessageUtils {
    /**
     * 消息不为空时弹出提示
     */
    public static void showMessage(ScanBaseActivity.ScanResultListener scanResultListener, String message) {
        if (!StringUtils.isBlankOrEmpty(message)) {
            ToastUtils.showTextAnywhere(message);
        }
    }
}
