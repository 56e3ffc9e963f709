/*
 * Shows a blocking busy popup whose spinner and cancel button stay hidden until busyDelay
 * milliseconds after onShowStart, so work that finishes sooner never shows them. onShowStart posts
 * a runnable and also stores it in showRunnable. onHideStart clears that field, and the runnable
 * acts only while it is still the stored one, so a popup hidden before the delay never reveals its
 * indicator. Once revealed, the cancel button closes the popup.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.ResourceValues;

/**
 * 处理时，触摸界面时的动画
 */
@SuppressWarnings({"UnusedDeclaration"})
public class BusyPopupView extends PopupViewStack.PopupView {
    // Read once when the class loads, with 2000 as the fallback passed to getIntOr; it is used as
    // a postDelayed delay, so it is in milliseconds.
    public static final int busyDelay = ResourceValues.getIntOr(R.string.dzview_show_busy_delay, 2000);
    public Runnable showRunnable;

    // A null context falls back to the application context.
    public static View inflateView(Context context) {
        return LayoutInflater.from(context != null ? context : BaseApplication.getContext()).inflate(R.layout.popup_view_busy_animation, null);
    }

    public BusyPopupView(Context context, Object message) {
        this(inflateView(context), message);
    }

    public BusyPopupView(View view, Object message) {
        super(view, view, null);
        TextView tv = ((TextView) view.findViewById(R.id.tv_busy_hint));
        // The hint is shown only when setTextObject reports non-empty text, so a null message
        // hides it.
        tv.setVisibility(ViewHelper.setTextObject(tv, message) ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.iv_busy_animation).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.iv_busy_cancel).setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isBackClosable() {
        return false;
    }

    @Override
    public void onShowStart() {
        // The runnable is stored as it is posted so that run() can compare itself with the field;
        // a second onShowStart replaces the field and turns the earlier runnable into a no-op.
        rootView.postDelayed(showRunnable = new Runnable() {
            @Override
            public void run() {
                if (showRunnable == this) {
                    // Cleared before the activity check, so isShown() becomes true even when the
                    // reveal below is skipped.
                    showRunnable = null;

                    if (activity == null) return;

                    rootView.findViewById(R.id.iv_busy_animation).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.iv_busy_cancel).setVisibility(View.VISIBLE);

                    ((AnimationDrawable) (rootView.findViewById(R.id.iv_busy_animation)).getBackground()).start();
                    setBackgroundColor(activity.getResources().getColor(R.color.background_popup_view));
                    backView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup_view_open_busy));
                    rootView.findViewById(R.id.iv_busy_cancel).setOnClickListener(new View.OnClickListener() {
                                                                                                  @Override
                                                                                                  public void onClick(View v) {
                                                                                                      close();
                                                                                                  }
                                                                                              }
                    );
                }
            }
        }, busyDelay);
    }

    @Override
    public void onHideStart() {
        // Only clears the field; the posted runnable still runs later but sees a mismatch and does
        // nothing.
        showRunnable = null;
    }

    // True once the delayed reveal has run or onHideStart has cancelled it, and also before
    // onShowStart, since the field starts null.
    public boolean isShown() {
        return showRunnable == null;
    }
}
