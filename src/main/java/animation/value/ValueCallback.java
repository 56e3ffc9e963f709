/*
 * Lets a caller override an animated value: getValueInternal loads the frame data into the
 * callback's single frameInfo and passes the result of its interpolate call to getValue. By
 * default getValue ignores that data and returns the fixed value. setValue stores a new fixed
 * value and, when an AnimationLayer is attached, calls its onValueChanged.
 */
package animation.value;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import animation.AnimationLayer;

public class ValueCallback<T> {
    public final FrameInfo<T> frameInfo = new FrameInfo<>();
    @Nullable
    public AnimationLayer<?, ?> animation;
    @Nullable
    public T value = null;

    public final void setValue(@Nullable T value) {
        this.value = value;
        if (animation != null)
            animation.onValueChanged();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final void setAnimation(@Nullable AnimationLayer<?, ?> animation) {
        this.animation = animation;
    }

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final T getValueInternal(float startFrame, float endFrame, T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        return getValue(frameInfo.interpolate(startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
    }

    @Nullable
    public T getValue(FrameInfo<T> frameInfo) {
        return value;
    }

    public ValueCallback() {
    }

    public ValueCallback(@Nullable T value) {
        this.value = value;
    }
}
