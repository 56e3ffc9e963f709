/*
 * Builds a TitleBar under a style defined in the test and checks which child views show, what they
 * display, and that taps on the left, title and right views each reach the listener once, in tap
 * order. The style is set through a static call, so it is set inside the test and reset to null
 * after it.
 */
package com.prirarel.widget.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.syrovia.common.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The title bar as the screens drive it: the app's style shapes every bar, the navigation icon and
 * menu text sit on the left, the action icon on the right, and taps on the three parts reach the
 * screen's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TitleBarTest {

    @After
    public void resetStyle() {
        // Resetting to null keeps the white-background style from shaping bars built in other
        // tests.
        TitleBar.setDefaultStyle(null);
    }

    @Test
    public void partsShowWhatTheScreenSetsAndReportTaps() {
        final StringBuilder taps = new StringBuilder();
        // Set before the bar is constructed, so the new bar takes its background and its missing
        // left icon from this style.
        TitleBar.setDefaultStyle(new ITitleBarStyle() {
            @Override
            public Drawable getBackgroundDrawable(Context context) {
                return new ColorDrawable(Color.WHITE);
            }

            @Override
            public Drawable getLeftIcon(Context context) {
                return null;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TitleBar bar = new TitleBar(activity);
        bar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                taps.append("left;");
            }

            @Override
            public void onTitleClick(TitleBar titleBar) {
                taps.append("title;");
            }

            @Override
            public void onRightClick(TitleBar titleBar) {
                taps.append("right;");
            }
        });

        // The style's bar has no navigation icon, and nothing on the right yet.
        assertEquals(View.GONE, bar.getLeftView().getVisibility());
        assertEquals(View.GONE, bar.getRightView().getVisibility());
        // Dark text on the style's white background.
        assertEquals(0xFF212121, bar.getTitleView().getCurrentTextColor());

        bar.setTitle("登录");
        // Menu text goes into the left view, which makes that view visible even though the style
        // gives no icon.
        bar.setMenuText("张三");
        Drawable action = new ColorDrawable(Color.RED);
        bar.setActionIcon(action);
        assertEquals("登录", bar.getTitle().toString());
        assertEquals("登录", bar.getTitleView().getText().toString());
        assertEquals("张三", bar.getLeftView().getText().toString());
        assertEquals(View.VISIBLE, bar.getLeftView().getVisibility());
        assertSame(action, bar.getActionIcon());
        // The action icon sits in the right view's first relative compound drawable, the start
        // side, and it is the same object that was passed in.
        assertSame(action, bar.getRightView().getCompoundDrawablesRelative()[0]);
        assertEquals(View.VISIBLE, bar.getRightView().getVisibility());

        bar.getLeftView().performClick();
        bar.getTitleView().performClick();
        bar.getRightView().performClick();
        assertEquals("left;title;right;", taps.toString());

        bar.setSubtitle("副标题");
        // The subtitle is added to the title view's text after a newline, while getTitle still
        // returns only the title.
        assertEquals("登录\n副标题", bar.getTitleView().getText().toString());
        assertEquals("登录", bar.getTitle().toString());
        // Clearing the menu text with null hides the left view again, since there is no icon to
        // keep it shown.
        bar.setMenuText(null);
        assertEquals(View.GONE, bar.getLeftView().getVisibility());
    }
}
