package framework;

/**
 * The activity base (core.CoreActivity) under the name its callers here use.
 */
public abstract class AppContext extends app.ui.AppContext {
}
