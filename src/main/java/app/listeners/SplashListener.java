/*
 * Answers a message dialog on the splash screen: confirming passes the dialog item to
 * SplashActivity.finishActivity, and cancelling runs no code in this listener.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.SplashActivity;

import h7.GroupItem;

import x5.MessageDialogs;

public final class SplashListener implements MessageDialogs.MessageCallback {
    public final SplashActivity activity;

    public SplashListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item) {
        SplashActivity.finishActivity(activity, item);
    }
}
