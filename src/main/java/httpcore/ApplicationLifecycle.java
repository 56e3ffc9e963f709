package httpcore;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The lifecycle owner of requests that belong to the whole application rather than to a screen
 * (the device login): it is always resumed and never destroyed, so such requests are never
 * cancelled and always deliver their result.
 */
public final class ApplicationLifecycle extends Lifecycle implements LifecycleOwner {

    private static final ApplicationLifecycle INSTANCE = new ApplicationLifecycle();

    public static ApplicationLifecycle getInstance() {
        return INSTANCE;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void addObserver(@NonNull LifecycleObserver observer) {
    }

    @Override
    public void removeObserver(@NonNull LifecycleObserver observer) {
    }

    @NonNull
    @Override
    public State getCurrentState() {
        return State.RESUMED;
    }
}
