/*
 * Gives TitleBarHost implementations shared logic for their TitleBar. Each getter and setter asks
 * host.getTitleBar(); when that yields no bar it does nothing, or returns an empty title or
 * subtitle or a null icon. setTitle by resource id and findTitleBar call back into host methods,
 * so host overrides take part in those paths. The attach, detach and change hooks do nothing.
 */
package ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.prirarel.widget.bar.TitleBar;

public final class TitleBarHelper {

    public static CharSequence getTitle(TitleBarHost host) {
        // getTitleBar is called twice here and in the methods below, so it needs to return the
        // same bar on both calls.
        return host.getTitleBar() != null ?
                host.getTitleBar().getTitle() : "";
    }

    public static void setTitle(TitleBarHost host, @StringRes int resId) {
        if (host.getTitleBar() != null) {
            // The string resolves through the bar's resources and goes to
            // host.setTitle(CharSequence), not straight to the bar, so the host's handling of text
            // titles applies.
            host.setTitle(host.getTitleBar().getResources().getString(resId));
        }
    }

    public static void setTitle(TitleBarHost host, CharSequence title) {
        if (host.getTitleBar() != null) {
            host.getTitleBar().setTitle(title);
        }
    }

    public static void setTitleColorRes(TitleBarHost host, int colorResId) {
        if (host.getTitleBar() != null) {
            // colorResId is a color resource id resolved through the bar's context, not a color
            // value.
            host.getTitleBar().setTitleColor(ContextCompat.getColor(host.getTitleBar().getContext(), colorResId));
        }
    }

    @Nullable
    public static Drawable getNavIcon(TitleBarHost host) {
        return host.getTitleBar() != null ?
                host.getTitleBar().getNavIcon() : null;
    }

    public static void setNavIconRes(TitleBarHost host, int iconId) {
        if (host.getTitleBar() != null) {
            host.getTitleBar().setNavIcon(iconId);
        }
    }

    public static void setNavIcon(TitleBarHost host, Drawable icon) {
        if (host.getTitleBar() != null) {
            host.getTitleBar().setNavIcon(icon);
        }
    }

    public static CharSequence getSubtitle(TitleBarHost host) {
        return host.getTitleBar() != null ? host.getTitleBar().getSubtitle() : "";
    }

    public static void setSubtitleRes(TitleBarHost host, int subtitleId) {
        if (host.getTitleBar() != null) {
            host.getTitleBar().setSubtitle(subtitleId);
        }
    }

    public static void setSubtitle(TitleBarHost host, CharSequence subtitle) {
        if (host.getTitleBar() != null) {
            host.getTitleBar().setSubtitle(subtitle);
        }
    }

    @Nullable
    public static Drawable getActionIcon(TitleBarHost host) {
        return host.getTitleBar() != null ?
                host.getTitleBar().getActionIcon() : null;
    }

    public static void setActionIconRes(TitleBarHost host, int iconId) {
        if (host.getTitleBar() != null) {
            host.getTitleBar().setActionIcon(iconId);
        }
    }

    public static void setActionIcon(TitleBarHost host, Drawable icon) {
        if (host.getTitleBar() != null) {
            host.getTitleBar().setActionIcon(icon);
        }
    }

    public static void setMenuRes(TitleBarHost host, int menuId) {
        if (host.getTitleBar() != null) {
            host.getTitleBar().setMenuText(menuId);
        }
    }

    public static void setMenuText(TitleBarHost host, CharSequence text) {
        if (host.getTitleBar() != null) {
            host.getTitleBar().setMenuText(text);
        }
    }

    // Depth-first search for the first TitleBar inside the given container.
    public static TitleBar findTitleBar(TitleBarHost host, ViewGroup viewGroup) {
        // A null container yields null instead of an exception.
        if (viewGroup == null) {
            return null;
        }
        // Children are tried in order, and a nested group is searched fully before its next
        // sibling: for children [LinearLayout containing bar A, bar B] the result is A.
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TitleBar) {
                return (TitleBar) child;
            } else if (child instanceof ViewGroup) {
                // Recursion goes through host.findTitleBar, so a host that overrides it controls
                // how nested groups are searched.
                TitleBar result = host.findTitleBar((ViewGroup) child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Empty hooks; calling them has no effect.
     */
    public static void onTitleBarChanged(TitleBarHost host, TitleBar titleBar) {
    }

    public static void onTitleBarAttached(TitleBarHost host, TitleBar titleBar) {
    }

    public static void onTitleBarDetached(TitleBarHost host, TitleBar titleBar) {
    }
}
