package com.syrovia.common;

/**
 * Service start-up step of BaseApplication.onCreate. The app's services (NoHttp, the printer
 * manager, crash reporting) are started by AppApplication.onCreate, so there is nothing to start
 * here.
 */
public class AppServices {

    public static void init() {
    }
}
