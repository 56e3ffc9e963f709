/*
 * Forwards fling gestures from a GestureDetector to a WheelView, passing only the vertical
 * velocity.
 */
package app.wheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.syrovia.view.wheelView.view.WheelView;

public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {
	public final WheelView wheel;

	public WheelFlingListener(final WheelView wheel) {
		this.wheel = wheel;
	}

	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2,
	                             final float velocityX, final float velocityY) {
		wheel.fling(velocityY);
		// Returning true marks the fling as consumed, and the horizontal velocity is ignored.
		return true;
	}
}
