package app.printer;

import com.syrovia.view.BaseActivity;

/** Work the application runs once, when the first activity that asks for it starts (BaseApplication.initAppWith). */
public interface AppInitializer {
    void init(BaseActivity activity);
}
