package manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in creation order, through the application's lifecycle
 * callbacks that {@link #init(Application)} registers. cache.AppManager, app.cache.ActivityStack,
 * app.cache.ArcText and core.ActivityStack are the same tracker under the names their callers use.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static volatile ActivityTracker instance;

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    /** The application given to init; null until then. */
    public Context context;
    /** The activity most recently created or resumed that is still alive. */
    public Activity currentActivity;
    /** The same activity as currentActivity, under the name restartApp reads. */
    public Activity topActivity;
    public final List<Activity> activities = new ArrayList<>();
    private Application application;

    protected ActivityTracker() {
    }

    public void init(Application application) {
        if (this.application == application) {
            return;
        }
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        // A new application starts with no activities of its own.
        activities.clear();
        setCurrent(null);
        this.application = application;
        context = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /**
     * Finishes every tracked activity that is not an instance of one of the given classes.
     */
    public void finishAllExcept(Class<?>... keptClasses) {
        for (Activity activity : getActivities()) {
            boolean kept = false;
            for (Class<?> keptClass : keptClasses) {
                if (keptClass.isInstance(activity)) {
                    kept = true;
                    break;
                }
            }
            if (!kept && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivities() {
        finishAllExcept();
    }

    /**
     * Leaves the app by finishing all its activities.
     */
    public void exitApp() {
        finishAllActivities();
    }

    private void setCurrent(@Nullable Activity activity) {
        currentActivity = activity;
        topActivity = activity;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activities.remove(activity);
        activities.add(activity);
        setCurrent(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        setCurrent(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            setCurrent(activities.isEmpty() ? null : activities.get(activities.size() - 1));
        }
    }
}
