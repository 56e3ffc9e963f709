/*
 * Describes one animation segment: a start and end value, the frames where it begins and ends, and
 * up to three interpolators. Frame positions become 0..1 progress within the owning composition
 * and are cached on first use. Boxed Float or Integer values are likewise unboxed once into
 * primitive caches. containsProgress uses the progress bounds to tell whether an overall progress
 * falls inside this segment.
 */
package animation.value;

import android.graphics.PointF;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import app.graphics.AnimationComposition;

public class Keyframe<T> {
    /**
     * Sentinels that mark an unfilled value cache; a real value equal to one is simply re-read on
     * every call.
     */
    public static final float UNSET_FLOAT = -3987645.8f;
    public static final int UNSET_INT = 784923401;

    @Nullable
    public final AnimationComposition composition;
    @Nullable
    public final T startValue;
    /**
     * endValue and endFrame are not final, so they can be filled in after construction, but only
     * before the cached getters first read them.
     */
    @Nullable
    public T endValue;
    public final float startFrame;
    @Nullable
    public Float endFrame;

    @Nullable
    public final android.view.animation.Interpolator startInterpolator;
    @Nullable
    public final android.view.animation.Interpolator endInterpolator;
    @Nullable
    public final android.view.animation.Interpolator xInterpolator;

    /**
     * Float.MIN_VALUE is the smallest positive float and marks a progress not yet computed; these
     * caches are never cleared.
     */
    public float startProgressCache = Float.MIN_VALUE;
    public float endProgressCache = Float.MIN_VALUE;
    public int startIntValueCache = UNSET_INT;
    public int endIntValueCache = UNSET_INT;
    public float startValueCache = UNSET_FLOAT;
    public float endValueCache = UNSET_FLOAT;

    public PointF startPoint = null;
    public PointF endPoint = null;

    /**
     * Single-interpolator form; endInterpolator and xInterpolator stay null.
     */
    public Keyframe(AnimationComposition composition, @Nullable T startValue, @Nullable T endValue,
                    @Nullable android.view.animation.Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startInterpolator = interpolator;
        this.endInterpolator = null;
        this.xInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Leaves startInterpolator null and keeps only endInterpolator and xInterpolator.
     */
    public Keyframe(AnimationComposition composition, @Nullable T startValue, @Nullable T endValue,
                    @Nullable android.view.animation.Interpolator endInterpolator, @Nullable android.view.animation.Interpolator xInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startInterpolator = null;
        this.endInterpolator = endInterpolator;
        this.xInterpolator = xInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(AnimationComposition composition, @Nullable T startValue, @Nullable T endValue,
                    @Nullable android.view.animation.Interpolator startInterpolator, @Nullable android.view.animation.Interpolator endInterpolator,
                    @Nullable android.view.animation.Interpolator xInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startInterpolator = startInterpolator;
        this.endInterpolator = endInterpolator;
        this.xInterpolator = xInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Constant keyframe with no composition: start and end share the value, the progress getters
     * return 0 and 1, and the frames span Float.MIN_VALUE to Float.MAX_VALUE.
     */
    public Keyframe(@Nullable T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.startInterpolator = null;
        this.endInterpolator = null;
        this.xInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public Keyframe(T startValue, T endValue) {
        this.composition = null;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startInterpolator = null;
        this.endInterpolator = null;
        this.xInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * True when none of the three interpolators was given, as with both composition-less
     * constructors.
     */
    public boolean isStatic() {
        return startInterpolator == null && endInterpolator == null && xInterpolator == null;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgressCache == Float.MIN_VALUE) {
            // Example: a composition starting at frame 10 with 100 frames and startFrame 35 gives
            // (35 - 10) / 100 = 0.25.
            startProgressCache = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgressCache;
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgressCache == Float.MIN_VALUE) {
            // A null endFrame makes the segment run to the end of the composition.
            if (endFrame == null) {
                endProgressCache = 1f;
            } else {
                // Adds the segment's length as a share of the composition to its start; with the
                // numbers above and endFrame 85, 0.25 + 50 / 100 = 0.75.
                float startProgress = getStartProgress();
                float durationFrames = endFrame - startFrame;
                float durationProgress = durationFrames / composition.getDurationFrames();
                endProgressCache = startProgress + durationProgress;
            }
        }
        return endProgressCache;
    }

    public float getStartFloatValue() {
        if (startValueCache == UNSET_FLOAT) {
            // Unboxing cast: throws ClassCastException if T is not Float and NullPointerException
            // if startValue is null.
            startValueCache = (Float) startValue;
        }
        return startValueCache;
    }

    public float getEndFloatValue() {
        if (endValueCache == UNSET_FLOAT) {
            endValueCache = (Float) endValue;
        }
        return endValueCache;
    }

    /**
     * Same caching for Integer values, with the same cast and null failures.
     */
    public int getStartIntValue() {
        if (startIntValueCache == UNSET_INT) {
            startIntValueCache = (Integer) startValue;
        }
        return startIntValueCache;
    }

    public int getEndIntValue() {
        if (endIntValueCache == UNSET_INT) {
            endIntValueCache = (Integer) endValue;
        }
        return endIntValueCache;
    }

    public boolean containsProgress(@FloatRange(from = 0.0, to = 1.0) float progress) {
        // Half-open range: a progress equal to getEndProgress is outside, so 0.75 does not fall in
        // a 0.25..0.75 keyframe.
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    @Override
    public String toString() {
        // Only startInterpolator is printed; endInterpolator and xInterpolator are left out.
        return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + startFrame + ", endFrame=" + endFrame + ", interpolator=" + startInterpolator + '}';
    }

    /**
     * Ignores this instance's fields and returns a composition-less keyframe, so its progress
     * spans 0 to 1.
     */
    public Keyframe<T> createKeyframe(T startValue, T endValue) {
        return new Keyframe<>(startValue, endValue);
    }
}
