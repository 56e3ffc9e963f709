/*
 * Yields the point interpolated between the frame's start and end values, moved by the fixed
 * value. getValue is final and writes into one shared reusablePoint, so each call overwrites the
 * previous result.
 */
package animation.value;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import utils.MathUtils;

public class PointFValueCallback extends ValueCallback<PointF> {
    public final PointF reusablePoint = new PointF();

    public PointFValueCallback() {
    }

    public PointFValueCallback(@NonNull PointF value) {
        super(value);
    }

    public PointF getStaticValue(FrameInfo<PointF> frameInfo) {
        if (value != null)
            return value;
        throw new IllegalArgumentException("You must provide a static value in the constructor , call setValue, or override getValue.");
    }

    @Override
    public final PointF getValue(FrameInfo<PointF> frameInfo) {
        float x = MathUtils.lerp(frameInfo.getStartValue().x, frameInfo.getEndValue().x, frameInfo.getProgress());
        float y = frameInfo.getStartValue().y;
        reusablePoint.set(x, (frameInfo.getEndValue().y - y) * frameInfo.getProgress() + y);
        PointF v = getStaticValue(frameInfo);
        // Example: an interpolated (5, 15) with fixed value (1, -2) becomes (6, 13).
        reusablePoint.offset(v.x, v.y);
        return reusablePoint;
    }
}
