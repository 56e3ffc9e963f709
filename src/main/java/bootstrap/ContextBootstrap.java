package bootstrap;

import android.content.Context;

/**
 * Hook that BaseApplication.attachBaseContext runs before onCreate. Nothing in this app has to
 * happen that early (the platform loads every dex file itself), so it does nothing.
 */
public class ContextBootstrap {

    public static void attach(Context application) {
    }
}
