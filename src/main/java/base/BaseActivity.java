package base;

/**
 * The app's screen base (app.base.BaseActivity) under the name its callers use.
 */
public abstract class BaseActivity extends app.base.BaseActivity {
}
