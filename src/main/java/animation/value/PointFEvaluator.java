/*
 * Interpolates between two points and returns the same reusablePoint instance on every call, so a
 * caller must copy the result before the next evaluate if it needs to keep it.
 */
package animation.value;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import utils.MathUtils;

public class PointFEvaluator extends BaseKeyframeEvaluator<PointF> {
    public final PointF reusablePoint = new PointF();

    public PointFEvaluator(PointF p1, PointF p2) {
        super(p1, p2);
    }

    public PointFEvaluator(PointF p1, PointF p2, Interpolator interpolator) {
        super(p1, p2, interpolator);
    }

    @Override
    public PointF evaluate(PointF p1, PointF p2, float fraction) {
        float x = MathUtils.lerp(p1.x, p2.x, fraction);
        float y = p1.y;
        // Example: y from 10 to 30 at fraction 0.25 gives 20 * 0.25 + 10 = 15.
        reusablePoint.set(x, (p2.y - y) * fraction + y);
        return reusablePoint;
    }
}
