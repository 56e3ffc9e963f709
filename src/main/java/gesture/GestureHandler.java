/*
 * Wraps an Android GestureDetector and forwards its events to overridable no-op hooks, keeping
 * per-gesture state in public fields. onDown resets that state, and each scroll adds its distances
 * to dragX and dragY. A fling records its velocities only when flingEnabled is set. The owning
 * view must pass every MotionEvent to onTouchEvent. On up or cancel, that method fires onDragEnd
 * with the summed distances and onFlingEnd with the velocities, clears both flags, then calls
 * onUp.
 */
package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a view's touches into gesture callbacks for subclasses: down, tap up, long press, drag
 * (distances since the last move event, as GestureDetector reports them: last minus current), the
 * end of a drag (total distances), fling and its end, and up.
 */
public class GestureHandler {
    public final GestureDetector detector;
    public final boolean flingEnabled;
    public boolean dragging;
    public boolean flung;
    public float dragX;
    public float dragY;
    public float flingVelocityX;
    public float flingVelocityY;

    public GestureHandler(Context context, boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragging = false;
                flung = false;
                dragX = 0;
                dragY = 0;
                GestureHandler.this.onDown(e);
                // Returning true here is what lets the detector go on to report the scroll, fling
                // and tap events of this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTapUp(e, true);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                GestureHandler.this.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragging = true;
                // Sums the per-event distances. For example, leftward moves of 3 and then 5 pixels
                // give dragX = 8.
                dragX += distanceX;
                dragY += distanceY;
                onDrag(e2, distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Returning false leaves flung unset, so onFlingEnd never fires while fling is
                // disabled.
                if (!GestureHandler.this.flingEnabled) return false;
                flung = true;
                flingVelocityX = velocityX;
                flingVelocityY = velocityY;
                GestureHandler.this.onFling(e2, velocityX, velocityY);
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // This is checked after the detector has seen the event, so a fling detected on this same
        // up is already recorded before onFlingEnd runs.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) onDragEnd(event, dragX, dragY);
            if (flung) onFlingEnd(event, flingVelocityX, flingVelocityY);
            dragging = false;
            flung = false;
            onUp(event);
            // Up and cancel are always reported as handled, whatever the detector returned.
            handled = true;
        }
        return handled;
    }

    public void onDown(MotionEvent e) {
    }

    public void onUp(MotionEvent e) {
    }

    public void onTapUp(MotionEvent e, boolean isFromGesture) {
    }

    public void onLongPress(MotionEvent e) {
    }

    public void onDrag(MotionEvent e, float dx, float dy) {
    }

    public void onDragEnd(MotionEvent e, float dx, float dy) {
    }

    public void onFling(MotionEvent e, float velocityX, float velocityY) {
    }

    public void onFlingEnd(MotionEvent e, float velocityX, float velocityY) {
    }
}
