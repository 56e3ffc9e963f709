package com.syrovia.common;

/**
 * Configuration step of BaseApplication.onCreate. The app's settings are read where they are used
 * (PREFS, PrefConfig, ResourceValues), so there is nothing to load here.
 */
public class AppConfig {

    public static void load(Object source) {
    }
}
