/*
 * Checks that the activity tracker follows activities through Robolectric's lifecycle and finishes
 * them on request. One test builds three activities, then destroys or finishes them one by one,
 * and after each step checks the tracker's list, its current and top activity, and which
 * activities are finishing.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The tracker follows created and finished activities; finishAllExcept and exitApp finish them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {
    public static class HomeLike extends Activity {
    }

    public static class Other extends Activity {
    }

    @Test
    public void followsActivitiesAndFinishesThem() {
        // AppApplication registers the tracker when it starts
        ActivityTracker tracker = cache.AppManager.getInstance();
        // The stack's context must already be the test application, since it is set when the
        // application starts.
        assertSame(RuntimeEnvironment.getApplication(), core.ActivityStack.getInstance().context);

        ActivityController<HomeLike> home = Robolectric.buildActivity(HomeLike.class).setup();
        ActivityController<Other> first = Robolectric.buildActivity(Other.class).setup();
        ActivityController<Other> second = Robolectric.buildActivity(Other.class).setup();
        // The list keeps creation order, so the expected order is home, first, second.
        assertEquals(Arrays.asList(home.get(), first.get(), second.get()), tracker.getActivities());
        assertSame(second.get(), app.cache.ActivityStack.getInstance().topActivity);

        second.pause().stop().destroy();
        // Only after second is destroyed does the current activity fall back to first.
        assertSame(first.get(), tracker.currentActivity);

        // Only HomeLike is spared, so first finishes and home does not.
        app.cache.ArcText.getInstance().finishAllExcept(HomeLike.class);
        assertTrue(first.get().isFinishing());
        assertTrue(!home.get().isFinishing());
        first.pause().stop().destroy();
        // Finishing alone does not move the top; it moves to home only once first is destroyed.
        assertSame(home.get(), tracker.topActivity);

        tracker.exitApp();
        assertTrue(home.get().isFinishing());
        home.pause().stop().destroy();
        // After exitApp and home's destroy the list is empty and there is no current activity.
        assertEquals(0, tracker.getActivities().size());
        assertNull(tracker.currentActivity);
    }
}
