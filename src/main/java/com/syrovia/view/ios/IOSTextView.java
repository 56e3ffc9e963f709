/*
 * A marquee text view that tints its text and compound drawables with one of five lighting colors
 * chosen from its drawable state. On each state change, drawableStateChanged picks the color. Only
 * when it differs from lastStateColor does it blend the color into the base text color
 * lastTextColor and set a color filter on every non-stateful compound drawable. The text-color and
 * compound-drawable setters reset lastStateColor through refreshDrawableState, so the tint is
 * re-applied to the new values.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

import com.syrovia.view.DzMarqueeView;
import com.syrovia.view.R;

public class IOSTextView extends DzMarqueeView implements ItemActions {

	/**
	 * Until the superclass constructor returns, this initializer has not run and the field reads
	 * false, so drawableStateChanged calls made during that constructor return early.
	 */
	public boolean drawableStateChangeable = true;
	/**
	 * Last lighting color applied; refreshDrawableState resets it to 0 so that an unchanged
	 * nonzero color is applied again.
	 */
	public int lastStateColor = 0;
	/**
	 * Untinted base color that the tints are blended into; only plain, non-stateful colors are
	 * recorded.
	 */
	public int lastTextColor;
	public int lightingColorNormal;
	public int lightingColorPressed;
	public int lightingColorFocused;
	public int lightingColorSelected;
	public int lightingColorDisabled;

	public IOSTextView(Context context) {
		this(context, (AttributeSet) null);
	}

	public IOSTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IOSTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The lighting colors come from the IOSImageView attribute set, each with a resource
		// default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSImageView);
		Resources res = context.getResources();
		lightingColorNormal = a.getColor(R.styleable.IOSImageView_lightingColorNormal,
				res.getColor(R.color.iOS_lightingColorNormal));
		lightingColorPressed = a.getColor(R.styleable.IOSImageView_lightingColorPressed,
				res.getColor(R.color.iOS_lightingColorPressed));
		lightingColorFocused = a.getColor(R.styleable.IOSImageView_lightingColorFocused,
				res.getColor(R.color.iOS_lightingColorFocused));
		lightingColorSelected = a.getColor(R.styleable.IOSImageView_lightingColorSelected,
				res.getColor(R.color.iOS_lightingColorSelected));
		lightingColorDisabled = a.getColor(R.styleable.IOSImageView_lightingColorDisabled,
				res.getColor(R.color.iOS_lightingColorDisabled));
		a.recycle();
		// Re-setting the inflated colors records a plain color in lastTextColor and triggers the
		// first tint.
		setTextColor(getTextColors());
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		if (!isDrawableStateChangeable()) return;
		int[] state = getDrawableState();
		int color = 0;
		// Checks run in the priority order disabled, pressed, focused, selected, normal, and the
		// first match breaks out; a zero pressed, focused or selected color skips that state.
		// Example: a selected, pressed view with pressed color 0 gets the selected color.
		do {
			if (!StateSet.stateSetMatches(ENABLED_STATE_SET, state)) {
				// disabled
				color = lightingColorDisabled;
				break;
			}

			if (0 != lightingColorPressed && StateSet.stateSetMatches(PRESSED_STATE_SET, state)) {
				// pressed
				color = lightingColorPressed;
				break;
			}

			if (0 != lightingColorFocused && StateSet.stateSetMatches(FOCUSED_STATE_SET, state)) {
				// focused
				color = lightingColorFocused;
				break;
			}

			if (0 != lightingColorSelected && StateSet.stateSetMatches(SELECTED_STATE_SET, state)) {
				// selected
				color = lightingColorSelected;
				break;
			}

			// normal
			color = lightingColorNormal;
		} while (false);
		if (color != lastStateColor) {
			lastStateColor = color;
			ColorFilter filter = IOSImageView.createColorFilter(color);

			ColorStateList list = getTextColors();
			if (list == null || !list.isStateful()) {
				// super.setTextColor leaves lastTextColor unchanged and bypasses this class's
				// override, whose refreshDrawableState would re-enter this method. Stateful text
				// colors are left alone so their own state colors show.
				super.setTextColor(IOSImageView.blendColors(lastTextColor, color));
			}

			Drawable[] drawables = getCompoundDrawables();
			if (null != drawables && drawables.length > 0) {
				for (Drawable d : drawables) {
					// Stateful drawables switch their own appearance, so only fixed ones get the
					// filter.
					if (d == null || d.isStateful()) continue;
					d.setColorFilter(filter);
				}
			}
		}
	}

	public int getLightingColorDisabled() {
		return lightingColorDisabled;
	}

	public int getLightingColorFocused() {
		return lightingColorFocused;
	}

	public int getLightingColorNormal() {
		return lightingColorNormal;
	}

	public int getLightingColorPressed() {
		return lightingColorPressed;
	}

	public int getLightingColorSelected() {
		return lightingColorSelected;
	}

	public boolean isDrawableStateChangeable() {
		return drawableStateChangeable;
	}

	@Override
	public void refreshDrawableState() {
		// Zeroing the cache makes the next drawableStateChanged re-apply the tint even when the
		// state color is unchanged.
		lastStateColor = 0;
		super.refreshDrawableState();
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// mutate gives each drawable its own state, so the color filter does not reach other
		// drawables loaded from the same resource.
		super.setCompoundDrawables(left != null ? left.mutate() : left,
				top != null ? top.mutate() : top,
				right != null ? right.mutate() : right,
				bottom != null ? bottom.mutate() : bottom);
		refreshDrawableState();
	}

	@Override
	public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
		super.setCompoundDrawablesRelative(start != null ? start.mutate() : start,
				top != null ? top.mutate() : top,
				end != null ? end.mutate() : end,
				bottom != null ? bottom.mutate() : bottom);
		refreshDrawableState();
	}

	public void setDrawableStateChangeable(boolean drawableStateChangeable) {
		this.drawableStateChangeable = drawableStateChangeable;
	}

	public void setLightingColorDisabled(int lightingColorDisabled) {
		// drawableStateChanged re-applies only if the color for the current state changed, e.g. a
		// new disabled color on an enabled view shows only once the view is disabled.
		if (this.lightingColorDisabled != lightingColorDisabled) {
			this.lightingColorDisabled = lightingColorDisabled;
			drawableStateChanged();
		}
	}

	public void setLightingColorFocused(int lightingColorFocused) {
		if (this.lightingColorFocused != lightingColorFocused) {
			this.lightingColorFocused = lightingColorFocused;
			drawableStateChanged();
		}
	}

	public void setLightingColorNormal(int lightingColorNormal) {
		if (this.lightingColorNormal != lightingColorNormal) {
			this.lightingColorNormal = lightingColorNormal;
			drawableStateChanged();
		}
	}

	public void setLightingColorPressed(int lightingColorPressed) {
		if (this.lightingColorPressed != lightingColorPressed) {
			this.lightingColorPressed = lightingColorPressed;
			drawableStateChanged();
		}
	}

	public void setLightingColorSelected(int lightingColorSelected) {
		if (this.lightingColorSelected != lightingColorSelected) {
			this.lightingColorSelected = lightingColorSelected;
			drawableStateChanged();
		}
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		lastTextColor = color;
		refreshDrawableState();
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
		// A stateful list keeps the previous lastTextColor, and drawableStateChanged then skips
		// blending the text.
		if (colors != null && !colors.isStateful()) {
			lastTextColor = colors.getDefaultColor();
		}
		refreshDrawableState();
	}
}
