/*
 * Connects the token-error confirm dialog to its TokenRefreshReceiver. Confirming calls
 * onTokenExpired, which starts a fresh login; cancelling does nothing.
 */
package app.base;

import dialog.ConfirmDialog;
import h7.GroupItem;

/**
 * 令牌失效弹窗的按钮回调
 */
public final class TokenErrorDialogCallback implements ConfirmDialog.Callback {
    public final BaseActivity.TokenRefreshReceiver receiver;

    public TokenErrorDialogCallback(BaseActivity.TokenRefreshReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onCancel(GroupItem dialog) {
        // 取消
    }

    @Override
    public final void onConfirm(GroupItem dialog) {
        receiver.onTokenExpired(dialog);
    }
}
