/*
 * Integer counterpart of the float callback: it lerps the frame's start and end values and adds
 * the fixed value. There is no constructor taking a value, so setValue must be called first or
 * getValue throws.
 */
package animation.value;

import utils.MathUtils;

public class IntegerValueCallback extends ValueCallback<Integer> {
    public Integer getStaticValue(FrameInfo<Integer> frameInfo) {
        if (value != null)
            return value;
        throw new IllegalArgumentException("You must provide a static value in the constructor , call setValue, or override getValue.");
    }

    @Override
    public Integer getValue(FrameInfo<Integer> frameInfo) {
        return MathUtils.lerp(frameInfo.getStartValue(), frameInfo.getEndValue(), frameInfo.getProgress()) + getStaticValue(frameInfo);
    }
}
