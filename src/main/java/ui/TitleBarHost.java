/*
 * Declares the title bar operations a screen exposes, most with a matching TitleBarHelper static
 * method taking the host, plus TitleBarListener's click callbacks.
 */
package ui;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.prirarel.widget.bar.TitleBar;

import titlebar.TitleBarListener;

public interface TitleBarHost extends TitleBarListener {
    void setTitle(CharSequence title);

    void setTitle(@StringRes int resId);

    void setTitleColorRes(int resId);

    CharSequence getTitleText();

    @Nullable
    Drawable getNavIcon();

    void setNavIconRes(int resId);

    void setNavIcon(Drawable icon);

    CharSequence getSubtitle();

    void setSubtitleText(CharSequence subtitle);

    void setSubtitleRes(int subtitleId);

    void setActionIcon(Drawable icon);

    void setActionIconRes(int iconResId);

    @Nullable
    Drawable getActionIcon();

    @Nullable
    Drawable getMenuIcon();

    void setMenuRes(int menuId);

    void setMenuText(CharSequence text);

    /**
     * May be null; TitleBarHelper then skips setters and returns empty text or null icons.
     */
    @Nullable
    TitleBar getTitleBar();

    /**
     * TitleBarHelper.findTitleBar recurses through this method for nested view groups.
     */
    TitleBar findTitleBar(ViewGroup container);

    /**
     * Click callbacks redeclared from TitleBarListener.
     */
    @Override
    void onLeftClick(TitleBar titleBar);

    @Override
    void onTitleClick(TitleBar titleBar);

    @Override
    void onRightClick(TitleBar titleBar);
}
