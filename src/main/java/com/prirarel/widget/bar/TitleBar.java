/*
 * Builds a three-part bar from the installed ITitleBarStyle and keeps each part's text and icon in
 * fields that a refresh method pushes into its TextView. The constructor takes the static default
 * style (or an all-default one), creates the left, title and right views through it and lays them
 * out with addPart. It then fills the fields from XML and runs the three refresh methods. Setters
 * change a field and re-run the matching refresh, and onClick routes taps from the three views to
 * the listener.
 */
package com.prirarel.widget.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syrovia.common.BitmapUtils;

import resources.R;

/**
 * A title bar with three parts: on the left the navigation icon and the menu text, in the middle
 * the title (with the subtitle on a second, smaller line), on the right the action icon. Taps on
 * the parts go to the OnTitleBarListener. The look (background, sizes, paddings, the views
 * themselves) comes from the style installed with setDefaultStyle; the text colour follows the
 * background (dark text on a light background, white otherwise). XML attributes: title, subtitle,
 * navigationIcon, menuText, actionIcon.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {

    /**
     * Read once in each constructor, so it must be set before bars are inflated; bars already
     * built keep the style they got.
     */
    public static ITitleBarStyle defaultStyle;

    public static void setDefaultStyle(ITitleBarStyle style) {
        defaultStyle = style;
    }

    public final ITitleBarStyle style;
    public final TextView leftView;
    public final TextView titleView;
    public final TextView rightView;
    public CharSequence title;
    public CharSequence subtitle;
    public CharSequence menuText;
    public Drawable navIcon;
    public Drawable actionIcon;
    public int titleLines;
    public OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The anonymous implementation overrides nothing, so every getter falls back to the
        // interface defaults.
        style = defaultStyle != null ? defaultStyle : new ITitleBarStyle() {
        };
        Drawable background = style.getBackgroundDrawable(context);
        setBackground(background);
        setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.view_titlebar_height));
        // Text colour is picked once here: the title colour resource when the background is a
        // ColorDrawable whose BitmapUtils.getColorLevel result is above 128, and white otherwise,
        // including for every background that is not a ColorDrawable.
        int textColor = background instanceof ColorDrawable
                && BitmapUtils.getColorLevel(((ColorDrawable) background).getColor()) > 128
                ? ContextCompat.getColor(context, R.color.foreground_titlebar_title) : Color.WHITE;
        int padding = style.getChildHorizontalPadding(context);

        leftView = style.createLeftView(context);
        leftView.setBackground(style.getLeftTitleBackground(context));
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getLeftTitleSize(context));
        leftView.setCompoundDrawablePadding(style.getLeftIconPadding(context));
        addPart(leftView, textColor, padding, Gravity.START | Gravity.CENTER_VERTICAL);

        titleView = style.createTitleView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTitleSize(context));
        titleView.setCompoundDrawablePadding(style.getTitleIconPadding(context));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Stored rather than applied, because refreshTitle sets the line limit itself and adds one
        // line when a subtitle is shown.
        titleLines = style.getTitleLines(context);
        addPart(titleView, textColor, padding, Gravity.CENTER);

        rightView = style.createRightView(context);
        rightView.setBackground(style.getRightTitleBackground(context));
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getRightTitleSize(context));
        rightView.setCompoundDrawablePadding(style.getRightIconPadding(context));
        addPart(rightView, textColor, padding, Gravity.END | Gravity.CENTER_VERTICAL);

        // The style's icon is the default, and the XML attribute replaces it only when present.
        // The action icon has no style default, so it is null unless XML gives one.
        navIcon = style.getLeftIcon(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        title = a.getText(R.styleable.TitleBar_title);
        subtitle = a.getText(R.styleable.TitleBar_subtitle);
        menuText = a.getText(R.styleable.TitleBar_menuText);
        if (a.hasValue(R.styleable.TitleBar_navigationIcon)) {
            navIcon = a.getDrawable(R.styleable.TitleBar_navigationIcon);
        }
        actionIcon = a.getDrawable(R.styleable.TitleBar_actionIcon);
        a.recycle();
        // Runs last because these read the fields set above and write into the three views created
        // earlier.
        refreshLeft();
        refreshTitle();
        refreshRight();
    }

    /**
     * All three views fill the bar's height and centre their own content. The FrameLayout gravity
     * places left at start, title in the middle and right at end, so a long title can overlap the
     * side views.
     */
    public final void addPart(TextView view, int textColor, int padding, int gravity) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, 0, padding, 0);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps are ignored; the view's identity decides which callback runs,
        // and clicks from any other view are dropped.
        if (listener == null) {
            return;
        }
        if (v == leftView) {
            listener.onLeftClick(this);
        } else if (v == titleView) {
            listener.onTitleClick(this);
        } else if (v == rightView) {
            listener.onRightClick(this);
        }
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightView() {
        return rightView;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        refreshTitle();
    }

    public void setTitle(int resId) {
        setTitle(getResources().getText(resId));
    }

    /**
     * Only the current text colour changes; no refresh resets it, so it stays until set again.
     */
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        refreshTitle();
    }

    public void setSubtitle(int resId) {
        // A resource id of 0 clears the subtitle instead of looking up a resource.
        setSubtitle(resId == 0 ? null : getResources().getText(resId));
    }

    public Drawable getNavIcon() {
        return navIcon;
    }

    public void setNavIcon(Drawable icon) {
        navIcon = icon;
        refreshLeft();
    }

    public void setNavIcon(int resId) {
        setNavIcon(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public void setMenuText(CharSequence text) {
        menuText = text;
        refreshLeft();
    }

    public void setMenuText(int resId) {
        setMenuText(resId == 0 ? null : getResources().getText(resId));
    }

    public Drawable getActionIcon() {
        return actionIcon;
    }

    public void setActionIcon(Drawable icon) {
        actionIcon = icon;
        refreshRight();
    }

    public void setActionIcon(int resId) {
        setActionIcon(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public final void refreshLeft() {
        setIcon(leftView, navIcon);
        leftView.setText(menuText);
        // The left view collapses with GONE when it has neither icon nor menu text, so it takes no
        // space.
        leftView.setVisibility(navIcon != null || !TextUtils.isEmpty(menuText) ? VISIBLE : GONE);
    }

    public final void refreshTitle() {
        // Example: title "Orders", subtitle "3 new" and one title line give "Orders\n3 new", with
        // the span from 6 to 12 at 70% size and a limit of two lines. A null title leaves the text
        // starting with the line break.
        if (TextUtils.isEmpty(subtitle)) {
            titleView.setMaxLines(titleLines);
            titleView.setText(title);
        } else {
            SpannableStringBuilder text = new SpannableStringBuilder();
            if (title != null) {
                text.append(title);
            }
            int start = text.length();
            text.append('\n').append(subtitle);
            text.setSpan(new RelativeSizeSpan(0.7f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setMaxLines(titleLines + 1);
            titleView.setText(text);
        }
    }

    public final void refreshRight() {
        setIcon(rightView, actionIcon);
        // The right view shows only the icon and hides when there is none.
        rightView.setVisibility(actionIcon != null ? VISIBLE : GONE);
    }

    public static void setIcon(TextView view, Drawable icon) {
        // Compound drawables are drawn within their bounds, so an icon without bounds gets its
        // intrinsic size; bounds already set are kept.
        if (icon != null && icon.getBounds().isEmpty()) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        view.setCompoundDrawablesRelative(icon, null, null, null);
    }
}
