package httprequest;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import callback.HttpCallback;
import okhttp3.Call;

/**
 * Test callback: records start, success or error and end, each checked to come on the main
 * thread. Write it as an anonymous subclass ({@code new RecordingCallback<HttpData<X>>() {}}) so
 * that the framework reads the result type from it, as it does from the screens' callbacks.
 */
public class RecordingCallback<T> extends HttpCallback<T> {
    public final List<String> events = new ArrayList<>();
    public T result;
    public Exception error;

    @Override
    public void onStart(Call call) {
        record("start");
    }

    @Override
    public void onSucceed(T result) {
        this.result = result;
        record("success");
    }

    @Override
    public void onFailure(Exception e) {
        error = e;
        record("error");
    }

    @Override
    public void onFinish(Call call) {
        record("end");
    }

    private void record(String event) {
        assertSame(event + " off the main thread", Looper.getMainLooper(), Looper.myLooper());
        events.add(event);
    }

    /** Runs the main looper until the request has ended (or the time is up). */
    public RecordingCallback<T> awaitEnd() {
        idleFor(10_000, true);
        return this;
    }

    /** Runs the main looper for the given time, or until the request has ended. */
    public void idleFor(long millis, boolean mustEnd) {
        long deadline = System.currentTimeMillis() + millis;
        while (!events.contains("end") && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("request did not end: " + events, !mustEnd || events.contains("end"));
    }
}
