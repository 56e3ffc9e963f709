package com.syrovia.xuanma.ui.activity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import start.AppDriver;

/** A test of the running app: the server stand-in runs for the class, and the app a test starts is closed after it. */
public abstract class AppTestBase {
    protected AppDriver app;

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    @After
    public void close() {
        if (app != null) app.close();
    }
}
