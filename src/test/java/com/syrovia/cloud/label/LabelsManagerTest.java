/*
 * Starts the app's local server through AppDriver around each test, loads the online label list
 * for one template user, and then waits, pumping the main looper, until LabelsManager posts
 * WhatLabelsFinished. It then checks the three template names in order, and that each template
 * file was downloaded with its local version equal to the listed version.
 */
package com.syrovia.cloud.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrovia.common.BaseApplication;
import com.syrovia.view.HandlerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import start.AppDriver;

/** The template choice screen's online list: the template user's list and the templates, from the label cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LabelsManagerTest {
    @Before
    public void start() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
    }

    @Test
    public void onlineLabelsListAndDownloadTheTemplateUsersTemplates() {
        List<Integer> messages = new ArrayList<>();
        LabelsManager.loadOnlineLabelInfos("XMWF");
        // Handlers registered earlier are dropped, so only this test's collector receives the
        // change messages.
        LabelsManager.sOnlineLabels.piLabelChanged.clear();
        LabelsManager.sOnlineLabels.piLabelChanged.register(HandlerUtils.createHandler(msg -> messages.add(msg.what)));

        long deadline = System.currentTimeMillis() + 20_000;
        // Messages are delivered on the main looper, so it is idled every 10 ms until the finished
        // message appears; the test fails after 20 seconds.
        while (!messages.contains(LabelsManager.WhatLabelsFinished)) {
            assertTrue("no end of sync in " + messages, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> names = new ArrayList<>();
        for (LabelsManager.LabelInfo label : LabelsManager.sOnlineLabels.getLabels()) {
            names.add(label.labelName);
            assertTrue(label.getFileName(), new File(label.getFileName()).length() > 0);
            // After the sync, each label's labelVersionL has to equal its labelVersion.
            assertEquals(label.labelVersion, label.labelVersionL);
        }
        assertEquals(List.of("危险废物标签 100×100", "危险废物标签 150×100", "危险废物标签 200×100"), names);
    }
}
