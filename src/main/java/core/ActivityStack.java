package core;

import manager.ActivityTracker;

/**
 * The activity tracker under the name its callers here use; {@link #getInstance()} is
 * ActivityTracker's one instance.
 */
public final class ActivityStack extends ActivityTracker {
    private ActivityStack() {
    }
}
