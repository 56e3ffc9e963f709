/*
 * Keeps a stack of popup overlays on one activity, with the last list entry as the top.
 * pushPopupView hands a view to PopupView.showIn, whose attach step adds it to this list and to
 * the activity's content. Dismissing removes it from its parent and from the list, either at once
 * or when its close animation ends. The pop methods walk from the top down and stop at the first
 * view that cannot be dismissed. A PopupView holds its activity and owner only while shown, and
 * the animation factories load resources through that activity.
 */
package com.syrovia.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class PopupViewStack extends ArrayList<PopupViewStack.PopupView> {
    public final Activity mActivity;

    public PopupViewStack(Activity activity) {
        mActivity = activity;
    }

    /**
     * Matches rootView by reference, scanning from the top so the highest entry wins. Returns null
     * when nothing matches, which the View overloads of popUntilView then turn into false.
     */
    public PopupView getPopupView(View rootView) {
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i).rootView == rootView)
                return get(i);
        }
        return null;
    }

    public boolean hasPopupView() {
        return !isEmpty();
    }

    /**
     * Returns false on an empty stack. Otherwise the top view handles the press, by default with
     * an animated close, and true is returned whether or not that close did anything.
     */
    public boolean onBackPressed() {
        if (!hasPopupView())
            return false;

        get(size() - 1).onBackPressed();
        return true;
    }

    /**
     * 关闭所有弹出视图
     */
    public boolean popAllViews() {
        return popAllViews(null);
    }

    /**
     * 关闭最上层的弹出视图
     */
    public boolean popPopupView() {
        return popPopupView(null);
    }

    /**
     * 关闭弹出视图，直至指定视图位于最上层
     */
    public boolean popUntilView(PopupView popupView) {
        return popUntilView(popupView, null);
    }

    public boolean popUntilView(View rootView) {
        return popUntilView(getPopupView(rootView));
    }

    /**
     * Rejects null and views already in the list. The entry itself is added inside attach, so a
     * push refused by showIn's checks leaves the stack unchanged.
     */
    public boolean pushPopupView(PopupView popupView) {
        return popupView != null && indexOf(popupView) < 0 && popupView.showIn(this);
    }

    /**
     * 关闭所有弹出视图
     *
     * @param animated true：直接关闭，false：关闭时有动画（若允许关闭动画）
     */
    public boolean popAllViews(final boolean animated) {
        if (!hasPopupView())
            return false;

        // Closes each view from the top down until one can no longer be dismissed.
        for (int i = size() - 1; i >= 0 && get(i).dismiss(animated); i--)
            ;
        // Runs wherever the loop stopped, so entries that were not dismissed are dropped from the
        // list too; the result is true whenever the stack was non-empty.
        clear();
        return true;
    }

    /**
     * 关闭最上层的弹出视图
     *
     * @param animated true：直接关闭，false：关闭时有动画（若允许关闭动画）
     */
    public boolean popPopupView(final boolean animated) {
        if (!hasPopupView())
            return false;

        return get(size() - 1).dismiss(animated);
    }

    public boolean popUntilView(PopupView popupView, boolean animated) {
        // A view not in the stack, null included, gives -1 and so false.
        int index = indexOf(popupView);
        if (index < 0)
            return false;

        if (index + 1 >= size())
            return true;

        // Closes each view above the target, top first.
        int top = size() - 1;
        // Dismissing the last entry either removes it or leaves it there until its animation ends,
        // so lower indices stay valid. The result is false only when the top view itself fails.
        // With the target at 1 and the top at 3, a failure at 2 still returns true.
        for (int i = top; i > index; i--) {
            if (!get(i).dismiss(animated))
                return i != top;
        }
        return true;
    }

    // 回调只交给最后一个被关闭的视图
    public boolean popAllViews(Runnable onHidden) {
        if (!hasPopupView())
            return false;

        // Only the bottom view, which is closed last, receives onHidden.
        for (int i = size() - 1; i >= 0 && get(i).dismissAnimated(i == 0 ? onHidden : null); i--)
            ;
        clear();
        return true;
    }

    public boolean popUntilView(View rootView, Runnable onHidden) {
        return popUntilView(getPopupView(rootView), onHidden);
    }

    public boolean popPopupView(Runnable onHidden) {
        if (!hasPopupView())
            return false;

        // onHidden runs once the top view is gone: at once when it has no close animation,
        // otherwise at the animation's end.
        return get(size() - 1).dismissAnimated(onHidden);
    }

    // 回调只交给指定视图之上的最后一个被关闭的视图
    public boolean popUntilView(PopupView popupView, Runnable onHidden) {
        int index = indexOf(popupView);
        if (index < 0)
            return false;

        if (index + 1 >= size()) {
            return true;
        }

        // The view right above the target is closed last, so that view gets the
        // callback. With the target at 1 and size 3, the view at 2 gets it.
        int top = size() - 1;
        for (int i = top; i > index; i--) {
            // Stops by the same rule as the boolean overload. If it stops before reaching the view
            // just above the target, onHidden never runs.
            if (!get(i).dismissAnimated((i == index + 1) ? onHidden : null))
                return i != top;
        }
        return true;
    }

    /**
     * rootView is what gets added to the activity. Taps on backView close the popup while
     * isBackClosable allows it. A null backView or contentView means that layer has no animation.
     */
    public static class PopupView {

        public final View rootView;
        public final View backView;
        public final View contentView;
        public final boolean openAnimated;
        public final boolean closeAnimated;
        /**
         * Set by show or showIn and cleared after hiding. attach and both animation factories need
         * it to be non-null.
         */
        public Activity activity;
        public PopupViewStack owner;

        public PopupView(View rootView) {
            this(rootView, true, true);
        }

        /**
         * Looks up the back and content views by fixed ids inside rootView; either is null when
         * the layout lacks it.
         */
        public PopupView(View rootView, boolean openAnimated, boolean closeAnimated) {
            this(rootView, rootView.findViewById(R.id.popup_view_back), rootView.findViewById(R.id.popup_view_view), openAnimated, closeAnimated);
        }

        public PopupView(View rootView, View backView, View contentView) {
            this(rootView, backView, contentView, true, true);
        }

        public PopupView(View rootView, View backView, View contentView, boolean openAnimated, boolean closeAnimated) {
            this.rootView = rootView;
            this.backView = backView;
            this.contentView = contentView;
            this.openAnimated = openAnimated;
            this.closeAnimated = closeAnimated;
        }

        public Activity getActivity() {
            return activity;
        }

        /**
         * Null means no animation for that layer: the view is missing or closing animation is
         * disabled.
         */
        public Animation createCloseAnimation(boolean isBack) {
            if (isBack) {
                if (backView != null && closeAnimated)
                    return AnimationUtils.loadAnimation(activity, R.anim.popup_view_close_back);
            } else {
                if (contentView != null && closeAnimated)
                    return AnimationUtils.loadAnimation(activity, R.anim.popup_view_close_view);
            }
            return null;
        }

        public Animation createOpenAnimation(boolean isBack) {
            if (isBack) {
                if (backView != null && openAnimated)
                    return AnimationUtils.loadAnimation(activity, R.anim.popup_view_open_back);
            } else {
                if (contentView != null && openAnimated)
                    return AnimationUtils.loadAnimation(activity, R.anim.popup_view_open_view);
            }
            return null;
        }

        public boolean isAttached() {
            return rootView.getParent() != null;
        }

        public boolean isBackClosable() {
            return true;
        }

        public boolean hasActivity() {
            return activity != null;
        }

        public void onBackPressed() {
            close();
        }

        public void close() {
            closeWithAnimation();
        }

        public void onHideStart() {
        }

        public void onHidden() {
        }

        public void onShowStart() {
        }

        public void onShown() {
        }

        public boolean closeWithAnimation() {
            return dismissAnimated(null);
        }

        /**
         * Returns true as soon as the animation starts. Removal, owner cleanup, the hook and the
         * callback all wait for the animation to end.
         */
        public boolean dismissAnimated(Runnable onHidden) {
            if (!isAttached())
                return false;

            Animation backAni = createCloseAnimation(true);
            Animation contentAni = createCloseAnimation(false);
            // With no close animation the view goes at once through dismiss(true), which never
            // comes back to this method.
            if (backAni == null && contentAni == null) {
                if (!dismiss(true))
                    return false;

                HandlerUtils.runSafely(onHidden);
                return true;
            }

            // Only one listener is set: the content animation drives completion when it exists,
            // otherwise the back animation does.
            Animation ani = (contentAni != null) ? contentAni : backAni;
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    onHideStart();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewHelper.removeFromParent(rootView);
                    if (owner != null)
                        owner.remove(PopupView.this);
                    // onHidden() is the overridable hook, while onHidden without parentheses is
                    // the Runnable parameter.
                    onHidden();
                    HandlerUtils.runSafely(onHidden);
                    activity = null;
                    owner = null;
                }
            });
            if (backAni != null) backView.startAnimation(backAni);
            if (contentAni != null) contentView.startAnimation(contentAni);
            return true;
        }

        // hasAnimated 为 false 且允许关闭动画时，改为以动画关闭
        public boolean dismiss(boolean hasAnimated) {
            if (!isAttached())
                return false;

            if (!hasAnimated && closeAnimated)
                return dismissAnimated(null);

            // On the immediate path both hide hooks run back to back, and the view leaves its
            // parent and the owner's list before this returns.
            onHideStart();
            ViewHelper.removeFromParent(rootView);
            if (owner != null)
                owner.remove(this);
            onHidden();
            activity = null;
            owner = null;
            return true;
        }

        public boolean attach() {
            // Setting a click listener makes rootView clickable, so taps on the overlay are
            // consumed and don't reach the views beneath it.
            rootView.setOnClickListener(ViewHelper.emptyClickListener);
            Animation backAni = createOpenAnimation(true);
            Animation contentAni = createOpenAnimation(false);
            if (backView != null) {
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBackClosable())
                            close();
                    }
                });
            }

            // -1 is MATCH_PARENT for both sides, used when the view has no layout params.
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            if (lp == null)
                lp = new ViewGroup.LayoutParams(-1, -1);
            if (owner != null)
                owner.add(this);
            activity.addContentView(rootView, lp);

            // This local hides the contentView field, which is why the content animation below
            // goes through this.contentView.
            View contentView = ViewHelper.getContentChildView(activity);
            if (contentView != null)
                rootView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom());

            View mainTitle = rootView.findViewById(R.id.title_main);
            if (mainTitle != null)
                StatusBarUtils.applyTitleBarHeight(mainTitle, activity);

            // With no open animation both show hooks run synchronously; otherwise they follow the
            // start and end of the driving animation.
            if (backAni == null && contentAni == null) {
                onShowStart();
                onShown();
            } else {
                (((contentAni != null) ? contentAni : backAni)).setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        onShowStart();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onShown();
                    }
                });
            }
            if (backAni != null) backView.startAnimation(backAni);
            if (contentAni != null) this.contentView.startAnimation(contentAni);
            return isAttached();
        }

        public boolean show(Activity activity) {
            if (activity == null)
                return false;

            if (rootView == null || isAttached())
                return false;

            // Activities of this type take the view through their own pushPopupView instead of
            // attaching it here.
            if (activity instanceof DzActivity)
                return ((DzActivity) activity).pushPopupView(this);

            this.activity = activity;
            this.owner = null;
            return attach();
        }

        public boolean showIn(PopupViewStack owner) {
            if (owner == null || owner.mActivity == null)
                return false;

            if (rootView == null || isAttached())
                return false;

            this.activity = owner.mActivity;
            this.owner = owner;
            return attach();
        }

        public boolean setBackgroundAlpha(int alpha) {
            if (backView == null)
                return false;

            Drawable backDrawable = backView.getBackground();
            // Without a drawable the color becomes black at the given alpha, so 128 shifted by 24
            // gives 0x80000000. Alpha is meant to range from 0 to 255.
            if (backDrawable == null)
                setBackgroundColor(alpha << 24);
            else
                backDrawable.setAlpha(alpha);
            return true;
        }

        public void setBackgroundColor(int background) {
            if (backView != null)
                backView.setBackgroundColor(background);
        }

        public void resetBackgroundColor() {
            setBackgroundColor(0);
        }
    }
}
