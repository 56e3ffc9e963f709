/*
 * Static helpers that build, show and adjust AlertDialogs. createBuilder supplies title and
 * message, the show*Dialog methods add preset buttons, and they all finish in
 * showDialog(AlertDialog, int, int). That method shows the dialog, routes cancellation to the
 * negative button through performButtonClick, optionally starts a CountdownRunnable that relabels
 * one button every second and then clicks it, and applies tintButtons. The button helpers work on
 * an already shown dialog, because they look buttons up with getButton. Nested types hold a
 * progress dialog's views, a title-and-content details dialog, and the countdown task.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.common.StringUtils;

@SuppressLint("DefaultLocale")
public abstract class DialogUtils {
	/**
	 * Button ids shared with DialogInterface: positive -1, negative -2, neutral -3, passed as the
	 * which argument throughout.
	 */
	public static final int POSITIVE_BUTTON = DialogInterface.BUTTON_POSITIVE;
	public static final int NEGATIVE_BUTTON = DialogInterface.BUTTON_NEGATIVE;
	public static final int NEUTRAL_BUTTON = DialogInterface.BUTTON_NEUTRAL;

	public static final int CONFIRM_BUTTON = POSITIVE_BUTTON;// 直接返回同步结果的情况下使用
	public static final int CANCEL_BUTTON = NEGATIVE_BUTTON;// 任何情况均可使用
	public static final int CLOSE_BUTTON = NEGATIVE_BUTTON;//直接返回同步结果的情况下使用

	/**
	 * A no-op listener; AlertDialog still dismisses after a button click, so a button given this
	 * listener only closes the dialog.
	 */
	public static DialogInterface.OnClickListener EMPTY_CLICK_LISTENER = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	/**
	 * Applies only when DzActivity reports the iOS title style for the dialog's context; otherwise
	 * the dialog is left unchanged.
	 */
	public static void tintButtons(AlertDialog dialog) {
		if (dialog == null) {
			return;
		}

		// 对话框标题文本居中，按钮颜色自定义：iOS风格
		if (DzActivity.isIosTitleStyleOf(dialog.getContext())) {
			Resources res = dialog.getContext().getResources();
			// Title and message views are found through platform ids looked up by name, and each
			// result is null-checked because the lookup may find nothing.
			TextView tvTitle = ((TextView) dialog.findViewById(res.getIdentifier("alertTitle", "id", "android")));
			if (tvTitle != null) {
				tvTitle.setGravity(Gravity.CENTER);
			}
			TextView tvMessage = ((TextView) dialog.findViewById(res.getIdentifier("message", "id", "android")));
			if (tvMessage != null) {
				tvMessage.setGravity(Gravity.CENTER);
			}

			Button button = dialog.getButton(NEGATIVE_BUTTON);
			// Hidden or absent buttons are skipped, so only buttons actually shown get recolored.
			if (button != null && button.getVisibility() == View.VISIBLE) {
				button.setTextColor(res.getColor(R.color.iOS_negativeButtonColor));
			}
			button = dialog.getButton(NEUTRAL_BUTTON);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				button.setTextColor(res.getColor(R.color.iOS_neutralButtonColor));
			}
			button = dialog.getButton(POSITIVE_BUTTON);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				button.setTextColor(res.getColor(R.color.iOS_positiveButtonColor));
			}
		}
	}
	
	/**
	 * A title that toTextOrNull turns into null falls back to the app name; a null message becomes
	 * an empty string rather than being left unset.
	 */
	public static AlertDialog.Builder createBuilder(Context context, Object title, Object message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String textTitle = ResourceUtils.toTextOrNull(title);
		if (textTitle == null) {
			builder.setTitle(R.string.app_name);
		} else {
			builder.setTitle(textTitle);
		}
		String textMessage = ResourceUtils.toTextOrNull(message);
		if (textMessage == null) {
			builder.setMessage("");
		} else {
			builder.setMessage(textMessage);
		}
		
		return builder;
	}

	/**
	 * 模拟按钮的点击
	 * @param dialog
	 * @param which -1 表示正向按钮 (DialogInterface.BUTTON_POSITIVE)
	 * 			    -2 表示反向按钮 (DialogInterface.BUTTON_NEGATIVE)
	 * 			    -3 表示中性按钮 (DialogInterface.BUTTON_NEUTRAL)
	 */
	public static boolean performButtonClick(AlertDialog dialog, final int which) {
		if (dialog == null) {
			return false;
		}
		// Returns true only when the button exists and is visible; a hidden or absent button
		// returns false without a click, which lets cancel handling pass over dialogs that have no
		// negative button.
		Button button = dialog.getButton(which);
		if (button != null && button.getVisibility() == View.VISIBLE) {
			button.performClick();
			return true;
		}
		return false;
	}

	/**
	 * 将指定按钮设置成倒计时按钮
	 * @param dialog
	 * @param which -1 表示正向按钮
	 * 			    -2 表示反向按钮
	 * 			    -3 表示中性按钮
	 * @param countdown 秒：大于0时开始倒计时，否则不限时
	 */
	public static void startButtonCountdown(AlertDialog dialog, final int which, final int countdown) {
		// A zero or negative countdown means no timer, and it is checked before the dialog, so
		// such calls never touch it.
		if (countdown <= 0) {
			return;
		}
		if (dialog == null) {
			return;
		}
		Button button = dialog.getButton(which);
		if (button != null && button.getVisibility() == View.VISIBLE) {
			// Posting runs the first tick on the button's thread after the current pass, so the
			// label begins counting right after the dialog is shown.
			button.post(new CountdownRunnable(button, countdown));
		}
	}

	public static void setButtonText(AlertDialog alert, int which, Object text) {
		setButtonInternal(alert, which, text, null, null);
	}

	public static void setButtonWithListener(AlertDialog alert, int which, Object text, DialogInterface.OnClickListener listener) {
		setButtonInternal(alert, which, text, null, listener);
	}

	public static void setButtonTexts(AlertDialog alert, int which, Object text, Object text2) {
		setButtonInternal(alert, which, text, text2, null);
	}

	/**
	 * Shared by the three setButton helpers. It works only on a dialog whose button already exists
	 * and returns without effect otherwise.
	 */
	public static void setButtonInternal(AlertDialog alert, int which, Object text, Object text2, final DialogInterface.OnClickListener listener) {
		if (alert == null) {
			return;
		}
		Button button = alert.getButton(which);
		if (button == null) {
			return;
		}
		if (listener != null) {
			// Registers the listener with an empty label; the label is filled by the text step
			// that follows.
			alert.setButton(which, "", listener);
		}

		// With both texts null, the button is hidden and its text cleared. Otherwise text and
		// text2 go to ViewHelper.applyTextAndDrawable, and making the button visible re-tints it.
		if (text == null && text2 == null) {
			setButtonVisible(alert, which, false);
			ViewHelper.setTextObject(button, null);
		} else {
			ViewHelper.applyTextAndDrawable(button, text, text2);
			setButtonVisible(alert, which, true);
		}
	}

	/**
	 * 显示对话框
	 */
	public static AlertDialog showDialog(AlertDialog.Builder builder) {
		// Passing 0 for both which and countdown skips the timer.
		return showDialog(builder.create(), 0, 0);
	}

	/**
	 * @param builder
	 * @param which -1 表示正向按钮
	 * 			    -2 表示反向按钮
	 * 			    -3 表示中性按钮
	 * @param countdown 秒：大于0时开始倒计时，否则不限时
	 */
	public static AlertDialog showDialog(AlertDialog.Builder builder, final int which, final int countdown) {
		// A null builder gives back null instead of a dialog.
		AlertDialog dialog = null;
		if (builder != null) {
			dialog = showDialog(builder.create(), which, countdown);
		}
		return dialog;
	}

	public static AlertDialog showDialog(final AlertDialog dialog) {
		return showDialog(dialog, 0, 0);
	}

	public static AlertDialog showDialog(AlertDialog dialog, final int which, final int countdown) {
		if (dialog == null) {
			return null;
		}
		// Shown before the other steps because AlertDialog creates its button views during show,
		// and the getButton calls in the countdown and tint steps need them.
		dialog.show();
		// A back key press or an outside touch cancels the dialog, and the cancel is turned into a
		// click on a visible negative button. The negative listener therefore also handles
		// cancellation, while dialogs without one simply close.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog instanceof AlertDialog) {
					performButtonClick((AlertDialog) dialog, NEGATIVE_BUTTON);
				}
			}
		});
		startButtonCountdown(dialog, which, countdown);
		tintButtons(dialog);
		return dialog;
	}
	
	/**
	 * 显示一个关闭对话框
	 */
	@SuppressWarnings("deprecation")
	public static AlertDialog showCloseDialog(Context context, Object title, Object message, int countdown, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = createBuilder(context, title, message);
		// Close sits on the negative slot, so cancelling the dialog also calls listener.
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.str_close, listener);
		AlertDialog alert = builder.create();
		// Outside touches close the dialog only while a countdown runs; without one the user must
		// press the button or back.
		alert.setCanceledOnTouchOutside(countdown > 0);
		return showDialog(alert, CLOSE_BUTTON, countdown);
	}

	/**
	 * 显示一个简单的关闭对话框
	 */
	public static AlertDialog showSimpleCloseDialog(Context context, Object title, Object message, DialogInterface.OnClickListener listener) {
		// No countdown and no cancel on outside touch.
		return showCloseDialog(context, title, message, 0, listener);
	}

	/*
	 * 设置按钮的可见性
	 */
	public static void setButtonVisible(AlertDialog dialog, int which, boolean isVisible) {
		if (dialog == null) {
			return;
		}
		Button button = dialog.getButton(which);
		if (button == null) {
			return;
		}
		// Making a button visible re-tints the dialog, because tinting skips hidden buttons;
		// requestLayout lets the button row reflow after either change.
		if (isVisible) {
			button.setVisibility(View.VISIBLE);
			tintButtons(dialog);
		} else {
			button.setVisibility(View.GONE);
		}
		button.requestLayout();
	}

	/**
	 * 创建一个加载对话框
	 */
	public static Dialog createLoadingDialog(Context context, Object title) {
		// 找到布局文件
		View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, null);
		// Returns null if inflation yields no view.
		if (v == null) {
			return null;
		}
		// The dialog content is the dialog_view layout found inside the inflated view, set at full
		// width and height.
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.dialog_rotate_img);
		TextView tipTextView = (TextView) v.findViewById(R.id.dialog_tip_conent);

		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_loading_anim);
		// 使用ImageView显示动画
		if (spaceshipImage != null) {
			// The animation starts here, before the dialog is created or shown.
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		}
		if (tipTextView != null) {
			tipTextView.setText(ResourceUtils.toTextOrNull(title));
		}

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);// 不可以用"返回键"取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;
	}
	
	public static interface ConfirmListener {
		public void onConfirm();
		public void onCancel();
	};
	
	/**
	 * 显示一个确认对话框
	 */
	@SuppressWarnings("deprecation")
	public static AlertDialog showConfirmDialog(Context context, Object title, Object message, final int which, int countdown, final DialogInterface.OnClickListener listener, final DialogInterface.OnClickListener cancelListener) {
		// which selects the button that gets the countdown and has no effect when countdown is 0;
		// cancelling runs cancelListener through the negative button.
		AlertDialog.Builder builder = createBuilder(context, title, message);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.DzCommon_cancel, cancelListener);
		builder.setPositiveButton(R.string.DzCommon_confirm, listener);
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(countdown > 0);
		return showDialog(alert, which, countdown);
	}
	
	/**
	 * 显示一个确认对话框
	 */
	public static AlertDialog showDefaultConfirmDialog(Context context, Object title, Object message, final DialogInterface.OnClickListener listener, final DialogInterface.OnClickListener cancelListener) {
		// Countdown target is the positive button, with 0 seconds, so no timer runs.
		return showConfirmDialog(context, title, message, POSITIVE_BUTTON, 0, listener, cancelListener);
	}
	
	/**
	 * 进度对话框的一些控件
	 */
	public static class ProgressDialogHolder {
		/**
		 * Views found in layout_progressbar; progressBar and hintView are null when the layout
		 * lacks them.
		 */
		public final AlertDialog dialog;
		public final ProgressBar progressBar;
		public final TextView hintView;

		public ProgressDialogHolder(AlertDialog dialog, ProgressBar progressBar) {
			this(dialog, progressBar, null);
		}

		public ProgressDialogHolder(AlertDialog dialog, ProgressBar progressBar, TextView hintView) {
			this.dialog = dialog;
			this.progressBar = progressBar;
			this.hintView = hintView;
		}
		
		/** 设置进度值 */
		public void setProgress(int progress) {
			// Example: 42 shows "42%" and sets the bar to 42; there is no range check, so the bar
			// keeps within its own range while the label shows the raw number.
			if (hintView != null) {
				hintView.setText(progress + "%");
			}
			if (progressBar != null) {
				progressBar.setProgress(progress);
			}
		}
	}
	
	/**
	 * 显示一个进度对话框
	 */
	@SuppressWarnings("deprecation")
	public static ProgressDialogHolder showProgressDialog(Context context, Object title, Object message, Object cancelText, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = createBuilder(context, title, message);
		builder.setCancelable(true);
		// The cancel button's label comes from cancelText, and cancelling by back key also clicks
		// it.
		builder.setNegativeButton(ResourceUtils.toTextOrNull(cancelText), listener);
		ProgressDialogHolder holder = null;
		
		// 找到布局文件
		View view = LayoutInflater.from(context).inflate(R.layout.layout_progressbar, null);
		// 	滚动条
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.dzview_progressbar);
		// 	进度文字提示
		TextView hintView = (TextView) view.findViewById(R.id.dzview_progresshint);
		
		builder.setView(view);
		AlertDialog alert = builder.create();
		// Outside touches never close a progress dialog.
		alert.setCanceledOnTouchOutside(false);
		alert = showDialog(alert);
		if (alert != null) {
			// The holder is set to 0 so the hint reads "0%" as soon as the dialog appears.
			holder = new ProgressDialogHolder(alert, progressBar, hintView);
			holder.setProgress(0);
		}
		return holder;
	}
	
	/**
	 * 显示一个选择“是/否”对话框
	 */
	@SuppressWarnings("deprecation")
	public static AlertDialog showYesNoDialog(Context context, Object title, Object message, final int which, int countdown, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder builder = createBuilder(context, title, message);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.str_no, noListener);
		builder.setPositiveButton(R.string.str_yes, yesListener);
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(countdown > 0);
		// Cancelling runs noListener, because No sits on the negative slot.
		return showDialog(alert, which, countdown);
	}

	/**
	 * 显示一个选择“是/否”对话框
	 */
	public static AlertDialog showDefaultYesNoDialog(Context context, Object title, Object message, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener) {
		return showYesNoDialog(context, title, message, POSITIVE_BUTTON, 0, yesListener, noListener);
	}

	/**
	 * 显示一个选择“是/否/取消”对话框
	 */
	@SuppressWarnings("deprecation")
	public static AlertDialog showYesNoCancelDialog(Context context, Object title, Object message, final int which, final int countdown, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = createBuilder(context, title, message);
		builder.setCancelable(true);
		// No sits on the neutral slot and Cancel on the negative slot, so a back key press or an
		// outside touch runs cancelListener, not noListener.
		builder.setNegativeButton(R.string.DzCommon_cancel, cancelListener);
		builder.setNeutralButton(R.string.str_no, noListener);
		builder.setPositiveButton(R.string.str_yes, yesListener);
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(countdown > 0);
		return showDialog(alert, which, countdown);
	}
	
	/**
	 * 显示一个选择“是/否/取消”对话框
	 */
	public static AlertDialog showDefaultYesNoCancelDialog(Context context, Object title, Object message, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener cancelListener) {
		return showYesNoCancelDialog(context, title, message, POSITIVE_BUTTON, 0, yesListener, noListener, cancelListener);
	}
	
	/**
	 * A plain dialog that shows the title and content fields and closes through an image. The
	 * fields are read in onCreate, so they must be set before the first show; later changes are
	 * not displayed.
	 */
	public static class LabelDetailsDialog extends Dialog {
		public LabelDetailsDialog(Context context) {
			super(context);
			this.context = context;
		}
		
		public LabelDetailsDialog(Context context, int theme, String content, String title) {
			super(context, theme);
			this.context = context;
			this.content = content;
			this.title = title;
		}
		
		public Context context;
		public String content;
		public String title;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_label_details_dialog);
			
			TextView textView = (TextView) findViewById(R.id.label_details_content);
			if (textView != null) {	
				textView.setText(content);
			}
			
			TextView titleView = (TextView) findViewById(R.id.label_details_title);
			if (titleView != null) {
				titleView.setText(title);
			}

			ImageView closeView = (ImageView)findViewById(R.id.label_details_close);
			if (closeView != null) {
				closeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();		
					}
				});
			}
		}
	}

	/**
	 * Relabels a button once per second with its original text and the seconds left, then clicks
	 * it. Example with 3: the labels show 3, 2, 1 and 0 a second apart, secondsLeft then reaches
	 * -1, and 100 ms later the button is clicked, about 3.1 seconds after the first tick.
	 */
	public static class CountdownRunnable implements Runnable {
		@Override
		public void run() {
			// A negative count means time is up; this run ends after the click and posts nothing
			// further.
			if (secondsLeft < 0) {
				if (button != null) {
					button.performClick();
				}
			} else {
				TextView tv = button;
				if (tv == null) {
					return;
				}
				// Captured on the first tick only, so later ticks format from the original label
				// instead of the already relabeled one.
				if (originalText == null) {
					originalText = tv.getText();
					if (originalText == null) {
						originalText = "";
					}
				}
				String text = StringUtils.formatResource(button.getContext(), R.string.DzCommon_autoCommit_format, originalText, secondsLeft);
				button.setText(text);

				// The last label, 0, waits only 100 ms before the clicking tick.
				if (--secondsLeft >= 0) {
					button.postDelayed(this, 1000);
				} else {
					button.postDelayed(this, 100);
				}
			}
		}

		public final Button button;
		/**
		 * Seconds still to show; decremented on each tick and -1 once time is up.
		 */
		public int secondsLeft;
		public CharSequence originalText;

		public CountdownRunnable(Button button, int second) {
			this.button = button;
			this.secondsLeft = second;
		}
	}
}
