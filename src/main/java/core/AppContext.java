package core;

/**
 * The activity base (core.CoreActivity) under the name its callers here use.
 */
public abstract class AppContext extends framework.AppContext {
}
