/*
 * A two-button stepper built on IOSSegmentView: segment 0 steps value down and segment 1 steps it
 * up, each wrapped in a ClickRepeater whose callback reports to progressListener. updateButtons
 * enables or disables the two buttons after every change, and next and prev refuse to move when
 * their button is disabled, which keeps value within minValue..maxValue. Steps notify
 * changedListener with the old and new value; the min, max and value setters do not.
 */
package com.syrovia.view.ios;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.syrovia.view.ClickRepeater;
import com.syrovia.view.R;
import com.syrovia.view.ViewHelper;

public class IOSStepperView extends IOSSegmentView implements ItemActions {

	public int minValue = Integer.MIN_VALUE + 1;
	public int maxValue = Integer.MAX_VALUE;
	public int value = 0;

	public IOSStepperView(Context context) {
		this(context, (AttributeSet) null);
	}

	public IOSStepperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStepper(context, attrs, 0);
	}

	@TargetApi(11)
	public IOSStepperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initStepper(context, attrs, defStyle);
	}

	private void initStepper(Context context, AttributeSet attrs, int defStyle) {
		// clearSegments runs first so the prev and next buttons become segments 0 and 1, which
		// every getSegmentView(0) and getSegmentView(1) call relies on.
		clearSegments();
		IOSTextView v;
		ClickRepeater.RepeatCallback repeatCallback = new ClickRepeater.RepeatCallback() {

			@Override
			public void onClick(View view, long repeatcount) {
				// State 0 is sent for a click with a repeatcount of 1 or more, state 1 only on the
				// first long-click repeat.
				if (repeatcount >= 1) {
					if (progressListener != null) {
						progressListener.onStateChanged(0);
					}
				}
			}

			@Override
			public void onLongClick(View view, long repeatcount) {
				if (1 == repeatcount) {
					if (progressListener != null) {
						progressListener.onStateChanged(1);
					}
				}
			}
		};

		v = addSegment("");
		ViewHelper.applyTextOrDrawable(v, R.drawable.icon_prev);
		new ClickRepeater(new OnClickListener() {
			@Override
			public void onClick(View view) {
				prev(ActionType.UIPrev);
			}
		}, v, repeatCallback);

		v = addSegment("");
		ViewHelper.applyTextOrDrawable(v, R.drawable.icon_next);
		new ClickRepeater(new OnClickListener() {
			@Override
			public void onClick(View view) {
				next(ActionType.UINext);
			}
		}, v, repeatCallback);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSStepperView);
		minValue = a.getInt(R.styleable.IOSStepperView_stepperMinValue, minValue);
		maxValue = a.getInt(R.styleable.IOSStepperView_stepperMaxValue, maxValue);
		// The default is the midpoint of the range read just above, computed in long arithmetic.
		value = a.getInt(R.styleable.IOSStepperView_stepperValue, (int) (((long) minValue + maxValue) / 2));
		a.recycle();

		updateButtons();
	}

	@Override
	public void setSegmentSelected(int i, boolean on) {
	}

	public void setNextEnabled(boolean enabled) {
		getSegmentView(1).setEnabled(enabled);
	}

	public void setPrevEnabled(boolean enabled) {
		getSegmentView(0).setEnabled(enabled);
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getValue() {
		return value;
	}

	public boolean isNextEnabled() {
		return getSegmentView(1).isEnabled();
	}

	public boolean isPrevEnabled() {
		return getSegmentView(0).isEnabled();
	}

	public void next() {
		next(ActionType.UINext);
	}

	public void next(ActionType atype) {
		// The button's enabled state is the range guard: updateButtons disables next at maxValue
		// and prev at minValue, so while it manages them a step never leaves the range.
		if (!isNextEnabled()) return;
		++value;
		updateButtons();
		if (null != changedListener) changedListener.onAction(this, value - 1, value, atype);
	}

	public void prev() {
		prev(ActionType.UIPrev);
	}

	public void prev(ActionType atype) {
		if (!isPrevEnabled()) return;
		--value;
		updateButtons();
		if (null != changedListener) changedListener.onAction(this, value + 1, value, atype);
	}

	public void updateButtons() {
		setPrevEnabled(value > minValue);
		setNextEnabled(value < maxValue);
	}

	public void setMaxValue(int maxValue) {
		// Lowers minValue if needed and clamps value down, e.g. min 0, value 8, setMaxValue(5)
		// gives value 5 with next disabled; changedListener is not notified.
		this.maxValue = maxValue;
		if (minValue > maxValue) minValue = maxValue;

		if (value > maxValue) {
			value = maxValue;
			updateButtons();
		} else {
			updateButtons();
		}
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		if (maxValue < minValue) maxValue = minValue;

		if (value < minValue) {
			value = minValue;
			updateButtons();
		} else {
			updateButtons();
		}
	}

	public void setValue(int value) {
		// Widens the range instead of clamping: with min 0 and max 10, setValue(15) sets max to 15
		// and disables next.
		if (minValue > value) minValue = value;
		if (maxValue < value) maxValue = value;

		if (this.value != value) {
			this.value = value;
			updateButtons();
		} else {
			updateButtons();
		}
	}
}
