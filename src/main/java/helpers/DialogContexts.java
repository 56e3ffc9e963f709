package helpers;

/**
 * app.util.ContextHelper under the name its callers here use.
 */
public final class DialogContexts extends app.util.ContextHelper {
    private DialogContexts() {
    }
}
