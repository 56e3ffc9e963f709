/*
 * Provides an abstract base activity that manages a custom title bar, system bar colors, a stack
 * of popup views, fragment back-stack pops and a pluggable lifecycle callback. A caller passes an
 * ActivityCallback to a static show method, which parks it in pendingCallback. The next DzActivity
 * to reach onCreate without saved state takes it over and then forwards each lifecycle step,
 * result and progress report to it. Title-bar setters find their views through findTitleView under
 * the title_main container and skip views the layout lacks. Back presses go first to the popup
 * stack, then to the fragment back stack, then to a fallback that finishes on error.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.BitmapUtils;
import com.syrovia.common.AppLogger;
import com.syrovia.common.ClassUtils;
import com.syrovia.common.ResourceValues;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressLint({"HandlerLeak", "NewApi"})
public abstract class DzActivity extends BaseActivity implements View.OnClickListener
{
	public static final boolean DEBUG2 = false;

	// Delay in milliseconds before popFragmentsThen first checks the popped fragments; each later
	// check waits a fifth of it, 10 ms.
	public static final long POP_CHECK_DELAY = 50;

	// Hand-off slot between a show call and the started activity's onCreate, which moves the value
	// into callback and clears the slot. It holds one value, so a second show before the first
	// activity is created overwrites the first callback. An onCreate that receives saved state
	// returns early and leaves the value here.
	public static ActivityCallback pendingCallback = null;

	public static final AppLogger LOG2 = AppLogger.get("DzActivity");

	// Per-instance callback taken from pendingCallback in onCreate and cleared in onDestroy; it is
	// null when none was given, and every use checks for null.
	public ActivityCallback callback;

	// Filled by the first getResources call and returned unchanged after that;
	// onConfigurationChanged clears it when a non-default font scale arrives, so the scale reset
	// is applied again.
	public Resources cachedResources;

	// 0：尚未检测；1：iOS标题样式；2：非iOS标题样式
	public int iosTitleState;

	// Created lazily by pushPopupView; while it is null the pop methods report false and
	// onBackPressed skips it.
	public PopupViewStack popupViewStack;

	// Built on the first setTranslucentBars call. onWindowFocusChanged reapplies bar colors only
	// once it exists, and onCreate and onDestroy reset it to null.
	public LocationUtils translucentBar = null;

	// Stores the callback before starting so the new instance can pick it up in onCreate. setFlags
	// replaces any flags already on the intent with NEW_TASK, which a non-activity context needs
	// to start an activity. With a null context only an error is logged, and pendingCallback still
	// holds the callback.
	public static void show(Intent intent, Context context, ActivityCallback callback) {
		pendingCallback = callback;
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (context != null) {
			context.startActivity(intent);
		} else {
			LOG2.errorFormat("", "DzActivity.show failed for %s", "null == context");
		}
	}

	// Builds an explicit intent for clazz and passes it to show, so the same callback hand-off and
	// NEW_TASK flag apply.
	public static void showClass(Class<?> clazz, Context context, ActivityCallback callback) {
		Intent intent = new Intent();
		intent.setClass(context, clazz);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		show(intent, context, callback);
	}

	// Keeps the intent's own flags, so the result comes back to the calling activity's
	// onActivityResult. The callback is parked in pendingCallback exactly as in show.
	public static void showForResult(Intent intent, Activity activity, int requestCode, ActivityCallback callback) {
		pendingCallback = callback;
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showClassForResult(Class<?> clazz, Activity activity, int requestCode, ActivityCallback callback) {
		Intent intent = new Intent();
		intent.setClass(activity, clazz);
		showForResult(intent, activity, requestCode, callback);
	}

	// On API 24 and up, returns a context whose configuration carries BaseApplication's locale
	// both as its locale and as a one-entry locale list. On older releases ctx is returned
	// unchanged.
	public static Context applyLocale(Context ctx) {
		if (Build.VERSION.SDK_INT >= 24) {
			Resources res = ctx.getResources();
			Locale defaultLocale = BaseApplication.getAppLocale();
			Configuration newConfig = res.getConfiguration();
			newConfig.setLocale(defaultLocale);
			newConfig.setLocales(new LocaleList(defaultLocale));
			ctx = ctx.createConfigurationContext(newConfig);
		}
		return ctx;
	}

	// Pops the top back-stack entry, then runs the runnable once every fragment that the pop
	// removed reads mState 0. Returns true when the runnable ran at once, which happens
	// when there were no active fragments or nothing was popped. Returns false when the runnable
	// is deferred to the main handler.
	public static boolean popFragmentsThen(final Activity activity, final Runnable runnable) {
		// fragments collects every non-null active fragment, and added keeps those attached before
		// the pop, so the filter below can tell which ones the pop removed.
		final ArrayList<Fragment> fragments = new ArrayList<>();
		final ArrayList<Fragment> added = new ArrayList<>();
		FragmentManager fm = activity.getFragmentManager();
		// The manager's mActive field is read through ClassUtils; a null result counts as no
		// active fragments, and the runnable then runs at once.
		@SuppressWarnings("unchecked")
		ArrayList<Fragment> active_fragments = (ArrayList<Fragment>) ClassUtils.getObjectField(fm, "mActive");
		if (active_fragments != null) {
			for (Fragment fragment : active_fragments) {
				if (fragment != null) fragments.add(fragment);
				if (fragment != null && fragment.isAdded()) added.add(fragment);
			}
		}
		// The pop is tried only when some fragment is active. popBackStackImmediate returns false
		// on an empty back stack, and both cases fall through to run the runnable immediately.
		if (fragments.size() > 0 && fm.popBackStackImmediate()) {
			// Only fragments added before the pop and no longer added after it are waited for.
			for (int i = fragments.size() - 1; i >= 0; i--) {
				if (!added.contains(fragments.get(i)) || fragments.get(i).isAdded()) fragments.remove(i);
			}
			// Polling starts after POP_CHECK_DELAY, 50 ms. Example: two fragments are popped, and
			// one reads state 0 by 50 ms and the other only by 70 ms. Checks then run at 50, 60
			// and 70 ms, and the runnable runs after the third.
			HandlerUtils.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 等待被弹出的Fragment回到初始状态后再执行
					for (int i = fragments.size() - 1; i >= 0; i--) {
						if (ClassUtils.getIntField(fragments.get(i), "mState") == 0) {
							fragments.remove(i);
						}
					}
					if (fragments.size() > 0) {
						// The same Runnable is reposted every POP_CHECK_DELAY / 5 = 10 ms with no
						// cap on retries; the loop ends only when every tracked fragment reads 0.
						HandlerUtils.getMainHandler().postDelayed(this, POP_CHECK_DELAY / 5);
					} else {
						HandlerUtils.runSafely(runnable);
					}
				}
			}, POP_CHECK_DELAY);
			return false;
		}
		HandlerUtils.runSafely(runnable);
		return true;
	}

	// Resolves the style for a DzActivity passed directly, or one level down as a ContextWrapper's
	// base context. Deeper wrapping, any other context, and null all give false.
	public static boolean isIosTitleStyleOf(Context context)
	{
		if ( context == null ) return false;

		if ( context instanceof DzActivity )
		{
			return ((DzActivity)context).isIosTitleStyle();
		}
		else if ( context instanceof ContextWrapper )
		{
			Context baseContext = ((ContextWrapper)context).getBaseContext();
			if ( baseContext instanceof DzActivity )
			{
				return ((DzActivity)baseContext).isIosTitleStyle();
			}
		}
		return false;
	}

	// True only when v is an EditText and the event falls outside its window bounds; the strict
	// comparisons count edges as outside. Example: an EditText at left 20, top 100, sized 200 by
	// 50, counts a touch at (120, 130) as inside. A touch at (20, 130) counts as outside, because
	// x must exceed 20.
	public static boolean isTouchOutside(View v, MotionEvent event)
	{
		if (v instanceof EditText) // 获得当前得到焦点的View， 一般情况下就是EditText
		{
			int[] l = { 0, 0 };
			v.getLocationInWindow(l); // 获得输入框当前的location位置
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(event.getX() > left && event.getX() < right && // 判断你点击的点是否在EditText的内部
					event.getY() > top && event.getY() < bottom);
		}
		return false;
	}

	// Sets the same hand-off slot as show without starting anything, so the next DzActivity
	// created without saved state receives this callback.
	public static void setDefaultCallback(ActivityCallback callback)
	{
		pendingCallback = callback;
	}

	// Shows title_opttext_3 only when ViewHelper accepts value and hides it otherwise. The
	// listener goes on the text view itself, and only when the view ended up visible.
	public void setTitleOption3Text(Object value, final View.OnClickListener listener)
	{
		TextView view = (TextView)findTitleView(R.id.title_opttext_3);
		if ( view != null )
		{
			view.setVisibility(ViewHelper.setTextObject(view, value) ? View.VISIBLE : View.GONE);
		}

		if ( listener != null && view != null && view.getVisibility() == View.VISIBLE )
		{
			findTitleView(R.id.title_option_3);
			view.setOnClickListener(listener);
		}
	}

	public void setTitleOptionTextColor(int color)
	{
		TextView view = (TextView)findTitleView(R.id.title_opttext);
		if ( view != null )
		{
			view.setTextColor(color);
		}
	}

	public void setTitleOptionTextColor(ColorStateList colors)
	{
		TextView view = (TextView)findTitleView(R.id.title_opttext);
		if ( view != null )
		{
			view.setTextColor(colors);
		}
	}

	public void setTitleOptionTextEnabled(boolean textEnabled)
	{
		TextView view = (TextView)findTitleView(R.id.title_opttext);
		if ( view != null )
		{
			view.setEnabled(textEnabled);
		}
	}

	public void setTitleOptionIcon(Object value)
	{
		setTitleOptionIcon(value, null);
	}

	// Prefers the icon view; the text view, which may take text or a drawable, is used only when
	// the layout has no title_opticon. The listener goes on the title_option container if one
	// exists, else on whichever view was filled, and only when that view is visible. A rejected
	// value therefore leaves any earlier listener in place.
	public void setTitleOptionIcon(Object value, final View.OnClickListener listener)
	{
		View view = findTitleView(R.id.title_opticon);
		if ( view != null )
		{
			view.setVisibility(ViewHelper.setImageObject((ImageView)view, value) ? View.VISIBLE : View.GONE);
			view.refreshDrawableState();
		}
		else
		{
			view = findTitleView(R.id.title_opttext);
			if ( view != null )
			{
				view.setVisibility(ViewHelper.applyTextOrDrawable((TextView)view, value) ? View.VISIBLE : View.GONE);
			}
		}

		if ( listener != null && view != null && view.getVisibility() == View.VISIBLE )
		{
			View origin = findTitleView(R.id.title_option);
			if ( origin == null )
				origin = view;
			origin.setOnClickListener(listener);
		}
	}

	public void setTitleOptionText(Object value)
	{
		setTitleOptionText(value, null);
	}

	// Uses the same container-first listener rule as setTitleOptionIcon, applied to the text view
	// alone.
	public void setTitleOptionText(Object value, final View.OnClickListener listener)
	{
		TextView view = (TextView)findTitleView(R.id.title_opttext);
		if ( view != null )
		{
			view.setVisibility(ViewHelper.setTextObject(view, value) ? View.VISIBLE : View.GONE);
		}

		if ( listener != null && view != null && view.getVisibility() == View.VISIBLE )
		{
			View origin = findTitleView(R.id.title_option);
			if ( origin == null )
				origin = view;
			origin.setOnClickListener(listener);
		}
	}

	// Builds the handler array once and keeps it in the inherited handlers field. The callback's
	// handlers win, and super supplies them only when the callback is absent or returns null.
	// Later calls return the cached array even if callback changes.
	@Override
	public Handler[] getHandlers(BaseActivity activity)
	{
		if ( handlers == null && callback != null )
		{
			handlers = callback.createHandlers(activity);
		}
		if ( handlers == null ) handlers = super.getHandlers(activity);
		return handlers;
	}

	// Calls super.setTitle rather than this.setTitle, because the setTitle overrides below route
	// back into this method and would loop. An Integer is taken as a string resource id, and any
	// other object is shown via toString. The title_mainname view then gets the raw value through
	// ViewHelper.
	public void setTitleText(Object value) {
		if (value == null) {
			super.setTitle(null);
		} else if (value instanceof Integer) {
			super.setTitle((Integer) value);
		} else {
			super.setTitle(value.toString());
		}

		ViewHelper.setTextObject((TextView) findTitleView(R.id.title_mainname), value);
	}

	// The callback's delegate takes priority; super's listener is used only when there is no
	// callback or it returns null.
	@Override
	public LifecycleCallback getLifecycleListener(BaseApplication APP, Activity activity)
	{
		LifecycleCallback ret = null;
		if ( callback != null ) ret = callback.createDelegate(APP, activity);
		if ( ret != null ) return ret;

		return super.getLifecycleListener(APP, activity);
	}

	public void setTitleLeftIcon(Object resId)
	{
		setTitleLeftIcon(resId, null);
	}

	// Mirrors setTitleOptionIcon for the left side: title_mainicon first, title_backtext as
	// fallback, and the listener on title_main_left when that container exists.
	public void setTitleLeftIcon(Object value, final View.OnClickListener listener)
	{
		View view = findTitleView(R.id.title_mainicon);
		if ( view != null )
		{
			view.setVisibility(ViewHelper.setImageObject((ImageView)view, value) ? View.VISIBLE : View.GONE);
		}
		else
		{
			view = findTitleView(R.id.title_backtext);
			if ( view != null )
			{
				view.setVisibility(ViewHelper.applyTextOrDrawable((TextView)view, value) ? View.VISIBLE : View.GONE);
			}
		}

		if ( listener != null && view != null && view.getVisibility() == View.VISIBLE )
		{
			View origin = findTitleView(R.id.title_main_left);
			if ( origin == null )
				origin = view;
			origin.setOnClickListener(listener);
		}
	}

	// Requires a title_mainname view; findTitleView returns null otherwise, and this call then
	// throws. The same holds for the overload below.
	public void setTitleTextSize(float textSize) {
		TextView titleView = (TextView) findTitleView(R.id.title_mainname);
		titleView.setTextSize(textSize);
	}

	public void setTitleTextSize(int unit, float textSize) {
		TextView titleView = (TextView) findTitleView(R.id.title_mainname);
		titleView.setTextSize(unit, textSize);
	}

	public void setTitleValue(Object value) {
		setTitleText(value);
	}

	// Runs from onPostCreate after the content view exists. It sizes title_main through
	// StatusBarUtils, then wires the left area to onTitleLeftClick. The wiring is skipped when
	// that area is already clickable, so a layout or earlier listener keeps its own handling.
	public void initTitleBar(Bundle savedInstanceState)
	{
		View mainTitle = findViewById(R.id.title_main);
		if (mainTitle != null) {
			StatusBarUtils.applyTitleBarHeight(mainTitle, this);
		}

		View mainLeft = findTitleView(R.id.title_main_left);
		if ( mainLeft != null && !mainLeft.isClickable() )
		{
			// When BitmapUtils.getColorLevel of the title background exceeds 128, the back icon
			// and back text take the foreground_titlebar_back color. Both views must exist under
			// title_main_left on this path.
			if (BitmapUtils.getColorLevel(getTitleBackgroundColor()) > 128) {
				ImageView backIcon = (ImageView) mainLeft.findViewById(R.id.title_backicon);
				TextView backText = (TextView) mainLeft.findViewById(R.id.title_backtext);
				int tint = R.color.foreground_titlebar_back;
				backIcon.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(tint)));
				backText.setTextColor(ResourceUtils.getColor(tint));
			}
			mainLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DzActivity.this.onTitleLeftClick(v);
				}
			});
		}
		TextView mainName = (TextView) findTitleView(R.id.title_mainname);
		// Same threshold as above, this time picking the title text color.
		if (mainName != null && BitmapUtils.getColorLevel(getTitleBackgroundColor()) > 128) {
			mainName.setTextColor(ResourceUtils.getColor(R.color.foreground_titlebar_title));
		}
	}

	public boolean applyTranslucentBars()
	{
		// @formatter:off
		try
		{
			int statusBarColor;

			// The status bar takes the title background color when dzview_translucent_statusbar is
			// true or unset, and 0 otherwise.
			if ( ResourceValues.getBooleanOr(R.string.dzview_translucent_statusbar, true) )
			{
				statusBarColor = getTitleBackgroundColor();
			}
			else
			{
				statusBarColor = 0;
			}

			int                       iosSelectedColor;
			ResourceValues.TriState   navigationBar     = ResourceValues.getTriStateOr(R.string.dzview_translucent_navigationbar, ResourceValues.TriState.Triple);

			// Yes picks the iOS selected color, and Triple, the default when the resource is
			// unset, reuses the status bar color; any other state gives 0.
			switch(navigationBar)
			{
			case Yes:        iosSelectedColor = getIosSelectedColor();         break;
			case Triple:     iosSelectedColor = statusBarColor;                break;
			default:         iosSelectedColor = 0;                             break;
			}

			return setTranslucentBars(statusBarColor, iosSelectedColor, true);
		}
		catch(Throwable e)
		{
			// Any throwable, including one from resource lookup, is logged and reported as false,
			// so a bar failure does not propagate into onAttachedToWindow or onWindowFocusChanged.
			LOG2.errorFormat("", "%s.setTranslucentSystemBar() failed!", this.getClass().getSimpleName());
			return false;
		}
		// @formatter:on
	}

	// An id of 0 returns the title_main container itself, which getTitleBackgroundColor relies on;
	// other ids are searched inside it. The result is null when the layout has no title_main.
	public View findTitleView(int id) {
		View titleBar = ViewHelper.findViewById(this, R.id.title_main);
		if (titleBar == null)
			return null;

		if (id == 0 )
			return titleBar;

		return ViewHelper.findViewByIdSafe(titleBar, id);
	}

	// LocationUtils is created once and reused. With isLight true the colors go through
	// applyBarColors with a trailing true, otherwise through setBarColors. false is returned only
	// after a logged throwable.
	public boolean setTranslucentBars(int statusBarColor, int iosSelectedColor, boolean isLight)
	{
		try
		{
			if ( translucentBar == null )
			{
				translucentBar = new LocationUtils(this, true, true);
			}

			if ( isLight )
				translucentBar.applyBarColors(this, statusBarColor, iosSelectedColor, true);
			else
				translucentBar.setBarColors(this, statusBarColor, iosSelectedColor);
			return true;
		}
		catch(Throwable e)
		{
			LOG2.errorFormat("", "%s.setTranslucentSystemBar() failed!", this.getClass().getSimpleName());
			return false;
		}
	}

	// Returns ViewHelper's content child, which is not necessarily the title_main view that
	// findTitleView searches.
	public View getTitleBar()
	{
		return ViewHelper.getContentChildView(this);
	}

	public PopupViewStack getPopupViewStack()
	{
		return popupViewStack;
	}

	// Reads Activity's private mResultCode through ClassUtils, with RESULT_CANCELED as the
	// fallback when it cannot be read. notifyOk, notifyCancel and onDestroy all branch on this
	// value.
	public int getResultCode() {
		return ClassUtils.getIntFieldOr(DzActivity.class, this, "mResultCode", Activity.RESULT_CANCELED);
	}

	// The stored result data is returned only when it is an Intent; anything else gives null.
	public Intent getResultData() {
		Object mResultData = ClassUtils.getObjectFieldOr(DzActivity.class, this, "mResultData", null);
		try {
			if (mResultData instanceof Intent)
				return (Intent) mResultData;
		} catch (Throwable e) {
			return null;
		}
		return null;
	}

	public boolean hasPopupView() {
		if (popupViewStack == null)
			return false;

		return popupViewStack.hasPopupView();
	}

	public boolean popFragmentsThen(Runnable runnable) {
		return popFragmentsThen(this, runnable);
	}

	// Compares this class's full name with the top activity of the first task from
	// getRunningTasks(1); false when the manager or list is unavailable. Any instance of the same
	// class on top also yields true.
	public boolean isTopActivity()
	{
		ActivityManager activityManager = ContextHelper.getActivityManager(this, ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = activityManager == null ? null : activityManager.getRunningTasks(1);
		if (rti != null && rti.size() > 0)
		{
			ActivityManager.RunningTaskInfo at = rti.get(0);
			ComponentName topActivity = at == null ? null : at.topActivity;
			if (topActivity != null && StringUtils.equalsNullSafe(DzActivity.this.getClass().getName(), topActivity.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	// Checks the layout once and caches 1 or 2. If the lookup throws, the state stays 0 and false
	// is returned, and the check is retried on the next call.
	public boolean isIosTitleStyle()
	{
		if ( iosTitleState == 0 )
		{
			try
			{
				iosTitleState = ViewHelper.findViewById(this, R.id.title_main_ios) != null ? 1 : 2;
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return iosTitleState == 1;
	}

	// Wraps the incoming context with the app locale before Activity stores it, so resources
	// reached through the base context start in that locale.
	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(applyLocale(newBase));
	}

	// Forces RESULT_CANCELED whatever code was set, then tells the callback. onDestroy calls this
	// again while the result is still canceled, so one activity can deliver onCancel twice.
	public void notifyCancel()
	{
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onCancel()", this.getClass().getSimpleName());
		}

		int resultCode = getResultCode();
		if ( resultCode != Activity.RESULT_CANCELED )
		{
			setResult(Activity.RESULT_CANCELED);
		}

		if ( callback != null )
		{
			callback.onCancel(this);
		}
	}

	// getColor goes through the overridden getResources, so the cached, scale-reset resources
	// apply here.
	public int getIosSelectedColor()
	{
		return getResources().getColor(R.color.iOS_selectedColor);
	}

	// Sets RESULT_OK only while the result is still canceled, so a custom code survives. Example:
	// after setResult(5), notifyOk leaves 5 in place and still calls onOk. The result data is not
	// touched.
	public void notifyOk(Object value)
	{
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onOk(..)", this.getClass().getSimpleName());
		}

		if ( getResultCode() == Activity.RESULT_CANCELED )
			setResult(Activity.RESULT_OK);

		if ( callback != null )
		{
			callback.onOk(this, value);
		}
	}

	// On a down event outside the focused EditText, hides the keyboard and clears focus before
	// normal dispatch. Every other action goes straight to the window and falls back to
	// onTouchEvent when the window does not consume it.
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isTouchOutside(v, event))
			{
				InputMethodManager imm = ContextHelper.getInputMethodManager(this, INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					// v is non-null here, because isTouchOutside returns true only for an
					// EditText.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					v.clearFocus();
				}
			}

			return super.dispatchTouchEvent(event);
		}
		return getWindow().superDispatchTouchEvent(event) || onTouchEvent(event);
	}

	// Returns the callback's answer, or false when there is no callback.
	public boolean notifyProgress(Object progress)
	{
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onProgress(..)", this.getClass().getSimpleName());
		}

		if ( callback == null ) return false;
		return callback.onProgress(this, progress);
	}

	// Only a plain ColorDrawable background yields its color; any other drawable, or a missing
	// title bar, falls back to background_titlebar. applyTranslucentBars and initTitleBar both
	// read this value.
	public int getTitleBackgroundColor()
	{
		View view = findTitleView(0);
		if ( view != null )
		{
			Drawable backgroundDrawable = view.getBackground();
			if ( backgroundDrawable instanceof ColorDrawable )
			{
				return ((ColorDrawable)backgroundDrawable).getColor();
			}
		}
		return getResources().getColor(R.color.background_titlebar);
	}

	// Reached from onBackPressed only when the popup stack did not consume the press and the
	// fragment back stack is empty.
	public void onBackPressedFallback() {
		// 默认的返回处理出现异常时直接结束当前Activity
		try {
			super.onBackPressed();
		} catch (Exception e) {
			finish();
		}
	}

	// Tries the cached value first, then ResourceUtils' shared resources, then super's resources.
	// Super's resources have their locale replaced when it differs from the app locale. The
	// font-scale check below runs on whichever source was chosen before the result is cached.
	@Override
	public Resources getResources()
	{
		if ( cachedResources != null ) return cachedResources;

		Resources ret = ResourceUtils.getResources();
		if ( ret == null )
		{
			ret = super.getResources();
			if ( ret != null )
			{
				Configuration oldConfo = ret.getConfiguration();
				if ( oldConfo != null && !Objects.equals(oldConfo.locale, BaseApplication.getAppLocale()) )
				{
					DisplayMetrics displayMetrics = ret.getDisplayMetrics();
					oldConfo.locale = BaseApplication.appLocale;
					ret.updateConfiguration(oldConfo, displayMetrics);
				}
			}
		}

		// A font scale that differs from 1 by 0.001 or more is undone by applying a default
		// Configuration, whose font scale is 1. Example: a system scale of 1.15 gives text sized
		// as at 1.0.
		if ( Math.abs(ret.getConfiguration().fontScale - 1f) >= 0.001 )
		{
			Configuration c = new Configuration();
			c.setToDefaults();
			ret.updateConfiguration(c, ret.getDisplayMetrics());
		}

		return cachedResources = ret;
	}

	public boolean popAllViews() {
		if (popupViewStack == null)
			return false;
		return popupViewStack.popAllViews();
	}

	// When there is no popup stack or it returns false, runAfter runs here through
	// HandlerUtils.runSafely before false is returned. On true, runAfter went to the stack and is
	// not run here.
	public boolean popAllViews(Runnable runAfter) {
		if (popupViewStack != null && popupViewStack.popAllViews(runAfter))
			return true;
		HandlerUtils.runSafely(runAfter);
		return false;
	}

	public boolean popPopupView() {
		if (popupViewStack == null)
			return false;
		return popupViewStack.popPopupView();
	}

	// Same contract as popAllViews(Runnable), for popping only the top view.
	public boolean popPopupView(Runnable runAfter) {
		if (popupViewStack != null && popupViewStack.popPopupView(runAfter))
			return true;
		HandlerUtils.runSafely(runAfter);
		return false;
	}

	// A null view is rejected before any stack is created, so an empty push never allocates one.
	public boolean pushPopupView(PopupViewStack.PopupView view) {
		if (view == null)
			return false;
		if (popupViewStack == null)
			popupViewStack = new PopupViewStack(this);
		return popupViewStack.pushPopupView(view);
	}

	// Requires all four title views named here. The back icon is made INVISIBLE rather than GONE,
	// so it keeps its space while title_backicon_only shows resId.
	public void setTitleBackIconOnly(int resId)
	{
		findTitleView(R.id.title_mainicon).setVisibility(View.GONE);
		findTitleView(R.id.title_backicon).setVisibility(View.INVISIBLE);
		findTitleView(R.id.title_backtext).setVisibility(View.GONE);

		ImageView imageView = (ImageView)findTitleView(R.id.title_backicon_only);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(resId);
	}

	public void setTitleBackText(Object value)
	{
		TextView view = (TextView)findTitleView(R.id.title_backtext);
		if ( view != null )
		{
			view.setVisibility(ViewHelper.setTextObject(view, value) ? View.VISIBLE : View.GONE);
		}
	}

	// title_backtext is optional, but title_backicon must exist. A false icon flag makes it
	// INVISIBLE, so the layout spacing stays.
	public void setTitleBackIcon(Object backText, boolean icon)
	{
		TextView textView = (TextView)findTitleView(R.id.title_backtext);
		ImageView imageView = (ImageView)findTitleView(R.id.title_backicon);
		if ( textView != null )
		{
			textView.setVisibility(ViewHelper.setTextObject(textView, backText) ? View.VISIBLE : View.GONE);
		}
		imageView.setVisibility( icon ? View.VISIBLE : View.INVISIBLE );
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onActivityResult(..)", this.getClass().getSimpleName());
		}

		// Relays the result to this activity's callback after super has handled it.
		if ( callback != null ) callback.onActivityResult2(this, requestCode, resultCode, data);
	}

	@Override
	public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first)
	{
		super.onApplyThemeResource(theme, resid, first);
	}

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onAttachFragment.v4()", this.getClass().getSimpleName());
		}

		// ToastUtils.cancelIfOwner gets this activity whenever a fragment attaches, the same call
		// onPause makes.
		ToastUtils.cancelIfOwner(this);

		super.onAttachFragment(fragment);
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Applies bar colors as soon as the window is attached; this creates translucentBar, which
		// lets onWindowFocusChanged reapply them later.
		applyTranslucentBars();
	}

	@Override
	public void onBackPressed()
	{
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onBackPressed()", this.getClass().getSimpleName());
		}

		// The popup stack gets the first chance and ends handling by returning true.
		if ( popupViewStack != null && popupViewStack.onBackPressed() ) return;
		// A non-empty fragment back stack is popped by super; otherwise the fallback runs.
		if ( getFragmentManager().getBackStackEntryCount() > 0 )
		{
			super.onBackPressed();
		}
		else
		{
			onBackPressedFallback();
		}
	}

	@Override
	public void onChildTitleChanged(Activity childActivity, CharSequence title)
	{
		super.onChildTitleChanged(childActivity, title);
	}

	@Override
	public void onClick(View v)
	{
		if ( LOG2.isVerboseEnabled() )
		{
			// Only logs, using id 0 for a null view; subclasses that register this activity as a
			// listener override it.
			LOG2.verboseFormat("", "%s.onClick(%d)", this.getClass().getSimpleName(), v == null ? 0 : v.getId());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The cache is dropped only for a non-default scale, so the next getResources resets the
		// scale again; a change back to 1 keeps the cache.
		if (Math.abs(newConfig.fontScale - 1f) >= 0.001) {
			cachedResources = null;
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return super.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu)
	{
		super.onContextMenuClosed(menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A recreated instance restarts the whole app through BaseApplication and skips the rest.
		// The callback stays null and pendingCallback is left untouched.
		if ( savedInstanceState != null )
		{
			BaseApplication.restartApp();
			return;
		}
		translucentBar = null;
		// Takes the parked callback and clears the slot so a later activity cannot pick up the
		// same one.
		callback       = pendingCallback;
		pendingCallback= null;

		// The keyboard starts hidden, and the window neither resizes nor pans for it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		if ( BaseApplication.APP instanceof BaseApplication )
			((BaseApplication)BaseApplication.APP).onActivityCreated(this, savedInstanceState);

		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onCreate()", this.getClass().getSimpleName());
		}

		// The callback's onCreate2 runs after the application hook and logging, before any title
		// bar setup.
		if ( callback != null )
		{
			callback.onCreate2(this, savedInstanceState);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public CharSequence onCreateDescription()
	{
		return super.onCreateDescription();
	}

	@Override
	public void onCreateNavigateUpTaskStack(TaskStackBuilder builder)
	{
		super.onCreateNavigateUpTaskStack(builder);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu)
	{
		return super.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public View onCreatePanelView(int featureId)
	{
		return super.onCreatePanelView(featureId);
	}

	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas)
	{
		return super.onCreateThumbnail(outBitmap, canvas);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onDestroy()
	{
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onDestroy()", this.getClass().getSimpleName());
		}

		// A result still canceled at destroy, meaning nothing was set or notifyOk never ran, is
		// reported as a cancel before onDestroy2.
		if ( getResultCode() == RESULT_CANCELED )
		{
			notifyCancel();
		}
		if ( callback != null )
		{
			callback.onDestroy2(this);
		}

		// The references are dropped before the application hook and super, so no callback runs
		// after this point.
		translucentBar = null;
		callback       = null;
		if ( BaseApplication.APP instanceof BaseApplication )
			((BaseApplication)BaseApplication.APP).onActivityDestroyed(this);

		super.onDestroy();
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onNavigateUp()
	{
		return super.onNavigateUp();
	}

	@Override
	public boolean onNavigateUpFromChild(Activity child)
	{
		return super.onNavigateUpFromChild(child);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu)
	{
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu)
	{
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public void onPause()
	{
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onPause()", this.getClass().getSimpleName());
		}

		// The callback and toast cleanup run before the application hook and super.onPause.
		if ( callback != null ) callback.onPause2();

		ToastUtils.cancelIfOwner(this);

		if ( BaseApplication.APP instanceof BaseApplication )
			((BaseApplication)BaseApplication.APP).onActivityPaused(this);

		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Comes after super.onPostCreate so views set in onCreate are in place; the callback then
		// sees a prepared title bar.
		initTitleBar(savedInstanceState);
		if ( callback != null ) callback.onPostCreate2(this, savedInstanceState);
	}

	@Override
	public void onPostResume()
	{
		super.onPostResume();
	}

	@Deprecated
	@Override
	public void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder)
	{
		super.onPrepareNavigateUpTaskStack(builder);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View v, Menu menu)
	{
		return super.onPreparePanel(featureId, v, menu);
	}

	@Override
	public void onProvideAssistData(Bundle data)
	{
		super.onProvideAssistData(data);
	}

	@Override
	public void onRestart()
	{
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onRestart()", this.getClass().getSimpleName());
		}

		super.onRestart();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onRestoreInstanceState(..)", this.getClass().getSimpleName());
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		if ( LOG2.isVerboseEnabled() ) LOG2.verboseFormat("", "%s.onResume()", this.getClass().getSimpleName());

		super.onResume();

		// The callback runs after super.onResume, and the application hook runs last.
		if ( callback != null ) callback.onResume2(this);

		if ( BaseApplication.APP instanceof BaseApplication )
			((BaseApplication)BaseApplication.APP).onActivityResumed(this);
	}

	@Override
	@SuppressLint("MissingSuperCall")
	public void onSaveInstanceState(Bundle outState)
	{
		// Super is not called, so only what the application hook writes lands in outState;
		// onCreate restarts the app on any non-null bundle anyway.
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onSaveInstanceState(..)", this.getClass().getSimpleName());
		}

		if ( BaseApplication.APP instanceof BaseApplication )
			((BaseApplication)BaseApplication.APP).onActivitySaveInstanceState(this, outState);
	}

	@Override
	public boolean onSearchRequested()
	{
		return super.onSearchRequested();
	}

	@Override
	public void onStart()
	{
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onStart()", this.getClass().getSimpleName());
		}

		super.onStart();

		// The state check is scheduled after super.onStart here, and before super.onStop in
		// onStop.
		BaseApplication.scheduleStateCheck(100);

		if ( BaseApplication.APP instanceof BaseApplication )
			((BaseApplication)BaseApplication.APP).onActivityStarted(this);

		if ( callback != null ) callback.onStart2();
	}

	@Override
	public void onStop()
	{
		if ( LOG2.isVerboseEnabled() )
		{
			LOG2.verboseFormat("", "%s.onStop()", this.getClass().getSimpleName());
		}

		BaseApplication.scheduleStateCheck(100);

		if ( BaseApplication.APP instanceof BaseApplication )
			((BaseApplication)BaseApplication.APP).onActivityStopped(this);

		if ( callback != null ) callback.onStop2();

		super.onStop();
	}

	@Override
	public void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);
	}

	public void onTitleLeftClick(View v)
	{
		// The title's left area acts as the back button by default, going through the popup-stack
		// and fragment rules of onBackPressed.
		onBackPressed();
	}

	// Empty by default; subclasses override it to react to the second option.
	public void onTitleOption2Click(View v)
	{
	}

	public void onTitleOption3Click(View v)
	{
	}

	public void onTitleOptionClick(View v)
	{
	}

	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params)
	{
		super.onWindowAttributesChanged(params);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if ( hasFocus )
		{
			// Colors are reapplied only after onAttachedToWindow has created translucentBar, and
			// again each time focus returns.
			if ( translucentBar != null )
			{
				applyTranslucentBars();
			}
		}
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback)
	{
		return super.onWindowStartingActionMode(callback);
	}

	public void setTitleOption2TextColor(int color)
	{
		TextView view = (TextView)findTitleView(R.id.title_opttext_2);
		if ( view != null )
		{
			view.setTextColor(color);
		}
	}

	public void setTitleOption2TextColor(ColorStateList colors)
	{
		TextView view = (TextView)findTitleView(R.id.title_opttext_2);
		if ( view != null )
		{
			view.setTextColor(colors);
		}
	}

	public void setTitleOption2TextEnabled(boolean textEnabled)
	{
		TextView view = (TextView)findTitleView(R.id.title_opttext_2);
		if ( view != null )
		{
			view.setEnabled(textEnabled);
		}
	}

	// Both setTitle overloads go through setTitleText, so platform title calls also update the
	// custom title view.
	@Override
	public void setTitle(CharSequence title)
	{
		setTitleText(title);
	}

	public void setTitleOption2Icon(Object value)
	{
		setTitleOption2Icon(value, null);
	}

	// Unlike the first option, the listener here goes on the icon or text view itself, not on a
	// container.
	public void setTitleOption2Icon(Object value, final View.OnClickListener listener)
	{
		View view = findTitleView(R.id.title_opticon_2);
		if ( view != null )
		{
			view.setVisibility(ViewHelper.setImageObject((ImageView)view, value) ? View.VISIBLE : View.GONE);
		}
		else
		{
			view = findTitleView(R.id.title_opttext_2);
			if ( view != null )
			{
				view.setVisibility(ViewHelper.applyTextOrDrawable((TextView)view, value) ? View.VISIBLE : View.GONE);
			}
		}

		if ( listener != null && view != null && view.getVisibility() == View.VISIBLE )
		{
			findTitleView(R.id.title_option_2);
			view.setOnClickListener(listener);
		}
	}

	public void setTitleOption2Text(Object value)
	{
		setTitleOption2Text(value, null);
	}

	// The listener goes on title_opttext_2 itself, and only when the value made it visible.
	public void setTitleOption2Text(Object value, final View.OnClickListener listener)
	{
		TextView view = (TextView)findTitleView(R.id.title_opttext_2);
		if ( view != null )
		{
			view.setVisibility(ViewHelper.setTextObject(view, value) ? View.VISIBLE : View.GONE);
		}

		if ( listener != null && view != null && view.getVisibility() == View.VISIBLE )
		{
			findTitleView(R.id.title_option_2);
			view.setOnClickListener(listener);
		}
	}

	public void setTitleOption3Icon(Object value)
	{
		setTitleOption3Icon(value, null);
	}

	public void setTitleOption3Icon(Object value, final View.OnClickListener listener)
	{
		View view = findTitleView(R.id.title_opticon_3);
		if ( view != null )
		{
			view.setVisibility(ViewHelper.setImageObject((ImageView)view, value) ? View.VISIBLE : View.GONE);
		}
		else
		{
			view = findTitleView(R.id.title_opttext_3);
			if ( view != null )
			{
				view.setVisibility(ViewHelper.applyTextOrDrawable((TextView)view, value) ? View.VISIBLE : View.GONE);
			}
		}

		if ( listener != null && view != null && view.getVisibility() == View.VISIBLE )
		{
			findTitleView(R.id.title_option_3);
			view.setOnClickListener(listener);
		}
	}

	public void setTitleOption3Text(Object value)
	{
		setTitleOption3Text(value, null);
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(parent, name, context, attrs);
	}

	@Deprecated
	@Override
	public void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	public void setTitle(int titleId)
	{
		setTitleText(titleId);
	}

	// Passes each hook to an optional delegate. With a null delegate it behaves like the base
	// class: no handlers, no lifecycle delegate, no-op events, onProgress false and the base
	// default result code.
	public static class ForwardingActivityCallback extends ActivityCallback
	{
		public final ActivityCallback delegate;

		public ForwardingActivityCallback(ActivityCallback delegate)
		{
			this.delegate = delegate;
		}

		@Override
		public Handler[] createHandlers(BaseActivity activity)
		{
			if ( delegate != null )
			{
				Handler[] ret = delegate.createHandlers(activity);
				if ( ret != null ) return ret;
			}
			return null;
		}

		@Override
		public LifecycleCallback createDelegate(BaseApplication APP, Activity activity)
		{
			if ( delegate != null )
			{
				LifecycleCallback ret = delegate.createDelegate(APP, activity);
				if ( ret != null ) return ret;
			}
			return null;
		}

		@Override
		public int getDefaultResultCode()
		{
			// With no delegate this falls back to the base value of -1.
			return delegate != null ? delegate.getDefaultResultCode() : super.getDefaultResultCode();
		}

		@Override
		public void onCancel     (Activity activity) { if ( delegate != null ) delegate.onCancel  (activity); }

		@Override
		public void onCreate2(DzActivity activity, Bundle savedInstanceState)
		{
			if ( delegate != null ) delegate.onCreate2(activity, savedInstanceState);
		}

		@Override
		public void onOk         (Activity activity, Object value) { if ( delegate != null ) delegate.onOk    (activity, value); }

		@Override
		public void onPause2     (                   ) { if ( delegate != null ) delegate.onPause2   (       ); }

		@Override
		public void onPostCreate2(DzActivity activity, Bundle savedInstanceState)
		{
			if ( delegate != null ) delegate.onPostCreate2(activity, savedInstanceState);
		}

		@Override
		public void onDestroy2   (DzActivity activity) { if ( delegate != null ) delegate.onDestroy2 (activity); }

		/**
		 * Short-circuits to false without a delegate, matching the base class's "not handled"
		 * answer.
		 */
		@Override
		public boolean onProgress(Activity activity, Object progress) { return delegate != null && delegate.onProgress(activity, progress); }

		@Override
		public void onActivityResult2(Activity activity, int requestCode, int resultCode, Intent data)
		{
			if ( delegate != null ) delegate.onActivityResult2(activity, requestCode, resultCode, data);
		}

		@Override
		public void onResume2    (DzActivity activity) { if ( delegate != null ) delegate.onResume2  (activity); }

		@Override
		public void onStart2     (                   ) { if ( delegate != null ) delegate.onStart2   (       ); }

		@Override
		public void onStop2      (                   ) { if ( delegate != null ) delegate.onStop2    (       ); }
	}

	// Base class with a no-op or null default for every hook; subclasses override only what they
	// need. DzActivity calls onPause2 and onStop2 before their super calls. It calls onResume2 and
	// onStart2 after super, and onDestroy2 just before dropping the callback reference.
	public static class ActivityCallback
	{
		/**
		 * A null from createHandlers makes getHandlers fall back to super. A null from
		 * createDelegate makes getLifecycleListener do the same.
		 */
		public Handler[]             createHandlers  (BaseActivity activity) { return null; }
		public LifecycleCallback     createDelegate  (BaseApplication APP, Activity activity) { return null; }

		public int getDefaultResultCode() { return -1; }

		public void onCancel(Activity activity) {}
		public void onCreate2          (DzActivity activity, Bundle savedInstanceState) { }
		public void onOk(Activity activity, Object value) {}
		public void onPause2           (                   ) { }
		public void onPostCreate2      (DzActivity activity, Bundle savedInstanceState) { }
		public void onDestroy2         (DzActivity activity) { }
		/**
		 * Returning false reports progress as not handled; notifyProgress passes this value
		 * straight back to its caller.
		 */
		public boolean onProgress(Activity activity, Object progress) { return false; }
		public void onActivityResult2  (Activity activity, int requestCode, int resultCode, Intent data) { }
		public void onResume2          (DzActivity activity) { }
		public void onStart2           (                   ) { }
		public void onStop2            (                   ) { }
	}
}
