package cache;

import android.content.Context;

import com.syrovia.common.BaseApplication;
import com.syrovia.view.BaseActivity;

/**
 * Starts the app's SDKs from the home screen: the start-up initializer set on the application
 * (the printer stack) runs once with that screen. fini() lets the next init() run it again;
 * engine.EngineManager.release() stops what it started.
 */
public enum SdkManager {
    INSTANCE;

    public void init(Context context) {
        BaseApplication application = BaseApplication.getBaseApplication();
        if (application != null && context instanceof BaseActivity) {
            application.initAppWith((BaseActivity) context);
        }
    }

    public void fini() {
        BaseApplication application = BaseApplication.getBaseApplication();
        if (application != null) {
            synchronized (BaseApplication.LOCK) {
                application.initialized = false;
            }
        }
    }
}
