/*
 * TestScreen is a minimal AppContext subclass that builds two buttons in code and records every
 * hook and click in calls. The first test starts it with string, Date, Bundle and string-list
 * extras, then checks the hook order and what the extra getters return. It then binds clicks in
 * two ways and checks that both reach onClick. The second test checks that startForResult hands
 * the result code and data to its lambda, that post runs on the next main-looper idle, and that a
 * postDelayed still pending at destroy never runs.
 */
package core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the screens ask of their activity base: the set-up order, click binding, extras, start for a result, posting. */
@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

    /**
     * calls is appended to in hook order, so a test can compare the whole sequence AppContext
     * produced during setup.
     */
    public static class TestScreen extends AppContext {
        public final List<String> calls = new ArrayList<>();
        public Button first;
        public Button second;

        @Override
        public int getLayoutId() {
            // No layout resource id is given; the view tree is built in code in onCreate instead.
            return 0;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(this);
            first = new Button(this);
            // second needs a real id because it is later bound through bindClickIds by id alone.
            first.setId(View.generateViewId());
            second = new Button(this);
            second.setId(View.generateViewId());
            layout.addView(first);
            layout.addView(second);
            // The AppCompat theme is set before super.onCreate, because AppCompat rejects setting
            // content under a theme that is not an AppCompat one.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
            setContentView(layout);
        }

        @Override
        public void onInitialize() {
            calls.add("initialize");
        }

        @Override
        public void initViews() {
            calls.add("views");
        }

        @Override
        public void initData() {
            // The Bundle was put as a Parcelable but is read with getSerializable, so this checks
            // that the getter accepts either kind; a missing extra is logged as null rather than
            // throwing.
            Bundle bundle = getSerializable("bundle");
            // With the first test's intent this records "data:标题:" followed by Date(0).toString(),
            // then ":v".
            calls.add("data:" + getStringExtra("title") + ":" + getExtra("date") + ":" + (bundle == null ? null : bundle.getString("k")));
        }

        @Override
        public void onClick(View view) {
            // Any view other than first is logged as second, so only these two buttons should be
            // bound.
            calls.add(view == first ? "first" : "second");
        }
    }

    @Test
    public void setsUpInOrderBindsClicksAndReadsExtrasOfEitherKind() {
        Bundle parcelable = new Bundle();
        parcelable.putString("k", "v");
        Intent intent = new Intent().putExtra("title", "标题").putExtra("date", new java.util.Date(0)).putExtra("bundle", parcelable)
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("a", "b")));
        TestScreen screen = Robolectric.buildActivity(TestScreen.class, intent).setup().get();
        // setup() runs create, start and resume, so each hook ran exactly once, in this order,
        // before get() returned.
        assertEquals(Arrays.asList("initialize", "views", "data:标题:" + new java.util.Date(0) + ":v"), screen.calls);
        assertEquals(Arrays.asList("a", "b"), screen.getStringArrayList("list"));

        screen.calls.clear();
        // Clicks are bound two ways, by view with the screen as listener and by id with an
        // explicit listener, and both must reach TestScreen.onClick.
        screen.setOnClickListener(screen.first);
        screen.bindClickIds(screen, screen.second.getId());
        screen.first.performClick();
        screen.second.performClick();
        assertEquals(Arrays.asList("first", "second"), screen.calls);
    }

    @Test
    public void startForResultHandsTheResultToItsCallbackAndPostsDieWithTheScreen() {
        ActivityController<TestScreen> controller = Robolectric.buildActivity(TestScreen.class).setup();
        TestScreen screen = controller.get();
        List<Object> results = new ArrayList<>();
        Intent request = new Intent(screen, TestScreen.class);
        screen.startForResult(request, (resultCode, data) -> {
            results.add(resultCode);
            results.add(data.getStringExtra("phone"));
        });
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // The intent that startForResult launched is fed back through receiveResult, which finds
        // its request code so the registered lambda fires.
        Intent started = shadow.getNextStartedActivity();
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("phone", "13800138000"));
        assertEquals(Arrays.asList(Activity.RESULT_OK, "13800138000"), results);

        List<String> posted = new ArrayList<>();
        screen.postDelayed(() -> posted.add("later"), 500);
        screen.post(() -> posted.add("now"));
        // Idling to the current time runs only the immediate post; the 500 ms one is still
        // pending.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("now"), posted);
        // the delayed post is dropped with the destroyed screen
        controller.pause().stop().destroy();
        // Advancing one second passes the 500 ms delay, so "later" would appear here if destroy
        // had not dropped it.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Arrays.asList("now"), posted);
    }
}
