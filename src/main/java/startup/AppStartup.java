package startup;

/**
 * The start-up step AppApplication.initSdk runs first. NoHttp, the framework, crash reporting and
 * the HTTP layer are started by AppApplication itself, so there is nothing left to start here.
 */
public final class AppStartup {
    private AppStartup() {
    }

    public static void init() {
    }
}
