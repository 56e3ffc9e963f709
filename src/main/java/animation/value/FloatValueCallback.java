/*
 * Supplies a float for an animated property: MathUtils.lerp of the frame's start and end values at
 * its progress, plus the fixed value added as an offset.
 */
package animation.value;

import androidx.annotation.NonNull;

import utils.MathUtils;

public class FloatValueCallback extends ValueCallback<Float> {
    public FloatValueCallback() {
    }

    public FloatValueCallback(@NonNull Float value) {
        super(value);
    }

    public Float getStaticValue(FrameInfo<Float> frameInfo) {
        // Without a fixed value getValue cannot add its offset, so this throws instead of
        // returning null.
        if (value != null)
            return value;
        throw new IllegalArgumentException("You must provide a static value in the constructor , call setValue, or override getValue.");
    }

    @Override
    public Float getValue(FrameInfo<Float> frameInfo) {
        return MathUtils.lerp(frameInfo.getStartValue(), frameInfo.getEndValue(), frameInfo.getProgress()) + getStaticValue(frameInfo);
    }
}
