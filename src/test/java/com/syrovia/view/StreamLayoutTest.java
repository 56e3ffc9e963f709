/*
 * Checks StreamLayout against a StringListAdapter. Each setItems call must rebuild the children
 * from the new list, with no leftovers. Measuring with an exact 1000 px width and an unspecified
 * height must give the same height on repeated passes. A layout pass must place items side by side
 * from the left.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syrovia.common.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import app.panel.StringListAdapter;

/** The word list that wraps into rows: items set again, a cleared list, and repeated layout passes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class StreamLayoutTest {

    @Test
    public void newItemsReplaceTheOldOnesAndTheHeightHoldsOverLayoutPasses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StreamLayout layout = new StreamLayout(activity);
        layout.setPadding(0, 10, 0, 10);
        StringListAdapter adapter = new StringListAdapter(activity);
        layout.setAdapter(adapter);

        adapter.setItems(Arrays.asList("甲", "乙", "丙"));
        int height = measure(layout);
        // A second measure pass must not add rows on top of the first; equal heights show the
        // measurement does not accumulate.
        assertEquals(height, measure(layout));

        adapter.setItems(Arrays.asList("丁", "戊"));
        // The count drops from three to two, so setting items again replaces the children instead
        // of appending to them.
        assertEquals(2, layout.getChildCount());
        assertEquals(height, measure(layout));
        // Lays the layout out at the measured height so its children get positions. The next
        // assert then shows that the second item sits to the right of the first on the same row.
        layout.layout(0, 0, 1000, height);
        assertEquals("丁", ((TextView) layout.getChildAt(0)).getText().toString());
        assertTrue(layout.getChildAt(1).getLeft() > layout.getChildAt(0).getRight());

        adapter.setItems(Collections.<String>emptyList());
        assertEquals(0, layout.getChildCount());
        assertEquals(measure(layout), measure(layout));
    }

    /**
     * Uses an exact 1000 px width and UNSPECIFIED height, so the height the layout reports depends
     * only on how its children wrap.
     */
    private static int measure(StreamLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return layout.getMeasuredHeight();
    }
}
