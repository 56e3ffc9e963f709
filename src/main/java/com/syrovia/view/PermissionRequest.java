/*
 * Shows a rationale banner over the activity content while permissions are requested. start()
 * collects the rationale of each listed permission not yet granted and adds one TextView to the
 * android.R.id.content frame; stop() detaches it. The banner field is the only shared state: it
 * blocks a second start from adding another banner, and stop clears it so a later start can show a
 * fresh one.
 */
package com.syrovia.view;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrovia.common.DisplayUtils;
import com.syrovia.common.PermissionUtil;
import com.syrovia.common.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Shows, while the system permission prompt is up, why the app asks: a banner at the top of the
 * activity with the rationale of each permission not yet granted (PermissionUtil
 * .getPermissionRationale). start() adds it, stop() removes it.
 */
public class PermissionRequest {
    public final BaseActivity activity;
    public final String[] permissions;
    public View banner = null;

    public PermissionRequest(BaseActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void start() {
        // If a banner is already showing, start does nothing, so repeated calls before stop never
        // stack banners.
        if (banner != null || activity == null || permissions == null) return;
        Set<String> texts = new LinkedHashSet<>();
        for (String permission : permissions) {
            // Null or empty names and granted permissions add no text. The LinkedHashSet keeps
            // first-seen order and merges permissions that share one rationale into a single line.
            if (StringUtils.isEmpty(permission) || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) continue;
            String rationale = PermissionUtil.getPermissionRationale(permission);
            if (!StringUtils.isEmpty(rationale)) texts.add(rationale);
        }
        View content = activity.findViewById(android.R.id.content);
        // Nothing is added when no text remains or the content view is not a FrameLayout; banner
        // then stays null and stop has nothing to remove.
        if (texts.isEmpty() || !(content instanceof FrameLayout)) return;

        TextView text = new TextView(activity);
        int padding = DisplayUtils.dpToPx(activity, 12);
        text.setPadding(padding, padding, padding, padding);
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.BLACK);
        text.setText(StringUtils.joinWith("\n", texts));
        // The banner spans the full width, is as tall as its text and sits at the top. As the last
        // child of the frame it overlaps the content rather than pushing it down.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        ((FrameLayout) content).addView(text, params);
        banner = text;
    }

    public void stop() {
        // This works without a prior start and when the view was already detached; banner is reset
        // either way.
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }
}
