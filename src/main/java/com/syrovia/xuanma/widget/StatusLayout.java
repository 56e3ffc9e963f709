/*
 * Overlays a status view on the frame's content. ensureStatusView inflates it lazily on the first
 * call to show, to any setter or to setOnRetryListener, adds it as a child and reuses it after
 * that; iconView and hintView point into it. show brings it to the front and makes it visible, and
 * hide makes it GONE after clearing the icon's animation.
 */
package com.syrovia.xuanma.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.IOException;
import java.io.InputStream;

import com.syrovia.xuanma.R;

/**
 * A frame that lays a status over its content: an icon or a turning loading picture, a hint, and
 * a tap that reaches the retry listener. While a status shows, it takes the taps, so the content
 * under it (a list's rows from before) cannot be reached.
 */
public final class StatusLayout extends FrameLayout {

    public interface RetryListener {
        void onRetry(StatusLayout layout);
    }

    private View statusView;
    private ImageView iconView;
    private TextView hintView;
    private RetryListener retryListener;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void ensureStatusView() {
        // The view is inflated once; every later call returns here, so the child references and
        // click listener are set a single time.
        if (statusView != null) {
            return;
        }
        // attachToRoot false lets inflate build layout params from this frame, and addView then
        // attaches the view explicitly.
        statusView = LayoutInflater.from(getContext()).inflate(R.layout.widget_status_layout, this, false);
        iconView = statusView.findViewById(R.id.status_layout_icon);
        hintView = statusView.findViewById(R.id.status_layout_hint);
        // The listener reads retryListener at tap time, so setting or clearing it later takes
        // effect without inflating again.
        statusView.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onRetry(this);
            }
        });
        addView(statusView);
    }

    public void show() {
        ensureStatusView();
        // Children added after the status view would otherwise draw over it.
        statusView.bringToFront();
        statusView.setVisibility(VISIBLE);
    }

    public void hide() {
        if (statusView != null) {
            // Drops any rotation started by setAnimResource before hiding.
            iconView.clearAnimation();
            statusView.setVisibility(GONE);
        }
    }

    public boolean isShowing() {
        // Returns false until the view is first inflated.
        return statusView != null && statusView.getVisibility() == VISIBLE;
    }

    public void setIcon(Drawable drawable) {
        ensureStatusView();
        // Clears a loading rotation so a static icon does not spin; a null drawable hides the
        // icon.
        iconView.clearAnimation();
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setHint(CharSequence hint) {
        ensureStatusView();
        hintView.setText(hint);
        // A null or empty hint hides the text view.
        hintView.setVisibility(hint == null || hint.length() == 0 ? GONE : VISIBLE);
    }

    /**
     * Shows the picture in the raw resource, turning, as a loading animation.
     */
    public void setAnimResource(@RawRes int id) {
        ensureStatusView();
        // The stream is closed right after decoding, and read or close errors are ignored.
        try (InputStream in = getResources().openRawResource(id)) {
            iconView.setImageDrawable(Drawable.createFromStream(in, null));
        } catch (IOException ignored) {
        }
        iconView.setVisibility(VISIBLE);
        // The pivot is the view's centre, at 0.5 of its own size on both axes. The icon makes one
        // full turn every 1000 ms at constant speed, repeating until setIcon or hide clears it.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        iconView.startAnimation(animation);
    }

    public void setOnRetryListener(@Nullable RetryListener listener) {
        // Setting a listener also inflates and attaches the status view if it is not there yet.
        retryListener = listener;
        ensureStatusView();
    }
}
